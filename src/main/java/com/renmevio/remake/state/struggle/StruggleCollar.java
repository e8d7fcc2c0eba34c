/*
 * Adapts the generic struggle cycle in StruggleState to the ItemCollar in the wearer's collar
 * slot, and lets another player tighten it back. StruggleState.struggle calls canStruggle first,
 * then onAttempt, then getResistanceState and setResistanceState after a winning roll, and
 * successAction once resistance reaches 0. No collar stack is cached: every method that touches
 * the collar fetches it again through BondageInventoryHelper, and reads or writes resistance and
 * the lock through ItemCollar calls that take that stack. The only change successAction makes is
 * setLocked(collar, false).
 */
package com.renmevio.remake.state.struggle;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemShockCollar;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Handles collar struggle mechanics.
 *
 * <p>Struggle system:
 * <ul>
 *   <li>Players can struggle to reduce resistance of their collar</li>
 *   <li>When resistance reaches 0, the collar unlocks</li>
 *   <li>Requires collar to be locked first</li>
 *   <li>Shock collars are notified of each struggle attempt</li>
 * </ul>
 *
 * @see StruggleState
 * @see ItemCollar
 */
public class StruggleCollar extends StruggleState {

    /**
     * Returns 0 when the stack test fails or the item is not an ItemCollar; struggle() reaches
     * this only after canStruggle has confirmed a locked ItemCollar.
     */
    @Override
    protected int getResistanceState(PlayerBindState state) {
        Player player = state.getPlayer();
        ItemStack collar =
            BondageInventoryHelper.getItemStackFromSlot(
                player,
                BondageItemType.COLLAR
            );

        if (collar.m_41619_() || !(collar.m_41720_() instanceof ItemCollar)) {
            return 0;
        }

        return ((ItemCollar) collar.m_41720_()).getCurrentResistance(
            collar,
            player
        );
    }

    /**
     * Receives a value struggle() has already clamped at 0; when no ItemCollar is in the slot it
     * returns quietly, so that decrease is lost without any error.
     */
    @Override
    protected void setResistanceState(PlayerBindState state, int resistance) {
        Player player = state.getPlayer();
        ItemStack collar =
            BondageInventoryHelper.getItemStackFromSlot(
                player,
                BondageItemType.COLLAR
            );

        if (collar.m_41619_() || !(collar.m_41720_() instanceof ItemCollar)) {
            return;
        }

        ((ItemCollar) collar.m_41720_()).setCurrentResistance(
            collar,
            resistance
        );
    }

    @Override
    protected boolean canStruggle(PlayerBindState state) {
        Player player = state.getPlayer();

        // Refused before the collar is looked up whenever state.isRenmeVio() is true, and without
        // a debug log.
        if (state.isRenmeVio()) {
            return false;
        }

        ItemStack collar =
            BondageInventoryHelper.getItemStackFromSlot(
                player,
                BondageItemType.COLLAR
            );

        // Each refusal below logs at debug level and returns false, so struggle() returns before
        // the cooldown timer is set and the player can retry on the very next call.
        if (collar.m_41619_() || !(collar.m_41720_() instanceof ItemCollar)) {
            RenmeVioMod.LOGGER.debug(
                "[StruggleCollar] No collar equipped"
            );
            return false;
        }

        ItemCollar itemCollar = (ItemCollar) collar.m_41720_();

        // Collar must be locked
        if (!itemCollar.isLocked(collar)) {
            RenmeVioMod.LOGGER.debug(
                "[StruggleCollar] Collar is not locked"
            );
            return false;
        }

        // Check if collar allows struggle
        if (!itemCollar.canBeStruggledOut(collar)) {
            RenmeVioMod.LOGGER.debug(
                "[StruggleCollar] Collar struggle is disabled"
            );
            return false;
        }

        return true;
    }

