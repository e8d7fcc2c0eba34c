/*
 * Registers the role-play social commands with a Brigadier dispatcher and implements their
 * handlers. Each handler first resolves the calling player through CommandHelper and returns 0
 * when the source is not a player. Block lists and per-player talk ranges come from the SocialData
 * fetched for the caller's level, while the /norp cooldown lives only in the in-memory map held
 * here. Output goes through MessageDispatcher to one player, to players inside a box around the
 * sender, or to the whole server player list. Handlers return 1 on success and 0 on any rejected
 * request.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.SocialData;
import com.renmevio.remake.util.MessageDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Social commands for role-play interaction.
 *
 * <p>
 * Commands:
 * </p>
 * <ul>
 * <li>/blockplayer &lt;player&gt; - Block a player</li>
 * <li>/unblockplayer &lt;player&gt; - Unblock a player</li>
 * <li>/checkblocked &lt;player&gt; - Check if player has blocked you</li>
 * <li>/norp - Announce non-consent globally</li>
 * <li>/me &lt;action&gt; - Action message</li>
 * <li>/pm &lt;player&gt; &lt;message&gt; - Private message</li>
 * <li>/talkarea &lt;distance&gt; - Set local chat range</li>
 * <li>/talkinfo - Display talk area status</li>
 * </ul>
 */
public class SocialCommand {

    // Cooldown for NoRP command (45 seconds per player)
    private static final Map<UUID, Long> NORP_COOLDOWNS = new HashMap<>();
    /**
     * Compared against differences of System.currentTimeMillis values, so the cooldown is 45
     * seconds of wall-clock time; the map is static and not persisted, so every cooldown is gone
     * after a server restart.
     */
    private static final long NORP_COOLDOWN_MS = 45000;

    /**
     * Clean up per-player state when they disconnect.
     */
    public static void cleanupPlayer(UUID playerId) {
        // Removing the entry means a player who disconnects and rejoins can use /norp again
        // straight away; without this call the map keeps one entry for every player who has ever
        // used /norp.
        NORP_COOLDOWNS.remove(playerId);
    }

    /**
     * Register social commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /blockplayer <player>
        dispatcher.register(createBlockPlayerCommand());

        // /unblockplayer <player>
        dispatcher.register(createUnblockPlayerCommand());

        // /checkblocked <player>
        dispatcher.register(createCheckBlockedCommand());

        // /norp
        dispatcher.register(createNoRPCommand());

        // /me <action>
        dispatcher.register(createMeCommand());

        // /pm <player> <message>
        dispatcher.register(createPMCommand());

        // /talkarea <distance>
        dispatcher.register(createTalkAreaCommand());

        // /talkinfo
        dispatcher.register(createTalkInfoCommand());
    }

    /**
     * The executor hangs only on the player argument node, so a bare /blockplayer has no command
     * to run and Brigadier rejects it as incomplete; the unblock, check and pm builders below
     * follow the same pattern.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createBlockPlayerCommand() {
        return Commands.m_82127_("blockplayer")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(SocialCommand::blockPlayer));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> createUnblockPlayerCommand() {
        return Commands.m_82127_("unblockplayer")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(SocialCommand::unblockPlayer));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> createCheckBlockedCommand() {
        return Commands.m_82127_("checkblocked")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(SocialCommand::checkBlocked));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> createNoRPCommand() {
        return Commands.m_82127_("norp")
                .executes(SocialCommand::noRP);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> createMeCommand() {
        return Commands.m_82127_("me")
                .then(Commands.m_82129_("action", StringArgumentType.greedyString())
                        .executes(SocialCommand::meAction));
    }

    /**
     * The message argument is nested under the player argument, so both are required; greedyString
     * takes the rest of the input, spaces included.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createPMCommand() {
        return Commands.m_82127_("pm")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(SocialCommand::privateMessage)));
    }

    /**
     * A bare /talkarea runs with 0, which the rest of this class treats as global chat; the parser
     * rejects any distance outside 1..100 before setTalkArea runs, so this command only ever
     * stores 0 or a value in 1..100.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createTalkAreaCommand() {
        return Commands.m_82127_("talkarea")
                .executes(ctx -> setTalkArea(ctx, 0)) // 0 = disabled (global chat)
                .then(Commands.m_82129_("distance", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> setTalkArea(ctx, IntegerArgumentType.getInteger(ctx, "distance"))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> createTalkInfoCommand() {
        return Commands.m_82127_("talkinfo")
                .executes(SocialCommand::talkInfo);
    }

    // ========== Command Implementations ==========

    /**
     * Block a player.
     */
    private static int blockPlayer(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        // Resolved only after the caller check; a CommandSyntaxException from resolving the
        // argument propagates out, which is why the handler declares it.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        // Players are compared by the same identifier that is used as the key into SocialData, so
        // a player cannot add an entry that blocks themselves.
        if (player.m_20148_().equals(target.m_20148_())) {
            source.m_81352_(Component.m_237113_("You cannot block yourself"));
            return 0;
        }

        SocialData data = SocialData.get(player.m_284548_());

        // Rejecting an existing pair means addBlock only ever sees new pairs, and a repeated
        // /blockplayer reports an error and returns 0.
        if (data.isBlocked(player.m_20148_(), target.m_20148_())) {
            source.m_81352_(Component.m_237113_(target.m_7755_().getString() + " is already blocked"));
            return 0;
        }

        data.addBlock(player.m_20148_(), target.m_20148_());

        source.m_288197_(() -> Component.m_237113_("§aBlocked " + target.m_7755_().getString()), false);
        RenmeVioMod.LOGGER.info("[SOCIAL] {} blocked {}",
                player.m_7755_().getString(), target.m_7755_().getString());

        return 1;
    }

