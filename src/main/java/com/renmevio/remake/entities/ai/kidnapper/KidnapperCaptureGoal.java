package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.StuckDetector;
import com.renmevio.remake.items.ItemKey;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.action.PacketTying;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.KidnapperAIHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

/**
 * Goal for kidnappers to pursue and capture non-tied targets.
 *
 * This goal activates when the kidnapper has a target
 * and is not tied up.
 *
 * Capture sequence:
 * 1. Approach target (must be within 2 blocks)
 * 2. Apply bind components one by one
 * 3. Enslave the target through the prisoner service
 *
 * If the target already wears a collar, its ownership is transferred to the
 * kidnapper unless one of its real owners is online.
 */
public class KidnapperCaptureGoal extends Goal {

    // ═══════════════════════════════════════════════════════════
    // FIELDS
    // ═══════════════════════════════════════════════════════════

    private final EntityKidnapper kidnapper;
    private final double speedModifier;

    private LivingEntity target;

    /**
     * Counts in-range ticks for the current restraint step. It is reset to 0 on every state change
     * and whenever the target moves beyond DISTANCE_RESET.
     */
    private int captureProgress;
    /**
     * Counts down one per tick and is shared across all states. The first path request after start
     * happens on the first tick because it begins at 0.
     */
    private int pathRecalculateDelay;
    /**
     * Counts every tick since start, not only approach ticks, so the whole capture, restraint
     * steps included, must finish within MAX_CHASE_TICKS.
     */
    private int chaseTicks;

    // ═══════════════════════════════════════════════════════════
    // STATE MACHINE
    // ═══════════════════════════════════════════════════════════

    private int captureState;
    /**
     * States run in numeric order. Each step either finishes or skips to the next, and ENSLAVE can
     * send the sequence back to BIND or GAG.
     */
    private static final int STATE_APPROACH = 0;
    private static final int STATE_BIND = 1;
    private static final int STATE_GAG = 2;
    private static final int STATE_MITTENS = 3;
    private static final int STATE_EARPLUGS = 4;
    private static final int STATE_BLINDFOLD = 5;
    private static final int STATE_COLLAR = 6;
    private static final int STATE_ENSLAVE = 7;
    private static final int STATE_DONE = 8;

    /** Set when the goal must stop on the next continue check */
    private boolean forceStop;

    // ═══════════════════════════════════════════════════════════
    // CONSTANTS
    // ═══════════════════════════════════════════════════════════

    /** Dialogue broadcast radius */
    private static final int DIALOGUE_RADIUS = 20;

    /** Cooldown between dialogues of same category (ticks) = 5 seconds */
    private static final int DIALOGUE_COOLDOWN = 100;

    /** Distance at which the target is considered escaped */
    private static final double ESCAPE_DISTANCE = 30.0;

    /**
     * Progress only advances within this distance. Between this and DISTANCE_RESET it pauses, and
     * beyond DISTANCE_RESET it is lost.
     */
    private static final double CAPTURE_DISTANCE = 2.0;
    /** Use larger threshold when resuming to avoid rapid state oscillation. */
    private static final double DISTANCE_RESET = 3.0;
    private static final float LOOK_SPEED = 30.0f;
    /**
     * Path refresh intervals in ticks: every 10 ticks while approaching, every 15 during restraint
     * steps.
     */
    private static final int PATH_RECALC_APPROACH = 10;
    private static final int PATH_RECALC_CAPTURE = 15;

    /**
     * Application times in ticks for the fixed-time steps. For example, 30 ticks of mittens is 1.5
     * seconds at 20 ticks per second. Bind and gag times come from the kidnapper instead.
     */
    private static final int MITTENS_APPLY_TIME = 30;
    private static final int EARPLUGS_APPLY_TIME = 20;
    private static final int BLINDFOLD_APPLY_TIME = 40;
    private static final int COLLAR_APPLY_TIME = 40;

    /** Max ticks to chase a target before giving up (60 seconds) */
    private static final int MAX_CHASE_TICKS = 1200;

