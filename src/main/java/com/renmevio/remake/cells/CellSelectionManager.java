package com.renmevio.remake.cells;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Manages selection mode for cell configuration.
 *
 * Tracks a per-player selection context, which is cancelled on timeout
 * or when the player gets too far from the core.
 */
public class CellSelectionManager {

    /** Selection context for a player */
    public static class SelectionContext {
        /**
         * All fields are final, so a selection never changes after it is created. Calling
         * startSelection again replaces it and restarts the timer.
         */
        public final SelectionMode mode;
        public final BlockPos corePos;
        public final UUID cellId;
        public final long startTimeMs;
        public final BlockPos playerStartPos;

        public SelectionContext(
            SelectionMode mode,
            BlockPos corePos,
            UUID cellId,
            BlockPos playerStartPos
        ) {
            this.mode = mode;
            this.corePos = corePos;
            this.cellId = cellId;
            // The timeout counts from the moment the context is built, which is the moment
            // startSelection is called.
            this.startTimeMs = System.currentTimeMillis();
            this.playerStartPos = playerStartPos;
        }
    }

    /** Timeout for selection mode (30 seconds) */
    private static final long TIMEOUT_MS = 30_000L;

    /** Max squared distance from the core before cancelling (10 blocks) */
    private static final double MAX_DISTANCE_SQ = 100.0;

    /** Active selections per player */
    private static final ConcurrentHashMap<UUID, SelectionContext> selections =
        new ConcurrentHashMap<>();

    /**
     * Start a selection for a player.
     *
     * @param playerId Player UUID
     * @param mode     Selection mode
     * @param corePos  Core position
     * @param cellId   Cell to configure
     * @param playerPos Current player position
     */
    public static void startSelection(
        UUID playerId,
        SelectionMode mode,
        BlockPos corePos,
        UUID cellId,
        BlockPos playerPos
    ) {
        // Each player has at most one selection. A new call overwrites the old one instead of
        // queuing it.
        selections.put(
            playerId,
            new SelectionContext(mode, corePos, cellId, playerPos)
        );
    }

    /**
     * Get the active selection context for a player.
     *
     * @param playerId Player UUID
     * @return Selection context or null if not in selection mode
     */
    @Nullable
    public static SelectionContext getSelection(UUID playerId) {
        return selections.get(playerId);
    }

    /**
     * Clear selection for a player.
     *
     * @param playerId Player UUID
     */
    public static void clearSelection(UUID playerId) {
        selections.remove(playerId);
    }

    /**
     * Check if a player is in selection mode.
     *
     * @param playerId Player UUID
     * @return true if in selection mode
     */
    public static boolean isInSelectionMode(UUID playerId) {
        return selections.containsKey(playerId);
    }

    /**
     * Check if selection should be cancelled due to timeout or distance.
     *
     * @param playerId         Player UUID
     * @param currentPlayerPos Current player position
     * @return true if selection should be cancelled
     */
    public static boolean shouldCancel(UUID playerId, BlockPos currentPlayerPos) {
        // A player with no selection never cancels, so this can be polled every tick without
        // checking isInSelectionMode first.
        SelectionContext ctx = selections.get(playerId);
        if (ctx == null) return false;

        // Check timeout
        long elapsed = System.currentTimeMillis() - ctx.startTimeMs;
        // The comparison is strict, so exactly 30_000 ms elapsed does not cancel yet.
        if (elapsed > TIMEOUT_MS) return true;

        // Check distance from the core
        if (ctx.corePos.m_123331_(currentPlayerPos) > MAX_DISTANCE_SQ) {
            return true;
        }

        // This only reports. The caller must still call clearSelection or cleanup to end the
        // selection.
        return false;
    }

    /**
     * Remove any selection for a player.
     *
     * @param playerId Player UUID
     */
    public static void cleanup(UUID playerId) {
        selections.remove(playerId);
    }
}
