package com.renmevio.remake.dialogue;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.util.MessageDispatcher;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Facade for damsel dialogue and communication.
 *
 * <p>PHILOSOPHIE: Ce manager fait UNE CHOSE - communiquer du texte entre entités.
 * Il ne connaît PAS les jobs, les classes de slave/captor, ni la logique métier.</p>
 *
 * <p><b>Deux approches:</b></p>
 * <ul>
 *   <li><b>Régulières</b> : Dialogues par catégorie via enum (contexte par défaut)</li>
 *   <li><b>Avancées</b> : Dialogues data-driven via DialogueManager (personnalité, contexte)</li>
 * </ul>
 *
 * <p><b>Deux modes de communication:</b></p>
 * <ul>
 *   <li><b>talkTo/talkToNearby</b> : Dialogues (préfixe "-" automatique)</li>
 *   <li><b>actionTo/actionToNearby</b> : Actions (formatage NPC automatique)</li>
 * </ul>
 *
 * @see DialogueCategory Pour les dialogues réguliers
 * @see DialogueBridge Pour l'intégration data-driven
 * @see com.renmevio.remake.util.MessageDispatcher Pour le formatage des messages
 */
public class EntityDialogueManager {

    /**
     * Dialogue categories for damsel interactions.
     */
    public enum DialogueCategory {
        // ========== CAPTURE PHASE ==========
        CAPTURE_START,
        CAPTURE_APPROACHING,
        CAPTURE_CHASE,
        CAPTURE_TYING,
        CAPTURE_TIED,
        CAPTURE_GAGGING,
        CAPTURE_GAGGED,
        CAPTURE_ENSLAVED,
        CAPTURE_ESCAPE,

        // ========== CONVERSATION ==========
        SLAVE_TALK_RESPONSE,

        // ========== SLAVE PHASE ==========
        SLAVE_STRUGGLE,
        SLAVE_TRANSPORT,
        SLAVE_ARRIVE_PRISON,
        SLAVE_TIED_TO_POLE,

        // ========== PRISON ACTIONS ==========
        PUNISH,

        // ========== SALE SYSTEM ==========
        SALE_WAITING,
        SALE_ANNOUNCE,
        SALE_OFFER,
        SALE_COMPLETE,
        SALE_ABANDONED,
        SALE_KEPT,

        // ========== JOB SYSTEM (Distribution) ==========
        JOB_ASSIGNED,
        JOB_HURRY,
        JOB_COMPLETE,
        JOB_FAILED,
        JOB_LAST_CHANCE,
        JOB_KILL,
        ATTACKED_RESPONSE,
        ATTACK_SLAVE,

        // ========== DAMSEL PHASE ==========
        DAMSEL_PANIC,
        DAMSEL_FLEE,
        DAMSEL_CAPTURED,
        DAMSEL_FREED,
        DAMSEL_GREETING,
        DAMSEL_IDLE,
        DAMSEL_CALL_FOR_HELP,

        // ========== GENERAL ==========
        FREED,
        GOODBYE,
        GET_OUT,

        // ========== GENERIC ==========
        /** Generic threat response */
        GENERIC_THREAT,
        /** Generic taunt response */
        GENERIC_TAUNT,

        // ========== COMMAND SYSTEM (All Slave Types) ==========

        /** Accepts command */
        COMMAND_ACCEPT,
        /** Refuses command */
        COMMAND_REFUSE,
        /** Hesitates then accepts */
        COMMAND_HESITATE,

        // ========== REACTION SYSTEM (All Slave Types) ==========

        /** Being praised */
        PRAISE_RESPONSE,
        /** Being scolded */
        SCOLD_RESPONSE,
        /** Being threatened */
        THREATEN_RESPONSE,

        // ========== NEEDS SYSTEM (Strong Needs) ==========

        /** Expressing hunger */
        NEED_HUNGRY,
        /** Expressing tiredness */
        NEED_TIRED,
        /** Expressing discomfort */
        NEED_UNCOMFORTABLE,
        /** Expressing low dignity */
        NEED_DIGNITY_LOW,

        // ========== PERSONALITY HINT (Subtle Traits) ==========

