package com.renmevio.remake.entities.ai.maid;

import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;

import java.util.EnumSet;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI Goal for maid to follow her master trader.
 *
 * It only activates when:
 * - Maid has a master (traderUUID is set)
 * - Maid is IDLE or DEFENDING state (not doing tasks or freed)
 * - Master exists and is alive
 *
 * Following behavior with smooth wander:
 * - Starts following when master is more than 10 blocks away
 * - Stops the goal when master is more than 20 blocks away
 * - Within 4 blocks: stands still, or wanders 3-7 blocks around a stationary master
 * - While wandering, maid occasionally glances at the master or looks around
 */
public class MaidFollowTraderGoal extends Goal {

    private final EntityMaid maid;

    // Configuration constants
    private static final double START_FOLLOW_DISTANCE = 10.0; // Start following if further than this
    private static final double STOP_FOLLOW_DISTANCE = 4.0; // Stop following if closer than this
    private static final double MAX_WANDER_DISTANCE = 7.0; // Maximum wander radius while idle
    private static final double MIN_WANDER_DISTANCE = 3.0; // Minimum wander radius while idle

    // Path recalculation cooldown (to avoid spamming pathfinder)
    private int pathRecalcCooldown = 0;

    // Stationary detection: track master's position
    private int traderStationaryTicks = 0;
    private BlockPos lastTraderPos = null;
    private static final int STATIONARY_THRESHOLD = 60; // ticks before wandering

    // Wander behavior: random positions around the master
    private BlockPos wanderTarget = null;
    private int wanderCooldown = 0;

    // Restart cooldown: brief pause after goal stops to prevent rapid toggling
    private int restartCooldown = 0;

    private final Random random = new Random();

    public MaidFollowTraderGoal(EntityMaid maid) {
        this.maid = maid;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Brief pause after this goal stops
        if (restartCooldown > 0) {
            // Counts down only when this check is called, so the 40 set on stop is a number of
            // checks, not of ticks.
            restartCooldown--;
            return false;
        }

        // Must have a master
        if (maid.getMasterTraderUUID() == null) {
            return false;
        }

        // Must be in following-eligible state
        if (!maid.getMaidState().shouldFollowTrader()) {
            return false;
        }

        // Must not be freed or tied
        if (maid.isFreed()) {
            return false;
        }
        if (maid.isRenmeVio()) {
            return false;
        }

        // Check master exists and is alive
        EntitySlaveTrader trader = maid.getMasterTrader();
        if (trader == null || !trader.m_6084_()) {
            return false;
        }

        double distSq = maid.m_20280_(trader);

        // Start following if too far from master
        return distSq > START_FOLLOW_DISTANCE * START_FOLLOW_DISTANCE;
    }

    @Override
    public boolean m_8045_() {
        // Must have a master
        if (maid.getMasterTraderUUID() == null) {
            return false;
        }

        // Must still be in following-eligible state
        if (!maid.getMaidState().shouldFollowTrader()) {
            return false;
        }

        // Must not be freed or tied
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }

        EntitySlaveTrader trader = maid.getMasterTrader();
        if (trader == null || !trader.m_6084_()) {
            return false;
        }

        double distSq = maid.m_20280_(trader);

