package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Goal that executes the COME command — the NPC walks to their master.
 *
 * Completion conditions:
 * <ul>
 *   <li>NPC is within COMPLETION_DISTANCE of master</li>
 *   <li>Timeout: MAX_TICKS ticks</li>
 *   <li>Master is dead or in another level</li>
 * </ul>
 *
 * @see NpcCommand#COME
 */
public class NpcComeCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    // ================================================================
    // Constants
    // ================================================================

    /** Distance at which the COME command is considered complete. */
    private static final double COMPLETION_DISTANCE = 2.0;

    /** Maximum ticks before the command auto-cancels (10 seconds). */
    private static final int MAX_TICKS = 200;

    /** Path recalculation interval in ticks. */
    private static final int PATH_RECALC_INTERVAL = 10;

    // ================================================================
    // Fields
    // ================================================================

    @Nullable
    private LivingEntity master;
    private int ticksRunning;
    private int pathRecalcTimer;

    public NpcComeCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        // Claims MOVE and LOOK because the NPC both paths to the master and faces them.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.COME) return false;
        if (!npc.hasCollar()) return false;
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return this.master != null;
    }

    /**
     * Arrival within COMPLETION_DISTANCE, MAX_TICKS of running, or the master changing level all
     * end the goal. Arrival is detected here, not in the tick.
     */
    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.COME) return false;
        if (!npc.hasCollar()) return false;
        if (master == null || !master.m_6084_()) return false;
        if (master.m_9236_() != npc.m_9236_()) return false;

        // Timeout check
        if (ticksRunning >= MAX_TICKS) return false;

        // Completion check
        double dist = npc.m_20270_(master);
        if (dist <= COMPLETION_DISTANCE) return false;

        return true;
    }

    @Override
    public void m_8056_() {
        this.ticksRunning = 0;
        // A pathRecalcTimer of 0 makes the first tick path immediately.
        this.pathRecalcTimer = 0;
    }

    @Override
    public void m_8041_() {
        // Every way of stopping cancels the command: arrival, timeout, lost master and level
        // change alike.
        if (master != null) {
            double dist = npc.m_20270_(master);
            if (dist <= COMPLETION_DISTANCE && master instanceof Player player) {
            }
        }

        // Clear the COME command
        npc.cancelCommand();
        this.master = null;

        this.npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (master == null) return;
        // Counted only while a master is set; this is the counter the timeout compares.
        ticksRunning++;

        // Look at master
        this.npc.m_21563_().m_24960_(
            master,
            10.0F,
            this.npc.m_8132_()
        );

        // Navigate towards master
        if (--pathRecalcTimer <= 0) {
            // Re-pathing every 10 ticks follows a master who keeps moving.
            pathRecalcTimer = PATH_RECALC_INTERVAL;
            this.npc.m_21573_().m_5624_(master, this.speedModifier);
        }
    }
}
