package com.renmevio.remake.core;

import com.renmevio.remake.entities.EntityDamsel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Centralized manager for all system action messages sent to players.
 *
 * This manager handles:
 * - Status changes (being tied, tied, gagged, etc.)
 * - Action feedback (struggle, freed, etc.)
 * - Restriction warnings (can't move, can't attack, etc.)
 * - Messages display in chat or action bar (overlay)
 * - Damsels are shown by their damsel name when one is set
 */
public class SystemMessageManager {

    /**
     * Message categories for filtering/grouping.
     */
    public enum MessageCategory {
        // Status changes
        BEING_TIED, // "X is tying you up!"
        TIED_UP, // "X tied you up, you can't move!"
        BEING_GAGGED, // "X is gagging you!"
        GAGGED, // "X gagged you, you can't speak!"
        BEING_BLINDFOLDED, // "X is blindfolding you!"
        BLINDFOLDED, // "X blindfolded you, you can't see!"
        BEING_COLLARED, // "X is putting a collar on you!"
        COLLARED, // "X collared you!"
        EARPLUGS_ON, // "X put earplugs on you!"
        MITTENS_ON, // "X put mittens on you!"
        ENSLAVED, // "You have been enslaved by X!"

        // Kidnapper feedback (for the entity doing the action)
        TYING_TARGET, // "You are tying X..."
        TIED_TARGET, // "You tied X!"
        GAGGING_TARGET, // "You are gagging X..."
        GAGGED_TARGET, // "You gagged X!"
        BLINDFOLDING_TARGET, // "You are blindfolding X..."
        BLINDFOLDED_TARGET, // "You blindfolded X!"
        COLLARING_TARGET, // "You are collaring X..."
        COLLARED_TARGET, // "You collared X!"

        // Status removal
        UNTIED, // "X untied you!"
        UNGAGGED, // "X removed your gag!"
        UNBLINDFOLDED, // "X removed your blindfold!"
        UNCOLLARED, // "X removed your collar!"
        FREED, // "You have been freed!"

        // Actions
        STRUGGLE_SUCCESS, // "You feel the ropes loosening..."
        STRUGGLE_FAIL, // "You struggle against the ropes, but they hold tight."
        STRUGGLE_BROKE_FREE, // "You broke free!"
        STRUGGLE_SHOCKED, // "You were shocked for struggling!"
        STRUGGLE_COLLAR_SUCCESS, // "You manage to damage the lock!"
        STRUGGLE_COLLAR_FAIL, // "You try to reach the lock, but can't get a good grip."

        // Restrictions
        CANT_MOVE, // "You can't move while tied!"
        CANT_ATTACK_TIED, // "You can't attack while tied!"
        CANT_USE_ITEM_TIED, // "You can't use items while tied!"
        CANT_OPEN_INVENTORY, // "You can't open inventory while tied!"
        CANT_INTERACT_TIED, // "You can't interact while tied!"
        CANT_SPEAK, // "You can't speak while gagged!"
        CANT_SEE, // "You can't see while blindfolded!"
        CANT_BREAK_TIED, // "You can't break blocks while tied!"
        CANT_PLACE_TIED, // "You can't place blocks while tied!"
        NO_ELYTRA, // "You can't fly with elytra while tied!"
        CANT_ATTACK_MITTENS, // "You can't attack with mittens on!"
        CANT_USE_ITEM_MITTENS, // "You can't use items with mittens on!"
        CANT_INTERACT_MITTENS, // "You can't interact with mittens on!"
        CANT_BREAK_MITTENS, // "You can't break blocks with mittens on!"
        CANT_PLACE_MITTENS, // "You can't place blocks with mittens on!"

        // Slave commands and enforcement
        SLAVE_COMMAND, // "Your master commands: Follow me!"
        SLAVE_SHOCK, // "You've been shocked!"
        GPS_ZONE_VIOLATION, // "You've been shocked! Return back to your allowed area!"
        GPS_OWNER_ALERT, // "ALERT: X is outside the safe zone!" (sent to owner)

