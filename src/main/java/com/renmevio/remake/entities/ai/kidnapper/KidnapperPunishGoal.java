package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.RestraintApplicator;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI Goal: Punish captive with tighter restraints.
 *
 * When a kidnapper is in PUNISH state, they will:
 * - Stop moving and face their captive
 * - Apply additional restraints to make escape harder
 * - Add gag and blindfold if missing
 * - Stay in place while punishing (30-90 seconds)
 *
 * Punishment actions:
 * 1. Tighten or apply bind restraints
 * 2. Add missing restraints (gag, blindfold)
 * 3. Stay with captive during punishment
 *
 * After punishment completes:
 * - Transitions to TRANSPORT state to bring captive back to cell,
 *   or releases the captive if the associated camp is dead
 *
 * Integrates with:
 * - I_Kidnapped for captive data
 * - RestraintApplicator for applying restraints
 */
public class KidnapperPunishGoal extends Goal {

    private final EntityKidnapper kidnapper;

    private I_Kidnapped captive;

    // Punishment timing constants
    private static final int MIN_PUNISH_DURATION = 20 * 30;  // 30 seconds minimum
    /**
     * The duration is 600 + nextInt(1200), giving 600 to 1799 ticks.
     */
    private static final int MAX_PUNISH_DURATION = 20 * 90;  // 90 seconds maximum
    private int punishTicks;
    private int punishDuration;
    private static final int DIALOGUE_RADIUS = 20;
    private static final int ACTION_INTERVAL = 40;  // Apply action every 2 seconds

    // Punishment state tracking
    private boolean tightenedBinds = false;
    private boolean addedGag = false;
    private boolean addedBlindfold = false;

    public KidnapperPunishGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Must be in PUNISH state
        if (kidnapper.getCurrentState() != KidnapperState.PUNISH) {
            return false;
        }

        // Must have captives
        if (!kidnapper.hasCaptives()) {
            return false;
        }

