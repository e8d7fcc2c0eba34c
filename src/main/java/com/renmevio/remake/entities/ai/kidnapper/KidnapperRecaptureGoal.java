package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * KidnapperRecaptureGoal - Hunt and recapture escaped captives.
 *
 * <p>When a captive escapes, the kidnapper chases them down and tries to
 * recapture them. This goal:</p>
 * <ul>
 *   <li>Activates when there's an escaped target to pursue</li>
 *   <li>Sets state to CAPTURE (pursuit mental state)</li>
 *   <li>Talks when starting the chase</li>
 *   <li>Runs to catch up with faster speed</li>
 *   <li>Attempts recapture when close enough</li>
 * </ul>
 *
 * <h3>Activation Conditions:</h3>
 * <ul>
 *   <li>There's an escaped target to recapture</li>
 *   <li>NOT tied up (needs full mobility)</li>
 *   <li>NOT holding any captives</li>
 *   <li>Target is within pursuit distance and not captive again</li>
 * </ul>
 */
public class KidnapperRecaptureGoal extends Goal {

    private final EntityKidnapper kidnapper;

    private final double speedModifier;

    // ========== Configuration Constants ==========

    /** Maximum chase distance before giving up */
    private static final double MAX_PURSUIT_DISTANCE = 50.0;

    /** Distance at which to attempt recapture */
    private static final double RECAPTURE_DISTANCE = 2.0;

    /** Dialogue radius for chase dialogue */
    private static final int DIALOGUE_RADIUS = 20;

    // ========== State ==========

    /** Escaped entity currently being pursued */
    private LivingEntity target;

    private int pursuitTicks;

    /** Maximum ticks to pursue before giving up */
    private static final int MAX_PURSUIT_TICKS = 600; // 30 seconds

    // ========== Constructor ==========

    public KidnapperRecaptureGoal(EntityKidnapper kidnapper) {
        // The default speed multiplier of 1.3 is passed to every path request in the chase.
        this(kidnapper, 1.3);
    }

    public KidnapperRecaptureGoal(EntityKidnapper kidnapper, double speedModifier) {
        this.kidnapper = kidnapper;
        this.speedModifier = speedModifier;

        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    // ========== Goal Lifecycle ==========

    @Override
    public boolean m_8036_() {
        // Besides answering, this check clears the escaped target when it is too far away or
        // already captive, so that target is dropped for good.
        LivingEntity escaped = kidnapper.getEscapedTarget();
        if (escaped == null) {
            return false;
        }

        // Must be free to move (not tied up)
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Must not be holding captives
        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Target must be within reasonable range
        double distance = kidnapper.m_20270_(escaped);
        if (distance > MAX_PURSUIT_DISTANCE) {
            // Too far, give up and clear target
            kidnapper.clearEscapedTarget();
            return false;
        }

        // Target must not be captive again
        I_Kidnapped state = KidnappedHelper.getKidnappedState(escaped);
        if (state != null && state.isCaptive()) {
            // They were recaptured by someone else
            kidnapper.clearEscapedTarget();
            return false;
        }

        // The target is stored only here; the later lifecycle methods work on this field, not on
        // the kidnapper's escaped target.
        this.target = escaped;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (target == null || !target.m_6084_()) {
            return false;
        }

        if (kidnapper.isRenmeVio()) {
            return false;
        }

        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Give up after max pursuit time
        if (pursuitTicks > MAX_PURSUIT_TICKS) {
            // The check is strictly greater, so with a limit of 600 the chase ends on the 601st
            // tick.
            return false;
        }

        // Give up if too far
        if (kidnapper.m_20270_(target) > MAX_PURSUIT_DISTANCE) {
            return false;
        }

        // Give up if recaptured by someone else
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && state.isCaptive()) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        pursuitTicks = 0;

        // Set state to CAPTURE
        kidnapper.setCurrentState(KidnapperState.CAPTURE);

        // Talk when starting pursuit
        kidnapper.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.CAPTURE_CHASE, DIALOGUE_RADIUS);

        // The target is not null here because the start check set it just before returning true.
        RenmeVioMod.LOGGER.info("[KidnapperRecaptureGoal] {} pursuing escaped captive {} (state: CAPTURE)",
                kidnapper.getDamselName(), target.m_7755_().getString());
    }

    @Override
    public void m_8041_() {
        // If we stopped without recapturing, clear the escaped target
        if (!kidnapper.hasCaptives()) {
            // Holding a captive means a recapture succeeded, so the PUNISH state is kept.
            // Otherwise the chase is abandoned and the state returns to IDLE.
            kidnapper.clearEscapedTarget();
            kidnapper.setCurrentState(KidnapperState.IDLE);
        }

        target = null;
        pursuitTicks = 0;
        kidnapper.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (target == null)
            return;

        pursuitTicks++;

        // Look at target
        kidnapper.m_21563_().m_24960_(target, 30.0f, 30.0f);

        double distance = kidnapper.m_20270_(target);

        // Move towards target every 10 ticks
        if (pursuitTicks % 10 == 0) {
            kidnapper.m_21573_().m_5624_(target, speedModifier);
        }

        // Attempt recapture when close enough
        if (distance <= RECAPTURE_DISTANCE) {
            // This runs on every tick within 2.0, so attempts repeat until one works or a give-up
            // rule fires.
            attemptRecapture();
        }
    }

    // ========== Recapture Logic ==========

    private void attemptRecapture() {
        // Try to grab the escaped captive
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state == null) {
            // Without a kidnapped state nothing happens, and the chase runs on until the time or
            // distance limit.
            return;
        }

        // They must be tied to be captured
        if (!state.isRenmeVio()) {
            // Not tied up, can't capture - attack instead
            kidnapper.m_6710_(target);
            // Clearing the escaped target does not end this goal, because the continue check tests
            // the target field, which stays set.
            kidnapper.clearEscapedTarget();
            return;
        }

        boolean recaptured = false;

        // Capture runs only on a ServerLevel. Anywhere else, recaptured stays false.
        if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            recaptured = PrisonerService.get().capture(serverLevel, target, kidnapper);
        }

        if (recaptured) {
            // Switch to PUNISH state (they're punishing for escape)
            kidnapper.setCurrentState(KidnapperState.PUNISH);

            // Talk about successful recapture
            kidnapper.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.CAPTURE_ENSLAVED, DIALOGUE_RADIUS);

            RenmeVioMod.LOGGER.info("[KidnapperRecaptureGoal] {} recaptured {} (state: PUNISH)",
                    kidnapper.getDamselName(), target.m_7755_().getString());

            // Clear escaped target - they're captive again
            kidnapper.clearEscapedTarget();
        }
    }
}