        // Slave jobs
        SLAVE_JOB_ASSIGNED, // "Job assigned: bring X"
        SLAVE_JOB_COMPLETE, // "Job complete! You are free."
        SLAVE_JOB_FAILED, // "Job failed!"
        SLAVE_JOB_LAST_CHANCE, // "LAST CHANCE! Next failure means death!"
        SLAVE_JOB_KILLED, // "You were executed for failing your task."
        BINDS_TIGHTENED, // "X tightened your binds!"

        // Key feedback
        KEY_CLAIMED, // "Key claimed and linked to X!"
        KEY_NOT_OWNER, // "You don't own this key!"
        KEY_WRONG_TARGET, // "This key doesn't fit this collar!"

        // Locator feedback
        LOCATOR_CLAIMED, // "Locator claimed!"
        LOCATOR_NOT_OWNER, // "You don't own this locator!"
        LOCATOR_DETECTED, // "Target detected: X"

        // Shocker feedback
        SHOCKER_CLAIMED, // "Shocker claimed!"
        SHOCKER_NOT_OWNER, // "You don't own this shocker!"
        SHOCKER_MODE_SET, // "Shocker mode: [mode]"
        SHOCKER_TRIGGERED, // "Shocked [player]!"

        // Rag/Chloroform feedback
        RAG_DRY, // "The rag is dry - soak it first"
        RAG_SOAKED, // "You soaked the rag with chloroform"
        RAG_EVAPORATED, // "The chloroform has evaporated"

        // Bounty Board messages
        BOUNTY_CREATED, // "Bounty created on X!"
        BOUNTY_CLAIMED, // "You claimed the bounty on X!"
        BOUNTY_EXPIRED, // "Bounty on X expired"

        // Prison/Cell messages
        PRISONER_ARRIVED, // "X has been placed in your cell"
        PRISONER_ESCAPED, // "X has escaped from your cell!"
        PRISONER_RELEASED, // "X has been released from your cell"
        CELL_BREACH, // "Your cell wall has been breached!"
        CELL_ASSIGNED, // "You have been assigned to X's cell"
        CELL_CREATED, // "Cell created successfully"
        CELL_DELETED, // "Cell deleted"
        CELL_RENAMED, // "Cell renamed to: X"

        // General
        INFO, // Generic info message
        WARNING, // Generic warning
        ERROR, // Generic error
    }

    // ========== PUBLIC API (Template-based) ==========

    /**
     * Get the message template for a category.
     * Used by restraint messaging methods that need to format and send separately.
     *
     * @param category The message category
     * @return The message template (may contain %s placeholder)
     */
    public static String getTemplate(MessageCategory category) {
        // This returns the template unformatted. A caller that uses a category with a placeholder
        // must run String.format itself, for example format("%s gagged you, you can't speak!",
        // "Steve").
        return getMessageTemplate(category);
    }

    // ========== MESSAGE TEMPLATES ==========

