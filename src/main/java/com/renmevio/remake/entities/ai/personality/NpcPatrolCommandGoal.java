package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * NpcPatrolCommandGoal - NPC patrols around a designated area.
 *
 * <p>
 * When a collared NPC has a PATROL command, they wander around the patrol
 * center. Random walk within 10 blocks of center, new point every 5-10 seconds.
 * Awards 2 XP every 2 minutes.
 * </p>
 */
public class NpcPatrolCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    /** Patrol radius around center */
    private static final int PATROL_RADIUS = 10;

    /** Minimum ticks between new patrol points (5 seconds) */
    private static final int PATROL_INTERVAL_MIN = 100;
    /** Maximum ticks between new patrol points (10 seconds) */
    private static final int PATROL_INTERVAL_MAX = 200;

    /** Ticks between XP awards (2 minutes) */
    private static final int XP_INTERVAL = 2400;

    @Nullable
    private BlockPos patrolCenter;
    @Nullable
    private BlockPos currentTarget;
    private int patrolTimer;
    private int xpTimer;

    public NpcPatrolCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        // Only MOVE is claimed, so goals that need LOOK can still run alongside this one.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.PATROL) return false;
        if (!npc.hasCollar()) return false;

        PersonalityState state = npc.getPersonalityState();
        if (state == null) return false;

        // The center is set as a side effect of the entry check, and the start method relies on
        // it. Without a command target, it is wherever the NPC stands when the goal becomes
        // usable.
        patrolCenter = state.getCommandTarget();
        if (patrolCenter == null) {
            patrolCenter = npc.m_20183_();
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.PATROL) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        NpcGoalHelper.ensureOutsideCell(npc);
        this.patrolTimer = 0;
        this.xpTimer = 0;
        this.currentTarget = null;
        findNewPatrolPoint();
    }

    @Override
    public void m_8041_() {
        // Stopping the path keeps the NPC from finishing the last walk. Clearing the center leaves
        // findNewPatrolPoint inert until the entry check runs again.
        npc.m_21573_().m_26573_();
        this.patrolCenter = null;
        this.currentTarget = null;
    }

    @Override
    public void m_8037_() {
        patrolTimer--;

        if (patrolTimer <= 0) {
            findNewPatrolPoint();
        }

        // Check if reached destination
        if (currentTarget != null) {
            // This is a squared distance, so 4.0 means within 2 blocks.
            double dist = npc.m_20275_(
                currentTarget.m_123341_() + 0.5, currentTarget.m_123342_(), currentTarget.m_123343_() + 0.5
            );
            // A finished or unobtainable path also counts as reached, so an unreachable point
            // doesn't stall the NPC until the timer runs out.
            if (dist < 4.0 || npc.m_21573_().m_26571_()) {
                // Reached - pick a new point
                findNewPatrolPoint();
            }
        }

        // XP awards
        xpTimer++;
        // 2400 ticks between awards. The counter resets on start, so an interrupted patrol loses
        // its partial progress.
        if (xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            awardXP(2);
        }
    }

    /**
     * Picks a random point within a square of PATROL_RADIUS around the center and starts walking
     * there. Does nothing while patrolCenter is null, so it only acts after the entry check has
     * set a center.
     */
    private void findNewPatrolPoint() {
        if (patrolCenter == null) return;

        // Random point within PATROL_RADIUS of center
        int dx = npc.m_217043_().m_188503_(PATROL_RADIUS * 2 + 1) - PATROL_RADIUS;
        int dz = npc.m_217043_().m_188503_(PATROL_RADIUS * 2 + 1) - PATROL_RADIUS;

        BlockPos target = patrolCenter.m_7918_(dx, 0, dz);

        // Find ground level
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos check = target.m_7918_(0, dy, 0);
            if (npc.m_9236_().m_8055_(check.m_7495_()).m_280296_()
                    && !npc.m_9236_().m_8055_(check).m_280296_()
                    && !npc.m_9236_().m_8055_(check.m_7494_()).m_280296_()) {
                target = check;
                break;
            }
        }

        this.currentTarget = target;
        // nextInt(100) gives 100..199 ticks before the next point, even if this one is never
        // reached.
        this.patrolTimer = PATROL_INTERVAL_MIN + npc.m_217043_().m_188503_(PATROL_INTERVAL_MAX - PATROL_INTERVAL_MIN);

        // The +0.5 aims at the block's center rather than its corner.
        npc.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, speedModifier);
    }

    private void awardXP(int amount) {
        NpcGoalHelper.awardXPToMaster(npc, amount);
    }
}
