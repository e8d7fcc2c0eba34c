package com.renmevio.remake.items.base;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Base of items bound to an owner and a target (collar key, GPS locator, shocker controller).
 *
 * <p>The owner (who claimed the item) and the target (the entity it acts on) are kept as
 * UUID + name at the root of the stack's NBT, under the names /renmevio key writes
 * (Owner, OwnerName, Target, TargetName).</p>
 */
public abstract class ItemOwnerTarget extends Item {

    private static final String NBT_OWNER_UUID = "Owner";
    private static final String NBT_OWNER_NAME = "OwnerName";
    private static final String NBT_TARGET_UUID = "Target";
    private static final String NBT_TARGET_NAME = "TargetName";
    private static final String UNKNOWN_NAME = "Unknown";

    protected ItemOwnerTarget(Item.Properties properties) {
        super(properties);
    }

    // === NBT ACCESS ===

    /**
     * @return the stack's tag holding owner/target, or null if the stack has none
     */
    @Nullable
    private static CompoundTag getData(ItemStack stack) {
        return stack.m_41783_();
    }

    private static CompoundTag getOrCreateData(ItemStack stack) {
        return stack.m_41784_();
    }

    // === OWNER ===

    public boolean hasOwner(ItemStack stack) {
        CompoundTag data = getData(stack);
        return data != null && data.m_128403_(NBT_OWNER_UUID);
    }

    @Nullable
    public UUID getOwnerId(ItemStack stack) {
        CompoundTag data = getData(stack);
        if (data == null || !data.m_128403_(NBT_OWNER_UUID)) {
            return null;
        }
        return data.m_128342_(NBT_OWNER_UUID);
    }

    public String getOwnerName(ItemStack stack) {
        CompoundTag data = getData(stack);
        if (data == null || !data.m_128441_(NBT_OWNER_NAME)) {
            return UNKNOWN_NAME;
        }
        return data.m_128461_(NBT_OWNER_NAME);
    }

    /**
     * Claim the item for a player.
     */
    public void setOwner(ItemStack stack, Player player) {
        CompoundTag data = getOrCreateData(stack);
        data.m_128362_(NBT_OWNER_UUID, player.m_20148_());
        data.m_128359_(NBT_OWNER_NAME, player.m_7755_().getString());
    }

    public boolean isOwner(ItemStack stack, Player player) {
        UUID ownerId = getOwnerId(stack);
        return ownerId != null && player != null && ownerId.equals(player.m_20148_());
    }

    // === TARGET ===

    public boolean hasTarget(ItemStack stack) {
        CompoundTag data = getData(stack);
        return data != null && data.m_128403_(NBT_TARGET_UUID);
    }

    @Nullable
    public UUID getTargetId(ItemStack stack) {
        CompoundTag data = getData(stack);
        if (data == null || !data.m_128403_(NBT_TARGET_UUID)) {
            return null;
        }
        return data.m_128342_(NBT_TARGET_UUID);
    }

    public String getTargetName(ItemStack stack) {
        CompoundTag data = getData(stack);
        if (data == null || !data.m_128441_(NBT_TARGET_NAME)) {
            return UNKNOWN_NAME;
        }
        return data.m_128461_(NBT_TARGET_NAME);
    }

    /**
     * Link the item to a target (player or NPC).
     */
    public void setTarget(ItemStack stack, LivingEntity target) {
        CompoundTag data = getOrCreateData(stack);
        data.m_128362_(NBT_TARGET_UUID, target.m_20148_());
        data.m_128359_(NBT_TARGET_NAME, target.m_7755_().getString());
    }

    public boolean isTarget(ItemStack stack, Player player) {
        UUID targetId = getTargetId(stack);
        return targetId != null && player != null && targetId.equals(player.m_20148_());
    }
}