    private static String getMessageTemplate(MessageCategory category) {
        // A switch expression over an enum must cover every constant, so a new MessageCategory
        // fails to compile until it gets a template here and a colour in getCategoryColor.
        // Templates go through String.format in some callers, so any literal percent sign must be
        // written as %% or formatting throws. Categories whose template has %s should only be sent
        // through overloads that format it, or the raw "%s" reaches the player.
        return switch (category) {
            // Status changes
            case BEING_TIED -> "%s is tying you up!";
            case TIED_UP -> "%s tied you up, you can't move!";
            case BEING_GAGGED -> "%s is gagging you!";
            case GAGGED -> "%s gagged you, you can't speak!";
            case BEING_BLINDFOLDED -> "%s is blindfolding you!";
            case BLINDFOLDED -> "%s blindfolded you, you can't see!";
            case BEING_COLLARED -> "%s is putting a collar on you!";
            case COLLARED -> "%s collared you!";
            case EARPLUGS_ON -> "%s put earplugs on you!";
            case MITTENS_ON -> "%s put mittens on you!";
            case ENSLAVED -> "You have been enslaved by %s!";

            // Kidnapper feedback templates
            case TYING_TARGET -> "You are tying %s...";
            case TIED_TARGET -> "You tied %s!";
            case GAGGING_TARGET -> "You are gagging %s...";
            case GAGGED_TARGET -> "You gagged %s!";
            case BLINDFOLDING_TARGET -> "You are blindfolding %s...";
            case BLINDFOLDED_TARGET -> "You blindfolded %s!";
            case COLLARING_TARGET -> "You are collaring %s...";
            case COLLARED_TARGET -> "You collared %s!";

            // Status removal
            case UNTIED -> "%s untied you!";
            case UNGAGGED -> "%s removed your gag!";
            case UNBLINDFOLDED -> "%s removed your blindfold!";
            case UNCOLLARED -> "%s removed your collar!";
            case FREED -> "You have been freed!";

            // Actions (no name placeholder)
            case STRUGGLE_SUCCESS -> "You feel the ropes loosening...";
            case STRUGGLE_FAIL -> "You struggle against the ropes, but they hold tight.";
            case STRUGGLE_BROKE_FREE -> "You broke free!";
            case STRUGGLE_SHOCKED -> "You were shocked for struggling!";
            case STRUGGLE_COLLAR_SUCCESS -> "You manage to damage the lock!";
            case STRUGGLE_COLLAR_FAIL -> "You try to reach the lock, but can't get a good grip.";

            // Restrictions (no name placeholder)
            case CANT_MOVE -> "You can't move while tied!";
            case CANT_ATTACK_TIED -> "You can't attack while tied!";
            case CANT_USE_ITEM_TIED -> "You can't use items while tied!";
            case CANT_OPEN_INVENTORY -> "You can't open inventory while tied!";
            case CANT_INTERACT_TIED -> "You can't interact while tied!";
            case CANT_SPEAK -> "You can't speak while gagged!";
            case CANT_SEE -> "You can't see while blindfolded!";
            case CANT_BREAK_TIED -> "You can't break blocks while tied!";
            case CANT_PLACE_TIED -> "You can't place blocks while tied!";
            case NO_ELYTRA -> "You can't fly with elytra while tied!";
            case CANT_ATTACK_MITTENS -> "You can't attack with mittens on!";
            case CANT_USE_ITEM_MITTENS -> "You can't use items with mittens on!";
            case CANT_INTERACT_MITTENS -> "You can't interact with mittens on!";
            case CANT_BREAK_MITTENS -> "You can't break blocks with mittens on!";
            case CANT_PLACE_MITTENS -> "You can't place blocks with mittens on!";

            // Slave commands and enforcement
            case SLAVE_COMMAND -> "Your master commands: %s"; // Command description
            case SLAVE_SHOCK -> "You've been shocked!";
            case GPS_ZONE_VIOLATION -> "You've been shocked! Return back to your allowed area!";
            case GPS_OWNER_ALERT -> "ALERT: %s is outside the safe zone!"; // Slave name

            // Slave jobs
            case SLAVE_JOB_ASSIGNED -> "Job assigned: bring %s"; // Item name
            case SLAVE_JOB_COMPLETE -> "Job complete! You are free.";
            case SLAVE_JOB_FAILED -> "Job failed!";
            case SLAVE_JOB_LAST_CHANCE -> "LAST CHANCE! Next failure means death!";
            case SLAVE_JOB_KILLED -> "You were executed for failing your task.";
            case BINDS_TIGHTENED -> "%s tightened your binds!"; // Tightener name

            // Key feedback
            case KEY_CLAIMED -> "Key claimed and linked to %s!"; // Target name
            case KEY_NOT_OWNER -> "You don't own this key!";
            case KEY_WRONG_TARGET -> "This key doesn't fit this collar!";

            // Locator feedback
            case LOCATOR_CLAIMED -> "Locator claimed!";
            case LOCATOR_NOT_OWNER -> "You don't own this locator!";
            case LOCATOR_DETECTED -> "Target detected: %s"; // Target name

            // Shocker feedback
            case SHOCKER_CLAIMED -> "Shocker claimed!";
            case SHOCKER_NOT_OWNER -> "You don't own this shocker!";
            case SHOCKER_MODE_SET -> "Shocker mode: %s"; // Mode name
            case SHOCKER_TRIGGERED -> "Shocked %s!"; // Target name

            // Rag/Chloroform feedback
            case RAG_DRY -> "The rag is dry - soak it first";
            case RAG_SOAKED -> "You soaked the rag with chloroform";
            case RAG_EVAPORATED -> "The chloroform has evaporated";

            // Bounty Board messages
            case BOUNTY_CREATED -> "Bounty created on %s!"; // Target name
            case BOUNTY_CLAIMED -> "You claimed the bounty on %s!"; // Target name
            case BOUNTY_EXPIRED -> "Bounty on %s expired"; // Target name

            // Prison/Cell messages
            case PRISONER_ARRIVED -> "%s has been placed in your cell"; // Prisoner name
            case PRISONER_ESCAPED -> "%s has escaped from your cell!"; // Prisoner name
            case PRISONER_RELEASED -> "%s has been released from your cell"; // Prisoner name
            case CELL_BREACH -> "Your cell wall has been breached!";
            case CELL_ASSIGNED -> "You have been assigned to %s's cell"; // Owner name
            case CELL_CREATED -> "Cell created successfully";
            case CELL_DELETED -> "Cell deleted";
            case CELL_RENAMED -> "Cell renamed to: %s"; // New name

            // General
            case INFO, WARNING, ERROR -> "%s";
        };
    }

