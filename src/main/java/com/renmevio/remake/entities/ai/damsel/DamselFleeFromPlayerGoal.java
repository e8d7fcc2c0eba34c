package com.renmevio.remake.entities.ai.damsel;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * DamselFleeFromPlayerGoal - Makes free damsels flee from nearby organization mobs.
 *
 * Features:
 * - Detects nearby EntityKidnapper (organization mobs) - ALWAYS flee
 * - Also flees from non-savior players
 * - Uses DefaultRandomPos for intelligent escape positions
 * - Sprint when close to threat (with cooldown)
 * - Dynamic path recalculation as threat moves
 * - Dialogue on flee start (DAMSEL_FLEE category)
 *
 * @see EntityKidnapper
 * @see DamselPanicGoal
 */
public class DamselFleeFromPlayerGoal extends Goal {

    private final EntityDamsel damsel;
    private final float maxDistance;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;

    private LivingEntity fleeTarget;
    private Path path;

    // Dialogue configuration
    private static final int DIALOGUE_RADIUS = 20;

    // Sprint configuration
    private static final int SPRINT_COOLDOWN_MIN = 300;
    private static final int SPRINT_COOLDOWN_MAX = 400;
    private static final int SPRINT_DURATION = 30;
    private int sprintCooldown = 0;
    private int sprintTimer = 0;
    private boolean isSprinting = false;

    // Path recalculation
    private int pathRecalcDelay = 0;
    private static final int PATH_RECALC_INTERVAL = 10;

    // Cooldown for canUse() checks
    private int canUseCooldown = 0;

    /**
     * Creates a new flee from player goal.
     *
     * @param damsel The damsel entity
     * @param maxDistance Maximum distance to detect and keep distance from threats
     * @param walkSpeed Walking speed modifier
     * @param sprintSpeed Sprint speed modifier (when close to threat)
     */
    public DamselFleeFromPlayerGoal(EntityDamsel damsel, float maxDistance, double walkSpeed, double sprintSpeed) {
        this.damsel = damsel;
        this.maxDistance = maxDistance;
        this.walkSpeedModifier = walkSpeed;
        this.sprintSpeedModifier = sprintSpeed;
        // Claims only the MOVE flag, so goals that use other flags, such as looking, can run
        // alongside this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Throttle threat checks
        canUseCooldown--;
        if (canUseCooldown > 0) {
            return false;
        }
        canUseCooldown = 10;

        // Don't flee if tied up, blindfolded, or collared
        // Collared slaves are obedient and don't flee from players
        if (damsel.isRenmeVio() || damsel.isBlindfolded() || damsel.hasCollar()) {
            return false;
        }

        // Find nearest threat (organization mob or enemy player)
        fleeTarget = findNearestThreat();
        if (fleeTarget == null) {
            return false;
        }

        // Get flee position using DefaultRandomPos, away from the threat
        Vec3 fleePos = DefaultRandomPos.m_148407_(damsel, 16, 7, fleeTarget.m_20182_());
        // With no escape spot found, the goal does not start, and the next try waits for the
        // throttle above.
        if (fleePos == null) {
            return false;
        }

        // Start only when a path to the spot exists. The path is kept for the start step to
        // follow.
        this.path = damsel.m_21573_().m_26524_(fleePos.f_82479_, fleePos.f_82480_, fleePos.f_82481_, 0);
        return this.path != null;
    }

    /**
     * Finds the nearest threat that the damsel should flee from.
     *
     * @return The nearest threat entity, or null if none found
     */
    private LivingEntity findNearestThreat() {
        // The box is a cube, so the predicates below also test the real distance. This drops
        // entities sitting in the box corners beyond maxDistance.
        AABB searchBox = damsel.m_20191_().m_82400_(maxDistance);

        // ALWAYS flee from organization mobs (EntityKidnapper)
        List<EntityKidnapper> kidnappers = damsel.m_9236_().m_6443_(
            EntityKidnapper.class,
            searchBox,
            (kidnapper) -> kidnapper != damsel
                    && kidnapper.m_6084_()
                    && damsel.m_20270_(kidnapper) <= maxDistance
        );

        // Kidnappers take priority. Any kidnapper in range is returned even when a non-savior
        // player is closer.
        if (!kidnappers.isEmpty()) {
            // Return nearest kidnapper
            EntityKidnapper closest = null;
            double closestDist = Double.MAX_VALUE;
            // Ties keep the first entry in list order.
            for (EntityKidnapper k : kidnappers) {
                double dist = damsel.m_20280_(k);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = k;
                }
            }
            return closest;
        }

        // Also check for non-savior players
        List<Player> players = damsel.m_9236_().m_6443_(
            Player.class,
            searchBox,
            (player) -> player.m_6084_()
                    && damsel.m_20270_(player) <= maxDistance
                    && !damsel.isSavior(player)
        );