        PERSONALITY_HINT_TIMID,
        /**
         * Each PERSONALITY_HINT_* constant is reached from getPersonalityHintCategory by the
         * suffix of its name, so a new one needs a case there too.
         */
        PERSONALITY_HINT_GENTLE,
        PERSONALITY_HINT_SUBMISSIVE,
        PERSONALITY_HINT_CALM,
        PERSONALITY_HINT_CURIOUS,
        PERSONALITY_HINT_PROUD,
        PERSONALITY_HINT_FIERCE,
        PERSONALITY_HINT_DEFIANT,
        PERSONALITY_HINT_PLAYFUL,
        PERSONALITY_HINT_MASOCHIST,
        PERSONALITY_HINT_SADIST
    }

    // ========== PUBLIC METHODS ==========

    /**
     * Get a dialogue message for the given category.
     * Uses DialogueManager.getDialogue(String, context) with mapped keys.
     */
    public static String getDialogue(DialogueCategory category) {
        // Before initialization the lookup is skipped and the placeholder below is returned.
        if (DialogueManager.isInitialized()) {
            String dialogueId = DialogueBridge.categoryToDialogueId(category);
            // A fixed CALM personality at mood 50 is used, so this overload draws from the same
            // pool for every entity and player.
            DialogueContext context = DialogueContext.builder()
                    .personality(PersonalityType.CALM)
                    .mood(50)
                    .build();
            String dataDriven = DialogueManager.getDialogue(dialogueId, context);
            if (dataDriven != null) {
                return dataDriven;
            }
        }
        // Never returns null. A missing line yields the category name in brackets, e.g.
        // "[SALE_OFFER]", which the helpers below then pass through replace().
        RenmeVioMod.LOGGER.warn("[EntityDialogueManager] Data-driven dialogue not found for category: {}", category.name());
        return "[" + category.name() + "]";
    }

    /**
     * Get a contextual dialogue message for the given category.
     * <p>Tries data-driven dialogue first (personality + context),
     * falls back to the default-context lookup if none is found.</p>
     *
     * @param damsel The dialogue source entity
     * @param player The dialogue target (for context)
     * @param category The dialogue category
     * @return A dialogue string
     */
    public static String getDialogue(EntityDamsel damsel, Player player, DialogueCategory category) {
        // Try data-driven dialogue first (personality + context aware)
        String dataDriven = DialogueBridge.getDataDrivenDialogue(damsel, player, category);
        // A null from the bridge means no data-driven line. The context-free lookup below still
        // tries DialogueManager before falling back to the placeholder.
        if (dataDriven != null) {
            return dataDriven;
        }

        // Fallback: default context lookup
        return getDialogue(category);
    }

    // ========== COMMUNICATION METHODS ==========

    /**
     * Make the entity "talk" to a player (displays with "-" prefix).
     * Uses personality-aware dialogue selection for data-driven pools.
     *
     * @param damsel The dialogue source entity
     * @param targetPlayer The dialogue target
     * @param category The dialogue category
     */
    public static void talkTo(EntityDamsel damsel, Player targetPlayer, DialogueCategory category) {
        String message = getDialogue(damsel, targetPlayer, category);
        talkTo(damsel, targetPlayer, message);
    }

    /**
     * Make the entity "talk" to a player with a custom message.
     * Messages are automatically formatted with "-" prefix and entity name.
     *
     * @param damsel The dialogue source entity
     * @param targetPlayer The dialogue target
     * @param message The dialogue message
     */
    public static void talkTo(EntityDamsel damsel, Player targetPlayer, String message) {
        // Null arguments are dropped without error.
        if (damsel == null || targetPlayer == null || message == null) return;
        if (damsel.m_9236_().m_5776_()) return;
        // Only ServerPlayer targets get the message; any other Player is ignored.
        if (!(targetPlayer instanceof ServerPlayer)) return;

        // Direct dialogue: "-Message"
        MessageDispatcher.talkTo(damsel, targetPlayer, message);
    }