    /**
     * Colours are chosen per category, not per call, so every send path for one category shows the
     * same colour. This switch is exhaustive in the same way as the template switch.
     */
    private static ChatFormatting getCategoryColor(MessageCategory category) {
        return switch (category) {
            // Being treated - Yellow
            case BEING_TIED, BEING_GAGGED, BEING_BLINDFOLDED, BEING_COLLARED -> ChatFormatting.YELLOW;

            // Status changes - Red (bad for victim)
            case TIED_UP, GAGGED, BLINDFOLDED, COLLARED, EARPLUGS_ON, MITTENS_ON, ENSLAVED -> ChatFormatting.RED;

            // Kidnapper feedback - Yellow (in progress), Green (complete)
            case TYING_TARGET, GAGGING_TARGET, BLINDFOLDING_TARGET, COLLARING_TARGET -> ChatFormatting.YELLOW;
            case TIED_TARGET, GAGGED_TARGET, BLINDFOLDED_TARGET, COLLARED_TARGET -> ChatFormatting.GREEN;

            // Freedom - Green (good for victim)
            case UNTIED, UNGAGGED, UNBLINDFOLDED, UNCOLLARED, FREED -> ChatFormatting.GREEN;

            // Struggle attempts - Green
            case STRUGGLE_SUCCESS, STRUGGLE_BROKE_FREE, STRUGGLE_COLLAR_SUCCESS -> ChatFormatting.GREEN;

            // Struggle failures - Gray
            case STRUGGLE_FAIL, STRUGGLE_COLLAR_FAIL -> ChatFormatting.GRAY;

            // Shocked - Red
            case STRUGGLE_SHOCKED, SLAVE_SHOCK, GPS_ZONE_VIOLATION, GPS_OWNER_ALERT -> ChatFormatting.RED;

            // Restrictions - Dark Red
            case CANT_MOVE, CANT_ATTACK_TIED, CANT_USE_ITEM_TIED, CANT_OPEN_INVENTORY,
                 CANT_INTERACT_TIED, CANT_SPEAK, CANT_SEE, CANT_BREAK_TIED,
                 CANT_PLACE_TIED, NO_ELYTRA,
                 CANT_ATTACK_MITTENS, CANT_USE_ITEM_MITTENS, CANT_INTERACT_MITTENS,
                 CANT_BREAK_MITTENS, CANT_PLACE_MITTENS -> ChatFormatting.DARK_RED;

            // Slave commands - Gold
            case SLAVE_COMMAND, SLAVE_JOB_ASSIGNED -> ChatFormatting.GOLD;
            case SLAVE_JOB_COMPLETE -> ChatFormatting.GREEN;
            case SLAVE_JOB_FAILED -> ChatFormatting.RED;
            case SLAVE_JOB_LAST_CHANCE, SLAVE_JOB_KILLED -> ChatFormatting.DARK_RED;
            case BINDS_TIGHTENED -> ChatFormatting.YELLOW;

            // Key feedback
            case KEY_CLAIMED -> ChatFormatting.GREEN;
            case KEY_NOT_OWNER, KEY_WRONG_TARGET -> ChatFormatting.RED;

            // Locator feedback
            case LOCATOR_CLAIMED -> ChatFormatting.GREEN;
            case LOCATOR_NOT_OWNER -> ChatFormatting.RED;
            case LOCATOR_DETECTED -> ChatFormatting.YELLOW;

            // Shocker feedback
            case SHOCKER_CLAIMED -> ChatFormatting.GREEN;
            case SHOCKER_NOT_OWNER -> ChatFormatting.RED;
            case SHOCKER_MODE_SET, SHOCKER_TRIGGERED -> ChatFormatting.YELLOW;

            // Rag/Chloroform feedback
            case RAG_SOAKED -> ChatFormatting.GREEN;
            case RAG_DRY -> ChatFormatting.RED;
            case RAG_EVAPORATED -> ChatFormatting.YELLOW;

            // Bounty Board messages
            case BOUNTY_CREATED, BOUNTY_CLAIMED -> ChatFormatting.GREEN;
            case BOUNTY_EXPIRED -> ChatFormatting.YELLOW;

            // Prison/Cell messages
            case PRISONER_ARRIVED, CELL_CREATED, CELL_RENAMED -> ChatFormatting.GREEN;
            case PRISONER_ESCAPED, CELL_BREACH -> ChatFormatting.RED;
            case PRISONER_RELEASED, CELL_DELETED -> ChatFormatting.YELLOW;
            case CELL_ASSIGNED -> ChatFormatting.GOLD;

            // General
            case INFO -> ChatFormatting.WHITE;
            case WARNING -> ChatFormatting.YELLOW;
            case ERROR -> ChatFormatting.RED;
        };
    }