    /**
     * Only ItemShockCollar stacks can veto. Their notifyStruggle result is returned as is, and
     * false makes struggle() stop before the roll and before the cooldown restarts, though the
     * struggling flag and its client sync were already set.
     */
    @Override
    protected boolean onAttempt(PlayerBindState state) {
        Player player = state.getPlayer();
        ItemStack collar =
            BondageInventoryHelper.getItemStackFromSlot(
                player,
                BondageItemType.COLLAR
            );

        // Notify shock collar of struggle attempt
        if (
            !collar.m_41619_() &&
            collar.m_41720_() instanceof ItemShockCollar
        ) {
            ItemShockCollar shockCollar =
                (ItemShockCollar) collar.m_41720_();
            return shockCollar.notifyStruggle(player, collar);
        }

        return true; // Continue with struggle
    }

    /**
     * Called by struggle() only when the new resistance is at or below 0; it warns instead of
     * failing if the collar is gone by then.
     */
    @Override
    protected void successAction(PlayerBindState state) {
        Player player = state.getPlayer();
        ItemStack collar =
            BondageInventoryHelper.getItemStackFromSlot(
                player,
                BondageItemType.COLLAR
            );

        if (collar.m_41619_() || !(collar.m_41720_() instanceof ItemCollar)) {
            RenmeVioMod.LOGGER.warn(
                "[StruggleCollar] successAction called but no collar equipped"
            );
            return;
        }

        ItemCollar itemCollar = (ItemCollar) collar.m_41720_();

        // Unlock the collar
        itemCollar.setLocked(collar, false);

        RenmeVioMod.LOGGER.info(
            "[StruggleCollar] {} unlocked their collar!",
            player.m_7755_().getString()
        );
    }

    @Override
    protected SystemMessageManager.MessageCategory getSuccessCategory() {
        return SystemMessageManager.MessageCategory.STRUGGLE_COLLAR_SUCCESS;
    }

    @Override
    protected SystemMessageManager.MessageCategory getFailCategory() {
        return SystemMessageManager.MessageCategory.STRUGGLE_COLLAR_FAIL;
    }

    /**
     * Tighten the collar by a player other than the wearer.
     * Restores resistance to the collar's base resistance.
     *
     * @param tightener The player tightening the collar (kidnapper)
     * @param state The bind state of the collar wearer
     */
    public void tighten(Player tightener, PlayerBindState state) {
        // Tightening needs a second player, a locked ItemCollar on the target and resistance below
        // base; each failed check logs at debug level and returns with nothing changed.
        Player target = state.getPlayer();
        if (tightener == null || target == null) {
            return;
        }

        // Cannot tighten own collar
        if (tightener.m_20148_().equals(target.m_20148_())) {
            // Compared by UUID, so the wearer is refused even when reached through a different
            // object reference.
            RenmeVioMod.LOGGER.debug(
                "[StruggleCollar] Cannot tighten own collar"
            );
            return;
        }

        ItemStack collar =
            BondageInventoryHelper.getItemStackFromSlot(
                target,
                BondageItemType.COLLAR
            );

        if (collar.m_41619_() || !(collar.m_41720_() instanceof ItemCollar)) {
            RenmeVioMod.LOGGER.debug(
                "[StruggleCollar] No collar to tighten"
            );
            return;
        }

        ItemCollar itemCollar = (ItemCollar) collar.m_41720_();

        // Must be locked to tighten
        if (!itemCollar.isLocked(collar)) {
            RenmeVioMod.LOGGER.debug(
                "[StruggleCollar] Collar must be locked to tighten"
            );
            return;
        }

        // Restores the full base in one step, e.g. base 100 with current 35 becomes 100; a current
        // value at or above base, say 120 against 100, is left as it is rather than lowered.
        int baseResistance = itemCollar.getBaseResistance(target);
        int currentResistance = itemCollar.getCurrentResistance(
            collar,
            target
        );

        if (currentResistance >= baseResistance) {
            RenmeVioMod.LOGGER.debug(
                "[StruggleCollar] Collar already at max resistance"
            );
            return;
        }

        itemCollar.setCurrentResistance(collar, baseResistance);
        RenmeVioMod.LOGGER.info(
            "[StruggleCollar] {} tightened {}'s collar (resistance {} -> {})",
            tightener.m_7755_().getString(),
            target.m_7755_().getString(),
            currentResistance,
            baseResistance
        );
    }
}
