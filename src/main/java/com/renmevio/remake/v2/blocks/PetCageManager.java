package com.renmevio.remake.v2.blocks;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Centralized state for players locked inside pet cages.
 *
 * - Apply/remove movement speed immobilization modifier
 * - Keep the caged player at the cage center via teleport
 * - Clear the PetCageBlockEntity occupant on release
 */
public class PetCageManager {

    // ==================== CONSTANTS ====================

    /** Deterministic UUID for the pet cage full-immobilization speed modifier. */
    private static final UUID PET_CAGE_SPEED_MODIFIER_UUID = UUID.fromString(
        "b2c3d4e5-f6a7-4890-bcde-f01234567890"
    );

    private static final String PET_CAGE_SPEED_MODIFIER_NAME =
        "renmevio.pet_cage_immobilize";

    /** Full player immobilization (-0.1 movement speed). */
    private static final double FULL_IMMOBILIZATION = -0.1;

    // ==================== STATE TRACKING ====================

    /**
     * Cage state for each caged player, keyed by player UUID.
     */
    private static class CageEntry {
        final BlockPos pos;

        CageEntry(BlockPos pos) {
            this.pos = pos;
        }
    }

    /**
     * Map from player UUID to cage state.
     */
    private static final Map<UUID, CageEntry> entries =
        new ConcurrentHashMap<>();

    // ==================== CAGE / RELEASE ====================

    /**
     * Cage a player at the given pet cage position.
     *
     * Teleports the player to the cage's center and registers
     * them for per-tick position lock + immobilization.
     *
     * @param player   The player to cage
     * @param masterPos The cage master block position
     */
    public static void cagePlayer(ServerPlayer player, BlockPos masterPos) {
        // A second call for the same player replaces its earlier entry, so only the latest cage
        // position is tracked.
        UUID uuid = player.m_20148_();

        // Register cage state with the CageEntry marker
        entries.put(uuid, new CageEntry(masterPos.m_7949_()));

        // Teleport player to cage center
        double[] center = getCageCenter(player, masterPos);
        player.m_6021_(center[0], center[1], center[2]);

        // Apply immobilization modifier
        applySpeedModifier(player);

        RenmeVioMod.LOGGER.debug(
            "[PetCageManager] {} caged at {}",
            player.m_7755_().getString(),
            masterPos
        );
    }

    /**
     * Release a caged player, removing the modifier and lock state.
     *
     * @param player The player to release
     */
    public static void releasePlayer(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // Removing first and returning when absent makes release idempotent. A second call, or a
        // call for an untracked player, changes nothing, including the speed modifier.
        CageEntry entry = entries.remove(uuid);
        if (entry == null) return;

        // Clear occupant from the PetCageBlockEntity
        BlockEntity be = player.m_9236_().m_7702_(entry.pos);
        // When the cage block is already gone there is no block entity to clear, but the modifier
        // below is still removed.
        if (be instanceof PetCageBlockEntity cageBE) {
            cageBE.clearOccupant();
        }

        // Remove all modifiers

        removeSpeedModifier(player);

        RenmeVioMod.LOGGER.debug(
            "[PetCageManager] {} released from cage at {}",
            player.m_7755_().getString(),
            entry.pos
        );
    }

    /**
     * Check if a player is currently caged by this manager.
     *
     * @param player The player to check
     * @return true if the player is in the cage tracking map
     */
    public static boolean isInCage(ServerPlayer player) {
        return entries.containsKey(player.m_20148_());
    }

    /**
     * Get the cage position for a caged player.
     *
     * @param player The caged player
     * @return The cage master block position, or null if not caged
     */
    @Nullable
    public static BlockPos getCagePos(ServerPlayer player) {
        CageEntry entry = entries.get(player.m_20148_());
        return entry != null ? entry.pos : null;
    }

    // ==================== PER-TICK UPDATE ====================

