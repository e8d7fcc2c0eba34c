package com.renmevio.remake.entities.ai.guard;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityLaborGuard;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * FollowPrisonerGoal - Intelligent follow system for the prisoner's accompanying guard.
 *
 * Behavior:
 * - Maintains roughly 3-12 block distance from prisoner
 * - Pathfinds when prisoner is beyond follow distance
 * - Smoothly stops when prisoner is close
 * - Teleports if prisoner is too far (32+ blocks) or the guard is stuck
 */
public class GuardFollowPrisonerGoal extends Goal {

    private final EntityLaborGuard guard;

    // Follow distance constants
    private static final double MIN_DISTANCE = 3.0; // Stop moving when < 3 blocks
    private static final double IDEAL_DISTANCE = 6.0; // Ideal follow distance
    private static final double MAX_DISTANCE = 12.0; // Pathfind directly when > 12 blocks
    private static final double TELEPORT_DISTANCE = 32.0; // Teleport if > 32 blocks

    // Speed modifier
    private static final double FOLLOW_SPEED = 1.0;

    // Timing
    private static final int PATH_RECALC_COOLDOWN = 10; // Recalc path every 10 ticks when moving
    private int pathRecalcCooldown = 0;

    // Stuck detection
    private static final int STUCK_TELEPORT_TICKS = 100; // 5 seconds stuck = teleport
    private int stuckTicks = 0;
    private BlockPos lastProgressPos = null;

    public GuardFollowPrisonerGoal(EntityLaborGuard guard) {
        this.guard = guard;
        // Takes MOVE and LOOK, so it excludes other goals that need either flag.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Cannot follow if tied up
        if (this.guard.isRenmeVio()) return false;

        // Must have a prisoner
        ServerPlayer prisoner = this.guard.getPrisoner();
        if (prisoner == null || !prisoner.m_6084_()) return false;

        return true;
    }

    @Override
    public boolean m_8045_() {
        ServerPlayer prisoner = this.guard.getPrisoner();
        if (prisoner == null || !prisoner.m_6084_()) return false;

        // Cannot continue if tied up
        if (this.guard.isRenmeVio()) return false;

        return true;
    }

    @Override
    public void m_8056_() {
        this.pathRecalcCooldown = 0;
        this.stuckTicks = 0;
        this.lastProgressPos = null;
        RenmeVioMod.LOGGER.debug("[GuardFollowPrisonerGoal] {} started following prisoner",
            this.guard.getDamselName());
    }

    @Override
    public void m_8041_() {
        this.guard.m_21573_().m_26573_();
        RenmeVioMod.LOGGER.debug("[GuardFollowPrisonerGoal] {} stopped following prisoner",
            this.guard.getDamselName());
    }

    @Override
    public void m_8037_() {
        ServerPlayer prisoner = this.guard.getPrisoner();
        if (prisoner == null) return;

        // Cross-dimension check
        if (!this.guard.m_9236_().m_46472_().equals(prisoner.m_9236_().m_46472_())) return;

        // Look at prisoner
        this.guard.m_21563_().m_24960_(prisoner, 30.0f, 30.0f);

        double distSq = this.guard.m_20280_(prisoner);
        // Squared limits: 9 (3 blocks), 144 (12 blocks) and 1024 (32 blocks).
        double minDistSq = MIN_DISTANCE * MIN_DISTANCE;
        double maxDistSq = MAX_DISTANCE * MAX_DISTANCE;
        double teleportDistSq = TELEPORT_DISTANCE * TELEPORT_DISTANCE;

        // Teleport if too far
        if (distSq > teleportDistSq) {
            teleportNearPrisoner(prisoner);
            this.stuckTicks = 0;
            this.lastProgressPos = null;
            return;
        }

        // Check if stuck (not making progress)
        if (distSq > minDistSq * 4) { // Only check if significantly far away
            BlockPos currentPos = this.guard.m_20183_();
            // Counts ticks spent within 2 of the last anchor position. Moving 2 or more sets a new
            // anchor and resets the count.
            if (this.lastProgressPos != null && currentPos.m_123333_(lastProgressPos) < 2) {
                this.stuckTicks++;
            } else {
                this.lastProgressPos = currentPos;
                this.stuckTicks = 0;
            }

            // Teleport if stuck too long
            if (this.stuckTicks >= STUCK_TELEPORT_TICKS) {
                RenmeVioMod.LOGGER.info("[GuardFollowPrisonerGoal] {} stuck for {}s, teleporting to prisoner",
                    this.guard.getDamselName(), STUCK_TELEPORT_TICKS / 20);
                teleportNearPrisoner(prisoner);
                this.stuckTicks = 0;
                this.lastProgressPos = null;
                return;
            }
        } else {
            // Inside 6 blocks only the count resets. The anchor is kept.
            this.stuckTicks = 0;
        }

        // Recalculate path periodically
        this.pathRecalcCooldown--;
        if (this.pathRecalcCooldown <= 0) {
            this.pathRecalcCooldown = PATH_RECALC_COOLDOWN;

            if (distSq < minDistSq) {
                // Close enough, stop moving
                this.guard.m_21573_().m_26573_();
            } else if (distSq > maxDistSq) {
                // Far away, pathfind to prisoner
                this.guard.m_21573_().m_5624_(prisoner, FOLLOW_SPEED);
            } else if (!this.guard.m_21573_().m_26572_()) {
                // In between, move a bit closer (maintain ideal distance)
                wanderNearPrisoner(prisoner);
            }
        }
    }

