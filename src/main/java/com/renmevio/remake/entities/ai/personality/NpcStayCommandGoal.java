/*
 * Holds a collared NPC at the block where a STAY command found it. Starting records that block and
 * halts navigation, and each tick keeps navigation halted unless the NPC has been pushed beyond
 * the allowed drift, in which case it paths back to the block centre. Starting and continuing
 * check the same two conditions, and stopping only forgets the anchor block.
 */
package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Goal: Stay in place when STAY command is active.
 *
 * Uses JUMP + MOVE flags so it blocks lower-priority movement
 * goals while active.
 *
 * The NPC stops navigation and holds its position, walking back
 * if pushed too far away.
 */
public class NpcStayCommandGoal extends Goal {

    private final EntityDamsel npc;

    private static final int XP_INTERVAL = 2400; // 2 minutes = 2400 ticks
    /**
     * Compared in squared form, so the limit is 9 in squared blocks.
     */
    private static final double MAX_DRIFT = 3.0; // allowed drift after pushes

    /**
     * Set only while the goal runs; stopping clears it, so each restart re-anchors at the NPC's
     * current block.
     */
    private @Nullable BlockPos stayPosition;
    private int xpTimer;

    public NpcStayCommandGoal(EntityDamsel npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    /**
     * Cancelling the command or removing the collar ends the goal on its next check.
     */
    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.STAY) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.STAY) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        this.stayPosition = npc.m_20183_();
        this.xpTimer = 0;
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8041_() {
        this.stayPosition = null;
    }

    @Override
    public void m_8037_() {
        // Keep NPC stopped
        if (npc.m_21573_().m_26572_()) {
            npc.m_21573_().m_26573_();
        }

        // Pull back if drifted too far from stay position
        if (stayPosition != null) {
            // Measured to the block centre: an NPC at 3.5 blocks gives 12.25, which exceeds 9 and
            // triggers a path back at speed 1.0.
            double distSq = npc.m_20275_(
                stayPosition.m_123341_() + 0.5,
                stayPosition.m_123342_(),
                stayPosition.m_123343_() + 0.5
            );
            if (distSq > MAX_DRIFT * MAX_DRIFT) {
                npc.m_21573_().m_26519_(
                    stayPosition.m_123341_() + 0.5,
                    stayPosition.m_123342_(),
                    stayPosition.m_123343_() + 0.5,
                    1.0
                );
            }
        }

        // XP accrual
        xpTimer++;
        // The counter rises once per tick, so this branch runs every 2400 ticks and then starts
        // counting again from zero.
        if (xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            PersonalityState state = npc.getPersonalityState();
            if (state != null) {
                UUID commanderUUID = state.getCommandingPlayer();
                if (commanderUUID != null) {
                    Iterator<? extends Player> iterator = npc.m_9236_().m_6907_().iterator();
                    while (iterator.hasNext()) {
                        Player p = iterator.next();
                        if (p.m_20148_().equals(commanderUUID)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
