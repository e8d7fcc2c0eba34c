package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForBuyerGoal;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.RestraintUtils;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Goal for the Master to autonomously buy a player from a selling kidnapper.
 *
 * <p>When a player is offered for sale, the Master will move toward the selling
 * kidnapper, negotiate the purchase, and collar the player as their new pet.</p>
 *
 * <p>Purchase flow:
 * <ol>
 *   <li>Detect kidnapper with a captive for sale near Master</li>
 *   <li>Walk toward the selling kidnapper</li>
 *   <li>Greet ("idle.greeting_stranger")</li>
 *   <li>Inspect the player (look at them)</li>
 *   <li>Negotiate ("purchase.negotiating")</li>
 *   <li>Complete purchase ("purchase.complete") - transfer captive to Master</li>
 *   <li>Collar player ("purchase.collaring")</li>
 *   <li>Introduction ("purchase.introduction")</li>
 * </ol>
 *
 * <p>Runs when Master is in PURCHASING or IDLE state and has no pet.</p>
 */
public class MasterBuyPlayerGoal extends Goal {

    /**
     * Once a purchase is finished, the stop method sees COMPLETE, clears the target and the
     * selling kidnapper, and moves the Master to FOLLOWING.
     */
    private final EntityMaster master;

    // Detection range for selling kidnappers
    private static final double SEARCH_RADIUS = 64.0;

    // Distance thresholds
    private static final double GREETING_DISTANCE = 8.0;
    private static final double PURCHASE_DISTANCE = 3.0;

    // Current purchase target
    private EntityKidnapper targetKidnapper = null;

    // State machine for purchase dialogue sequence
    private PurchasePhase phase = PurchasePhase.APPROACHING;
    private int phaseTimer = 0;

    // Timing for dialogue sequences (in ticks)
    private static final int GREETING_DURATION = 60;    // 3 seconds for greeting
    private static final int INSPECT_DURATION = 80;     // 4 seconds inspecting
    private static final int NEGOTIATE_DURATION = 60;   // 3 seconds negotiating
    private static final int PURCHASE_DURATION = 60;    // 3 seconds for purchase complete

    // Dialogue tracking
    private boolean hasSaidApproach = false;
    private int pathRecalcCooldown = 0;

    /**
     * Purchase phases for dialogue sequence.
     */
    private enum PurchasePhase {
        /**
         * Declaration order matters: the continue check compares ordinals against GREETING, so
         * every phase after APPROACHING must stay declared after it.
         */
        APPROACHING,   // Moving toward selling kidnapper
        GREETING,      // Arrived, greeting
        INSPECTING,    // Looking at the player
        NEGOTIATING,   // Discussing price
        PURCHASING,    // Finalizing purchase
        COMPLETE       // Purchase done
    }

    /**
     * Creates a new buy player goal.
     *
     * @param master The Master entity
     */
    public MasterBuyPlayerGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Check if we have a target and purchase is already in progress
        if (targetKidnapper != null && phase != PurchasePhase.COMPLETE) {
            // Goal is active but temporarily not running - check if target is still valid
            if (targetKidnapper.m_6084_()) {
                // A half-done purchase resumes whenever the target is alive, skipping the state
                // and has-pet checks below.
                return true;  // Resume execution
            }
            // Target died, clear it
            targetKidnapper = null;
            // Only the target and phase are reset here. Timer and dialogue flags keep their old
            // values.
            phase = PurchasePhase.APPROACHING;
        }

        // Must be in PURCHASING or IDLE state
        MasterState state = master.getStateManager().getCurrentState();
        if (state != MasterState.PURCHASING && state != MasterState.IDLE) {
            return false;
        }

        // Must NOT have a pet already
        if (master.hasPet()) {
            return false;
        }

        // Check if Master has a predefined selling kidnapper
        if (master.hasSellingKidnapper()) {
            // A selling kidnapper already set on the Master takes priority over the radius search
            // and is not checked for a captive here.
            targetKidnapper = master.getSellingKidnapper();
            return true;
        }