    /**
     * Unblock a player.
     */
    private static int unblockPlayer(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        SocialData data = SocialData.get(player.m_284548_());

        // The mirror of the duplicate check in blockPlayer: removeBlock is reached only for a pair
        // that is currently stored.
        if (!data.isBlocked(player.m_20148_(), target.m_20148_())) {
            source.m_81352_(Component.m_237113_(target.m_7755_().getString() + " is not blocked"));
            return 0;
        }

        data.removeBlock(player.m_20148_(), target.m_20148_());

        source.m_288197_(() -> Component.m_237113_("§aUnblocked " + target.m_7755_().getString()), false);

        return 1;
    }

    /**
     * Check if a player has blocked you.
     */
    private static int checkBlocked(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        SocialData data = SocialData.get(player.m_284548_());

        // The arguments are reversed relative to blockPlayer: the target is passed as the blocker
        // and the caller as the blocked player, so this reports whether the target blocked the
        // caller, not the other way round. Both outcomes count as success and return 1.
        boolean blocked = data.isBlocked(target.m_20148_(), player.m_20148_());

        if (blocked) {
            source.m_288197_(() -> Component.m_237113_("§c" + target.m_7755_().getString() + " has blocked you"),
                    false);
        } else {
            source.m_288197_(() -> Component.m_237113_("§a" + target.m_7755_().getString() + " has not blocked you"),
                    false);
        }

        return 1;
    }

    /**
     * Check if the blocker has blocked the other player.
     */
    public static boolean isBlocked(ServerLevel level, UUID blocker, UUID blocked) {
        // Public entry point for other code; the first UUID is the player who did the blocking, so
        // isBlocked(level, a, b) is true after a ran /blockplayer on b.
        SocialData data = SocialData.get(level);
        return data.isBlocked(blocker, blocked);
    }

    /**
     * Global non-consent announcement with cooldown.
     */
    private static int noRP(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        // Check cooldown
        long now = System.currentTimeMillis();
        Long lastUse = NORP_COOLDOWNS.get(player.m_20148_());

        // Example: if the last use was 10,200 ms ago, remaining is (45,000 - 10,200) / 1000 = 34
        // after integer division; at 44,500 ms elapsed it is 0, so the message can read "wait 0
        // seconds" while the call is still refused.
        if (lastUse != null && (now - lastUse) < NORP_COOLDOWN_MS) {
            long remaining = (NORP_COOLDOWN_MS - (now - lastUse)) / 1000;
            source.m_81352_(Component.m_237113_("Please wait " + remaining + " seconds before using /norp again"));
            return 0;
        }

        // The timestamp is stored before the broadcast, so the 45-second window starts at this
        // accepted call; refused calls do not reset it.
        NORP_COOLDOWNS.put(player.m_20148_(), now);

        // Broadcast to all players
        Component message = Component.m_237113_("")
                .m_7220_(Component.m_237113_("[NoRP] ").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(player.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" has announced non-consent to current RP").m_130940_(ChatFormatting.RED));

        // Sent to every player on the server, regardless of level, talk area or block lists.
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            MessageDispatcher.sendTo(p, message);
        }

