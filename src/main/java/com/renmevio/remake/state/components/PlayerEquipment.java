package com.renmevio.remake.state.components;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * PlayerEquipment - Equipment slot management for player prisoners
 *
 * <p>This component handles all equip/unequip/replace operations for bondage
 * equipment on player prisoners. It delegates to BondageInventoryHelper
 * for slot management.</p>
 *
 * <h3>Key operations:</h3>
 * <ul>
 *   <li>putXxxOn(ItemStack) - Equip item to slot</li>
 *   <li>takeXxxOff() - Remove item from slot</li>
 *   <li>replaceXxx(ItemStack) - Swap items</li>
 * </ul>
 */
public class PlayerEquipment {

    /**
     * All operations read the player from host at call time and never keep it, so each call acts
     * on whichever player host returns at that moment.
     */
    private final IPlayerBindStateHost host;

    public PlayerEquipment(IPlayerBindStateHost host) {
        this.host = host;
    }

    // ======== BASIC PUT OPERATIONS ========

    public void putBindOn(ItemStack bind) {
        // No slot type is passed, so the target slot comes from the stack. None of the put methods
        // checks for a lock; equipItem refuses a slot already filled.
        BondageInventoryHelper.equipItem(host.getPlayer(), bind);
    }

    public void putGagOn(ItemStack gag) {
        BondageInventoryHelper.equipItem(host.getPlayer(), gag);
    }

    public void putBlindfoldOn(ItemStack blindfold) {
        BondageInventoryHelper.equipItem(host.getPlayer(), blindfold);
    }

    public void putCollarOn(ItemStack collar) {
        BondageInventoryHelper.equipItem(host.getPlayer(), collar);
    }

    public void putClothesOn(ItemStack clothes) {
        BondageInventoryHelper.equipItem(host.getPlayer(), clothes);
        // Sync runs after the equip so that it sees the new clothes in the slot.
        host.syncClothesConfig();
    }

    public void putMittensOn(ItemStack mittens) {
        BondageInventoryHelper.equipItem(host.getPlayer(), mittens);
        // Hook runs after equip. It is a no-op in this class, but it is called in this order so an
        // override would see the mittens already worn.
        checkMittensAfterApply();
    }

    public void putEarplugsOn(ItemStack earplugs) {
        BondageInventoryHelper.equipItem(host.getPlayer(), earplugs);
        checkEarplugsAfterApply();
    }

    // ======== TAKE OPERATIONS ========