        // Otherwise search nearby for a selling kidnapper
        targetKidnapper = findSellingKidnapper();
        return targetKidnapper != null;
    }

    @Override
    public boolean m_8045_() {
        // If purchase is mid-sequence (past APPROACHING), stay active until done
        if (phase.ordinal() >= PurchasePhase.GREETING.ordinal() && phase != PurchasePhase.COMPLETE) {
            // Once greeting has started, a missing captive or an existing pet does not end the
            // goal. Only the kidnapper's death does.
            return targetKidnapper != null && targetKidnapper.m_6084_();
        }

        // If target is gone or dead, stop
        if (targetKidnapper == null || !targetKidnapper.m_6084_()) {
            return false;
        }

        // If target's captive is null (already sold/claimed), stop this goal
        I_Kidnapped captive = targetKidnapper.getCaptive();
        if (captive == null) {
            return false;
        }

        // If we already have a pet, stop buying
        if (master.hasPet()) {
            return false;
        }

        // If purchase is complete, stop this goal
        if (phase == PurchasePhase.COMPLETE) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        // RESUME: If we already have a target and purchase was in progress, don't reset!
        if (targetKidnapper != null && phase != PurchasePhase.COMPLETE) {
            RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] Resuming {} at phase {}",
                master.getDamselName(), phase);
            // Resuming skips the field reset so the phase timer carries on, but the state is set
            // back to PURCHASING.
            master.setMasterState(MasterState.PURCHASING);
            return;
        }

        // NEW: Starting fresh - reset all state
        phaseTimer = 0;
        phase = PurchasePhase.APPROACHING;
        hasSaidApproach = false;
        pathRecalcCooldown = 0;

        // Set state to PURCHASING
        master.setMasterState(MasterState.PURCHASING);

        RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] {} approaching {} to buy player",
            master.getDamselName(),
            targetKidnapper != null ? targetKidnapper.getDamselName() : "unknown");
    }

    /**
     * Stopping halts navigation but keeps the target and phase unless the purchase finished, so
     * the start method can resume mid-sequence.
     */
    @Override
    public void m_8041_() {
        // Purchase state is only reset once the purchase is complete,
        // so an interrupted purchase can resume where it left off.

        master.m_21573_().m_26573_();

        // Only clean up if the purchase completed successfully
        if (phase == PurchasePhase.COMPLETE || master.hasPet()) {
            RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] {} completed purchase, transitioning to FOLLOWING", master.getDamselName());

            // Clear purchase state
            targetKidnapper = null;
            phaseTimer = 0;
            phase = PurchasePhase.APPROACHING;
            hasSaidApproach = false;
            master.clearSellingKidnapper();

            // Transition to FOLLOWING
            master.setMasterState(MasterState.FOLLOWING);
        }
        // If not complete, preserve state for resume
    }

    @Override
    public void m_8037_() {
        if (targetKidnapper == null) {
            return;
        }

        // Look at current target
        master.m_21563_().m_24960_(targetKidnapper, 30.0F, 30.0F);

        // Get distance to kidnapper
        double distSq = master.m_20280_(targetKidnapper);
        // Real distance in blocks, compared against the linear 30, 8 and 3 block thresholds.
        double dist = Math.sqrt(distSq);

        switch (phase) {
            case APPROACHING -> tickApproaching(dist);
            case GREETING -> tickGreeting();
            case INSPECTING -> tickInspecting();
            case NEGOTIATING -> tickNegotiating();
            case PURCHASING -> tickPurchasing();
            // Unreachable in practice, because the continue check returns false at COMPLETE.
            case COMPLETE -> {} // Should not reach here
        }
    }

    /**
     * Tick action for APPROACHING phase - move toward the kidnapper.
     */
    private void tickApproaching(double dist) {
        // Say approach message once
        if (!hasSaidApproach && dist < 30.0) {
            // Said at most once per purchase, under 30 blocks (inside the 64 block search). The
            // flag is set even when the captive is not a player, so it is never retried.
            I_Kidnapped captive = targetKidnapper.getCaptive();
            if (captive != null && captive.asLivingEntity() instanceof Player player) {
                DialogueBridge.talkTo(master, player, "purchase.interested");
            }
            hasSaidApproach = true;
        }

        // Move toward kidnapper
        if (dist > GREETING_DISTANCE) {
            // The path is rebuilt once, then the cooldown counts 20 down to 0, so a repath happens
            // every 21 ticks.
            if (pathRecalcCooldown <= 0) {
                master.m_21573_().m_5624_(targetKidnapper, 1.0);
                pathRecalcCooldown = 20;
            } else {
                pathRecalcCooldown--;
            }
        } else {
            // Arrived! Move to next phase
            master.m_21573_().m_26573_();
            // Arrival means within 8 blocks. From here on, each phase advances only on its timer.
            phase = PurchasePhase.GREETING;
            phaseTimer = 0;
            pathRecalcCooldown = 0;

            // Greeting dialogue
            I_Kidnapped captive = targetKidnapper.getCaptive();
            if (captive != null && captive.asLivingEntity() instanceof Player player) {
                DialogueBridge.talkTo(master, player, "idle.greeting_stranger");
            }

            RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] {} arrived, greeting {}",
                master.getDamselName(), targetKidnapper.getDamselName());
        }
    }

    /**
     * Tick action for GREETING phase - exchange greetings.
     */
    private void tickGreeting() {
        phaseTimer++;

        // Stay near the kidnapper
        double dist = Math.sqrt(master.m_20280_(targetKidnapper));
        // The path is re-issued every tick at half speed while more than 3 blocks away.
        if (dist > PURCHASE_DISTANCE) {
            master.m_21573_().m_5624_(targetKidnapper, 0.5);
        }

        // The timer is incremented before the check, so the phase lasts exactly 60 ticks. After
        // arrival the whole sequence takes 60 + 80 + 60 + 60 = 260 ticks (13 seconds).
        if (phaseTimer >= GREETING_DURATION) {
            phase = PurchasePhase.INSPECTING;
            phaseTimer = 0;

            // Show sale offer with price
            I_Kidnapped captive = targetKidnapper.getCaptive();
            if (captive != null && captive.asLivingEntity() instanceof Player player) {
                // The price offer comes from the kidnapper, not the Master.
                targetKidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.SALE_OFFER);
            }

            RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] {} inspecting merchandise",
                master.getDamselName());
        }
    }

    /**
     * Tick action for INSPECTING phase - look at the player.
     */
    private void tickInspecting() {
        phaseTimer++;

        // Look at the captive player
        I_Kidnapped captive = targetKidnapper.getCaptive();
        if (captive != null) {
            // This is issued after the tick's look at the kidnapper, so during inspection it asks
            // to face the captive instead.
            master.m_21563_().m_24960_(captive.asLivingEntity(), 30.0F, 30.0F);
        }

        if (phaseTimer >= INSPECT_DURATION) {
            phase = PurchasePhase.NEGOTIATING;
            phaseTimer = 0;

            // Negotiation dialogue
            if (captive != null && captive.asLivingEntity() instanceof Player player) {
                DialogueBridge.talkTo(master, player, "purchase.negotiating");
            }

            RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] {} negotiating", master.getDamselName());
        }
    }

    /**
     * Tick action for NEGOTIATING phase - face the kidnapper for a while.
     */
    private void tickNegotiating() {
        phaseTimer++;

        // Face the kidnapper during negotiation
        master.m_21563_().m_24960_(targetKidnapper, 30.0F, 30.0F);

        if (phaseTimer >= NEGOTIATE_DURATION) {
            phase = PurchasePhase.PURCHASING;
            phaseTimer = 0;

            // Purchase complete dialogue
            I_Kidnapped captive = targetKidnapper.getCaptive();
            if (captive != null && captive.asLivingEntity() instanceof Player player) {
                targetKidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.SALE_COMPLETE);
            }

            RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] {} completing purchase", master.getDamselName());
        }
    }

    /**
     * Tick action for PURCHASING phase - finalize the purchase.
     */
    private void tickPurchasing() {
        phaseTimer++;

        if (phaseTimer >= PURCHASE_DURATION) {
            // COMPLETE is set even if completePurchase returned early (no captive, or not a server
            // player), so a failed purchase also ends the goal.
            completePurchase();
            phase = PurchasePhase.COMPLETE;
        }
    }

    /**
     * Finds a nearby kidnapper that marked a player as for sale.
     */
    private EntityKidnapper findSellingKidnapper() {
        // The search box grows the Master's bounding box by 64 on every side (a box, not a
        // sphere). Ties between kidnappers are broken by squared distance below.
        List<EntityKidnapper> kidnappers = master.m_9236_().m_6443_(
            EntityKidnapper.class,
            master.m_20191_().m_82400_(SEARCH_RADIUS),
            k -> {
                // Must be alive and not tied up
                if (!k.m_6084_() || k.isRenmeVio()) {
                    return false;
                }

                // Must have captive marked for sale
                I_Kidnapped captive = k.getCaptive();
                if (captive == null) {
                    return false;
                }
                if (!captive.isForSell()) {
                    return false;
                }

                // Must have a player captive (only buy players)
                return captive.asLivingEntity() instanceof Player;
            }
        );

        if (kidnappers.isEmpty()) {
            return null;
        }

        // Return the closest one
        return kidnappers.stream()
            .min((a, b) -> Double.compare(master.m_20280_(a), master.m_20280_(b)))
            .orElse(null);
    }

    /**
     * Completes the purchase by transferring the player.
     * - Transfers captive to Master via transferCaptivityTo()
     * - Master takes the player as pet, detaches the leash and collars them
     * - The selling kidnapper is notified so it can leave
     */
    private void completePurchase() {
        if (targetKidnapper == null) {
            return;
        }

        I_Kidnapped captive = targetKidnapper.getCaptive();
        if (captive == null) {
            return;
        }

        // Get the player being sold
        if (!(captive.asLivingEntity() instanceof ServerPlayer player)) {
            RenmeVioMod.LOGGER.warn("[MasterBuyPlayerGoal] Captive is not a player!");
            return;
        }

        RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] {} bought {} from {}",
            master.getDamselName(),
            player.m_7755_().getString(),
            targetKidnapper.getDamselName());

        // Say final transaction message
        DialogueBridge.talkTo(master, player, "purchase.complete");

        // Clear the forSale flag
        captive.cancelSale();

        // Allow the kidnapper to release its captive to the Master
        targetKidnapper.setAllowCaptiveTransferFlag(true);
        // The flag is true only around this one call, so the kidnapper refuses any other transfer.
        captive.transferCaptivityTo(master);
        targetKidnapper.setAllowCaptiveTransferFlag(false);

        // The pet is assigned only after captivity has moved to the Master.
        master.setPetPlayer(player);

        // Detach player from kidnapper's leash
        if (player instanceof IPlayerLeashAccess leashAccess) {
            leashAccess.renmevio$detachLeash();
            RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] Detached leash from {} after purchase",
                player.m_7755_().getString());
        }

        // Put collar on player FIRST (so collar is present before we remove bindings)
        master.putPetCollar(player);

        // Remove all bindings from new pet
        removeBindingsFromNewPet(captive);

        // Collaring dialogue
        DialogueBridge.talkTo(master, player, "purchase.collaring");

        // Notify the WaitForBuyerGoal that transaction is complete
        KidnapperWaitForBuyerGoal waitGoal = targetKidnapper.getWaitForBuyerGoal();
        // Either path makes the kidnapper leave after the sale.
        if (waitGoal != null) {
            waitGoal.onMasterPurchaseComplete();
        } else {
            // Fallback: if no WaitForBuyerGoal, just set getOut directly
            targetKidnapper.setGetOutState(true);
        }

        // Final introduction dialogue
        DialogueBridge.talkTo(master, player, "purchase.introduction");

        RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] Transfer complete - {} now owns {}",
            master.getDamselName(), player.m_7755_().getString());

        // Only the target is cleared here. The stop method resets the rest once it sees COMPLETE.
        targetKidnapper = null;
    }

    /**
     * Removes all bondage items from the newly purchased pet.
     * Called after collaring so the pet starts with a clean slate.
     *
     * @param captive The new pet
     */
    private void removeBindingsFromNewPet(I_Kidnapped captive) {
        if (!(captive.asLivingEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The collar slot is not touched, so the collar put on during the purchase stays.
        BondageInventoryHelper.unequipItem(player, BondageItemType.BIND);
        BondageInventoryHelper.unequipItem(player, BondageItemType.GAG);
        BondageInventoryHelper.unequipItem(player, BondageItemType.BLINDFOLD);
        BondageInventoryHelper.unequipItem(player, BondageItemType.EARPLUGS);
        BondageInventoryHelper.unequipItem(player, BondageItemType.MITTENS);

        // Remove bind speed reduction
        RestraintUtils.removeBindSpeedReduction(player);

        RenmeVioMod.LOGGER.debug("[MasterBuyPlayerGoal] Removed bindings from new pet {}", captive.getKidnappedName());
    }
}