    /**
     * Make the entity "talk" to a player using a DialogueManager dialogue ID.
     * This preserves the original dialogue ID for logging/debugging.
     *
     * @param damsel The dialogue source entity
     * @param targetPlayer The dialogue target
     * @param dialogueId The dialogue ID to use
     */
    public static void talkByDialogueId(EntityDamsel damsel, Player targetPlayer, String dialogueId) {
        if (damsel == null || targetPlayer == null || dialogueId == null) return;
        // There is no ServerPlayer check here; the talkTo call at the end applies it.
        if (damsel.m_9236_().m_5776_()) return;

        // Dialogue system must be ready
        if (!DialogueManager.isInitialized()) {
            // Sent as a visible line to the player, through talkTo's usual checks.
            talkTo(damsel, targetPlayer, "[Dialogue system not ready]");
            return;
        }

        // Built from this damsel and player, so the lookup takes personality into account; the
        // same context supplies the personality in the warning below.
        DialogueContext context = DialogueBridge.buildContext(damsel, targetPlayer);
        String message = DialogueManager.getDialogue(dialogueId, context);

        // A missing ID is still delivered to the player, as "[Missing: <id>]", and logged.
        if (message == null) {
            // Fallback to a placeholder if dialogue not found
            message = "[Missing: " + dialogueId + "]";
            RenmeVioMod.LOGGER.warn("[EntityDialogueManager] Missing dialogue for ID: {} with personality: {}",
                    dialogueId, context.getPersonality());
        }

        // Reuse talkTo for the actual delivery
        talkTo(damsel, targetPlayer, message);
    }

    /**
     * Make the entity perform an action towards a player (displays as "* EntityName action").
     * Uses personality-aware dialogue selection for data-driven pools.
     *
     * @param damsel The dialogue source entity
     * @param targetPlayer The dialogue target
     * @param category The dialogue category
     */
    public static void actionTo(EntityDamsel damsel, Player targetPlayer, DialogueCategory category) {
        String action = getDialogue(damsel, targetPlayer, category);
        actionTo(damsel, targetPlayer, action);
    }

    /**
     * Make the entity perform an action towards a player with a custom action text.
     * Action is automatically formatted with "* EntityName action".
     *
     * @param damsel The dialogue source entity
     * @param targetPlayer The dialogue target
     * @param action The action text (e.g., "tilts its head", "looks at you")
     */
    public static void actionTo(EntityDamsel damsel, Player targetPlayer, String action) {
        // Same guards as talkTo: null arguments and non-ServerPlayer targets are dropped.
        if (damsel == null || targetPlayer == null || action == null) return;
        if (damsel.m_9236_().m_5776_()) return;
        if (!(targetPlayer instanceof ServerPlayer)) return;

        MessageDispatcher.actionTo(damsel, targetPlayer, action);
    }

    /**
     * Make the entity talk to all nearby players.
     *
     * @param damsel The dialogue source entity
     * @param category The dialogue category
     * @param radius The radius to search for players
     */
    public static void talkToNearby(EntityDamsel damsel, DialogueCategory category, int radius) {
        if (damsel == null) return;
        List<Player> nearbyPlayers = damsel.m_9236_().m_45976_(Player.class,
            damsel.m_20191_().m_82400_(radius));
        for (Player player : nearbyPlayers) {
            // Resolved once per player, since the data-driven lookup takes the player into account
            // and may pick a different line for each.
            String message = getDialogue(damsel, player, category);
            talkTo(damsel, player, message);
        }
    }

    /**
     * Make the entity talk to all nearby players with a custom message.
     *
     * @param damsel The dialogue source entity
     * @param message The dialogue message
     * @param radius The radius to search for players
     */
    public static void talkToNearby(EntityDamsel damsel, String message, int radius) {
        if (damsel == null || message == null) return;
        List<Player> nearbyPlayers = damsel.m_9236_().m_45976_(Player.class,
            damsel.m_20191_().m_82400_(radius));
        for (Player player : nearbyPlayers) {
            // The same text goes to every player; non-ServerPlayer players are filtered out inside
            // talkTo.
            talkTo(damsel, player, message);
        }
    }

    /**
     * Make the entity perform an action towards all nearby players.
     *
     * @param damsel The dialogue source entity
     * @param category The dialogue category
     * @param radius The radius to search for players
     */
    public static void actionToNearby(EntityDamsel damsel, DialogueCategory category, int radius) {
        if (damsel == null) return;
        List<Player> nearbyPlayers = damsel.m_9236_().m_45976_(Player.class,
            damsel.m_20191_().m_82400_(radius));
        for (Player player : nearbyPlayers) {
            // Resolved per player, as in talkToNearby.
            String action = getDialogue(damsel, player, category);
            actionTo(damsel, player, action);
        }
    }