    public ItemStack takeBindOff() {
        // Unlike mittens, earplugs and takeCollarOff(boolean), these plain take-off methods ignore
        // locks.
        return BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.BIND);
    }

    public ItemStack takeGagOff() {
        return BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.GAG);
    }

    public ItemStack takeBlindfoldOff() {
        return BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.BLINDFOLD);
    }

    public ItemStack takeCollarOff() {
        return BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.COLLAR);
    }

    public ItemStack takeMittensOff() {
        ItemStack mittens = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.MITTENS);
        // A locked pair stays on and the caller gets an empty stack, which is the same result as
        // an empty slot.
        if (isLocked(mittens, false)) {
            return ItemStack.f_41583_;
        }
        return BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.MITTENS);
    }

    public ItemStack takeEarplugsOff() {
        ItemStack earplugs = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.EARPLUGS);
        if (isLocked(earplugs, false)) {
            return ItemStack.f_41583_;
        }
        return BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.EARPLUGS);
    }

    public ItemStack takeClothesOff() {
        // Sync runs even when the slot was empty and nothing came off.
        ItemStack clothes = BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.CLOTHES);
        host.syncClothesConfig();
        return clothes;
    }

    /**
     * Take collar off with optional force bypass.
     * If not forced and the collar is locked, returns an empty stack.
     * Otherwise the collar is unlocked and removed.
     */
    public ItemStack takeCollarOff(boolean force) {
        Player player = host.getPlayer();
        ItemStack collar = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        if (collar.m_41619_())
            return ItemStack.f_41583_;
        // Only ItemCollar stacks are lock-checked. Any other item in the collar slot is removed
        // whatever force is. The lock flag is cleared before removal, so the returned collar is
        // always unlocked.
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            if (!force && collarItem.isLocked(collar)) {
                return ItemStack.f_41583_;
            }
            collarItem.setLocked(collar, false);
        }
        return BondageInventoryHelper.unequipItem(player, BondageItemType.COLLAR);
    }

    // ======== REPLACE OPERATIONS ========

    public ItemStack replaceBlindfold(ItemStack newBlindfold) {
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.BLINDFOLD);
        // Without force, an empty slot makes replace a no-op: the new item is not equipped and no
        // lock is checked.
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }
        return BondageInventoryHelper.replaceItem(host.getPlayer(),
            BondageItemType.BLINDFOLD, newBlindfold);
    }

    public ItemStack replaceGag(ItemStack newGag) {
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.GAG);
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }
        return BondageInventoryHelper.replaceItem(host.getPlayer(), BondageItemType.GAG, newGag);
    }

    public ItemStack replaceCollar(ItemStack newCollar) {
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.COLLAR);
        if (current.m_41619_()) {
            return ItemStack.f_41583_;
        }
        return BondageInventoryHelper.replaceItem(host.getPlayer(), BondageItemType.COLLAR, newCollar);
    }

    /**
     * Replace the current bind with a new one.
     */
    public synchronized ItemStack replaceBind(ItemStack newBind) {
        // The new bind goes on only if an old one came off, so with no bind worn this returns
        // empty and equips nothing.
        ItemStack old = takeBindOff();
        if (!old.m_41619_()) {
            putBindOn(newBind);
        }
        return old;
    }

    /**
     * Replace bind with lock check.
     * If current bind is locked and force is false, does nothing.
     */
    public synchronized ItemStack replaceBind(ItemStack newBind, boolean force) {
        // An empty new bind is refused before anything is removed, so the old bind never comes off
        // without a replacement.
        if (newBind.m_41619_())
            return ItemStack.f_41583_;
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.BIND);
        if (isLocked(current, force)) {
            return ItemStack.f_41583_;
        }
        ItemStack old = takeBindOff();
        if (!old.m_41619_()) {
            putBindOn(newBind);
        }
        return old;
    }

    /**
     * Replace gag with lock check.
     */
    public ItemStack replaceGag(ItemStack newGag, boolean force) {
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.GAG);
        if (isLocked(current, force)) {
            return ItemStack.f_41583_;
        }
        // Unlike the bind replacements, the new gag is equipped even when no gag was worn.
        ItemStack old = BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.GAG);
        putGagOn(newGag);
        return old;
    }

    /**
     * Replace blindfold with lock check.
     */
    public ItemStack replaceBlindfold(ItemStack newBlindfold, boolean force) {
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.BLINDFOLD);
        if (isLocked(current, force)) {
            return ItemStack.f_41583_;
        }
        ItemStack old = BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.BLINDFOLD);
        putBlindfoldOn(newBlindfold);
        return old;
    }

    /**
     * Replace collar with lock check.
     * If collar is locked and force is false, does nothing.
     */
    public ItemStack replaceCollar(ItemStack newCollar, boolean force) {
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.COLLAR);
        if (isLocked(current, force)) {
            return ItemStack.f_41583_;
        }
        // Force is passed on so that takeCollarOff skips its own ItemCollar lock check too. The
        // old collar is returned unlocked.
        ItemStack old = takeCollarOff(force);
        putCollarOn(newCollar);
        return old;
    }

    public ItemStack replaceEarplugs(ItemStack newEarplugs) {
        return replaceEarplugs(newEarplugs, false);
    }

    public ItemStack replaceEarplugs(ItemStack newEarplugs, boolean force) {
        ItemStack earplugs = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.EARPLUGS);
        if (isLocked(earplugs, force)) {
            return ItemStack.f_41583_;
        }
        ItemStack old = BondageInventoryHelper.unequipItem(host.getPlayer(), BondageItemType.EARPLUGS);
        putEarplugsOn(newEarplugs);
        return old;
    }

    public ItemStack replaceMittens(ItemStack newMittens) {
        return replaceMittens(newMittens, false);
    }

    public ItemStack replaceMittens(ItemStack newMittens, boolean force) {
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.MITTENS);
        if (isLocked(current, force)) {
            return ItemStack.f_41583_;
        }
        // takeMittensOff checks the lock again without force. Locked mittens therefore stay on
        // even here, and the condition below then leaves them in place.
        ItemStack old = takeMittensOff();
        // Only equip if the old mittens came off or none were worn
        if (!old.m_41619_() || !hasMittens()) {
            putMittensOn(newMittens);
        }
        return old;
    }

    // ======== RESISTANCE MANAGEMENT ========

    /**
     * Get current resistance of equipped bind.
     */
    public synchronized int getCurrentBindResistance() {
        Player player = host.getPlayer();
        ItemStack stack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.BIND);
        // 0 stands for both "no bind" and "not an ItemBind", as well as a real resistance of 0.
        if (stack.m_41619_()) {
            return 0;
        }
        if (!(stack.m_41720_() instanceof ItemBind bind)) {
            return 0;
        }
        return bind.getCurrentResistance(stack, player);
    }

    /**
     * Set current resistance of equipped bind.
     */
    public synchronized void setCurrentBindResistance(int resistance) {
        Player player = host.getPlayer();
        ItemStack stack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.BIND);
        // Silently ignored when the slot holds no ItemBind.
        if (stack.m_41619_()) {
            return;
        }
        if (!(stack.m_41720_() instanceof ItemBind bind)) {
            return;
        }
        bind.setCurrentResistance(stack, resistance);
    }

    /**
     * Get current resistance of equipped collar.
     */
    public synchronized int getCurrentCollarResistance() {
        Player player = host.getPlayer();
        ItemStack stack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        // As with the bind, 0 also covers an empty slot or a non-ItemCollar item.
        if (stack.m_41619_()) {
            return 0;
        }
        if (!(stack.m_41720_() instanceof ItemCollar collar)) {
            return 0;
        }
        return collar.getCurrentResistance(stack, player);
    }

    /**
     * Set current resistance of equipped collar.
     */
    public synchronized void setCurrentCollarResistance(int resistance) {
        Player player = host.getPlayer();
        ItemStack stack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        if (stack.m_41619_()) {
            return;
        }
        if (!(stack.m_41720_() instanceof ItemCollar collar)) {
            return;
        }
        collar.setCurrentResistance(stack, resistance);
    }

    // ======== UTILITY ========

    /**
     * Drop an item at the player's location.
     */
    public void kidnappedDropItem(ItemStack stack) {
        // Empty stacks are never dropped, and with no player the stack is simply not dropped.
        if (stack.m_41619_() || host.getPlayer() == null) {
            return;
        }

        host.getPlayer().m_36176_(stack, false);
    }

    /**
     * Generic method to remove a bondage item if not locked and drop it.
     *
     * @param item the current item in inventory slot
     * @param takeOffMethod method to call to remove the item
     */
    public void takeBondageItemIfUnlocked(ItemStack item,
            Supplier<ItemStack> takeOffMethod) {
        // Uses no force, so a locked item stays on and nothing is dropped. The supplier may still
        // return empty, in which case nothing is dropped either.
        if (isLocked(item, false)) {
            return;
        }
        ItemStack removed = takeOffMethod.get();
        if (!removed.m_41619_()) {
            kidnappedDropItem(removed);
        }
    }

    /**
     * Check if a bondage item is locked.
     */
    public boolean isLocked(ItemStack stack, boolean force) {
        // Force wins before the stack is looked at. Only ILockable items can ever count as locked.
        if (force) {
            return false;
        }
        if (stack.m_41619_()) {
            return false;
        }

        if (stack.m_41720_() instanceof ILockable lockable) {
            return lockable.isLocked(stack);
        }

        return false;
    }

    private boolean hasMittens() {
        return BondageInventoryHelper.isTypeEquipped(host.getPlayer(),
            BondageItemType.MITTENS);
    }

    /**
     * Of these hooks, only the mittens and earplugs hooks are called by this class, and all of
     * them do nothing here.
     */
    public void checkGagAfterApply() {
        // No-op for PlayerBindState
    }

    public void checkBlindfoldAfterApply() {
        // No-op for PlayerBindState
    }

    public void checkEarplugsAfterApply() {
        // No-op for PlayerBindState
    }

    public void checkCollarAfterApply() {
        // No-op for PlayerBindState
    }

    public void checkMittensAfterApply() {
        // No-op for PlayerBindState
    }
}