    /**
     * Per-tick update for a single caged player.
     *
     * 1. Verify the cage block still exists (release otherwise)
     * 2. Lock position to cage center (safety teleport on drift)
     *
     * Note: Immobilization modifiers are set once on cage entry and do not
     * need per-tick refresh. Removal is handled by releasePlayer().
     *
     * @param player The caged player to update
     */
    public static void tickPlayer(ServerPlayer player) {
        // Untracked players return at once, so this can be called for every player each tick.
        CageEntry entry = entries.get(player.m_20148_());
        if (entry == null) return;

        // Validate cage still exists
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(entry.pos);
        // Anything other than a PetCageBlock at the stored position counts as destroyed. The
        // return keeps the player from being pulled to a missing cage.
        if (!(state.m_60734_() instanceof PetCageBlock)) {
            // Cage was destroyed -- release player
            releasePlayer(player);
            return;
        }

        // Position lock: teleport back if player drifted >0.5 blocks
        double[] center = getCageCenter(player, entry.pos);
        double distSq = player.m_20275_(
            center[0],
            center[1],
            center[2]
        );
        // 0.25 is a squared distance, so the radius is 0.5 blocks and includes Y. An offset of
        // (0.3, 0, 0.4) gives 0.09 + 0.16 = 0.25 and is left alone. Anything further, or a jump
        // over 0.5, snaps back.
        if (distSq > 0.25) {
            player.m_6021_(center[0], center[1], center[2]);
        }
    }

    // ==================== HELPERS ====================

    /**
     * Get the center coordinates of the cage.
     *
     * Returns the XZ center of the master block and the
     * master's Y position (feet level).
     *
     * @param player The caged player (unused)
     * @param masterPos The cage master position (Y = cage bottom)
     * @return double[3] with x, y, z
     */
    private static double[] getCageCenter(
        ServerPlayer player,
        BlockPos masterPos
    ) {
        // X/Z = center of master block
        // Y = master block's Y (feet level)
        return new double[] {
            masterPos.m_123341_() + 0.5,
            masterPos.m_123342_(),
            masterPos.m_123343_() + 0.5,
        };
    }

    /**
     * Clean up tracking state on disconnect/logout.
     *
     * Removes the player from the internal map. The speed modifier is
     * cleared on the next login by onPlayerLogin().
     *
     * @param uuid The player's UUID
     */
    public static void onPlayerDisconnect(UUID uuid) {
        // Only the map entry is dropped. The cage block entity keeps its occupant here.
        entries.remove(uuid);
    }

    /**
     * Clean up lingering pet cage modifiers on login.
     *
     * If a player logged out while immobilized in a cage, the attribute
     * modifier persists but the CageEntry in-memory tracker
     * is gone. This removes the stale modifier so the player isn't stuck.
     *
     * @param player The player who just logged in
     */
    public static void onPlayerLogin(ServerPlayer player) {
        // Entries live only in memory, so a login never restores caging. The player always starts
        // free, and removal is a no-op when no modifier is present.
        removeSpeedModifier(player);
    }

    // ==================== SPEED MODIFIER ====================

    private static void applySpeedModifier(ServerPlayer player) {
        AttributeInstance movementSpeed = player.m_21051_(
            Attributes.f_22279_
        );
        // Without a movement speed attribute nothing is applied, and only the per-tick position
        // lock holds the player.
        if (movementSpeed == null) return;

        // Adding a modifier whose UUID is already present is not allowed. Removing it first makes
        // repeated caging safe.
        if (
            movementSpeed.m_22111_(PET_CAGE_SPEED_MODIFIER_UUID) != null
        ) {
            movementSpeed.m_22120_(PET_CAGE_SPEED_MODIFIER_UUID);
        }

        // ADDITION of -0.1 to a player's default base speed of 0.1 sums to 0.
        AttributeModifier modifier = new AttributeModifier(
            PET_CAGE_SPEED_MODIFIER_UUID,
            PET_CAGE_SPEED_MODIFIER_NAME,
            FULL_IMMOBILIZATION,
            AttributeModifier.Operation.ADDITION
        );
        movementSpeed.m_22125_(modifier);
    }

    private static void removeSpeedModifier(ServerPlayer player) {
        AttributeInstance movementSpeed = player.m_21051_(
            Attributes.f_22279_
        );
        // This is guarded so it is a no-op for players who were never caged.
        if (
            movementSpeed != null &&
            movementSpeed.m_22111_(PET_CAGE_SPEED_MODIFIER_UUID) != null
        ) {
            movementSpeed.m_22120_(PET_CAGE_SPEED_MODIFIER_UUID);
        }
    }

}
