package com.renmevio.remake.events;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.LeashProxyEntity;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler for player enslavement/domination.
 *
 * <p>
 * Handles:
 * <ul>
 * <li>Right-click with lead on bound player → Captures (enslaves)</li>
 * <li>Right-click with empty hand → Frees captured player</li>
 * <li>Periodic checks on captured players (still captive)</li>
 * <li>Periodic cleanup of stale captive references</li>
 * <li>Blocking enslavement when gamerule is disabled</li>
 * <li>Blocking enslavement when target is NOT tied up and master does not own its collar</li>
 * </ul>
 * </p>
 *
 * @see PlayerBindState
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class PlayerEnslavementHandler {

    /**
     * Blocks attacks on LeashFenceKnotEntity or LeashProxyEntity
     * when the player is on a leash.
     */
    @SubscribeEvent
    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        Entity target = event.getTarget();

        // Players without the leash mixin interface are never blocked here.
        if (!(player instanceof IPlayerLeashAccess access)) return;
        if (!access.renmevio$isLeashed()) return;

        if (target instanceof LeashFenceKnotEntity
                || target instanceof LeashProxyEntity) {
            // The cancel applies only while leashed and only to knot or proxy targets. All other
            // attacks pass untouched.
            event.setCanceled(true);
        }
    }

    /**
     * Lead in the main hand captures, empty main hand frees, and any other held item is ignored.
     */
    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        Player master = event.getEntity();
        Entity target = event.getTarget();

        // Block interactions with fence knots or leash proxies while this player is leashed
        if (master instanceof IPlayerLeashAccess access
                && access.renmevio$isLeashed()) {
            // This check comes before the side and hand checks, so it cancels on both sides and
            // for either hand.
            if (target instanceof LeashFenceKnotEntity
                    || target instanceof LeashProxyEntity) {
                event.setCanceled(true);
                return;
            }
        }

        // Only handle player targets
        if (!(target instanceof Player slave))
            return;

        // Only on server
        if (master.m_9236_().f_46443_)
            return;

        // Only main hand
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        // ========================================
        // GAMERULE CHECK
        // ========================================

        if (!ModGameRules.isEnslavementEnabled(master.m_9236_().m_46469_())) {
            // The gamerule is checked after the leash block, so leashed players stay blocked even
            // with enslavement disabled.
            return; // Enslavement disabled via gamerule
        }

        I_Kidnapped slaveKidnappedState = KidnappedHelper.getKidnappedState(slave);
        if (slaveKidnappedState == null) {
            return; // No kidnapped state, cannot enslave via lead
        }

        // Get master's and slave's state
        PlayerBindState masterState = PlayerBindState.getInstance(master);
        PlayerBindState slaveState = PlayerBindState.getInstance(slave);

        // Missing bind state on either side aborts silently with no message.
        if (masterState == null || slaveState == null) {
            return;
        }

        ItemStack heldItem = master.m_21120_(event.getHand());

        // ========================================
        // ENSLAVE: Lead on tied player
        // ========================================
        if (heldItem.m_150930_(Items.f_42655_)) {
            // ========================================
            // CHECK IF TARGET CAN BE ENSLAVED
            // ========================================
            // Target must be: tied up (can't resist) OR wearing a collar owned by master
            boolean canBeEnslaved = slaveKidnappedState.isEnslavable();

            // Also allow if target is wearing a collar owned by the master
            if (!canBeEnslaved && slaveKidnappedState.hasCollar()) {
                // The ownership path is tried only when the target is not already enslavable and
                // wears a collar. The collar must be an ItemCollar whose owners include the
                // master's UUID.
                ItemStack collar = slaveKidnappedState.getCurrentCollar();
                if (collar.m_41720_()
                        instanceof ItemCollar collarItem) {
                    // Check if master is an owner
                    if (collarItem.getOwners(collar).contains(master.m_20148_())) {
                        canBeEnslaved = true;
                    }
                }
            }

            if (!canBeEnslaved) {
                RenmeVioMod.LOGGER.debug("[PlayerEnslavementHandler] {} cannot be enslaved - not tied and not collar owner",
                        slave.m_7755_().getString());
                return;
            }

            // Cannot capture if slave is already captured
            if (slaveState.isCaptive()) {
                // A target who is already captive is refused even for its current captor, so no
                // second lead is spent.
                RenmeVioMod.LOGGER.debug("[PlayerEnslavementHandler] {} is already captured",
                        slave.m_7755_().getString());
                return;
            }

            // Attempt capture
            boolean success = slaveState.getCapturedBy(masterState.getCaptorManager());

            // The lead is consumed only on success. On failure the event stays uncancelled, so the
            // lead's default use can still run.
            if (success) {
                // Consume the lead
                heldItem.m_41774_(1);

                // Log
                RenmeVioMod.LOGGER.info("[PlayerEnslavementHandler] {} enslaved {} (lead consumed)",
                        master.m_7755_().getString(),
                        slave.m_7755_().getString());

                // Cancel the event (prevent normal lead behavior)
                event.setCanceled(true);
            } else {
                RenmeVioMod.LOGGER.warn("[PlayerEnslavementHandler] Failed to enslave {} by {}",
                        slave.m_7755_().getString(),
                        master.m_7755_().getString());
            }
        }
        // ========================================
        // FREE: Empty hand on captured player
        // ========================================
        else if (heldItem.m_41619_()) {
            // Can only free if we're the captor
            if (!slaveState.isCaptive()) {
                return; // Target is not captured
            }

            // Check if we're the captor
            if (slaveState.getCaptor() != masterState.getCaptorManager()) {
                // The captor is compared by reference against the master's own captor manager.
                // Only that exact instance may free the target.
                RenmeVioMod.LOGGER.debug("[PlayerEnslavementHandler] {} tried to free {} but is not the captor",
                        master.m_7755_().getString(),
                        slave.m_7755_().getString());
                return;
            }

            // Free the target
            slaveState.free();

            // Log
            RenmeVioMod.LOGGER.info("[PlayerEnslavementHandler] {} freed {}",
                    master.m_7755_().getString(),
                    slave.m_7755_().getString());

            // Cancel to prevent other interactions
            event.setCanceled(true);
        }
    }

    // ========================================
    // PERIODIC CHECKS
    // ========================================

    /**
     * Per-tick handler: runs the leash every tick and verifies captive status
     * every 20 ticks (1 second) to minimize overhead.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;

        Player player = event.player;

        // Only on server
        if (player.m_9236_().f_46443_)
            return;

        // Leash state and pull physics run every tick
        if (player instanceof IPlayerLeashAccess access) access.renmevio$tickLeash();

        // Only check every 20 ticks (1 second)
        if (player.f_19797_ % 20 != 0)
            return;

        // Check if this player is captive
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null)
            return;

        // If captive, verify still valid
        if (state.isCaptive()) {
            // Both checks run on the same sampled tick. Captor cleanup runs for every player,
            // captive or not.
            state.checkStillCaptive();
        }

        // If captor, cleanup invalid captives
        state.getCaptorManager().cleanupInvalidCaptives();
    }

}
