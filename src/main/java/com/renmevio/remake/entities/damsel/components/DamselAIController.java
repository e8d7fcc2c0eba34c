package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.ai.damsel.DamselFleeFromPlayerGoal;
import com.renmevio.remake.entities.ai.damsel.DamselPanicGoal;
import com.renmevio.remake.entities.ai.damsel.DamselWanderGoal;
import com.renmevio.remake.entities.ai.damsel.DamselWatchPlayerGoal;
import com.renmevio.remake.entities.ai.personality.NpcAutoEatGoal;
import com.renmevio.remake.entities.ai.personality.NpcAutoRestGoal;
import com.renmevio.remake.entities.ai.personality.NpcBreedCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcCollectCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcComeCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcCookCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcFarmCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcFetchCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcFishCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcFollowCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcGoHomeGoal;
import com.renmevio.remake.entities.ai.personality.NpcGuardCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcIdleCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcKneelCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcMineCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcPatrolCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcShearCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcSitCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcSortCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcStayCommandGoal;
import com.renmevio.remake.entities.ai.personality.NpcStruggleGoal;
import com.renmevio.remake.entities.ai.personality.NpcTransferCommandGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * AI Controller component for EntityDamsel.
 *
 * Handles all goal management, call for help system, and leash traction logic.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Goal registration (NPC-only priority-based goals)</li>
 *   <li>"Call for Help" system for captive damsel to alert nearby players</li>
 *   <li>Leash traction mechanics for pulling when leashed</li>
 * </ul>
 *
 * @see EntityDamsel
 * @see IAIHost
 */
public class DamselAIController {

    // --- Owner ---
    private final EntityDamsel entity;
    private final IAIHost host;

    // --- Call for help ---
    private int callForHelpCooldown = 0;
    private static final int CALL_FOR_HELP_RADIUS = 15;
    private static final int CALL_FOR_HELP_COOLDOWN_MIN = 100;
    private static final int CALL_FOR_HELP_COOLDOWN_MAX = 200;

    // --- Leash traction ---
    private int leashStuckCounter = 0;
    /**
     * Position from the last tick that reached the movement check. It starts at 0,0, so the first
     * measured move is large and cannot count as stuck.
     */
    private double leashPrevX, leashPrevZ;
    /**
     * All distances are in blocks. Below this one no pull is applied and step height goes back to
     * 0.6.
     */
    private static final double LEASH_PULL_START_DISTANCE = 2.5;
    /**
     * Stuck counting only happens beyond this distance.
     */
    private static final double LEASH_TELEPORT_DISTANCE = 5.0;
    /**
     * Beyond this distance the damsel is teleported at once, without waiting for the stuck
     * counter.
     */
    private static final double LEASH_MAX_DISTANCE = 8.0;
    /**
     * Consecutive stuck ticks needed before a teleport: 40 ticks, two seconds at 20 ticks per
     * second.
     */
    private static final int LEASH_STUCK_THRESHOLD = 40;
    /**
     * Pull strength is min(LEASH_MAX_FORCE, (distance - 2.5) * LEASH_FORCE_RAMP). The cap is
     * reached at 4.9 blocks.
     */
    private static final double LEASH_MAX_FORCE = 0.12;
    private static final double LEASH_FORCE_RAMP = 0.05;

    public DamselAIController(EntityDamsel entity, IAIHost host) {
        this.entity = entity;
        this.host = host;
    }

