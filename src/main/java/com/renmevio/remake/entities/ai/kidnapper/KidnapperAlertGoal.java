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
 * Goal for kidnapper ALERT state - actively search for the fugitive player.
 *
 * This goal activates when the kidnapper is in ALERT state with a living
 * alert target and has no captives.
 *
 * Behavior:
 * - Pursues the alert target at running speed
 * - Recaptures tied targets, hands untied targets over to the CAPTURE state
 * - Notifies nearby NPCs and kidnappers
 * - Times out after a while if target not found
 */
public class KidnapperAlertGoal extends Goal {

    private final EntityKidnapper kidnapper;
    private static final double ALERT_SPEED_MODIFIER = 1.2;
    private static final double MAX_PURSUIT_DISTANCE = 50.0;
    private static final double CAPTURE_DISTANCE = 2.5;
    private static final int ALERT_TIMEOUT = 1200; // 60 seconds
    private static final int DIALOGUE_RADIUS = 20;

    private LivingEntity target;
    private int alertTicks;
    private int pathRecalcTicks;

    public KidnapperAlertGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Only active in ALERT state
        if (kidnapper.getCurrentState() != KidnapperState.ALERT) {
            return false;
        }

        // Must have an alert target
        LivingEntity alertTarget = kidnapper.getAlertTarget();
        if (alertTarget == null || !alertTarget.m_6084_()) {
            return false;
        }

        // Don't search if we're tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Don't search if we have captives
        if (kidnapper.hasCaptives()) {
            return false;
        }

        // The target is stored here as a side effect, so the start and tick code can use it.
        this.target = alertTarget;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // The stored target is not re-read from getAlertTarget, so a change after start is not
        // picked up.
        if (target == null || !target.m_6084_()) {
            return false;
        }

        // Stop if we became tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Stop if we have captives now
        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Timeout
        if (alertTicks >= ALERT_TIMEOUT) {
            return false;
        }

        // Too far - give up
        if (kidnapper.m_20270_(target) > MAX_PURSUIT_DISTANCE) {
            return false;
        }

        // Already captured?
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(target);
        // Stops once the target has become a captive.
        if (cap != null && cap.isCaptive()) {
            return false;
        }

        // State changed to something else?
        if (kidnapper.getCurrentState() != KidnapperState.ALERT) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        this.alertTicks = 0;
        this.pathRecalcTicks = 0;

        // Dialogue: started searching
        kidnapper.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.CAPTURE_CHASE, DIALOGUE_RADIUS);

        // Broadcast alert to other kidnappers nearby
        kidnapper.broadcastAlert(target);

        RenmeVioMod.LOGGER.info("[KidnapperAlertGoal] {} started searching for {}",
            kidnapper.getDamselName(), target.m_7755_().getString());
    }

    @Override
    public void m_8041_() {
        // Without captives, clear the alert target and go back to IDLE
        if (!kidnapper.hasCaptives()) {
            kidnapper.setAlertTarget(null);
            // Only ALERT is reset to IDLE, so a CAPTURE or PUNISH state set during a capture
            // survives the stop.
            if (kidnapper.getCurrentState() == KidnapperState.ALERT) {
                kidnapper.setCurrentState(KidnapperState.IDLE);
            }

            // Log: gave up (only if timeout)
            if (alertTicks >= ALERT_TIMEOUT) {
                RenmeVioMod.LOGGER.info("[KidnapperAlertGoal] {} gave up searching after timeout",
                    kidnapper.getDamselName());
            }
        }

        this.target = null;
        this.alertTicks = 0;
        kidnapper.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (target == null) return;

        alertTicks++;
        pathRecalcTicks++;

        // Look at target
        kidnapper.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double distance = kidnapper.m_20270_(target);

        // Recalculate path periodically
        if (pathRecalcTicks >= 10) {
            pathRecalcTicks = 0;
            kidnapper.m_21573_().m_5624_(target, ALERT_SPEED_MODIFIER);
        }

        // Try to capture if close enough
        if (distance <= CAPTURE_DISTANCE) {
            // This runs on every tick while the target is within reach, so a failed recapture is
            // retried on the next tick.
            attemptCapture();
        }

        // Re-broadcast alert every 10 seconds so nearby NPCs stay informed
        if (alertTicks % 200 == 0 && alertTicks > 0) {
            kidnapper.broadcastAlert(target);
        }
    }

    /**
     * Attempt to capture the alert target.
     * Respects protected players.
     */
    private void attemptCapture() {
        // Check if target is still a suitable target (not protected)
        if (!kidnapper.isSuitableTarget(target)) {
            // Protected player - give up on this target
            RenmeVioMod.LOGGER.debug("[KidnapperAlertGoal] {} - target {} is protected, aborting capture",
                kidnapper.getDamselName(), target.m_7755_().getString());
            // The state leaves ALERT, so the continuation check ends the goal on the next tick.
            kidnapper.setAlertTarget(null);
            kidnapper.setCurrentState(KidnapperState.IDLE);
            return;
        }

        I_Kidnapped cap = KidnappedHelper.getKidnappedState(target);
        if (cap == null) return;

        if (cap.isRenmeVio()) {
            // Recapture
            boolean recaptured = false;
            if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                recaptured = PrisonerService.get().capture(serverLevel, target, kidnapper);
            }
            // If the recapture fails, the state stays ALERT and the pursuit continues.
            if (recaptured) {
                kidnapper.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.CAPTURE_ENSLAVED, DIALOGUE_RADIUS);
                RenmeVioMod.LOGGER.info("[KidnapperAlertGoal] {} recaptured {}!",
                    kidnapper.getDamselName(), target.m_7755_().getString());
                kidnapper.setCurrentState(KidnapperState.PUNISH);
                kidnapper.setAlertTarget(null);
            }
        } else {
            // First capture
            kidnapper.m_6710_(target);
            kidnapper.setAlertTarget(null);
            kidnapper.setCurrentState(KidnapperState.CAPTURE);
        }
    }

    @Override
    public boolean m_183429_() {
        return false;
    }
}