    /**
     * Make the entity perform an action towards all nearby players with a custom action.
     *
     * @param damsel The dialogue source entity
     * @param action The action text
     * @param radius The radius to search for players
     */
    public static void actionToNearby(EntityDamsel damsel, String action, int radius) {
        if (damsel == null || action == null) return;
        List<Player> nearbyPlayers = damsel.m_9236_().m_45976_(Player.class,
            damsel.m_20191_().m_82400_(radius));
        for (Player player : nearbyPlayers) {
            actionTo(damsel, player, action);
        }
    }

    /**
     * Make the entity talk to its target (if the target is a player).
     *
     * @param damsel The dialogue source entity
     * @param target The dialogue target (must be a player)
     * @param category The dialogue category
     */
    public static void talkToTarget(EntityDamsel damsel, LivingEntity target, DialogueCategory category) {
        // A null or non-player target fails instanceof, so nothing is sent.
        if (target instanceof Player player) {
            talkTo(damsel, player, category);
        }
    }

    /**
     * Make the entity talk to its target with a custom message (if the target is a player).
     *
     * @param damsel The dialogue source entity
     * @param target The dialogue target (must be a player)
     * @param message The dialogue message
     */
    public static void talkToTarget(EntityDamsel damsel, LivingEntity target, String message) {
        if (target instanceof Player player) {
            talkTo(damsel, player, message);
        }
    }

    /**
     * Make the entity perform an action towards its target (if the target is a player).
     *
     * @param damsel The dialogue source entity
     * @param target The dialogue target (must be a player)
     * @param category The dialogue category
     */
    public static void actionToTarget(EntityDamsel damsel, LivingEntity target, DialogueCategory category) {
        if (target instanceof Player player) {
            actionTo(damsel, player, category);
        }
    }

    /**
     * Make the entity perform an action towards its target (if the target is a player).
     *
     * @param damsel The dialogue source entity
     * @param target The dialogue target (must be a player)
     * @param action The action text (e.g., "tilts its head", "looks at you")
     */
    public static void actionToTarget(EntityDamsel damsel, LivingEntity target, String action) {
        if (target instanceof Player player) {
            actionTo(damsel, player, action);
        }
    }

    // ========== UTILITY METHODS ==========

    /**
     * Get dialogue with custom text appended (for job assignments).
     */
    public static String getJobAssignmentDialogue(String jobDescription) {
        String baseMessage = getDialogue(DialogueCategory.JOB_ASSIGNED);
        // Joined with no separator, so the description must carry its own leading space. A missing
        // line gives "[JOB_ASSIGNED]" followed by the description.
        return baseMessage + jobDescription;
    }

    /**
     * Get the call-for-help dialogue with player name.
     */
    @Deprecated
    public static String getCallForHelpDialogue(String playerName) {
        String dialogue = getDialogue(DialogueCategory.DAMSEL_CALL_FOR_HELP);
        // playerName must not be null; String.replace throws NullPointerException on a null
        // replacement.
        return dialogue.replace("{player}", playerName);
    }

    /**
     * Get sale offer dialogue with price.
     */
    public static String getSaleOfferDialogue(String buyerName, String price) {
        String dialogue = getDialogue(DialogueCategory.SALE_OFFER);
        dialogue = dialogue.replace("{player}", buyerName);
        // The price fills the {target} placeholder, after {player} has already been replaced.
        dialogue = dialogue.replace("{target}", price);
        return dialogue;
    }

    /**
     * Make a damsel call for help to the given player.
     *
     * @param damsel The damsel calling for help
     * @param targetPlayer The player receiving the message (for personalized dialogue)
     */
    public static void callForHelp(EntityDamsel damsel, Player targetPlayer) {
        // Guarded here too, so no dialogue lookup runs for a missing damsel or player.
        if (damsel == null || targetPlayer == null) return;

        String message = getDialogue(damsel, targetPlayer, DialogueCategory.DAMSEL_CALL_FOR_HELP);
        talkTo(damsel, targetPlayer, message);
    }

