package com.renmevio.remake.util;

import com.renmevio.remake.dialogue.GagTalkManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Centralized message dispatcher that respects the earplugs feature.
 *
 * <p>All player-visible messages should go through this class to ensure
 * the earplugs mechanic is consistently applied throughout the mod.</p>
 *
 * <h3>Earplugs Behavior:</h3>
 * <ul>
 *   <li>{@code sendTo} - Blocked (private P2P message to player)</li>
 *   <li>{@code sendFrom} - Blocked (P2P message from entity to player)</li>
 *   <li>{@code broadcastToAll} - Blocked per player (sent through sendTo)</li>
 * </ul>
 *
 * <h3>Usage:</h3>
 * <pre>{@code
 * // Private message to player (respects earplugs)
 * MessageDispatcher.sendTo(player, Component.literal("You escaped!"));
 *
 * // Message from a player to another player (blocked if receiver has earplugs)
 * MessageDispatcher.sendFrom(sender, player, Component.literal("Come here!"));
 *
 * // Announcement to all players (respects earplugs per player)
 * MessageDispatcher.broadcastToAll(server, Component.literal("NPC captured by kidnapper!"));
 * }</pre>
 *
 * @see PlayerBindState#hasEarplugs()
 */
public final class MessageDispatcher {

    private MessageDispatcher() {
        // Utility class - prevent instantiation
    }

    // ========================================================================
    // SEND TO PLAYER (P2P)
    // ========================================================================

    /**
     * Sends a message directly to a player (Player-to-Player style).
     *
     * <p>This message is blocked if the recipient has earplugs equipped.</p>
     *
     * @param target The player to receive the message
     * @param message The message content
     * @return true if the message was delivered, false if blocked by earplugs
     */
    public static boolean sendTo(Player target, Component message) {
        // A null target or message returns false, the same as an earplugs block, so callers cannot
        // tell the two apart.
        if (target == null || message == null) {
            return false;
        }

        // Earplugs are looked up on every call; see hasEarplugs for players without a bind state.
        if (hasEarplugs(target)) {
            return false; // Blocked by earplugs
        }

        // This delivers through m_213846_, like sendSystemMessage; the only difference is the
        // earplugs check.
        target.m_213846_(message);
        return true;
    }

    /**
     * Sends a message from one player to another.
     *
     * <p>This message is blocked if the recipient has earplugs equipped.</p>
     *
     * @param sender The sending player (not used in display)
     * @param receiver The player to receive the message
     * @param message The message content
     * @return true if the message was delivered, false if blocked by earplugs
     */
    public static boolean sendFrom(Player sender, Player receiver, Component message) {
        // sender is never read, so it may be null.
        if (receiver == null || message == null) {
            return false;
        }

        if (hasEarplugs(receiver)) {
            return false; // Blocked by receiver's earplugs
        }

        receiver.m_213846_(message);
        return true;
    }

    // ========================================================================
    // BROADCAST TO ALL
    // ========================================================================