    /**
     * Register all AI goals.
     *
     * <p>NPCs use command goals that respond to social interactions.</p>
     *
     * <p>DESIGN: NPCs use PRIORITY-BASED goals only. No target goals -
     * NPCs do not attack like mobs.</p>
     */
    public void registerGoals(GoalSelector goalSelector, GoalSelector targetSelector) {
        // Priority 0: Float in water
        goalSelector.m_25352_(0, new FloatGoal(entity));

        // Priority 1: Command goals (high priority - respond to player social orders)
        // Only one will be active at a time based on canUse()
        goalSelector.m_25352_(1, new NpcFollowCommandGoal(entity, 1.0));
        goalSelector.m_25352_(1, new NpcStayCommandGoal(entity));
        goalSelector.m_25352_(1, new NpcIdleCommandGoal(entity));
        goalSelector.m_25352_(1, new NpcComeCommandGoal(entity, 1.2));
        goalSelector.m_25352_(1, new NpcGoHomeGoal(entity));
        goalSelector.m_25352_(1, new NpcSitCommandGoal(entity));
        goalSelector.m_25352_(1, new NpcKneelCommandGoal(entity));
        goalSelector.m_25352_(1, new NpcPatrolCommandGoal(entity, 0.9));
        goalSelector.m_25352_(1, new NpcGuardCommandGoal(entity));
        goalSelector.m_25352_(1, new NpcFetchCommandGoal(entity, 1.1));
        goalSelector.m_25352_(1, new NpcCollectCommandGoal(entity, 1.0));
        goalSelector.m_25352_(1, new NpcFarmCommandGoal(entity, 0.9));
        goalSelector.m_25352_(1, new NpcCookCommandGoal(entity, 1.0));
        goalSelector.m_25352_(1, new NpcTransferCommandGoal(entity, 1.0));
        goalSelector.m_25352_(1, new NpcShearCommandGoal(entity, 1.0));
        goalSelector.m_25352_(1, new NpcMineCommandGoal(entity, 0.9));
        goalSelector.m_25352_(1, new NpcBreedCommandGoal(entity, 1.0));
        goalSelector.m_25352_(1, new NpcFishCommandGoal(entity, 0.9));
        goalSelector.m_25352_(1, new NpcSortCommandGoal(entity, 1.0));

        // Priority 2: Struggle
        goalSelector.m_25352_(2, new NpcStruggleGoal(entity));

        // Priority 2: Auto-eat when hungry
        goalSelector.m_25352_(2, new NpcAutoEatGoal(entity));

        // Priority 2: Auto-rest when tired
        goalSelector.m_25352_(2, new NpcAutoRestGoal(entity));

        // Priority 2: Flee from player
        goalSelector.m_25352_(2, new DamselFleeFromPlayerGoal(entity, 10.0F, 1.1, 1.3));

        // Priority 3: Panic
        goalSelector.m_25352_(3, new DamselPanicGoal(entity, 1.0));

        // Priority 4: Wander
        goalSelector.m_25352_(4, new DamselWanderGoal(entity, 1.2));

        // Priority 5: Watch player
        goalSelector.m_25352_(5, new DamselWatchPlayerGoal(entity, Player.class, 6.0F));

        // Priority 6: Random look around
        goalSelector.m_25352_(6, new RandomLookAroundGoal(entity));

        // Priority 7: Open doors
        goalSelector.m_25352_(7, new net.minecraft.world.entity.ai.goal.OpenDoorGoal(entity, false));
    }

