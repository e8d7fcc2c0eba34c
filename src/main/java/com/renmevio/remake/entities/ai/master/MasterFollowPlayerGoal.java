package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * AI Goal for EntityMaster to follow its pet player.
 *
 * <h3>Behavior:</h3>
 * <ul>
 *   <li>Follows the player at a comfortable distance (2-4 blocks)</li>
 *   <li>Teleports if player is too far (>32 blocks) or in different dimension</li>
 *   <li>Uses pathfinding for natural movement</li>
 * </ul>
 *
 * <h3>States:</h3>
 * <ul>
 *   <li>FOLLOWING - Main state</li>
 *   <li>OBSERVING - Continues following while observing</li>
 *   <li>DISTRACTED - Continues following while chatting</li>
 * </ul>
 */
public class MasterFollowPlayerGoal extends Goal {

    private final EntityMaster master;

    // Distance thresholds (blocks)
    private static final double MIN_DISTANCE = 2.0;  // Stop approaching
    private static final double IDEAL_DISTANCE = 4.0;  // Start approaching beyond this
    private static final double MAX_DISTANCE = 8.0;
    /**
     * Thresholds are compared against squared distance, so each one is squared where it is used: 2
     * becomes 4, 4 becomes 16 and 32 becomes 1024.
     */
    private static final double TELEPORT_DISTANCE = 32.0;  // Teleport when farther than this

    // Movement speed
    private static final double FOLLOW_SPEED = 1.0;

    // Update path frequency (ticks)
    private static final int PATH_RECALC_COOLDOWN = 10;
    /**
     * Starts at 0 and is reset to 0 on start, so the first tick decrements it below zero and
     * re-plans at once. After that it re-plans every 10 ticks.
     */
    private int pathRecalcCooldown = 0;

    private double targetX;
    private double targetY;
    private double targetZ;