        // Keep following while master is within 20 blocks
        return distSq <= 20 * 20;
    }

    @Override
    public void m_8056_() {
        pathRecalcCooldown = 0;
        wanderTarget = null;
        wanderCooldown = 0;
        traderStationaryTicks = 0;
    }

    @Override
    public void m_8041_() {
        // Stop navigation
        maid.m_21573_().m_26573_();
        wanderTarget = null;
        // Brief cooldown before this goal can restart, allowing lower-priority goals to run
        restartCooldown = 40;
    }

    @Override
    public void m_8037_() {
        EntitySlaveTrader trader = maid.getMasterTrader();
        if (trader == null) {
            return;
        }

        double distSq = maid.m_20280_(trader);
        double distance = Math.sqrt(distSq);

        // Track master's stationary state
        BlockPos traderPos = trader.m_20183_();
        // Stationary means the same block position. Any block change restarts the count and drops
        // the wander target, so wandering needs 60 ticks without the master changing block.
        if (lastTraderPos != null && lastTraderPos.equals(traderPos)) {
            traderStationaryTicks++;
        } else {
            traderStationaryTicks = 0;
            lastTraderPos = traderPos;
            wanderTarget = null; // Reset wander target when master moves
        }

        // Cooldowns
        if (pathRecalcCooldown > 0) pathRecalcCooldown--;
        if (wanderCooldown > 0) wanderCooldown--;

        // === Decide: follow master vs wander ===

        if (distance > START_FOLLOW_DISTANCE) {
            if (pathRecalcCooldown <= 0) {
                pathRecalcCooldown = 20; // Recalc every 20 ticks
                // Beyond 15 blocks the maid uses speed 1.0, and 0.8 between 10 and 15, with a new
                // path every 20 ticks.
                double speed = distance > 15 ? 1.0 : 0.8;
                maid.m_21573_().m_5624_(trader, speed);
            }
            // Look at master
            maid.m_21563_().m_24960_(trader, 30.0f, 30.0f);

        } else if (distance > STOP_FOLLOW_DISTANCE && wanderTarget == null) {
            // Within follow range but beyond stop distance — keep following
            if (pathRecalcCooldown <= 0) {
                // Between 4 and 10 blocks the maid re-paths every 40 ticks at speed 0.5, slower
                // and less often than when far away.
                pathRecalcCooldown = 40;
                maid.m_21573_().m_5624_(trader, 0.5);
            }

        } else if (traderStationaryTicks >= STATIONARY_THRESHOLD) {
            // Master is stationary and we're close — wander around
            tickWander(trader);

        } else {
            // Near master but not stationary — just face them
            if (maid.m_21573_().m_26572_()) {
                maid.m_21573_().m_26573_();
            }
            // 1 in 40 per tick, about once every 2 seconds on average.
            if (random.nextInt(40) == 0) {
                maid.m_21563_().m_24960_(trader, 10.0f, 40.0f);
            }
        }
    }

    /**
     * Wander behavior: pick random nearby positions and gradually look around.
     */
    private void tickWander(EntitySlaveTrader trader) {
        // Pick new wander target periodically
        if (wanderTarget == null || wanderCooldown <= 0 || reachedWanderTarget()) {
            selectNewWanderTarget(trader);
            // The target is re-picked on timeout, on arrival, or when none is set, whichever comes
            // first.
            wanderCooldown = 100 + random.nextInt(100); // 100-199 ticks between re-picks
        }

        // Navigate slowly toward wander target
        if (wanderTarget != null && !maid.m_21573_().m_26572_()) {
            maid.m_21573_().m_26519_(
                wanderTarget.m_123341_() + 0.5, wanderTarget.m_123342_(), wanderTarget.m_123343_() + 0.5, 0.5);
        }

        // Occasionally look in a random direction or at master
        if (random.nextInt(80) == 0) {
            if (random.nextBoolean()) {
                // Glance at master
                maid.m_21563_().m_24960_(trader, 10.0f, 40.0f);
            } else {
                // Look in random nearby direction
                double angle = random.nextDouble() * Math.PI * 2;
                double lookDist = 5.0;
                maid.m_21563_().m_24950_(
                    maid.m_20185_() + Math.cos(angle) * lookDist,
                    maid.m_20188_(),
                    maid.m_20189_() + Math.sin(angle) * lookDist,
                    10.0f, 40.0f);
            }
        }
    }

    /**
     * Check if maid has reached the current wander target (within 2 blocks).
     */
    private boolean reachedWanderTarget() {
        if (wanderTarget == null) return true;
        double distSq = maid.m_20275_(
            wanderTarget.m_123341_() + 0.5, wanderTarget.m_123342_(), wanderTarget.m_123343_() + 0.5);
        // 4.0 is 2 squared, so arrival means within 2 blocks.
        return distSq < 4.0; // within 2 blocks
    }

    /**
     * Select a new random wander target around the master.
     */
    private void selectNewWanderTarget(EntitySlaveTrader trader) {
        double angle = random.nextDouble() * Math.PI * 2;
        // Radius is uniform in [3, 7). For example, 0.5 gives 3 + 0.5 * 4 = 5 blocks.
        double dist = MIN_WANDER_DISTANCE +
            random.nextDouble() * (MAX_WANDER_DISTANCE - MIN_WANDER_DISTANCE);

        // An (int) cast truncates toward zero, so -3.4 becomes -3 while 3.4 becomes 3.
        int targetX = (int) (trader.m_20185_() + Math.cos(angle) * dist);
        int targetZ = (int) (trader.m_20189_() + Math.sin(angle) * dist);
        // The target is at the master's feet level, with no check of the terrain at that spot.
        int targetY = (int) trader.m_20186_();

        wanderTarget = new BlockPos(targetX, targetY, targetZ);
    }

    @Override
    public boolean m_183429_() {
        return false;
    }
}
