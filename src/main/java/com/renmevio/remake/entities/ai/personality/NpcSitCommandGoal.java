package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * NpcSitCommandGoal - NPC sits obediently at their position.
 *
 * <p>When a collared NPC has a SIT command, they stop all movement and remain
 * seated. The XP flag is set once the commanding player is found in the level.</p>
 */
public class NpcSitCommandGoal extends Goal {

    private final EntityDamsel npc;
    private boolean xpAwarded;

    public NpcSitCommandGoal(EntityDamsel npc) {
        this.npc = npc;
        // Claiming MOVE and JUMP blocks other movement and jump goals for as long as the NPC sits.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        NpcCommand activeCmd = npc.getActiveCommand();
        if (activeCmd != NpcCommand.SIT) {
            return false;
        }

        // Must be tied (have collar)
        if (!npc.hasCollar()) {
            RenmeVioMod.LOGGER.debug("[NpcSitCommandGoal] canUse=false: NPC {} has SIT command but no collar", npc.getDamselName());
            return false;
        }

        RenmeVioMod.LOGGER.debug("[NpcSitCommandGoal] canUse=true for NPC {}", npc.getDamselName());
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Keep sitting while command is active and still tied
        if (npc.getActiveCommand() != NpcCommand.SIT) {
            return false;
        }
        if (!npc.hasCollar()) {
            return false;
        }
        return true;
    }

    @Override
    public void m_8056_() {
        // Reset on every start so each new SIT command looks for the commander again.
        xpAwarded = false;
        // Stop all movement and sit down
        npc.m_21573_().m_26573_();
        npc.setSitting(true);
        RenmeVioMod.LOGGER.debug("[NpcSitCommandGoal] STARTED - NPC {} is now sitting (isSitting={})", npc.getDamselName(), npc.isSitting());
        // Sets the flag only if the commander is currently in this level. Otherwise the tick
        // method keeps retrying.
        awardXP();
    }

    @Override
    public void m_8041_() {
        // Stand up when command ends
        npc.setSitting(false);
    }

    @Override
    public void m_8037_() {
        // Continuously clear navigation so no movement occurs while sitting
        if (npc.m_21573_().m_26572_()) {
            // Only cancels navigation while a path is in progress, so any path started elsewhere
            // is dropped on the same tick.
            npc.m_21573_().m_26573_();
        }

        // Retry until the commander has been found
        if (!xpAwarded) {
            awardXP();
        }
    }

    /**
     * Tick every game tick so navigation is cleared promptly.
     */
    @Override
    public boolean m_183429_() {
        // Without this, the goal is ticked less often and paths set by others could briefly move
        // the NPC.
        return true;
    }

    private void awardXP() {
        if (xpAwarded) return;

        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;

        UUID commanderUUID = state.getCommandingPlayer();
        // With no commanding player recorded the flag is never set, and this returns early on
        // every tick.
        if (commanderUUID == null) return;

        // Find the commander in the level
        for (Player player : npc.m_9236_().m_6907_()) {
            if (player.m_20148_().equals(commanderUUID)) {
                xpAwarded = true;
                break;
            }
        }
    }
}