    /**
     * Build a sale announcement message with the seller's coordinates.
     */
    public static String getSaleAnnouncement(EntityDamsel damsel, String damselName) {
        // The first name comes from the damsel itself and the second from the argument.
        // Coordinates are cast to int, which truncates toward zero: -3.7 becomes -3, not -4.
        return String.format("%s is selling %s at coordinates: %d, %d, %d",
            damsel.getDamselName(),
            damselName,
            (int)damsel.m_20185_(),
            (int)damsel.m_20186_(),
            (int)damsel.m_20189_());
    }

    // ========== COMMAND SYSTEM HELPERS ==========

    /**
     * Get a personality hint category based on the personality type.
     *
     * @param personalityTypeName The personality type name (TIMID, GENTLE, SUBMISSIVE, etc.)
     * @return The corresponding dialogue category, or null if unknown
     */
    public static DialogueCategory getPersonalityHintCategory(String personalityTypeName) {
        // Matching ignores case. A null name throws NullPointerException, and an unknown one
        // returns null.
        return switch (personalityTypeName.toUpperCase()) {
            case "TIMID" -> DialogueCategory.PERSONALITY_HINT_TIMID;
            case "GENTLE" -> DialogueCategory.PERSONALITY_HINT_GENTLE;
            case "SUBMISSIVE" -> DialogueCategory.PERSONALITY_HINT_SUBMISSIVE;
            case "CALM" -> DialogueCategory.PERSONALITY_HINT_CALM;
            case "CURIOUS" -> DialogueCategory.PERSONALITY_HINT_CURIOUS;
            case "PROUD" -> DialogueCategory.PERSONALITY_HINT_PROUD;
            case "FIERCE" -> DialogueCategory.PERSONALITY_HINT_FIERCE;
            case "DEFIANT" -> DialogueCategory.PERSONALITY_HINT_DEFIANT;
            case "PLAYFUL" -> DialogueCategory.PERSONALITY_HINT_PLAYFUL;
            case "MASOCHIST" -> DialogueCategory.PERSONALITY_HINT_MASOCHIST;
            case "SADIST" -> DialogueCategory.PERSONALITY_HINT_SADIST;
            default -> null;
        };
    }

    /**
     * Show personality hint to the player.
     * Called to give the player insight into the damsel's personality type.
     *
     * @param damsel The damsel to send the hint
     * @param targetPlayer The player who can see the hint
     * @param personalityTypeName The personality type name
     */
    public static void showPersonalityHint(EntityDamsel damsel, Player targetPlayer, String personalityTypeName) {
        DialogueCategory category = getPersonalityHintCategory(personalityTypeName);
        // Unknown personality names send nothing.
        if (category != null) {
            actionTo(damsel, targetPlayer, category);
        }
    }

    /**
     * Get the appropriate response for a command acceptance/refusal.
     *
     * @param accepted Whether the command was accepted
     * @param hesitated Whether the acceptance came after hesitation
     * @return The dialogue text for the response
     */
    public static String getCommandResponseDialogue(boolean accepted, boolean hesitated) {
        // Refusal wins; hesitated only matters when accepted is true.
        if (!accepted) {
            return getDialogue(DialogueCategory.COMMAND_REFUSE);
        }
        if (hesitated) {
            return getDialogue(DialogueCategory.COMMAND_HESITATE);
        }
        return getDialogue(DialogueCategory.COMMAND_ACCEPT);
    }

    /**
     * Get need dialogue category based on the need type.
     *
     * @param needId The need ID (hunger, rest, comfort, dignity)
     * @return The corresponding dialogue category, or null if unknown
     */
    public static DialogueCategory getNeedDialogueCategory(String needId) {
        // Matching ignores case. "rest" maps to NEED_TIRED and "comfort" to NEED_UNCOMFORTABLE. A
        // null ID throws NullPointerException, and an unknown one returns null.
        return switch (needId.toLowerCase()) {
            case "hunger" -> DialogueCategory.NEED_HUNGRY;
            case "rest" -> DialogueCategory.NEED_TIRED;
            case "comfort" -> DialogueCategory.NEED_UNCOMFORTABLE;
            case "dignity" -> DialogueCategory.NEED_DIGNITY_LOW;
            default -> null;
        };
    }
}
