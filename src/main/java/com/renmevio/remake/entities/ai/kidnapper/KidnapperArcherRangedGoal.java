package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapperArcher;
import com.renmevio.remake.entities.EntityRopeArrow;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Ranged combat goal for archer kidnappers.
 *
 * This goal keeps the archer at distance from the target and shoots rope arrows
 * instead of melee attacking. It strafes around the target and maintains optimal
 * range for accurate shots.
 */
public class KidnapperArcherRangedGoal extends Goal {

    private final EntityKidnapperArcher archer;

    private static final double MIN_ATTACK_DISTANCE = 8.0; // Minimum distance before backing away
    private static final double MAX_ATTACK_DISTANCE = 25.0; // Maximum effective range
    private static final double IDEAL_DISTANCE = 15.0; // Ideal shooting distance
    private static final int ATTACK_COOLDOWN = 20; // Ticks between shots (1 second)
    private static final int AIM_TIME = 20; // Ticks of visual aiming animation before shot

    private int attackTimer;
    private int combatTicks; // Track combat duration for timeout
    private int strafeDirection; // 1 = clockwise, -1 = counter-clockwise
    private int strafeTimer;
    private boolean backingAway;
    private static final double STRAFE_SPEED = 0.8;
    private static final double REPOSITION_SPEED = 1.0;

    private LivingEntity target;

    // === DIALOGUE ===
    private int dialogueCooldown;
    private static final int DIALOGUE_INTERVAL = 200; // 10 seconds between dialogues

    // === COMBAT TIMEOUT ===
    private static final int MAX_COMBAT_TICKS = 1200;

    // === AIMING STATE ===
    private boolean isAiming;
    private int noLosTimer;

