package com.renmevio.remake.commands;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared utilities for command validation and permission checks.
 *
 * Provides:
 * - Shared permission predicate
 * - player validation helpers
 *
 * Usage:
 * <pre>
 * Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
 * if (playerOpt.isEmpty()) return 0;
 * ServerPlayer player = playerOpt.get();
 * </pre>
 */
public final class CommandHelper {

    /**
     * A private constructor, so this holder of static helpers is never instantiated.
     */
    private CommandHelper() {
        // Utility class
    }

    // ========== Permission Predicates ==========

    /**
     * Requires OP level 2 permission.
     */
    public static final Predicate<CommandSourceStack> REQUIRES_OP = source ->
        source.m_6761_(2);

    // ========== player Validation Helpers ==========

    /**
     * Get player from command source or send error.
     *
     * @param source Command source
     * @return Optional containing player if valid, empty otherwise
     */
    public static Optional<ServerPlayer> getPlayerOrFail(
        CommandSourceStack source
    ) {
        // Commands that need a player call this first. A console or command block source is turned
        // away here.
        if (source.m_81373_() instanceof ServerPlayer player) {
            return Optional.of(player);
        }
        // The error is sent here, so callers just return 0 on an empty result and add no message
        // of their own.
        source.m_81352_(Component.m_237113_("Must be a player"));
        return Optional.empty();
    }

    /**
     * Get player from command source (no error message).
     *
     * <p>Use when you want to handle {@code Optional.empty()} with a specific
     * error message or handle null-check silently.
     *
     * @param source Command source
     * @return Optional containing player if valid, empty otherwise
     */
    public static Optional<ServerPlayer> getPlayer(CommandSourceStack source) {
        // The same test as getPlayerOrFail but with no message, for callers that report the
        // failure their own way.
        if (source.m_81373_() instanceof ServerPlayer player) {
            return Optional.of(player);
        }
        return Optional.empty();
    }

    /**
     * Check if command source is a player.
     *
     * @param source Command source
     * @return true if player, false otherwise
     */
    public static boolean isPlayer(CommandSourceStack source) {
        // For checks that only need a yes or no and never use the player.
        return source.m_81373_() instanceof ServerPlayer;
    }
}
