package com.renmevio.remake.dialogue;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * Dialogue trigger system - decides WHAT a DamselEntity should say.
 *
 * <p>
 * Uses NpcCommand/CommandType for job-related dialogue.
 * </p>
 *
 * <p>
 * Priority system:
 * </p>
 * <ol>
 * <li>Critical needs and mood (starvation, mood breakdown, hunger, tiredness, low mood)</li>
 * <li>Job-related idle dialogue</li>
 * <li>General idle dialogue</li>
 * </ol>
 */
public class DialogueTriggerSystem {

    /**
     * Selects appropriate proactive dialogue based on NPC state.
     *
     * @param npc The NPC to generate dialogue for
     * @return The dialogue ID to speak, or null if no dialogue needed
     */
    @Nullable
    public static String selectProactiveDialogue(EntityDamsel npc) {
        // No personality state means no proactive dialogue.
        PersonalityState state = npc.getPersonalityState();

        if (state == null) {
            return null;
        }

        NpcNeeds needs = state.getNeeds();

        // Priority 1: Critical needs states
        if (needs.isStarving()) {
            return "needs.starving";
        }

        // Mood breakdown
        if (state.getMood() < 20.0F) {
            return "mood.miserable";
        }

        // High needs
        if (needs.isHungry()) {
            return "needs.hungry";
        }

        // Tired (uses the low-dignity dialogue)
        if (needs.isTired()) {
            return "needs.dignity_low";
        }

        // Low mood
        if (state.getMood() < 40.0F) {
            return "mood.sad";
        }

        // Priority 2: Job-related idle dialogue
        if (state.getActiveCommand().type == NpcCommand.CommandType.JOB) {
            return selectJobIdleDialogue(npc, state);
        }

        // Priority 3: General idle dialogue
        return selectIdleDialogue(npc, state);
    }

    /**
     * Selects dialogue for when a player approaches the NPC.
     *
     * @param npc    The NPC
     * @param player The approaching player
     * @return The dialogue ID to speak
     */
    public static String selectApproachDialogue(EntityDamsel npc, Player player) {
        // Always returns the stranger reaction; npc and player are not consulted.
        return "reaction.approach.stranger";
    }

    /**
     * Selects contextual dialogue based on current job state.
     *
     * @param npc The NPC
     * @return The dialogue ID, or null if no dialogue needed
     */
    @Nullable
    private static String selectJobIdleDialogue(EntityDamsel npc, PersonalityState state) {
        NpcCommand job = state.getActiveCommand();
        if (job.type != NpcCommand.CommandType.JOB)
            return null;

        // Mood affects how they talk about work
        if (state.getMood() < 30.0F) {
            return "mood.working_unhappy";
        }

        // Job-specific idle dialogue - derive key from the command's name
        return "jobs.idle." + job.name().toLowerCase();
    }

    /**
     * Selects general idle dialogue based on mood.
     */
    @Nullable
    private static String selectIdleDialogue(EntityDamsel npc, PersonalityState state) {
        // Strictly above 70; a mood of exactly 70 gives "idle.neutral".
        if (state.getMood() > 70.0F) {
            return "idle.content";
        }

        return "idle.neutral";
    }

    /**
     * Selects environment-based dialogue.
     *
     * @param npc The NPC
     * @return Environment dialogue ID, or null
     */
    @Nullable
    public static String selectEnvironmentDialogue(EntityDamsel npc) {
        // Only comment on environment when under the open sky
        if (!npc.m_9236_().m_45527_(npc.m_20183_())) {
            return null;
        }

        // Check for various environmental conditions
        if (npc.m_9236_().m_46470_()) {
            return "environment.thunder";
        }

        // Rain
        if (npc.m_9236_().m_46471_()
                && npc.m_9236_().m_46758_(npc.m_20183_())) {
            return "environment.rain";
        }

        // Night
        long dayTime = npc.m_9236_().m_46468_() % 24000L;

        if (dayTime >= 13000L && dayTime <= 23000L) {
            return "environment.night";
        }

        // Default: no environmental comment
        return null;
    }
}