    /**
     * Move to a random position near the prisoner (within ideal distance).
     * Called when in the "middle zone" to avoid standing still.
     */
    private void wanderNearPrisoner(ServerPlayer prisoner) {
        // Random position within ideal distance
        double angle = this.guard.m_217043_().m_188500_() * Math.PI * 2;
        // A random factor of 0 gives 5 blocks and 1 gives 7, around the ideal 6.
        double distance = IDEAL_DISTANCE + (this.guard.m_217043_().m_188500_() - 0.5) * 2;

        double x = prisoner.m_20185_() + Math.cos(angle) * distance;
        double z = prisoner.m_20189_() + Math.sin(angle) * distance;

        // Find ground level at target position
        int groundY = findSafeGroundY(prisoner.m_9236_(),
            (int) Math.floor(x), (int) Math.floor(z), (int) prisoner.m_20186_() + 10);
        double y = groundY;

        // Walks at 0.6, slower than the follow speed of 1.0 used when far away.
        this.guard.m_21573_().m_26519_(x, y, z, 0.6);
    }

    /**
     * Teleport the guard to a safe position near the prisoner.
     */
    private void teleportNearPrisoner(ServerPlayer prisoner) {
        // Find a safe position at random angle around prisoner
        double angle = this.guard.m_217043_().m_188500_() * Math.PI * 2;
        // A random factor of 0 places the guard 3 blocks out, and 1 places it 5 blocks out.
        double distance = MIN_DISTANCE + this.guard.m_217043_().m_188500_() * 2;

        double x = prisoner.m_20185_() + Math.cos(angle) * distance;
        double z = prisoner.m_20189_() + Math.sin(angle) * distance;

        // Find ground level
        int groundY = findSafeGroundY(prisoner.m_9236_(),
            (int) Math.floor(x), (int) Math.floor(z), (int) prisoner.m_20186_() + 10);
        double y = groundY;

        // Y is a whole block height, while x and z keep their fractions.
        this.guard.m_6021_(x, y, z);

        RenmeVioMod.LOGGER.debug("[GuardFollowPrisonerGoal] {} teleported near prisoner",
            this.guard.getDamselName());
    }

    /**
     * Find safe ground Y coordinate at the given X,Z position.
     * Scans downward from startY to find solid ground with air above.
     */
    private int findSafeGroundY(Level level, int x, int z, int startY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, startY, z);

        // Scan downward to find ground
        for (int y = startY; y > level.m_141937_(); y--) {
            pos.m_142448_(y);

            // Check if this is solid ground
            BlockState below = level.m_8055_(pos.m_7495_());
            BlockState at = level.m_8055_(pos);
            BlockState above = level.m_8055_(pos.m_7494_());

            // Found ground: solid below, passable at and above
            if (below.m_280296_() && !at.m_280296_() && !above.m_280296_()) {
                return y;
            }
        }

        // Fallback: just use start Y
        return startY;
    }
}
