package com.renmevio.remake.util;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Helper methods for common validation patterns.
 *
 * <p>
 * These methods consolidate patterns such as:
 * </p>
 * <ul>
 *   <li>{@code if (level.isClientSide()) return;}</li>
 *   <li>{@code if (!(player instanceof ServerPlayer)) return;}</li>
 *   <li>{@code if (entity == null) return;}</li>
 * </ul>
 */
public final class ValidationHelper {

    private ValidationHelper() {
        // Utility class - prevent instantiation
    }

    /**
     * Check if the player is a non-null ServerPlayer on the server side.
     *
     * @param player The player to check
     * @return true if a ServerPlayer on server side, false otherwise
     */
    public static boolean isServerPlayer(@Nullable Player player) {
        // The side check runs before the type check; any null, client-side or non-ServerPlayer
        // input gives false.
        return player != null && !player.m_9236_().f_46443_ && player instanceof ServerPlayer;
    }

    /**
     * Safely cast player to ServerPlayer with validation.
     *
     * <p>
     * Use this when you need to both validate AND cast:
     * </p>
     * <pre>{@code
     * Optional<ServerPlayer> serverPlayer = ValidationHelper.asServerPlayer(player);
     * if (serverPlayer.isEmpty()) return;
     * serverPlayer.get().addEffect(...);
     * }</pre>
     *
     * @param player The player to cast
     * @return Optional containing ServerPlayer if valid, empty otherwise
     */
    public static Optional<ServerPlayer> asServerPlayer(@Nullable Player player) {
        if (isServerPlayer(player)) {
            // The cast cannot fail because isServerPlayer has already confirmed the type.
            return Optional.of((ServerPlayer) player);
        }
        return Optional.empty();
    }

    /**
     * Check if we're on the client side.
     *
     * <p>
     * Inverse of {@link #isServerSide} for non-null players.
     * </p>
     *
     * @param player The player to check
     * @return true if on client side, false if on server side or player is null
     */
    public static boolean isClientSide(@Nullable Player player) {
        // This and isServerSide both return false for null, so they are only opposites for
        // non-null players. Neither being false implies the player is non-null.
        return player != null && player.m_9236_().f_46443_;
    }

    /**
     * Check if we're on the server side.
     *
     * @param player The player to check
     * @return true if on server side, false if on client side or player is null
     */
    public static boolean isServerSide(@Nullable Player player) {
        return player != null && !player.m_9236_().f_46443_;
    }
}