    /**
     * Broadcasts a message to all online players on the server.
     *
     * <p>Each player receives it through {@link #sendTo}, so players
     * with earplugs do not receive it.</p>
     *
     * @param server The server instance
     * @param message The message to broadcast
     */
    public static void broadcastToAll(MinecraftServer server, Component message) {
        if (server == null || message == null) {
            return;
        }

        // Results from sendTo are discarded, so there is no count of players who missed the
        // message.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendTo(player, message);
        }
    }

    // ========================================================================
    // ACTION BAR (SPECIAL CASE)
    // ========================================================================

    /**
     * Sends a message to a player's action bar (above hotbar).
     *
     * <p><b>Respects earplugs</b>.</p>
     *
     * @param target The player to receive the action bar message
     * @param message The message content
     * @return true if the message was delivered, false if blocked by earplugs
     */
    public static boolean sendActionBar(Player target, Component message) {
        if (target == null || message == null) {
            return false;
        }

        if (hasEarplugs(target)) {
            return false; // Blocked by earplugs
        }

        // true routes to the action bar; sendChat makes the same call with false.
        target.m_5661_(message, true);
        return true;
    }

    // ========================================================================
    // CHAT (NON-ACTION)
    // ========================================================================

    /**
     * Sends a chat message to a player (not action bar).
     *
     * <p><b>Respects earplugs</b>.</p>
     *
     * @param target The player to receive the chat message
     * @param message The message content
     * @return true if the message was delivered, false if blocked by earplugs
     */
    public static boolean sendChat(Player target, Component message) {
        if (target == null || message == null) {
            return false;
        }

        if (hasEarplugs(target)) {
            return false; // Blocked by earplugs
        }

        target.m_5661_(message, false);
        return true;
    }

    // ========================================================================
    // SYSTEM MESSAGES (NO FILTERING - CRITICAL ALERTS ONLY)
    // ========================================================================

    /**
     * Sends a system message directly to a player, bypassing earplugs.
     *
     * <p><b>Use sparingly</b> - only for critical system alerts.</p>
     *
     * @param target The player to receive the message
     * @param message The message content
     */
    public static void sendSystemMessage(Player target, Component message) {
        // Null input is ignored silently. There is no delivery result because nothing here can
        // block the message.
        if (target == null || message == null) {
            return;
        }

        // No earplugs check - critical system message
        target.m_213846_(message);
    }

    /**
     * Sends a system message to a player's action bar, bypassing earplugs.
     *
     * <p><b>Use sparingly</b> - only for critical system alerts.</p>
     *
     * @param target The player to receive the message
     * @param message The message content
     */
    public static void sendSystemActionBar(Player target, Component message) {
        // This is the action bar counterpart of sendSystemMessage; no filter applies.
        if (target == null || message == null) {
            return;
        }

        // No earplugs check - critical system message
        target.m_5661_(message, true);
    }

    // ========================================================================
    // UTILITY
    // ========================================================================

    /**
     * Checks if a player has earplugs equipped.
     *
     * @param player The player to check
     * @return true if earplugs are equipped
     */
    private static boolean hasEarplugs(Player player) {
        if (player == null) {
            return false;
        }

        // A player without a PlayerBindState counts as having no earplugs, so messages go through.
        PlayerBindState state = PlayerBindState.getInstance(player);
        return state != null && state.hasEarplugs();
    }

    // ========================================================================
    // ENTITY-TO-PLAYER COMMUNICATION
    // ========================================================================

    /**
     * Sends a stylized message from any LivingEntity to a player.
     * Format: {@literal <EntityName> message} in white/gray
     *
     * <p><b>Respects earplugs</b> - blocked if recipient has earplugs equipped.</p>
     * <p><b>Server-side only</b> - returns false on client.</p>
     *
     * <p><b>Gag support:</b> If the entity is a gagged EntityDamsel with a gag item,
     * the message is transformed by GagTalkManager.</p>
     *
     * @param entity      The entity sending the message
     * @param player      The player to receive the message
     * @param message     The message content
     * @return true if message was delivered, false if blocked or client-side
     */
    public static boolean talkTo(
        LivingEntity entity,
        Player player,
        String message
    ) {
        if (entity == null || player == null || message == null) {
            return false;
        }

        // Server-side only
        if (entity.m_9236_().m_5776_()) {
            // The side is taken from the entity's level, not the player's.
            return false;
        }

        // Check if player has earplugs
        if (hasEarplugs(player)) {
            return false;
        }

        // Apply gag transformation if entity is gagged
        String finalMessage = message;
        // Gag speech applies only to EntityDamsel. Any other entity's text is shown raw, even if
        // that entity is gagged.
        if (
            entity instanceof EntityDamsel damsel &&
            damsel.isGagged()
        ) {
            ItemStack gag = damsel.getCurrentGag();
            I_Kidnapped state =
                KidnappedHelper.getKidnappedState(
                    damsel
                );
            // Both a state and a non-empty gag stack are required; otherwise the damsel's text is
            // sent unchanged.
            if (state != null && !gag.m_41619_()) {
                Component gagged =
                    GagTalkManager.processGagMessage(
                        state,
                        gag,
                        message
                    );
                // getString flattens the gag result to plain text, so any styling it carried is
                // lost before GRAY is applied below.
                finalMessage = gagged.getString();
            }
        }

        // The empty root has no style, so the name keeps its own formatting while the brackets are
        // WHITE and the text is GRAY.
        Component formattedMessage = Component.m_237113_("")
            .m_7220_(Component.m_237113_("<").m_130940_(ChatFormatting.WHITE))
            .m_7220_(entity.m_5446_().m_6881_())
            .m_7220_(Component.m_237113_("> ").m_130940_(ChatFormatting.WHITE))
            .m_7220_(
                Component.m_237113_(finalMessage).m_130940_(ChatFormatting.GRAY)
            );

        // false puts this message in chat rather than the action bar.
        player.m_5661_(formattedMessage, false);
        return true;
    }

    /**
     * Sends a stylized action message from any LivingEntity to a player.
     * Format: * EntityName action * in gray
     *
     * <p><b>Respects earplugs</b> - blocked if recipient has earplugs equipped.</p>
     * <p><b>Server-side only</b> - returns false on client.</p>
     *
     * <p>Use this for roleplay actions like emotes, animations, or physical behaviors:</p>
     * <pre>
     * * the damsel whimpers softly *
     * * the captive struggles *
     * * maid kneels down *
     * </pre>
     *
     * @param entity      The entity performing the action
     * @param player      The player to receive the action message
     * @param action      The action text
     * @return true if message was delivered, false if blocked or client-side
     */
    public static boolean actionTo(
        LivingEntity entity,
        Player player,
        String action
    ) {
        if (entity == null || player == null || action == null) {
            return false;
        }

        // Server-side only
        if (entity.m_9236_().m_5776_()) {
            return false;
        }

        // Check if player has earplugs
        if (hasEarplugs(player)) {
            return false;
        }

        // The action is inserted as given: "kneels down" from an entity named Maid renders as "*
        // Maid kneels down *".
        Component formattedMessage = Component.m_237113_("")
            .m_7220_(Component.m_237113_("* ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(entity.m_5446_().m_6881_())
            .m_7220_(
                Component.m_237113_(" " + action + " *").m_130940_(
                    ChatFormatting.GRAY
                )
            );

        player.m_5661_(formattedMessage, false);
        return true;
    }

    /**
     * Sends a stylized message from any LivingEntity to all nearby players.
     * Format: {@literal <EntityName> message} in white/gray
     *
     * <p><b>Respects earplugs</b> per player.</p>
     * <p>Delivery only happens server-side (see {@link #talkTo}).</p>
     *
     * @param entity      The entity sending the message
     * @param message     The message content
     * @param radius      The radius to check for nearby players
     */
    public static void talkToNearby(
        LivingEntity entity,
        String message,
        double radius
    ) {
        if (entity == null || message == null) {
            return;
        }

        // m_82400_ grows the entity's bounding box by radius on every side, so the search area is
        // a box, not a sphere. Radius 8 reaches 8 blocks past each face and farther at the
        // corners.
        List<Player> nearbyPlayers = entity
            .m_9236_()
            .m_45976_(
                Player.class,
                entity.m_20191_().m_82400_(radius)
            );

        // If the entity is itself a player, it lies inside its own box and receives its own
        // message. On the client the search still runs, but every talkTo returns false.
        for (Player player : nearbyPlayers) {
            talkTo(entity, player, message);
        }
    }

    /**
     * Sends a stylized action message from any LivingEntity to all nearby players.
     * Format: * EntityName action * in gray
     *
     * <p><b>Respects earplugs</b> per player.</p>
     * <p>Delivery only happens server-side (see {@link #actionTo}).</p>
     *
     * @param entity      The entity performing the action
     * @param action      The action text
     * @param radius      The radius to check for nearby players
     */
    public static void actionToNearby(
        LivingEntity entity,
        String action,
        double radius
    ) {
        if (entity == null || action == null) {
            return;
        }

        // This uses the same box-shaped search as talkToNearby.
        List<Player> nearbyPlayers = entity
            .m_9236_()
            .m_45976_(
                Player.class,
                entity.m_20191_().m_82400_(radius)
            );

        // Per-player results are ignored; earplugs and the client-side check are applied inside
        // actionTo.
        for (Player player : nearbyPlayers) {
            actionTo(entity, player, action);
        }
    }
}
