/*
 * Gives kidnappers occasional unprompted speech: on every twentieth tick, with no dialogue
 * cooldown running and a random roll against TRIGGER_CHANCE coming up 0, a line chosen from the
 * kidnapper's current state is sent through DialogueBridge.talkTo to the closest player nearby.
 * Each check returns at its first failure, so a state without a line or an empty area ends the
 * tick silently.
 */
package com.renmevio.remake.dialogue;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * KidnapperDialogueTriggerSystem - Proactive dialogue for kidnappers.
 *
 * Picks a state-based line and says it to the nearest player.
 * Skipped while the kidnapper's dialogue cooldown is active.
 */
public class KidnapperDialogueTriggerSystem {

    private static final int PROACTIVE_COOLDOWN = 1200;
    /**
     * Only a roll of 0 passes, so each check has a 1-in-400 chance; at one check per 20 ticks that
     * averages 8000 eligible ticks per line.
     */
    private static final int TRIGGER_CHANCE = 400;
    private static final int CHECK_INTERVAL = 20;

    /**
     * Process proactive dialogue triggers for a kidnapper.
     */
    public static void tick(EntityKidnapper kidnapper, int tickCount) {
        if (tickCount % CHECK_INTERVAL != 0) return;
        // This method never sets the cooldown, so it only reads it.
        if (kidnapper.getDialogueCooldown() > 0) return;
        if (kidnapper.m_217043_().m_188503_(TRIGGER_CHANCE) != 0) return;

        String dialogueId = selectProactiveDialogue(kidnapper);
        if (dialogueId == null) return;

        Player nearestPlayer = findNearestPlayer(kidnapper, 10.0);
        if (nearestPlayer == null) return;

        DialogueBridge.talkTo(kidnapper, nearestPlayer, dialogueId);
    }

    @Nullable
    private static String selectProactiveDialogue(EntityKidnapper kidnapper) {
        KidnapperState state = kidnapper.getCurrentState();
        if (state == null) return null;
        return switch (state) {
            case ALERT -> "patrol.alert";
            case PATROL -> "patrol.idle";
            case GUARD -> "guard.idle";
            case SELLING -> "idle.sale_waiting";
            // IDLE and any state not listed yield no line, which ends the tick.
            case IDLE -> null;
            default -> null;
        };
    }

    @Nullable
    private static Player findNearestPlayer(EntityKidnapper kidnapper, double radius) {
        List<Player> nearbyPlayers = kidnapper.m_9236_().m_45976_(
                Player.class,
                kidnapper.m_20191_().m_82400_(radius));

        Player nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Player player : nearbyPlayers) {
            // Squared distances are enough to compare, and strict less-than keeps the first player
            // found when two tie.
            double distSq = kidnapper.m_20280_(player);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = player;
            }
        }
        return nearest;
    }
}
