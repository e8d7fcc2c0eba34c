package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * KNEEL command goal — NPC kneels in place, stays still.
 *
 * <p><b>Behavior:</b> NPC stops navigating, kneels and stays still.
 * Blocks movement goals via the MOVE and JUMP flags.</p>
 *
 * <p><b>Flags:</b> {@code MOVE, JUMP}</p>
 */
public class NpcKneelCommandGoal extends Goal {

    private final EntityDamsel npc;

    /**
     * Stays false until the commanding player is found. Nothing else in the shown code reads this
     * flag.
     */
    private boolean xpAwarded;

    public NpcKneelCommandGoal(EntityDamsel npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.KNEEL) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.KNEEL) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        xpAwarded = false;
        npc.m_21573_().m_26573_();
        npc.setKneeling(true);
        // Checked here and on every tick. An offline commander, or one in another level, keeps the
        // check repeating each tick.
        awardXP();
    }

    @Override
    public void m_8041_() {
        npc.setKneeling(false);
    }

    @Override
    public void m_8037_() {
        // Freeze NPC — no movement while kneeling
        if (npc.m_21573_().m_26572_()) {
            // Stops any path some other source starts, so the NPC stays in place while this goal
            // runs.
            npc.m_21573_().m_26573_();
        }

        if (!xpAwarded) {
            awardXP();
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Marks XP as awarded once the commanding player is found among the
     * level's players. Called at goal start and each tick until awarded.
     */
    private void awardXP() {
        if (xpAwarded) return;

        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;

        UUID commanderUUID = state.getCommandingPlayer();
        if (commanderUUID == null) return;

        // Find the commanding player
        for (Player player : npc.m_9236_().m_6907_()) {
            // Scans all players of the NPC's level each call. This is linear in the player count.
            if (player.m_20148_().equals(commanderUUID)) {
                xpAwarded = true;
                break;
            }
        }
    }
}