    public KidnapperArcherRangedGoal(EntityKidnapperArcher archer) {
        this.archer = archer;
        this.attackTimer = 0;
        this.strafeDirection = 1;
        this.strafeTimer = 0;
        this.backingAway = false;
        this.dialogueCooldown = 0;
        this.isAiming = false;
        // Claims movement and look control, so other goals that need them cannot run at the same
        // time.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // If tied up, don't use ranged attack
        if (archer.isRenmeVio()) {
            return false;
        }

        // If has captives, don't use ranged attack
        if (archer.hasCaptives()) {
            return false;
        }

        LivingEntity currentTarget = archer.m_5448_();
        if (currentTarget == null || !currentTarget.m_6084_()) {
            return false;
        }

        // Don't shoot at already tied targets - let CaptureGoal handle transport
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(currentTarget);
        // Tied targets are left to other goals rather than being shot again.
        if (targetState != null && targetState.isRenmeVio()) {
            return false;
        }

        // Check distance - only use ranged if target is within range
        double distSq = archer.m_20280_(currentTarget);
        // Squared distances avoid a square root: 25 blocks compares against 625.
        if (distSq > MAX_ATTACK_DISTANCE * MAX_ATTACK_DISTANCE) {
            return false; // Too far to shoot
        }

        // Y-DIFFERENCE CHECK: Don't shoot if too far apart vertically
        double yDiff = Math.abs(archer.m_20186_() - currentTarget.m_20186_());
        // Targets more than 10 blocks above or below are not shot at.
        if (yDiff > 10.0) {
            return false; // Can't reach effectively
        }

        // LINE OF SIGHT CHECK
        if (!archer.m_21574_().m_148306_(currentTarget)) {
            return false;
        }

        this.target = currentTarget;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (target == null || !target.m_6084_()) {
            return false;
        }

        // If tied up, stop
        if (archer.isRenmeVio()) {
            return false;
        }

        // If has captives, stop ranged combat
        if (archer.hasCaptives()) {
            return false;
        }

        // TARGET TIED CHECK - Stop ranged if target is now tied up (capture succeeded)
        // This allows CaptureGoal to take over
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(target);
        if (targetState != null && targetState.isRenmeVio()) {
            RenmeVioMod.LOGGER.info(
                    "[KidnapperArcherRangedGoal] {} tied up {} with arrow, switching to capture",
                    archer.getDamselName(), target.m_7755_().getString());
            return false;
        }

        // LINE OF SIGHT CHECK
        if (!archer.m_21574_().m_148306_(target)) {
            noLosTimer++;
            // Sight may be lost for up to 60 ticks (3 seconds) before the goal ends. The count
            // restarts whenever the target is visible again.
            if (noLosTimer > 60) {
                return false;
            }
        } else {
            noLosTimer = 0;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        this.attackTimer = 0;
        this.combatTicks = 0;
        this.noLosTimer = 0;
        this.strafeTimer = 0;
        // Each engagement starts circling in a random direction.
        this.strafeDirection = archer.m_217043_().m_188499_() ? 1 : -1;
        this.backingAway = false;
        archer.setInRangedMode(true);
        RenmeVioMod.LOGGER.debug(
                "[KidnapperArcherRangedGoal] {} starting ranged attack on {}",
                archer.getDamselName(), target.m_7755_().getString());
    }

    @Override
    public void m_8041_() {
        // Keep the target in a local because it is restored to the archer before the field is
        // cleared below.
        LivingEntity savedTarget = target;
        RenmeVioMod.LOGGER.debug(
                "[KidnapperArcherRangedGoal] {} stopping ranged goal, target was: {}",
                archer.getDamselName(),
                savedTarget != null ? savedTarget.m_7755_().getString()
                        : "null");

        // Restore target for CaptureGoal if target is tied and we're holding it.
        // Prevents arrow-tied targets from being abandoned when ranged
        // goal stops but movement goals haven't picked up the target yet.
        if (savedTarget != null && savedTarget.m_6084_()) {
            I_Kidnapped targetState = KidnappedHelper.getKidnappedState(savedTarget);
            if (targetState != null && targetState.isRenmeVio()
                    && archer.m_5448_() == null) {
                // Keep target set so CaptureGoal can take over
                RenmeVioMod.LOGGER.debug(
                        "[KidnapperArcherRangedGoal] {} restoring target {} for CaptureGoal",
                        archer.getDamselName(),
                        savedTarget.m_7755_().getString());
                archer.m_6710_(savedTarget);
            }
        }

        // Cleared only after the restore above, which needs the old target.
        this.target = null;
        this.attackTimer = 0;
        this.isAiming = false;
        archer.setAiming(false);
        archer.setInRangedMode(false);
        RenmeVioMod.LOGGER.debug(
                "[KidnapperArcherRangedGoal] {} archer target after stop: {}",
                archer.getDamselName(),
                archer.m_5448_() != null
                        ? archer.m_5448_().m_7755_().getString()
                        : "null");
    }

    @Override
    public void m_8037_() {
        if (target == null) {
            return;
        }

        this.combatTicks++;

        // COMBAT TIMEOUT CHECK - Prevent infinite combat
        if (combatTicks > MAX_COMBAT_TICKS) {
            RenmeVioMod.LOGGER.info(
                    "[KidnapperArcherRangedGoal] {} combat timeout ({} ticks), losing interest in {}",
                    archer.getDamselName(), MAX_COMBAT_TICKS,
                    target.m_7755_().getString());
            // Clear target to stop combat
            archer.m_6710_(null);
            this.target = null;
            return;
        }

        // Look at target
        archer.m_21563_().m_24960_(
                target, 180.0F, 90.0F);

        double distSq = archer.m_20280_(target);
        double dist = Math.sqrt(distSq);

        // Move to maintain range
        handleMovement(dist);

        // Handle attack
        handleAttack(dist);

        // Tick down dialogue cooldown
        if (dialogueCooldown > 0) {
            dialogueCooldown--;
        }
    }

    /**
     * Handles movement to maintain optimal shooting distance.
     * - Too close: back away
     * - Too far: move closer
     * - Good distance: strafe around target
     */
    private void handleMovement(double dist) {
        // Too close - back away
        if (dist < MIN_ATTACK_DISTANCE) {
            backingAway = true;
            Vec3 awayDir = archer.m_20182_().m_82546_(target.m_20182_())
                    .m_82541_();
            // The retreat point is 5 blocks directly away from the target, at the archer's current
            // height.
            double targetX = archer.m_20185_() + awayDir.f_82479_ * 5;
            double targetZ = archer.m_20189_() + awayDir.f_82481_ * 5;
            archer.m_21573_().m_26519_(targetX, archer.m_20186_(), targetZ,
                    REPOSITION_SPEED);
            return;
        }

        backingAway = false;

        // Too far - move closer
        if (dist > MAX_ATTACK_DISTANCE) {
            archer.m_21573_().m_5624_(target, REPOSITION_SPEED);
            return;
        }

        // Good distance - strafe around target
        strafeTimer--;
        if (strafeTimer <= 0) {
            strafeDirection = archer.m_217043_().m_188499_() ? 1 : -1;
            // The next direction change comes after 40 to 79 ticks.
            strafeTimer = 40 + archer.m_217043_().m_188503_(40);
        }

        Vec3 toTarget = target.m_20182_().m_82546_(archer.m_20182_())
                .m_82541_();
        // Turns the horizontal (x, z) direction to the target by 90 degrees into (-z, x);
        // strafeDirection picks the side. For example, toTarget (1, 0) gives (0, 1) or (0, -1).
        Vec3 strafeDir = new Vec3(-toTarget.f_82481_ * strafeDirection, 0,
                toTarget.f_82479_ * strafeDirection);
        double strafeX = archer.m_20185_() + strafeDir.f_82479_ * 3;
        double strafeZ = archer.m_20189_() + strafeDir.f_82481_ * 3;

        // Adjust distance to stay at ideal range
        if (dist < IDEAL_DISTANCE - 2) {
            strafeX -= toTarget.f_82479_ * 2;
            strafeZ -= toTarget.f_82481_ * 2;
        } else if (dist > IDEAL_DISTANCE + 2) {
            strafeX += toTarget.f_82479_ * 2;
            strafeZ += toTarget.f_82481_ * 2;
        }

        archer.m_21573_().m_26519_(strafeX, archer.m_20186_(), strafeZ,
                STRAFE_SPEED);
    }

    /**
     * Handles shooting at the target.
     */
    private void handleAttack(double dist) {
        // Backing away - reset timer and stop aiming
        if (backingAway) {
            // Backing away restarts the full aim from zero, while the out-of-range case below
            // keeps the timer, so aiming resumes where it left off.
            attackTimer = 0;
            if (isAiming) {
                isAiming = false;
                archer.setAiming(false);
            }
            return;
        }

        // Out of range - stop aiming but keep the timer
        if (dist < MIN_ATTACK_DISTANCE || dist > MAX_ATTACK_DISTANCE) {
            if (isAiming) {
                isAiming = false;
                archer.setAiming(false);
            }
            return;
        }

        // With AIM_TIME 20 and ATTACK_COOLDOWN 20, a cycle runs 40 ticks: aiming starts at 1, the
        // shot fires at 20, ticks 21 to 39 wait, and 40 resets to 0, so the next tick is 1 again.
        attackTimer++;

        // Start aiming at the beginning of the cooldown
        if (attackTimer == 1 && !isAiming) {
            isAiming = true;
            archer.setAiming(true);
        }

        // Update body rotation to face target while aiming
        if (isAiming && target != null) {
            double dx = target.m_20185_() - archer.m_20185_();
            double dz = target.m_20189_() - archer.m_20189_();
            // Converts atan2 degrees to the game's yaw, where 0 faces +Z. A target straight along
            // +Z gives atan2 = 90, so yaw = 0.
            float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            archer.m_146922_(targetYaw);
            // Body rotation is set as well as yaw so the body turns with the aim.
            archer.f_20883_ = targetYaw;
        }

        // Fire when aim time is complete (AIM_TIME ticks after starting)
        if (attackTimer == AIM_TIME) {
            shootArrow();
            isAiming = false;
            archer.setAiming(false);

            // Occasional dialogue when attacking
            if (dialogueCooldown <= 0) {
                archer.talkToPlayersInRadius(
                        EntityDialogueManager.DialogueCategory.CAPTURE_START,
                        20);
                // The cooldown drops only in the tick method, so it counts only ticks while this
                // goal runs.
                dialogueCooldown = DIALOGUE_INTERVAL;
            }
        }

        // Reset cooldown for next shot (total cycle = AIM_TIME + ATTACK_COOLDOWN)
        if (attackTimer >= ATTACK_COOLDOWN + AIM_TIME) {
            attackTimer = 0;
        }
    }

    /**
     * Shoots a rope arrow at the target.
     */
    private void shootArrow() {
        if (target == null) {
            return;
        }

        Level level = archer.m_9236_();
        // Arrows are spawned only on the server side.
        if (level.f_46443_) {
            return;
        }

        // Create the rope arrow
        EntityRopeArrow arrow = new EntityRopeArrow(level, archer);

        // Calculate trajectory
        double dx = target.m_20185_() - archer.m_20185_();
        // Measured from the arrow's own spawn height rather than the archer's feet.
        double dy = target.m_20227_(0.33) - arrow.m_20186_(); // Aim at a third of the target's height
        double dz = target.m_20189_() - archer.m_20189_();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

        // Calculate arrow velocity for arc
        float velocity = 1.6F;
        float inaccuracy = 2.0F; // Slight inaccuracy

        // Aims higher by a fifth of the horizontal distance to offset arrow drop. At 15 blocks
        // that is 3 extra blocks of rise.
        arrow.m_6686_(dx, dy + horizontalDist * 0.2, dz, velocity, inaccuracy);

        // Play shoot sound
        level.m_6263_(null, archer.m_20185_(), archer.m_20186_(), archer.m_20189_(),
                SoundEvents.f_11687_, archer.m_5720_(), 1.0F,
                1.0F / (archer.m_217043_().m_188501_() * 0.4F + 0.8F));

        level.m_7967_(arrow);

        RenmeVioMod.LOGGER.debug(
                "[KidnapperArcherRangedGoal] {} shot arrow at {}",
                archer.getDamselName(), target.m_7755_().getString());
    }
}