    // ========== PLAYER MESSAGES ==========

    /**
     * Send a message to a player with an actor name.
     */
    public static void sendToPlayer(Player player, MessageCategory category, Entity actor) {
        if (player == null) return;

        // A null actor is shown as "Someone", so a message is still sent when the cause has no
        // entity. Example: BEING_TIED with a null actor gives "Someone is tying you up!".
        String actorName = actor != null ? getEntityName(actor) : "Someone";
        // String.format ignores surplus arguments, so categories without %s, such as FREED, pass
        // through unchanged here. The name is inserted as an argument, not read as a pattern, so a
        // name containing % is shown as it is.
        String message = String.format(getMessageTemplate(category), actorName);
        sendToPlayer(player, message, getCategoryColor(category));
    }

    /**
     * Send a simple message to a player.
     * Uses the action bar (overlay=true) to avoid chat spam.
     */
    public static void sendToPlayer(Player player, MessageCategory category) {
        if (player == null) return;

        // The template is sent without formatting. This overload only suits categories with no %s;
        // a placeholder category would show the literal "%s".
        String message = getMessageTemplate(category);
        sendToPlayer(player, message, getCategoryColor(category));
    }

    /**
     * Send a direct message to a player.
     * Uses action bar (overlay=true) to avoid chat spam.
     */
    public static void sendToPlayer(Player player, String message, ChatFormatting color) {
        if (player == null || message == null) return;

        // The colour is set on the style of the whole component, so the entire line takes the
        // category colour.
        MutableComponent msg = Component.m_237113_(message)
                .m_130938_(style -> style.m_131140_(color));
        // overlay=true sends to action bar instead of chat
        player.m_5661_(msg, true);
        // Every action-bar message is logged at debug level with the player's display name and the
        // final text.
        RenmeVioMod.LOGGER.debug("[SystemMessage] -> {}: {}", player.m_7755_().getString(), message);
    }

    /**
     * Send a message to a player in CHAT (not action bar).
     * Use this for important feedback that should stay visible.
     */
    public static void sendChatToPlayer(Player player, String message, ChatFormatting color) {
        if (player == null || message == null) return;

        MutableComponent msg = Component.m_237113_(message)
                .m_130938_(style -> style.m_131140_(color));
        // overlay=false sends to chat instead of action bar
        player.m_5661_(msg, false);
        RenmeVioMod.LOGGER.debug("[SystemMessage-Chat] -> {}: {}", player.m_7755_().getString(), message);
    }

