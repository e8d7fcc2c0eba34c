package com.renmevio.remake.capability;

import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Helper utility for accessing bondage equipment capability with OR fallback.
 *
 * <p>OR FALLBACK: Checks capability first, then I_Kidnapped fields.
 */
public class BondageInventoryHelper {

    /**
     * Get the bondage equipment handler from a LivingEntity.
     *
     * @param entity The entity to get the handler from
     * @return The bondage equipment handler, or null if not available
     */
    @Nullable
    public static IBondageEquipment getBondageEquipment(LivingEntity entity) {
        // A null entity and an entity without the capability both give null.
        if (entity == null) return null;
        return entity
            .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
            .orElse(null);
    }

    /**
     * Get ItemStack from a specific bondage slot with OR fallback.
     *
     * <p>First checks the capability. If no capability is present and the entity
     * is not a Player, falls back to the I_Kidnapped fields via KidnappedHelper.
     *
     * @param entity The entity to check
     * @param type The bondage item type
     * @return The ItemStack in that slot, or EMPTY
     */
    public static ItemStack getItemStackFromSlot(
        LivingEntity entity,
        BondageItemType type
    ) {
        // First try capability
        IBondageEquipment handler = getBondageEquipment(entity);
        // An entity with the capability never reaches the I_Kidnapped fallback, even when its slot
        // is empty.
        if (handler != null) {
            return handler.getStackInSlot(type);
        }

        // Skip KidnappedHelper fallback for Players
        if (entity instanceof Player) {
            // Players without the capability read as empty.
            return ItemStack.f_41583_;
        }

        // OR Fallback: Check I_Kidnapped fields via KidnappedHelper
        I_Kidnapped kidnapped = KidnappedHelper.getKidnappedState(entity);
        if (kidnapped != null) {
            // The switch covers every BondageItemType constant with no default, so a new constant
            // needs a case here.
            return switch (type) {
                case BIND -> kidnapped.getCurrentBind();
                case GAG -> kidnapped.getCurrentGag();
                case BLINDFOLD -> kidnapped.getCurrentBlindfold();
                case EARPLUGS -> kidnapped.getCurrentEarplugs();
                case COLLAR -> kidnapped.getCurrentCollar();
                case CLOTHES -> kidnapped.getCurrentClothes();
                case MITTENS -> kidnapped.getCurrentMittens();
            };
        }

        return ItemStack.f_41583_;
    }

    /**
     * Set ItemStack in a specific bondage slot.
     * Triggers synchronization if the handler exists.
     *
     * @param entity The entity to modify
     * @param type The bondage item type
     * @param stack The ItemStack to set
     */
    public static void setStackInSlot(
        LivingEntity entity,
        BondageItemType type,
        ItemStack stack
    ) {
        IBondageEquipment handler = getBondageEquipment(entity);
        // Without the capability nothing is written or synced. Entities that rely on the
        // I_Kidnapped fallback cannot be changed through this helper.
        if (handler == null) return;

        handler.setStackInSlot(type, stack);

        // Trigger synchronization
        sync(entity);
    }

    /**
     * Trigger synchronization for an entity.
     * Syncs both bind state and inventory for players.
     *
     * @param entity The entity to sync
     */
    public static void sync(LivingEntity entity) {
        // Only sync on server
        if (entity.m_9236_().f_46443_) return;

        // Sync player state immediately using SyncManager
        if (entity instanceof Player player) {
            // Only players are synced here; other entities get no sync from this method.
            SyncManager.syncInventory(player);
            SyncManager.syncBindState(player);
        }
    }

    /**
     * Check if an item type is equipped on an entity.
     *
     * @param entity The entity to check
     * @param type The bondage item type
     * @return true if the slot is not empty
     */
    public static boolean isTypeEquipped(
        LivingEntity entity,
        BondageItemType type
    ) {
        // This checks the capability only, not the I_Kidnapped fallback used by
        // getItemStackFromSlot.
        IBondageEquipment handler = getBondageEquipment(entity);
        if (handler == null) return false;
        return handler.isTypeEquipped(type);
    }

    /**
     * Equip a bondage item on an entity.
     * Calls onEquipped() and syncs.
     *
     * @param entity The entity to equip
     * @param stack The ItemStack to equip
     * @return true if equipped successfully
     */
    public static boolean equipItem(LivingEntity entity, ItemStack stack) {
        // Each early return leaves the entity untouched: empty stack, not an IBondageItem, no
        // type, no capability, slot already taken, or canEquip refusing.
        if (stack.m_41619_()) return false;

        // Check if it's a bondage item
        if (!(stack.m_41720_() instanceof IBondageItem bondageItem))
            return false;

        BondageItemType type = bondageItem.getBondageType();
        if (type == null) return false;

        // Without the capability the slot cannot be written
        if (getBondageEquipment(entity) == null) return false;

        // Check if already equipped
        if (isTypeEquipped(entity, type)) return false;

        // Check if can equip
        if (!bondageItem.canEquip(stack, entity)) return false;

        // Perform equip
        setStackInSlot(entity, type, stack.m_41777_());
        // onEquipped runs after the slot is written and synced. It receives the caller's stack,
        // not the one stored in the slot.
        bondageItem.onEquipped(stack, entity);

        return true;
    }

    /**
     * Unequip a bondage item from an entity.
     * Calls onUnequipped() and syncs.
     *
     * @param entity The entity to unequip from
     * @param type The bondage type to unequip
     * @return The unequipped ItemStack, or EMPTY if failed
     */
    public static ItemStack unequipItem(
        LivingEntity entity,
        BondageItemType type
    ) {
        // The clear below only reaches the capability, so nothing is removed without it.
        if (getBondageEquipment(entity) == null) return ItemStack.f_41583_;
        ItemStack current = getItemStackFromSlot(entity, type);
        if (current.m_41619_()) return ItemStack.f_41583_;

        if (!(current.m_41720_() instanceof IBondageItem bondageItem))
            return ItemStack.f_41583_;

        // Check if can unequip
        if (!bondageItem.canUnequip(current, entity)) return ItemStack.f_41583_;

        // Perform unequip
        setStackInSlot(entity, type, ItemStack.f_41583_);
        // onUnequipped runs after the slot has been cleared and synced.
        bondageItem.onUnequipped(current, entity);

        return current;
    }

    /**
     * Replace an item in a slot.
     * Removes old item, equips new item, and syncs.
     *
     * @param entity The entity to modify
     * @param type The bondage item type
     * @param newStack The new ItemStack to equip
     * @return The previously equipped ItemStack, or EMPTY
     */
    public static ItemStack replaceItem(
        LivingEntity entity,
        BondageItemType type,
        ItemStack newStack
    ) {
        // Unlike equip and unequip, no canEquip or canUnequip checks run here. An empty newStack
        // simply clears the slot.
        ItemStack oldStack = getItemStackFromSlot(entity, type);

        // Remove old item if present
        if (
            !oldStack.m_41619_() &&
            oldStack.m_41720_() instanceof IBondageItem oldBondage
        ) {
            // The old item's hook runs before the slot is overwritten.
            oldBondage.onUnequipped(oldStack, entity);
        }

        // Equip new item
        setStackInSlot(entity, type, newStack.m_41777_());
        if (
            !newStack.m_41619_() &&
            newStack.m_41720_() instanceof IBondageItem newBondage
        ) {
            newBondage.onEquipped(newStack, entity);
        }

        return oldStack;
    }
}