        RenmeVioMod.LOGGER.info("[SOCIAL] {} used /norp", player.m_7755_().getString());

        return 1;
    }

    /**
     * /me action - displays an action in local or global chat.
     */
    private static int meAction(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        String action = StringArgumentType.getString(context, "action");

        SocialData data = SocialData.get(player.m_284548_());
        // The sender's own talk area decides the reach: 0 means the whole server and a positive
        // value means a local box of that many blocks.
        int talkArea = data.getTalkArea(player.m_20148_());

        // Format: * Player action
        Component message = Component.m_237113_("")
                .m_7220_(Component.m_237113_("* ").m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(player.m_7755_().getString()).m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(" " + action).m_130940_(ChatFormatting.LIGHT_PURPLE));

        if (talkArea > 0) {
            // Local broadcast
            AABB area = player.m_20191_().m_82400_(talkArea);
            // Only entities of the sender's own level are queried, so players in other levels
            // never receive a local /me even when nearby coordinates overlap.
            List<ServerPlayer> nearby = player.m_284548_().m_45976_(ServerPlayer.class, area);
            for (ServerPlayer p : nearby) {
                MessageDispatcher.sendTo(p, message);
            }
        } else {
            // Global broadcast
            for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
                MessageDispatcher.sendTo(p, message);
            }
        }

        return 1;
    }

    /**
     * /pm player message - private message.
     */
    private static int privateMessage(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> senderOpt = CommandHelper.getPlayerOrFail(source);
        if (senderOpt.isEmpty())
            return 0;
        ServerPlayer sender = senderOpt.get();

        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        String message = StringArgumentType.getString(context, "message");

        // Check if blocked
        SocialData data = SocialData.get(sender.m_284548_());
        // Only a block set by the target against the sender stops the message; the sender having
        // blocked the target does not, and nothing stops a player from messaging themselves.
        if (data.isBlocked(target.m_20148_(), sender.m_20148_())) {
            source.m_81352_(Component.m_237113_("This player has blocked you"));
            return 0;
        }

        // Send to target using MessageDispatcher
        Component toTarget = Component.m_237113_("")
                .m_7220_(Component.m_237113_("[PM from " + sender.m_7755_().getString() + "] ")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE));

        // The sender is passed along with the target, unlike the sendTo broadcasts, so
        // MessageDispatcher can use it when delivering.
        MessageDispatcher.sendFrom(sender, target, toTarget);

        // Send confirmation to sender using MessageDispatcher
        Component toSender = Component.m_237113_("")
                .m_7220_(Component.m_237113_("[PM to " + target.m_7755_().getString() + "] ")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE));

        // The confirmation is sent after the target's copy and quotes the same text with a gray
        // "[PM to ...]" prefix; it is only reached when the block check passed.
        MessageDispatcher.sendSystemMessage(sender, toSender);

        return 1;
    }

    /**
     * Set talk area distance.
     */
    private static int setTalkArea(CommandContext<CommandSourceStack> context, int distance)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        SocialData data = SocialData.get(player.m_284548_());
        // 0 is stored as an ordinary value rather than removing the entry; meAction and talkInfo
        // both read 0 as global chat.
        data.setTalkArea(player.m_20148_(), distance);

        if (distance == 0) {
            source.m_288197_(() -> Component.m_237113_("§aTalk area disabled (global chat)"), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("§aTalk area set to " + distance + " blocks"), false);
        }

        return 1;
    }

    /**
     * Display talk area status.
     */
    private static int talkInfo(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        SocialData data = SocialData.get(player.m_284548_());
        int talkArea = data.getTalkArea(player.m_20148_());

        // Mirrors setTalkArea: 0 is shown as disabled, and any other stored value is shown as a
        // block distance using section-sign colour codes.
        if (talkArea == 0) {
            source.m_288197_(() -> Component.m_237113_("Talk area: §edisabled §7(global chat)"), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("Talk area: §e" + talkArea + " blocks"), false);
        }

        return 1;
    }
}