        // Don't punish if tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Need a captive to punish
        this.captive = kidnapper.getCaptive();
        // This captive is kept for the whole punishment. Later checks test only hasCaptives() and
        // this reference, not whether getCaptive() has changed.
        return this.captive != null;
    }

    @Override
    public boolean m_8045_() {
        // Stop if tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Stop if no captives
        if (!kidnapper.hasCaptives() || this.captive == null) {
            return false;
        }

        // Stop if punishment complete
        if (punishTicks >= punishDuration) {
            // The punishment ends once punishTicks reaches the random duration.
            return false;
        }

        // Stop if state changed by external factor
        if (kidnapper.getCurrentState() != KidnapperState.PUNISH) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        this.punishTicks = 0;
        this.tightenedBinds = false;
        this.addedGag = false;
        this.addedBlindfold = false;

        // Randomize punishment duration
        this.punishDuration = MIN_PUNISH_DURATION +
                kidnapper.m_217043_().m_188503_(MAX_PUNISH_DURATION - MIN_PUNISH_DURATION);

        // Stop moving
        kidnapper.m_21573_().m_26573_();

        // Announce punishment start
        kidnapper.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.PUNISH, DIALOGUE_RADIUS);

        // captive is non-null here because the start check required it.
        RenmeVioMod.LOGGER.info("[KidnapperPunishGoal] {} started punishing {} for {} ticks",
            kidnapper.getDamselName(), captive.getKidnappedName(), punishDuration);
    }

    @Override
    public void m_8041_() {
        // Still in PUNISH state when the goal ends - move on to the next state
        if (kidnapper.getCurrentState() == KidnapperState.PUNISH) {
            if (kidnapper.hasCaptives()) {
                // Check if camp is still alive before transitioning to transport
                UUID campId = kidnapper.getAssociatedStructure();
                // No camp id, or not on the server, falls through to TRANSPORT without checking
                // the camp.
                if (campId != null && kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    CampOwnership ownership = CampOwnership.get(serverLevel);
                    CampOwnership.CampData campData = ownership.getCamp(campId);

                    if (campData != null && campData.isAlive()) {
                        // Camp exists and is alive - transport to cell normally
                        kidnapper.setCurrentState(KidnapperState.TRANSPORT);
                    } else {
                        // Camp dead/missing - release captive instead of trapping them
                        RenmeVioMod.LOGGER.warn("[KidnapperPunishGoal] {} camp is dead, releasing captive instead of transporting",
                            kidnapper.getDamselName());
                        // The captive is abandoned before the state is set to IDLE.
                        kidnapper.abandonCaptive();
                        kidnapper.setCurrentState(KidnapperState.IDLE);
                    }
                } else {
                    // No camp/structure or not on the server - transport anyway
                    kidnapper.setCurrentState(KidnapperState.TRANSPORT);
                }
            } else {
                // Lost captive somehow - go back to idle
                RenmeVioMod.LOGGER.warn("[KidnapperPunishGoal] {} lost captive during punishment, returning to idle",
                    kidnapper.getDamselName());
                kidnapper.setCurrentState(KidnapperState.IDLE);
            }
        }

        RenmeVioMod.LOGGER.info("[KidnapperPunishGoal] {} finished punishing {}",
            kidnapper.getDamselName(), captive != null ? captive.getKidnappedName() : "unknown");

        // Clear local captive reference to prevent stale state
        captive = null;
        punishTicks = 0;
    }

    @Override
    public void m_8037_() {
        if (captive == null) {
            return;
        }

        // With a 40-tick interval, binds come at tick 40, the gag at 80 and the blindfold at 120.
        // After that the kidnapper only watches.
        punishTicks++;

        // Face the captive
        LivingEntity captiveEntity = captive.asLivingEntity();
        if (captiveEntity != null) {
            // Turns at most 30 degrees per tick on each axis toward the captive.
            kidnapper.m_21563_().m_24960_(captiveEntity, 30.0f, 30.0f);
        }

        // Apply a punishment action at a fixed interval
        if (punishTicks % ACTION_INTERVAL == 0) {
            performPunishmentAction();
        }
    }

    /**
     * Perform a punishment action based on progress.
     * Progressively adds more restraints over time.
     */
    private void performPunishmentAction() {
        // Action 1: Tighten existing binds (first phase)
        if (!tightenedBinds) {
            tightenBinds();
            // The flag is set even when the helper applied nothing. Each action is therefore tried
            // once per punishment.
            tightenedBinds = true;
            return;
        }

        // Action 2: Add gag if not present
        if (!addedGag) {
            addGagIfMissing();
            addedGag = true;
            return;
        }

        // Action 3: Add blindfold as final punishment
        if (!addedBlindfold) {
            addBlindfoldIfWarranted();
            addedBlindfold = true;
            return;
        }

        // All actions complete - just stay and watch the captive
    }

    /**
     * Tighten existing bind restraints, or apply them if missing.
     */
    private void tightenBinds() {
        LivingEntity captiveEntity = captive.asLivingEntity();

        if (RestraintApplicator.applyOrTightenBind(captiveEntity, kidnapper.getBindItem())) {
            RenmeVioMod.LOGGER.debug("[KidnapperPunishGoal] Tightened/applied binds on {}", captive.getKidnappedName());
        }
    }

    /**
     * Add gag if captive doesn't have one.
     */
    private void addGagIfMissing() {
        LivingEntity captiveEntity = captive.asLivingEntity();

        if (RestraintApplicator.applyGagIfMissing(captiveEntity, kidnapper.getGagItem())) {
            RenmeVioMod.LOGGER.debug("[KidnapperPunishGoal] Applied gag to {}", captive.getKidnappedName());
        }
    }

    /**
     * Add blindfold as final punishment.
     */
    private void addBlindfoldIfWarranted() {
        LivingEntity captiveEntity = captive.asLivingEntity();

        if (RestraintApplicator.applyBlindfoldIfMissing(captiveEntity, kidnapper.getBlindfoldItem())) {
            RenmeVioMod.LOGGER.debug("[KidnapperPunishGoal] Applied blindfold to {}", captive.getKidnappedName());
        }
    }

    /**
     * Prevent goal from being interrupted.
     */
    @Override
    public boolean m_6767_() {
        return false;  // Punishment is not interruptable
    }

    /**
     * Tick every game tick so punishment timing matches the documented duration.
     */
    @Override
    public boolean m_183429_() {
        return true;
    }
}