    /**
     * Register all personality command goals at a given priority.
     *
     * <p>Individual command goals check their own conditions in {@code canUse()},
     * so only applicable goals activate.</p>
     *
     * @param goalSelector The goal selector to add goals to
     * @param entity The entity (for goal construction)
     * @param priority The goal priority
     */
    public static void registerCommandGoals(GoalSelector goalSelector, EntityDamsel entity, int priority) {
        // Same goals, in the same order and with the same speed values, as the priority-1 block in
        // registerGoals.
        goalSelector.m_25352_(priority, new NpcFollowCommandGoal(entity, 1.0));
        goalSelector.m_25352_(priority, new NpcStayCommandGoal(entity));
        goalSelector.m_25352_(priority, new NpcIdleCommandGoal(entity));
        goalSelector.m_25352_(priority, new NpcComeCommandGoal(entity, 1.2));
        goalSelector.m_25352_(priority, new NpcGoHomeGoal(entity));
        goalSelector.m_25352_(priority, new NpcSitCommandGoal(entity));
        goalSelector.m_25352_(priority, new NpcKneelCommandGoal(entity));
        goalSelector.m_25352_(priority, new NpcPatrolCommandGoal(entity, 0.9));
        goalSelector.m_25352_(priority, new NpcGuardCommandGoal(entity));
        goalSelector.m_25352_(priority, new NpcFetchCommandGoal(entity, 1.1));
        goalSelector.m_25352_(priority, new NpcCollectCommandGoal(entity, 1.0));
        goalSelector.m_25352_(priority, new NpcFarmCommandGoal(entity, 0.9));
        goalSelector.m_25352_(priority, new NpcCookCommandGoal(entity, 1.0));
        goalSelector.m_25352_(priority, new NpcTransferCommandGoal(entity, 1.0));
        goalSelector.m_25352_(priority, new NpcShearCommandGoal(entity, 1.0));
        goalSelector.m_25352_(priority, new NpcMineCommandGoal(entity, 0.9));
        goalSelector.m_25352_(priority, new NpcBreedCommandGoal(entity, 1.0));
        goalSelector.m_25352_(priority, new NpcFishCommandGoal(entity, 0.9));
        goalSelector.m_25352_(priority, new NpcSortCommandGoal(entity, 1.0));
    }

    // ================================================================
    // CALL FOR HELP
    // ================================================================

    /**
     * Tick the "call for help" system.
     * Makes captive damsel call for help to nearby players when possible.
     *
     * NPCs cannot call for help to players when gagged.
     */
    public void tickCallForHelp() {
        // Cooldown is counted in ticks. While it is above zero, nothing else is checked and no
        // player is searched for.
        if (callForHelpCooldown > 0) {
            callForHelpCooldown--;
            return;
        }

        // Check if personality allows calling for help
        if (!entity.canCallForHelp()) {
            // These early returns leave the cooldown at zero, so the same checks run again on the
            // very next tick.
            return;
        }

        // Only call for help when tied up and captured (held as prisoner)
        if (!host.isRenmeVio() || !host.isCaptive()) {
            return;
        }

        // Cannot shout through a gag
        if (host.isGagged()) {
            return;
        }

        // Find nearby players within the dialogue radius
        List<Player> nearbyPlayers = host.level().m_45976_(Player.class,
            host.getBoundingBox().m_82400_(ModConfig.SERVER.dialogueRadius.get()));

        // Get captor for exclusion
        var captorEntity = host.getBondageManager().getCaptor() != null
            ? host.getBondageManager().getCaptor().getEntity() : null;

        // Only the first eligible player in list order is called. Everyone else in range is
        // ignored until the next round.
        boolean foundTarget = false;
        for (Player player : nearbyPlayers) {
            // Skip creative/spectator players
            if (player.m_7500_() || player.m_5833_()) continue;
            // Skip the captor
            if (captorEntity != null && player == captorEntity) continue;

            RenmeVioMod.LOGGER.debug("[EntityDamsel] {} calling for help to {}",
                host.getDamselName(), player.m_7755_().getString());

            EntityDialogueManager.callForHelp(entity, player);
            foundTarget = true;
            break; // Only call for help to one player
        }

        // Use normal cooldown if we found a target
        int baseCooldown = ModConfig.SERVER.dialogueCooldown.get();
        // Example with a dialogue cooldown of 100: after a call the next try comes 100 to 199
        // ticks later. With no eligible player it comes 40 to 79 ticks later.
        if (foundTarget) {
            callForHelpCooldown = baseCooldown + host.getRandom().m_188503_(baseCooldown);
        } else {
            // No one nearby - check again in 2-4 seconds
            callForHelpCooldown = 40 + host.getRandom().m_188503_(40);
        }
    }