    public MasterFollowPlayerGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Accepts only when there is a pet, the pet player is non-null and passes m_6084_, and the
     * state is FOLLOWING, OBSERVING or DISTRACTED. The next method repeats these checks, so the
     * goal drops as soon as any one of them fails.
     */
    @Override
    public boolean m_8036_() {
        // Need a pet to follow
        if (!master.hasPet()) {
            return false;
        }

        // Only in following/observing/distracted state
        MasterState state = master.getStateManager().getCurrentState();
        if (state != MasterState.FOLLOWING
                && state != MasterState.OBSERVING
                && state != MasterState.DISTRACTED) {
            return false;
        }

        ServerPlayer pet = master.getPetPlayer();
        if (pet == null || !pet.m_6084_()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean m_8045_() {
        if (!master.hasPet()) {
            return false;
        }

        ServerPlayer pet = master.getPetPlayer();
        if (pet == null || !pet.m_6084_()) {
            return false;
        }

        MasterState state = master.getStateManager().getCurrentState();
        return state == MasterState.FOLLOWING
            || state == MasterState.OBSERVING
            || state == MasterState.DISTRACTED;
    }

    @Override
    public void m_8056_() {
        pathRecalcCooldown = 0;
        RenmeVioMod.LOGGER.debug("[MasterFollowPlayerGoal] {} started following pet",
                master.getDamselName());
    }

    @Override
    public void m_8041_() {
        // Halts navigation so a path set while following does not keep running after the goal
        // stops.
        master.m_21573_().m_26573_();
        RenmeVioMod.LOGGER.debug("[MasterFollowPlayerGoal] {} stopped following pet",
                master.getDamselName());
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        // Check if in different dimension
        Level currentLevel = master.m_9236_();
        // Dimension is checked before distance because a distance between entities in different
        // levels means nothing here. The tick ends after the transfer.
        if (!currentLevel.m_46472_().equals(pet.m_9236_().m_46472_())) {
            teleportToPetDimension(pet);
            return;
        }

        // Look at player
        master.m_21563_().m_24960_(pet, 30.0F, 30.0F);

        // Calculate squared distance
        double distSq = master.m_20280_(pet);

        // Too far? Teleport near pet
        if (distSq > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            // Returning here skips the cooldown decrement, so teleport ticks do not count toward
            // the next path update.
            teleportNearPet(pet);
            return;
        }

        // Update path periodically
        pathRecalcCooldown--;
        // Both the too-close stop and the approach decision run only on these ticks, so reactions
        // can lag by up to 10 ticks.
        if (pathRecalcCooldown <= 0) {
            pathRecalcCooldown = PATH_RECALC_COOLDOWN;

            // Too close? Stop moving
            if (distSq < MIN_DISTANCE * MIN_DISTANCE) {
                master.m_21573_().m_26573_();
                return;
            }

            // Outside comfort zone? Move closer
            if (distSq > IDEAL_DISTANCE * IDEAL_DISTANCE) {
                // Direct pathfinding to player
                master.m_21573_().m_5624_(pet, FOLLOW_SPEED);
            } else if (!master.m_21573_().m_26572_()) {
                // In comfort zone but not moving - wander within zone
                wanderNearPet(pet);
            }
        }
    }

    /**
     * Wander to a random position within comfort zone around pet.
     */
    private void wanderNearPet(ServerPlayer pet) {
        // Random angle around player
        double angle = master.m_217043_().m_188500_() * Math.PI * 2;
        // The distance falls in [3, 5): 4 plus (r − 0.5) × 2, with r in [0, 1).
        double distance = IDEAL_DISTANCE + (master.m_217043_().m_188500_() - 0.5) * 2;

        double targetX = pet.m_20185_() + Math.cos(angle) * distance;
        double targetZ = pet.m_20189_() + Math.sin(angle) * distance;

        // Find ground level
        int groundY = findSafeGroundY(
            pet.m_9236_(),
            (int) Math.floor(targetX),
            (int) Math.floor(targetZ),
            (int) pet.m_20186_() + 10
        );

        // Wandering uses speed 0.6, slower than FOLLOW_SPEED of 1.0.
        master.m_21573_().m_26519_(targetX, groundY, targetZ, 0.6);
    }

    /**
     * Teleport near pet's current position (same dimension).
     */
    private void teleportNearPet(ServerPlayer pet) {
        // Generate a random offset around the pet's position (2-4 blocks away)
        double angle = master.m_217043_().m_188500_() * Math.PI * 2;
        // With r in [0, 1) the offset falls in [2, 4) blocks.
        double offsetDistance = 2.0 + master.m_217043_().m_188500_() * 2.0; // 2-4 blocks
        
        double targetX = pet.m_20185_() + Math.cos(angle) * offsetDistance;
        double targetZ = pet.m_20189_() + Math.sin(angle) * offsetDistance;

        // Find ground level
        int groundY = findSafeGroundY(
            pet.m_9236_(),
            (int) Math.floor(targetX),
            (int) Math.floor(targetZ),
            (int) pet.m_20186_() + 10
        );

        // Same-dimension teleport (just change position)
        master.m_6021_(targetX, groundY, targetZ);

        RenmeVioMod.LOGGER.debug("[MasterFollowPlayerGoal] {} teleported near pet {}",
                master.getDamselName(),
                pet.m_7755_().getString());
    }

    /**
     * Teleport to pet's dimension using proper dimension transportation.
     */
    private void teleportToPetDimension(ServerPlayer pet) {
        // Generate a random offset around the pet's position (2-4 blocks away)
        double angle = master.m_217043_().m_188500_() * Math.PI * 2;
        double offsetDistance = 2.0 + master.m_217043_().m_188500_() * 2.0; // 2-4 blocks
        
        double targetX = pet.m_20185_() + Math.cos(angle) * offsetDistance;
        // Ground is searched in the pet's level, not the master's, because the master is still in
        // the other dimension at this point.
        double targetZ = pet.m_20189_() + Math.sin(angle) * offsetDistance;

        // Find ground level
        int groundY = findSafeGroundY(
            pet.m_9236_(),
            (int) Math.floor(targetX),
            (int) Math.floor(targetZ),
            (int) pet.m_20186_() + 10
        );

        // Use TeleportHelper for proper dimension transportation
        Position targetPos = new Position(
            targetX,
            groundY,
            targetZ,
            master.m_146908_(),
            master.m_146909_(),
            pet.m_9236_().m_46472_()
        );

        // This is logged before the transfer, so the first dimension named is the one the master
        // is leaving.
        RenmeVioMod.LOGGER.debug("[MasterFollowPlayerGoal] {} teleporting to pet's dimension: {} -> {}",
                master.getDamselName(),
                master.m_9236_().m_46472_().m_135782_(),
                pet.m_9236_().m_46472_().m_135782_());

        TeleportHelper.teleportEntity(master, targetPos);

        RenmeVioMod.LOGGER.debug("[MasterFollowPlayerGoal] {} arrived in {} near pet {}",
                master.getDamselName(),
                pet.m_9236_().m_46472_().m_135782_(),
                pet.m_7755_().getString());
    }

    /**
     * Find safe ground level starting from given Y going down.
     */
    private int findSafeGroundY(Level level, int x, int z, int startY) {
        // Every caller passes startY as the pet's Y + 10 and the floored X and Z of its target.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, startY, z);

        // The scan stops just above the m_141937_ value, so y equal to that bound is never tested.
        for (int y = startY; y > level.m_141937_(); y--) {
            pos.m_142448_(y);

            // A match needs a solid block under y and non-solid blocks at both y and y + 1. The
            // first match from the top wins.
            BlockState below = level.m_8055_(pos.m_7495_());
            BlockState at = level.m_8055_(pos);
            BlockState above = level.m_8055_(pos.m_7494_());

            // Safe spot: solid ground below, non-solid at current and above
            if (below.m_280296_() && !at.m_280296_() && !above.m_280296_()) {
                return y;
            }
        }

        // With no match the result is startY, 10 blocks above the pet, and callers place the
        // master there whatever lies below.
        return startY; // Fallback
    }
}
