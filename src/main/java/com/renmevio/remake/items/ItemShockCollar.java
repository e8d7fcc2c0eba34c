/*
 * A collar that can always shock and carries a public or private shock flag in the stack's NBT
 * under "public_mode". Its tooltip shows the flag and its label, a shift-click flips the flag
 * through isPublic and setPublic, and a plain click falls through to ItemCollar.
 * ItemShockerController reads isPublic to decide whether a shocker whose owner is not on the
 * collar may still reach the wearer.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.items.base.ItemCollar;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Item: Public or private shock collar.
 *
 * Private mode: only actual owners can shock the wearer.
 * Public mode: anyone can shock the wearer.
 *
 * Shock mode can be toggled via shift + right-click.
 */
public class ItemShockCollar extends ItemCollar {

    /**
     * NBT key of the public flag. A stack with no tag, or a tag without this key, reads as
     * private.
     */
    private static final String NBT_PUBLIC_MODE = "public_mode";

    public ItemShockCollar() {
        super(new Item.Properties());
    }

    @Override
    public boolean canShock() {
        return true;
    }

    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        super.m_7373_(stack, level, tooltip, flag);

        // isPublic is read twice, once for the label text and once for its colour, so PUBLIC is
        // always green and PRIVATE always red.
        tooltip.add(
            Component
                .m_237113_("Shock Feature: ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(
                    Component
                        .m_237113_(
                            isPublic(stack) ? "PUBLIC" : "PRIVATE"
                        )
                        .m_130940_(
                            isPublic(stack)
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED
                        )
                )
        );

        tooltip.add(
            Component.m_237113_("Shift + Right-click to toggle public mode")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_130940_(ChatFormatting.ITALIC)
        );
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
        Level level,
        Player player,
        InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        // Shift + Right Click: Toggle public/private mode
        if (player.m_6144_()) {
            if (!level.f_46443_) {
                // The new state comes from the current flag, so each shift-click flips it. A fresh
                // stack starts private, and its first shift-click makes it public.
                boolean newState = !isPublic(stack);
                setPublic(stack, newState);
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.SHOCKER_MODE_SET,
                    newState ? "PUBLIC" : "PRIVATE"
                );
            }
            // The shift-click branch returns here and never reaches the plain ItemCollar
            // behaviour, even on the side that skipped the toggle.
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        // Normal right-click: default collar behaviour
        return super.m_7203_(level, player, hand);
    }

    /**
     * Always allow struggle notifications from shock collars.
     */
    public boolean notifyStruggle(
        net.minecraft.world.entity.LivingEntity entity,
        ItemStack collar
    ) {
        return true;
    }

    // ═══════════════════════════════════════
    // SHOCK MODE (Public/Private toggle)
    // ═══════════════════════════════════════

    public boolean isPublic(ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        // A missing tag and a missing key both give false, which is why private is the default.
        return tag != null && tag.m_128471_(NBT_PUBLIC_MODE);
    }

    public void setPublic(ItemStack stack, boolean publicMode) {
        // Creates the tag first if the stack has none, so this works on a fresh stack.
        stack.m_41784_().m_128379_(NBT_PUBLIC_MODE, publicMode);
    }
}