    // ================================================================
    // LEASH TRACTION
    // ================================================================

    /**
     * Tick the leash traction system.
     * Pulls the damsel towards the leash holder and adjusts step height while pulled.
     */
    public void tickLeashTraction() {
        Entity leashHolder = host.getLeashHolder();

        // Unleashed: the stuck count is cleared, and step height is lowered only if a pull had
        // raised it.
        if (leashHolder == null) {
            leashStuckCounter = 0;

            // Reset stepHeight when not leashed
            if (host.maxUpStep() > 0.6f) {
                host.setMaxUpStep(0.6f);
            }
            return;
        }
        // Holder in another level: return without touching the counter, step height or last
        // position.
        if (leashHolder.m_9236_() != host.level()) return;

        float distance = host.distanceTo(leashHolder);

        // Too close - disable pulling to prevent jitter
        if (distance < LEASH_PULL_START_DISTANCE) {
            leashStuckCounter = 0;

            // Reset stepHeight when close
            if (host.maxUpStep() > 0.6f) {
                host.setMaxUpStep(0.6f);
            }
            return;
        }

        // Too far - teleport to safe position
        if (distance > LEASH_MAX_DISTANCE) {
            // This path leaves step height at whatever a previous pull set.
            teleportToSafePositionNearHolder(leashHolder);
            leashStuckCounter = 0;
            return;
        }

        // Movement direction
        double dx = leashHolder.m_20185_() - host.getX();
        double dy = leashHolder.m_20186_() - host.getY();
        double dz = leashHolder.m_20189_() - host.getZ();

        // Check if we're actually moving (not stuck)
        double movedX = host.getX() - leashPrevX;
        double movedZ = host.getZ() - leashPrevZ;
        double movedHorizontal = Math.sqrt(movedX * movedX + movedZ * movedZ);
        double motionBeforePullSqr = host.getDeltaMovement().m_165925_();
        // Updated only on ticks that get this far. After an early return, the next move is
        // measured from the older position.
        leashPrevX = host.getX();
        leashPrevZ = host.getZ();

        // Past the early return the distance is at least 2.5, so this is false only at exactly
        // 2.5.
        boolean isMoving = distance > LEASH_PULL_START_DISTANCE;

        // VELOCITY-BASED movement (not position-based)
        // Only apply force when beyond pull threshold
        if (isMoving) {
            // Normalize horizontal direction
            double horizontalDist = Math.sqrt(dx * dx + dz * dz);
            // With the holder within 0.01 horizontally, for example straight above, there is no
            // horizontal pull, only the vertical nudge.
            double dirX = horizontalDist > 0.01 ? dx / horizontalDist : 0;
            double dirZ = horizontalDist > 0.01 ? dz / horizontalDist : 0;

            // Calculate force based on how far beyond threshold we are
            double distanceBeyond = distance - LEASH_PULL_START_DISTANCE;
            // Example: at 4 blocks the factor is 1.5 * 0.05 = 0.075. At 6 blocks, 0.175 is capped
            // to 0.12.
            double forceFactor = Math.min(LEASH_MAX_FORCE, distanceBeyond * LEASH_FORCE_RAMP);

            // Apply VELOCITY change (not position) - smooth acceleration
            net.minecraft.world.phys.Vec3 currentMotion = host.getDeltaMovement();

            // Blend towards pull direction (30% current motion, 70% pull)
            double blendFactor = 0.7;
            // Keeps 30% of current motion and adds dir * force * 2.1. At the 0.12 cap that is
            // about 0.25 blocks per tick toward the holder.
            double newVelX = currentMotion.f_82479_ * (1 - blendFactor) + (dirX * forceFactor * blendFactor * 3.0);
            double newVelZ = currentMotion.f_82481_ * (1 - blendFactor) + (dirZ * forceFactor * blendFactor * 3.0);

            // Slight upward component when the holder is more than half a block higher
            double newVelY = currentMotion.f_82480_ + (dy > 0.5 ? 0.03 : 0);

            // The 0.03 is added on top of the current vertical motion every tick while the holder
            // stays higher. Step height stays 1.0 until the damsel is unleashed or within 2.5
            // blocks.
            host.setDeltaMovement(new net.minecraft.world.phys.Vec3(newVelX, newVelY, newVelZ));

            // Allow stepping up full blocks while being pulled
            host.setMaxUpStep(1.0f);
        }

        // Stuck detection (only when beyond teleport threshold)
        boolean isStuck = distance > LEASH_TELEPORT_DISTANCE
                        && motionBeforePullSqr < 0.001
                        && movedHorizontal < 0.05;

        // Stuck ticks must be consecutive: any tick that fails one condition resets the count. The
        // motion check reads the velocity from before the pull above.
        if (isStuck) {
            leashStuckCounter++;
            if (leashStuckCounter >= LEASH_STUCK_THRESHOLD) {
                teleportToSafePositionNearHolder(leashHolder);
                leashStuckCounter = 0;
            }
        } else {
            leashStuckCounter = 0;
        }
    }