    /**
     * Send a category message to a player in CHAT.
     */
    public static void sendChatToPlayer(Player player, MessageCategory category) {
        if (player == null) return;

        // The template is not formatted here, so the same rule applies as for the action-bar
        // overload: categories with no %s only.
        String message = getMessageTemplate(category);
        sendChatToPlayer(player, message, getCategoryColor(category));
    }

    /**
     * Send a message with an entity name to a player in CHAT.
     * E.g., "You are tying Steve...", "You tied Steve!"
     */
    public static void sendChatToPlayer(Player player, MessageCategory category, Entity target) {
        if (player == null) return;

        // This does the same name fallback and formatting as the action-bar version, but the
        // message goes to chat, where it stays visible. Example: TIED_TARGET with a target named
        // Steve gives "You tied Steve!".
        String targetName = target != null ? getEntityName(target) : "Someone";
        String message = String.format(getMessageTemplate(category), targetName);
        sendChatToPlayer(player, message, getCategoryColor(category));
    }

    /**
     * Send a message to a player with a custom message.
     */
    public static void sendToPlayer(Player player, MessageCategory category, String customMessage) {
        // There is no null check here. The delegate returns early when the player is null. The
        // message fills the category's template, so ERROR, INFO and WARNING ("%s") pass it as it is.
        sendToPlayer(player, String.format(getMessageTemplate(category), customMessage), getCategoryColor(category));
    }

    /**
     * Send a message with resistance info for struggle.
     */
    public static void sendWithResistance(Player player, MessageCategory category, int resistance) {
        if (player == null) return;

        // The resistance is appended to the raw template without formatting, so only categories
        // with no %s read correctly. Example: STRUGGLE_FAIL with 5 gives "You struggle against the
        // ropes, but they hold tight. (Resistance: 5)".
        String message = getMessageTemplate(category) + " (Resistance: " + resistance + ")";
        sendToPlayer(player, message, getCategoryColor(category));
    }

    /**
     * Send message to the target if it is a player within range of the actor.
     */
    public static void sendToNearby(Entity actor, LivingEntity target, MessageCategory category, int radius) {
        if (actor == null) return;

        // The player list comes from the actor's level and is bounded by radius around the actor.
        // A target outside that range, or one that is not a player, gets no message.
        List<Player> players = actor.m_9236_().m_45976_(
                Player.class,
                actor.m_20191_().m_82400_(radius));

        for (Player player : players) {
            // The comparison is by reference, so only the exact target entity receives the
            // message. A null target matches no player and nothing is sent. Other nearby players
            // are skipped.
            if (player == target) {
                sendToPlayer(player, category, actor);
            }
        }
    }

    // ========== CONVENIENCE METHODS ==========

    /**
     * Send to target (the one being affected).
     * Name of actor is automatically retrieved.
     */
    public static void sendToTarget(Entity actor, LivingEntity target, MessageCategory category) {
        // The instanceof check also rejects a null target, so mobs, damsels and null receive
        // nothing, without an error.
        if (target instanceof Player) {
            sendToPlayer((Player) target, category, actor);
        }
        // Non-player targets don't receive messages
    }

    /**
     * Send custom message to target.
     */
    public static void sendToTarget(Entity actor, LivingEntity target, String message, ChatFormatting color) {
        // The actor is not used by this overload. The message and colour are sent as given.
        if (target instanceof Player) {
            sendToPlayer((Player) target, message, color);
        }
    }

    /**
     * Send "X is tying you up!" to target.
     */
    public static void sendBeingTied(Entity actor, LivingEntity target) {
        sendToTarget(actor, target, MessageCategory.BEING_TIED);
    }