        if (players.isEmpty()) {
            return null;
        }

        // Return nearest player
        Player closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Player p : players) {
            double dist = damsel.m_20280_(p);
            if (dist < closestDist) {
                closestDist = dist;
                closest = p;
            }
        }
        return closest;
    }

    @Override
    public boolean m_8045_() {
        // Stop if tied up, blindfolded, or collared
        if (damsel.isRenmeVio() || damsel.isBlindfolded() || damsel.hasCollar()) {
            return false;
        }

        // Continue while threat is still within range and we're close
        if (this.fleeTarget != null && this.fleeTarget.m_6084_()) {
            // Squared comparison. With maxDistance 10 the limit is 100. The flee ends once the
            // threat is 10 blocks away or dies.
            return this.fleeTarget.m_20280_(this.damsel) < (this.maxDistance * this.maxDistance);
        }

        return false;
    }

    @Override
    public void m_8056_() {
        this.damsel.m_21573_().m_26536_(this.path, this.walkSpeedModifier);
        this.isSprinting = false;
        this.sprintTimer = 0;
        // The sprint cooldown is cleared on every start, so a new flee can sprint at once even
        // right after an earlier sprint.
        this.sprintCooldown = 0;
        // The first re-plan comes after 10 ticks, or sooner if the path finishes.
        this.pathRecalcDelay = PATH_RECALC_INTERVAL;

        // Speak panic line when starting to flee
        if (!this.damsel.m_9236_().m_5776_() && !this.damsel.isGagged()) {
            // A gagged damsel flees silently.
            damsel.talkToPlayersInRadiusWithCooldown(EntityDialogueManager.DialogueCategory.DAMSEL_FLEE, DIALOGUE_RADIUS);
        }
    }

    @Override
    public void m_8041_() {
        this.fleeTarget = null;
        this.path = null;
        this.isSprinting = false;
        this.sprintTimer = 0;
        this.damsel.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (fleeTarget == null) return;

        // Dynamic path recalculation - flee based on CURRENT threat position
        boolean needsNewPath = this.damsel.m_21573_().m_26571_() || --pathRecalcDelay <= 0;

        if (needsNewPath) {
            pathRecalcDelay = PATH_RECALC_INTERVAL;

            // Re-evaluate threat (might have moved)
            LivingEntity newThreat = findNearestThreat();
            // If nothing is in range now, the old target is kept, so the damsel keeps heading away
            // from it until the continue check ends the goal.
            if (newThreat != null) {
                fleeTarget = newThreat;
            }

            // Get new flee position from current threat position
            Vec3 fleePos = DefaultRandomPos.m_148407_(damsel, 16, 7, fleeTarget.m_20182_());
            if (fleePos != null) {
                double speed = isSprinting ? sprintSpeedModifier : walkSpeedModifier;
                this.damsel.m_21573_().m_26519_(fleePos.f_82479_, fleePos.f_82480_, fleePos.f_82481_, speed);
            } else {
                // Fallback: keep moving away directly
                Vec3 awayDir = this.damsel.m_20182_()
                        .m_82546_(fleeTarget.m_20182_()).m_82541_();
                Vec3 fallbackPos = this.damsel.m_20182_().m_82549_(awayDir.m_82490_(8.0));
                double speed = isSprinting ? sprintSpeedModifier : walkSpeedModifier;
                this.damsel.m_21573_().m_26519_(fallbackPos.f_82479_, this.damsel.m_20186_(), fallbackPos.f_82481_, speed);
            }
        }

        // Sprint logic
        if (sprintCooldown > 0) {
            sprintCooldown--;
        }

        if (isSprinting) {
            sprintTimer--;
            if (sprintTimer <= 0) {
                isSprinting = false;
                // The next sprint is possible only after a cooldown of 300 ticks plus a random
                // part below the 100-tick gap.
                sprintCooldown = SPRINT_COOLDOWN_MIN + damsel.m_217043_().m_188503_(SPRINT_COOLDOWN_MAX - SPRINT_COOLDOWN_MIN);
            }
        }

        // Check if we should start sprinting
        double distSqr = this.damsel.m_20280_(fleeTarget);
        // 4 blocks squared is 16, compared against the squared distance above.
        double sprintThreshold = 4.0 * 4.0; // Sprint when threat is less than 4 blocks away

        // A sprint lasts 30 ticks and starts only with the threat inside 4 blocks and no cooldown
        // left.
        if (!isSprinting && sprintCooldown <= 0 && distSqr < sprintThreshold) {
            isSprinting = true;
            sprintTimer = SPRINT_DURATION;
        }

        // Apply speed based on sprint state
        if (isSprinting) {
            this.damsel.m_21573_().m_26517_(sprintSpeedModifier);
        } else {
            this.damsel.m_21573_().m_26517_(walkSpeedModifier);
        }
    }
}