    /**
     * Teleport to a safe position near the leash holder.
     */
    private void teleportToSafePositionNearHolder(Entity holder) {
        // Direction from the holder towards the damsel
        double dx = host.getX() - holder.m_20185_();
        double dz = host.getZ() - holder.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);

        double offsetX = 0, offsetZ = 0;
        // Within 0.1 blocks horizontally the offset stays zero, and the target is the holder's own
        // X and Z.
        if (dist > 0.1) {
            offsetX = (dx / dist) * 2; // 2 blocks from the holder, on the damsel's side
            offsetZ = (dz / dist) * 2;
        }

        // Example: a damsel 9 blocks due east of the holder lands 2 blocks east of the holder.
        double targetX = holder.m_20185_() + offsetX;
        double targetZ = holder.m_20189_() + offsetZ;
        // The height search starts from the holder's feet, not the damsel's.
        double targetY = findSafeY(targetX, holder.m_20186_(), targetZ);

        // leashPrevX and leashPrevZ still hold the pre-teleport spot, so the next tick sees a
        // large move and does not count as stuck.
        host.teleportTo(targetX, targetY, targetZ);
        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} stuck while leashed, teleported to holder", host.getDamselName());
    }

    /**
     * Find a safe Y position (solid ground to stand on).
     */
    private double findSafeY(double x, double startY, double z) {
        var pos = new net.minecraft.core.BlockPos.MutableBlockPos();

        // Try to find ground to stand on (check from start down)
        for (int y = 0; y > -5; y--) {
            // Floor before the cast so negative coordinates round down: x = -0.5 gives block -1,
            // where a plain cast gives 0. Scans the foot block and four below, top first.
            pos.m_122178_((int) Math.floor(x), (int) Math.floor(startY) + y, (int) Math.floor(z));
            if (host.level().m_8055_(pos).m_60804_(host.level(), pos)) {
                if (host.level().m_8055_(pos.m_7494_()).m_60795_()) {
                    // Returns the top face of the ground block, always a whole number.
                    return pos.m_123342_() + 1;
                }
            }
        }

        // Fallback: try upward
        for (int y = 1; y < 5; y++) {
            // Only reached when the five-block downward scan found nothing. Tries one to four
            // blocks above, with the ground test applied to the block below each.
            pos.m_122178_((int) Math.floor(x), (int) Math.floor(startY) + y, (int) Math.floor(z));
            if (host.level().m_8055_(pos.m_7495_()).m_60804_(host.level(), pos.m_7495_())) {
                if (host.level().m_8055_(pos).m_60795_()) {
                    return pos.m_123342_();
                }
            }
        }

        // May be fractional, and no block test backs this height.
        return startY; // Keep original Y as last resort
    }
}