    /**
     * Send "You are tying X..." to kidnapper (action bar).
     */
    public static void sendTyingTarget(Entity kidnapper, LivingEntity target) {
        if (kidnapper instanceof Player) {
            Player player = (Player) kidnapper;
            // This logs at info level, above the debug log in sendToPlayer, so every tying message
            // appears in the normal log. It reads the target's name before sending.
            RenmeVioMod.LOGGER.info("[SystemMessage] Sending TYING_TARGET to {} about {}",
                player.m_7755_().getString(), target.m_7755_().getString());
            // The target's name goes into "You are tying %s..."; a null target would be shown as
            // "Someone" by sendToPlayer.
            sendToPlayer(player, MessageCategory.TYING_TARGET, target);
        }
    }

    /**
     * Send "X tied you up!" to target.
     */
    public static void sendRenmeVio(Entity actor, LivingEntity target) {
        sendToTarget(actor, target, MessageCategory.TIED_UP);
    }

    /**
     * Send "You tied X!" to kidnapper (action bar).
     */
    public static void sendTiedTarget(Entity kidnapper, LivingEntity target) {
        if (kidnapper instanceof Player) {
            // Only a player kidnapper gets feedback. Entity kidnappers are silently skipped.
            sendToPlayer((Player) kidnapper, MessageCategory.TIED_TARGET, target);
        }
    }

    /**
     * Send "X is gagging you!" to target.
     */
    public static void sendBeingGagged(Entity actor, LivingEntity target) {
        sendToTarget(actor, target, MessageCategory.BEING_GAGGED);
    }

    /**
     * Send "X gagged you!" to target.
     */
    public static void sendGagged(Entity actor, LivingEntity target) {
        sendToTarget(actor, target, MessageCategory.GAGGED);
    }

    /**
     * Send "You have been enslaved by X!" to target.
     */
    public static void sendEnslaved(Entity actor, LivingEntity target) {
        sendToTarget(actor, target, MessageCategory.ENSLAVED);
    }

    /**
     * Send "You have been freed!" to target.
     */
    public static void sendFreed(LivingEntity target) {
        if (target instanceof Player) {
            // FREED has no placeholder, so the overload without an actor is used.
            sendToPlayer((Player) target, MessageCategory.FREED);
        }
    }

    /**
     * Send restriction message to player.
     */
    public static void sendRestriction(Player player, MessageCategory restrictionCategory) {
        // Restriction templates have no placeholder and go to the action bar, so repeated
        // restriction hits replace each other instead of filling chat.
        sendToPlayer(player, restrictionCategory);
    }

    /**
     * Send "You've been shocked!" to slave.
     */
    public static void sendShocked(LivingEntity target) {
        if (target instanceof Player) {
            // SLAVE_SHOCK has no placeholder; non-player targets get nothing.
            sendToPlayer((Player) target, MessageCategory.SLAVE_SHOCK);
        }
    }

    // ========== HELPER METHODS ==========

    /**
     * Send "X tightened your binds!" to target.
     */
    public static void sendBindsTightened(Entity actor, LivingEntity target) {
        sendToTarget(actor, target, MessageCategory.BINDS_TIGHTENED);
    }

    /**
     * Send job assigned message to player.
     */
    public static void sendJobAssigned(Player player, String itemName) {
        if (player == null) return;
        // A null itemName is formatted as "null", giving "Job assigned: bring null".
        String message = String.format(getMessageTemplate(MessageCategory.SLAVE_JOB_ASSIGNED), itemName);
        sendToPlayer(player, message, getCategoryColor(MessageCategory.SLAVE_JOB_ASSIGNED));
    }

    // ========== UTILITY ==========

    /**
     * Get display name of an entity.
     * Damsels use their damsel name when one is set.
     */
    private static String getEntityName(Entity entity) {
        if (entity == null)
            return "Someone";

        // Damsels are checked first so that their damsel name takes priority over the entity
        // display name.
        if (entity instanceof EntityDamsel) {
            EntityDamsel damsel = (EntityDamsel) entity;
            String customName = damsel.getDamselName();
            // Both a null and an empty damsel name fall back to the display name, so the message
            // never shows a blank name.
            if (customName != null && !customName.isEmpty()) {
                return customName;
            }
        }

        // Any other entity, or a damsel with no name set, uses its display name as a plain string.
        return entity.m_7755_().getString();
    }
}