    /** Detects when the kidnapper is stuck against walls */
    private final StuckDetector stuckDetector = new StuckDetector(60, 3);

    // ═══════════════════════════════════════════════════════════
    // DIALOGUE COOLDOWN TRACKING
    // ═══════════════════════════════════════════════════════════

    /** Tracks last usage tick for each dialogue category to prevent spam */
    private final Map<EntityDialogueManager.DialogueCategory, Long> dialogueCooldowns = new HashMap<>();

    // ═══════════════════════════════════════════════════════════
    // CONSTRUCTORS
    // ═══════════════════════════════════════════════════════════

    /**
     * Creates a capture goal with default speed modifier.
     *
     * @param kidnapper The kidnapper entity
     */
    public KidnapperCaptureGoal(EntityKidnapper kidnapper) {
        // Default speed multiplier of 1.2 makes the chase faster than normal walking.
        this(kidnapper, 1.2); // Faster than normal
    }

    /**
     * Creates a capture goal with custom speed modifier.
     *
     * @param kidnapper     The kidnapper entity
     * @param speedModifier Movement speed multiplier
     */
    public KidnapperCaptureGoal(EntityKidnapper kidnapper, double speedModifier) {
        this.kidnapper = kidnapper;
        this.speedModifier = speedModifier;
        this.captureProgress = 0;
        this.pathRecalculateDelay = 0;
        this.captureState = STATE_APPROACH;

        // Claims the MOVE and LOOK flags, so goals that need either flag cannot run alongside this
        // one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    // ═══════════════════════════════════════════════════════════
    // GOAL LIFECYCLE
    // ═══════════════════════════════════════════════════════════

    /**
     * Check if this goal can start.
     *
     * @return true if we have a suitable target to capture
     */
    @Override
    public boolean m_8036_() {
        LivingEntity currentTarget = this.kidnapper.m_5448_();

        if (currentTarget == null) {
            // This check runs every tick while no target exists, so the log is thrown to one line
            // per 100 ticks. The other rejections log every time.
            if (this.kidnapper.f_19797_ % 100 == 0) {
                RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} canUse=false: no target", this.kidnapper.getDamselName());
            }
            return false;
        }
        if (this.kidnapper.isRenmeVio()) {
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} canUse=false: kidnapper is tied", this.kidnapper.getDamselName());
            return false;
        }
        // Don't hunt more while already holding captives
        if (this.kidnapper.hasCaptives()) {
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} canUse=false: already has captives", this.kidnapper.getDamselName());
            return false;
        }
        if (!currentTarget.m_6084_()) {
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} canUse=false: target {} is dead", this.kidnapper.getDamselName(), currentTarget.m_7755_().getString());
            return false;
        }

        // Check if target is suitable for enslavement
        if (!this.kidnapper.isSuitableTarget(currentTarget)) {
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} canUse=false: target {} is not suitable (protected)", this.kidnapper.getDamselName(), currentTarget.m_7755_().getString());
            // Clear the target so we can look for another
            this.kidnapper.m_6710_(null);
            return false;
        }

        RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} canUse=TRUE for target {}", this.kidnapper.getDamselName(), currentTarget.m_7755_().getString());
        // The target is captured only here. Later checks and ticks use this field, not the
        // kidnapper's current target.
        this.target = currentTarget;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Decides whether the goal keeps running. Any false result here ends it through the stop
        // handler.
        if (this.target == null || !this.target.m_6084_()) {
            return false;
        }
        if (this.kidnapper.isRenmeVio()) {
            return false;
        }
        // forceStop is raised inside the tick, so the goal ends on the following check rather than
        // mid-tick.
        if (this.captureState == STATE_DONE || this.forceStop) {
            return false;
        }

        // A target more than 30 blocks away is treated as escaped.
        double distance = this.kidnapper.m_20270_(this.target);
        if (distance > ESCAPE_DISTANCE) {
            return false;
        }

        // Stop if target became protected
        if (!this.kidnapper.isTargetStillValidForChase(this.target)) {
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} stopping - target {} became protected",
                this.kidnapper.getDamselName(), this.target.m_7755_().getString());
            return false;
        }

        // If target is already captured, stop pursuing
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(this.target);
        // A target already held as captive is abandoned, whoever holds it.
        if (targetState != null && targetState.isCaptive()) {
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} stopping - target {} already captured by another",
                this.kidnapper.getDamselName(), this.target.m_7755_().getString());
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        // The same goal instance is reused across runs, so all per-run state is reset here,
        // including forceStop and the stuck detector.
        this.captureState = STATE_APPROACH;
        this.captureProgress = 0;
        this.pathRecalculateDelay = 0;
        this.chaseTicks = 0;
        this.forceStop = false;
        this.stuckDetector.reset();

        // Set kidnapper state for animations
        this.kidnapper.setCurrentState(KidnapperState.CAPTURE);

        // Equip held items for visual feedback
        this.kidnapper.setUpHeldItems();

        // Broadcast capture start dialogue (with cooldown)
        this.broadcastWithCooldown(EntityDialogueManager.DialogueCategory.CAPTURE_START);

        RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} STARTED pursuing {} (state: CAPTURE)",
            this.kidnapper.getDamselName(),
            this.target.m_7755_().getString());
    }

    @Override
    public void m_8041_() {
        // After a finished capture, tickEnslave has already cleared the target. Every other exit
        // clears it here, so the start check fails until a new target is chosen.
        if (this.captureState != STATE_DONE) {
            // Only clear target if not done (if done, just sit idle)
            this.kidnapper.m_6710_(null);
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} stopped pursuing target", this.kidnapper.getDamselName());
        }

        // Reset kidnapper state to IDLE
        this.kidnapper.setCurrentState(KidnapperState.IDLE);

        // Clear held items
        this.kidnapper.clearHeldItems();

        // Clear dialogue cooldowns
        this.dialogueCooldowns.clear();

        // Cooldowns are cleared above so the next run's CAPTURE_START line is not suppressed. The
        // state machine is rewound here so a restart begins at APPROACH.
        this.target = null;
        this.captureState = STATE_APPROACH;
        this.captureProgress = 0;

        // Reset stuck detector state before releasing navigation
        this.stuckDetector.reset();

        // Always stop navigation when leaving this goal
        this.kidnapper.m_21573_().m_26573_();
    }

    // ═══════════════════════════════════════════════════════════
    // GOAL TICK
    // ═══════════════════════════════════════════════════════════

    @Override
    public void m_8037_() {
        // Give up after chasing too long
        this.chaseTicks++;
        // The timeout covers all states. A capture that spends 1200 ticks in total, for example
        // stuck in the hysteresis gap, is abandoned.
        if (this.chaseTicks > MAX_CHASE_TICKS) {
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} chase timeout ({} ticks), giving up on {}",
                this.kidnapper.getDamselName(), MAX_CHASE_TICKS,
                this.target != null ? this.target.m_7755_().getString() : "unknown");
            this.forceStop = true;
            return;
        }

        if (this.target == null || !this.target.m_6084_()) {
            this.forceStop = true;
            return;
        }

        // The kidnapper faces the target on every tick, in every state.
        this.kidnapper.m_21563_().m_24960_(this.target, LOOK_SPEED, LOOK_SPEED);

        // Only the approach step uses this distance. The restraint steps measure their own.
        double distance = this.kidnapper.m_20270_(this.target);

        switch (this.captureState) {
            case STATE_APPROACH:
                tickApproach(distance);
                break;

            case STATE_BIND:
                tickBind();
                break;

            case STATE_GAG:
                tickGag();
                break;

            case STATE_MITTENS:
                tickMittens();
                break;

            case STATE_EARPLUGS:
                tickEarplugs();
                break;

            case STATE_BLINDFOLD:
                tickBlindfold();
                break;

            case STATE_COLLAR:
                tickCollar();
                break;

            case STATE_ENSLAVE:
                tickEnslave();
                break;

            // DONE and any unknown value do nothing. The continue check ends the goal.
            default:
                break;
        }
    }

    // ═══════════════════════════════════════════════════════════
    // STATE TICKS
    // ═══════════════════════════════════════════════════════════

    /**
     * Approach state - move toward target.
     */
    private void tickApproach(double distance) {
        // Stuck detection (check before navigating)
        this.stuckDetector.update(this.kidnapper);

        // Stuck handling replaces normal pathing for this tick. The detector chooses between a
        // teleport near the target and a detour around the obstacle.
        if (this.stuckDetector.isStuck()) {
            if (this.stuckDetector.shouldTeleport()) {
                // Last resort: teleport near target
                if (this.kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    BlockPos teleportPos = KidnapperAIHelper.findRandomGroundPos(
                        serverLevel, this.target.m_20183_(), 3, serverLevel.m_213780_(), 10);
                    if (teleportPos != null) {
                        // The +0.5 offsets place the kidnapper at the centre of the found block.
                        this.kidnapper.m_6021_(
                            teleportPos.m_123341_() + 0.5,
                            teleportPos.m_123342_(),
                            teleportPos.m_123343_() + 0.5);
                        RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} teleported near target to unblock",
                            this.kidnapper.getDamselName());
                    }
                }
                // The detector is reset even when no teleport spot was found, so stuck detection
                // starts counting again.
                this.stuckDetector.reset();
            } else {
                // Try to find alternative path
                if (this.kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    BlockPos detour = this.stuckDetector.tryDetour(
                        serverLevel, this.kidnapper.m_20183_(), 5);
                    if (detour != null) {
                        this.kidnapper.m_21573_().m_26519_(
                            detour.m_123341_() + 0.5, detour.m_123342_(), detour.m_123343_() + 0.5,
                            this.speedModifier);
                        RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} detouring to {} to bypass obstacle",
                            this.kidnapper.getDamselName(), detour.m_123344_());
                    }
                }
            }
            // Skipping here prevents the normal path request from overriding the detour just
            // issued.
            return; // Skip normal pathfinding this tick
        }

        // Already trying a detour path — don't interfere
        if (this.stuckDetector.isInDetour()) {
            return;
        }

        // Recalculate path periodically
        if (--this.pathRecalculateDelay <= 0) {
            this.pathRecalculateDelay = PATH_RECALC_APPROACH;
            boolean pathFound = this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
            if (!pathFound) {
                // Path failures feed the stuck detector, which can then escalate to a detour or a
                // teleport.
                this.stuckDetector.onPathFailed();
            }
        }

        // Check if close enough
        if (distance <= CAPTURE_DISTANCE) {
            // pathRecalculateDelay carries over, so the first capture-step path refresh may come
            // early.
            this.captureState = STATE_BIND;
            this.captureProgress = 0;
            this.stuckDetector.reset();
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} reached target, starting bind", this.kidnapper.getDamselName());
        }
    }

    /**
     * Bind state - apply arms binding (progressive, respects distance).
     */
    private void tickBind() {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(this.target);
        // A target without a kidnapped state cannot be restrained. DONE ends the goal.
        if (state == null) {
            this.captureState = STATE_DONE;
            return;
        }

        // An already-bound target skips straight to gagging.
        if (state.isRenmeVio()) {
            this.captureState = STATE_GAG;
            this.captureProgress = 0;
            return;
        }

        double distance = this.kidnapper.m_20270_(this.target);

        if (--this.pathRecalculateDelay <= 0) {
            this.pathRecalculateDelay = PATH_RECALC_CAPTURE;
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        // Progress only counts when in range
        if (distance > DISTANCE_RESET) {
            // Too far - reset progress (true interruption)
            this.captureProgress = 0;
            return;
        }

        if (distance > CAPTURE_DISTANCE) {
            // In hysteresis gap (2.0 < dist <= 3.0) - continue approaching but don't reset
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
            return; // Don't increment progress yet
        }

        // In range! Increment progress
        this.captureProgress++;

        // Broadcast tying dialogue at start (with cooldown)
        if (this.captureProgress == 1) {
            broadcastWithCooldown(EntityDialogueManager.DialogueCategory.CAPTURE_TYING);
        }

        // Players get a progress packet on every in-range tick. maxTicks lets the client scale the
        // bar.
        if (this.target instanceof ServerPlayer serverPlayer) {
            int maxTicks = this.kidnapper.getCaptureBindTime();
            String npcName = this.kidnapper.getDamselName();
            PacketTying packet = new PacketTying(this.captureProgress, maxTicks, false, npcName);
            ModNetwork.sendToPlayer(packet, serverPlayer);
        }

        // Binding complete
        if (this.captureProgress >= this.kidnapper.getCaptureBindTime()) {
            ItemStack bind = this.kidnapper.getBindItem();
            // Applies a copy of the kidnapper's bind item, so the kidnapper's own stack stays as
            // it is.
            state.putBindOn(bind.m_41777_());

            if (this.target instanceof ServerPlayer serverPlayer) {
                int maxTicks = this.kidnapper.getCaptureBindTime();
                String npcName = this.kidnapper.getDamselName();
                // A progress value of -1 tells the client that tying is complete.
                PacketTying completionPacket = new PacketTying(-1, maxTicks, false, npcName);
                ModNetwork.sendToPlayer(completionPacket, serverPlayer);
            }

            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} tied up {}", this.kidnapper.getDamselName(), this.target.m_7755_().getString());
            this.captureState = STATE_GAG;
            this.captureProgress = 0;
        }
    }

    /**
     * Gag state - apply gag (progressive, respects distance).
     */
    private void tickGag() {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(this.target);
        if (state == null) {
            this.captureState = STATE_DONE;
            return;
        }

        if (state.isGagged()) {
            this.captureState = STATE_MITTENS;
            this.captureProgress = 0;
            return;
        }

        ItemStack gagItem = this.kidnapper.getGagItem();
        // A kidnapper without a gag item skips gagging. ENSLAVE then also skips its gag
        // requirement.
        if (gagItem == null || gagItem.m_41619_()) {
            this.captureState = STATE_MITTENS;
            this.captureProgress = 0;
            return;
        }

        // Gagging requires a bound target. If the bind was removed, the sequence returns to BIND.
        if (!state.isRenmeVio()) {
            this.captureState = STATE_BIND;
            return;
        }

        double distance = this.kidnapper.m_20270_(this.target);

        if (--this.pathRecalculateDelay <= 0) {
            this.pathRecalculateDelay = PATH_RECALC_CAPTURE;
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        // Progress only counts when in range
        if (distance > DISTANCE_RESET) {
            // Too far - reset progress (true interruption)
            this.captureProgress = 0;
            return;
        }

        if (distance > CAPTURE_DISTANCE) {
            // In hysteresis gap (2.0 < dist <= 3.0) - continue approaching but don't reset
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
            return; // Don't increment progress yet
        }

        // In range! Increment progress
        this.captureProgress++;

        // Broadcast gagging dialogue at start (with cooldown)
        if (this.captureProgress == 1) {
            broadcastWithCooldown(EntityDialogueManager.DialogueCategory.CAPTURE_GAGGING);
            // Both messages fire at progress 1. After a reset beyond 3 blocks they fire again, and
            // only the dialogue is limited by the cooldown.
            SystemMessageManager.sendBeingGagged(this.kidnapper, this.target);
        }

        if (this.captureProgress >= this.kidnapper.getCaptureGagTime()) {
            ItemStack gag = this.kidnapper.getGagItem();
            state.putGagOn(gag.m_41777_());

            SystemMessageManager.sendGagged(this.kidnapper, this.target);

            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} gagged {}", this.kidnapper.getDamselName(), this.target.m_7755_().getString());

            this.captureState = STATE_MITTENS;
            this.captureProgress = 0;
        }
    }

    /**
     * Mittens state - apply mittens (progressive, respects distance).
     */
    private void tickMittens() {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(this.target);
        if (state == null) {
            this.captureState = STATE_DONE;
            return;
        }

        // Fetched once and reused at completion. A null or empty stack means this kidnapper does
        // not use mittens.
        ItemStack mittens = this.kidnapper.getMittensItem();
        if (mittens == null || mittens.m_41619_()) {
            this.captureState = STATE_EARPLUGS;
            this.captureProgress = 0;
            return;
        }

        if (!state.getCurrentMittens().m_41619_()) {
            this.captureState = STATE_EARPLUGS;
            this.captureProgress = 0;
            return;
        }

        double distance = this.kidnapper.m_20270_(this.target);

        if (--this.pathRecalculateDelay <= 0) {
            this.pathRecalculateDelay = PATH_RECALC_CAPTURE;
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        // Progress only counts when in range
        if (distance > DISTANCE_RESET) {
            // Too far - reset progress (true interruption)
            this.captureProgress = 0;
            return;
        }

        if (distance > CAPTURE_DISTANCE) {
            // In hysteresis gap (2.0 < dist <= 3.0) - continue approaching but don't reset
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
            return; // Don't increment progress yet
        }

        // In range! Increment progress
        this.captureProgress++;

        // The mittens, earplugs, blindfold and collar steps send no tying packet and no dialogue.
        if (this.captureProgress >= MITTENS_APPLY_TIME) {
            state.putMittensOn(mittens.m_41777_());

            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} put mittens on {}", this.kidnapper.getDamselName(), this.target.m_7755_().getString());

            this.captureState = STATE_EARPLUGS;
            this.captureProgress = 0;
        }
    }

    /**
     * Earplugs state - apply earplugs (progressive, respects distance).
     */
    private void tickEarplugs() {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(this.target);
        if (state == null) {
            this.captureState = STATE_DONE;
            return;
        }

        ItemStack earplugs = this.kidnapper.getEarplugsItem();
        if (earplugs == null || earplugs.m_41619_()) {
            this.captureState = STATE_BLINDFOLD;
            this.captureProgress = 0;
            return;
        }

        // A target already wearing earplugs keeps them, and the step is skipped.
        if (!state.getCurrentEarplugs().m_41619_()) {
            this.captureState = STATE_BLINDFOLD;
            this.captureProgress = 0;
            return;
        }

        double distance = this.kidnapper.m_20270_(this.target);

        if (--this.pathRecalculateDelay <= 0) {
            this.pathRecalculateDelay = PATH_RECALC_CAPTURE;
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        // Progress only counts when in range
        if (distance > DISTANCE_RESET) {
            // Too far - reset progress (true interruption)
            this.captureProgress = 0;
            return;
        }

        if (distance > CAPTURE_DISTANCE) {
            // In hysteresis gap (2.0 < dist <= 3.0) - continue approaching but don't reset
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
            return; // Don't increment progress yet
        }

        // In range! Increment progress
        this.captureProgress++;

        if (this.captureProgress >= EARPLUGS_APPLY_TIME) {
            state.putEarplugsOn(earplugs.m_41777_());

            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} put earplugs on {}", this.kidnapper.getDamselName(), this.target.m_7755_().getString());

            this.captureState = STATE_BLINDFOLD;
            this.captureProgress = 0;
        }
    }

    /**
     * Blindfold state - apply blindfold (progressive, respects distance).
     */
    private void tickBlindfold() {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(this.target);
        if (state == null) {
            this.captureState = STATE_DONE;
            return;
        }

        ItemStack blindfold = this.kidnapper.getBlindfoldItem();
        if (blindfold == null || blindfold.m_41619_()) {
            this.captureState = STATE_COLLAR;
            this.captureProgress = 0;
            return;
        }

        // A target already wearing a blindfold keeps it, and the step is skipped.
        if (!state.getCurrentBlindfold().m_41619_()) {
            this.captureState = STATE_COLLAR;
            this.captureProgress = 0;
            return;
        }

        double distance = this.kidnapper.m_20270_(this.target);

        if (--this.pathRecalculateDelay <= 0) {
            this.pathRecalculateDelay = PATH_RECALC_CAPTURE;
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        if (distance > DISTANCE_RESET) {
            this.captureProgress = 0;
            return;
        }

        if (distance > CAPTURE_DISTANCE) {
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
            return;
        }

        this.captureProgress++;

        if (this.captureProgress >= BLINDFOLD_APPLY_TIME) {
            state.putBlindfoldOn(blindfold.m_41777_());

            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} blindfolded {}", this.kidnapper.getDamselName(), this.target.m_7755_().getString());

            this.captureState = STATE_COLLAR;
            this.captureProgress = 0;
        }
    }

    /**
     * Collar state - Put a new collar OR change ownership.
     *
     * Two scenarios:
     * 1. Target has NO collar: put a new collar (normal capture)
     * 2. Target HAS a collar: CHANGE OWNERSHIP to kidnapper (enslavement)
     *
     * The takeover is abandoned if any real owner of the existing collar is online.
     */
    private void tickCollar() {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(this.target);
        if (state == null) {
            this.captureState = STATE_DONE;
            return;
        }

        ItemStack collar = this.kidnapper.getCollarItem();
        // Without a collar item the kidnapper goes straight to ENSLAVE, even if the target wears a
        // collar.
        if (collar == null || collar.m_41619_()) {
            this.captureState = STATE_ENSLAVE;
            this.captureProgress = 0;
            return;
        }

        // ═══════════════════════════════════════════════════════════════
        // CASE 1: Target already has a collar -> CHANGE OWNERSHIP
        // ═══════════════════════════════════════════════════════════════
        if (state.hasCollar()) {
            ItemStack existingCollar = state.getCurrentCollar();

            // --- Owner Transfer Logic (only if existing collar is from a different owner) ---
            if (existingCollar.m_41720_() instanceof ItemCollar collarItem) {
                List<UUID> owners = collarItem.getOwners(existingCollar);

                // If we're already the owner, just proceed
                if (!owners.contains(this.kidnapper.m_20148_())) {
                    // Check if any REAL owners (not the target themselves) are online
                    List<UUID> realOwners = owners.stream()
                        .filter(id -> !id.equals(this.target.m_20148_()))  // Exclude target
                        .toList();

                    // If any real owner is found online in the server's player list, the whole
                    // capture is abandoned. Because the state is not DONE, the stop handler then
                    // clears the target.
                    if (!realOwners.isEmpty() && this.kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                        for (UUID ownerId : realOwners) {
                            if (serverLevel.m_7654_().m_6846_().m_11259_(ownerId) != null) {
                                this.forceStop = true;
                                return;
                            }
                        }
                    }

                    // --- Transfer: remove all old owners, add ourselves ---
                    List<UUID> ownersCopy = new ArrayList<>(owners);
                    for (UUID oldOwner : ownersCopy) {
                        collarItem.removeOwner(existingCollar, oldOwner);
                    }
                    // The takeover happens in a single tick with no distance check or application
                    // time.
                    collarItem.addOwner(existingCollar, this.kidnapper.m_20148_(),
                        this.kidnapper.getDamselName());
                }
            }

            // --- Collar already present — move to enslavement ---
            this.captureState = STATE_ENSLAVE;
            this.captureProgress = 0;
            return;
        }

        // ═══════════════════════════════════════════════════════════════
        // CASE 2: Target has NO collar -> PUT NEW COLLAR (normal capture)
        // ═══════════════════════════════════════════════════════════════

        double distance = this.kidnapper.m_20270_(this.target);

        if (--this.pathRecalculateDelay <= 0) {
            this.pathRecalculateDelay = PATH_RECALC_CAPTURE;
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        if (distance > DISTANCE_RESET) {
            this.captureProgress = 0;
            return;
        }

        if (distance > CAPTURE_DISTANCE) {
            this.kidnapper.m_21573_().m_5624_(this.target, this.speedModifier);
            return;
        }

        this.captureProgress++;

        if (this.captureProgress >= COLLAR_APPLY_TIME) {
            // The new collar is a copy, so the kidnapper's collar item stays as it is.
            ItemStack collarItem = collar.m_41777_();

            // Add kidnapper as owner of the collar (they can lock/unlock)
            // and set locked state so victim cannot easily remove it
            if (collarItem.m_41720_() instanceof ItemCollar collarItemInner) {
                collarItemInner.addOwner(collarItem, this.kidnapper.m_20148_(),
                    this.kidnapper.getDamselName());

                // Create a secret key for this collar so the kidnapper can remove it
                ItemStack keyStack = new ItemStack(ModItems.COLLAR_KEY.get());
                // A fresh key stack supplies the UUID the collar is locked to. The same stack goes
                // to the kidnapper, so that key opens this collar.
                if (keyStack.m_41720_() instanceof ItemKey keyItem) {
                    UUID keyUUID = keyItem.getKeyUUID(keyStack);
                    collarItemInner.setLockedByKeyUUID(collarItem, keyUUID);
                    // Store key in kidnapper's inventory
                    this.kidnapper.addCollarKey(keyStack);
                } else {
                    // Fallback if key creation failed
                    collarItemInner.setLocked(collarItem, true);
                }
            }

            // Owner and lock are set on the stack before it is worn, so the worn collar carries
            // both.
            state.putCollarOn(collarItem);

            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} collared and locked {}",
                this.kidnapper.getDamselName(),
                this.target.m_7755_().getString());

            this.captureState = STATE_ENSLAVE;
            this.captureProgress = 0;
        }
    }

    /**
     * Broadcast dialogue to nearby entities with cooldown to prevent spam.
     * Each dialogue category has its own cooldown timer.
     *
     * @param category The dialogue category to broadcast
     * @return true if dialogue was broadcast, false if on cooldown
     */
    private boolean broadcastWithCooldown(EntityDialogueManager.DialogueCategory category) {
        // Uses world game time, so cooldowns are measured across all goals and runs of this
        // kidnapper. For example, a line used at tick 1000 is suppressed until tick 1100.
        long currentTick = this.kidnapper.m_9236_().m_46467_();
        Long lastUsed = this.dialogueCooldowns.get(category);

        if (lastUsed != null && (currentTick - lastUsed) < DIALOGUE_COOLDOWN) {
            return false;
        }

        // Record usage and broadcast
        this.dialogueCooldowns.put(category, currentTick);
        this.kidnapper.talkToPlayersInRadius(category, DIALOGUE_RADIUS);
        return true;
    }

    /**
     * Enslave state - hand the restrained target to the prisoner service.
     */
    private void tickEnslave() {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(this.target);
        if (state == null) {
            this.captureState = STATE_DONE;
            return;
        }

        // Restraints can be removed between steps. A missing bind sends the sequence back to BIND
        // before enslaving.
        if (!state.isRenmeVio()) {
            this.captureState = STATE_BIND;
            return;
        }

        ItemStack gagItem = this.kidnapper.getGagItem();
        // A gag is only required when the kidnapper carries a gag item.
        if (gagItem != null && !gagItem.m_41619_() && !state.isGagged()) {
            this.captureState = STATE_GAG;
            return;
        }

        // ENSLAVE THE TARGET
        boolean captured = false;

        if (this.kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            // Capture is only attempted on a server level. Anywhere else it counts as a failure.
            captured = PrisonerService.get().capture(serverLevel, this.target, this.kidnapper);
        }

        // Success and failure both end at DONE with the target cleared, so a failed capture is not
        // retried by this run.
        if (captured) {
            broadcastWithCooldown(EntityDialogueManager.DialogueCategory.CAPTURE_ENSLAVED);
            SystemMessageManager.sendEnslaved(this.kidnapper, this.target);
            RenmeVioMod.LOGGER.debug("[KidnapperCaptureGoal] {} successfully enslaved {}", this.kidnapper.getDamselName(), this.target.m_7755_().getString());
            this.captureState = STATE_DONE;
            this.kidnapper.m_6710_(null);
        } else {
            RenmeVioMod.LOGGER.warn("[KidnapperCaptureGoal] {} failed to enslave {}", this.kidnapper.getDamselName(), this.target.m_7755_().getString());
            this.captureState = STATE_DONE;
            this.kidnapper.m_6710_(null);
        }
    }
}
