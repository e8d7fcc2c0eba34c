package com.renmevio.remake.util;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class for getting kidnapped state from various entities.
 *
 * <p>Different entities (Player, I_Kidnapped implementations, MCA villagers)
 * provide I_Kidnapped differently, and this helper abstracts those differences.
 *
 * <h3>Supported Entity Types:</h3>
 * <ul>
 *   <li>{@link Player} - via PlayerBindState</li>
 *   <li>{@link I_Kidnapped} - direct state access</li>
 *   <li>MCA Villagers - via MCACompat</li>
 * </ul>
 *
 * @see I_Kidnapped
 * @see com.renmevio.remake.compat.mca.MCACompat
 */
public class KidnappedHelper {

    /**
     * Gets the I_Kidnapped implementation for a given entity.
     * This is the central dispatch point for getting kidnapped state.
     *
     * @param entity The entity to get state for (can be null)
     * @return The I_Kidnapped state, or null if entity doesn't support it
     */
    @Nullable
    public static I_Kidnapped getKidnappedState(LivingEntity entity) {
        // A null entity yields null, so every shortcut below returns false for null.
        if (entity == null) {
            return null;
        }

        // Player uses PlayerBindState
        if (entity instanceof Player player) {
            // Players are checked first, so a Player gets its PlayerBindState even if it also
            // implemented I_Kidnapped.
            return PlayerBindState.getInstance(player);
        }

        // Entities implementing I_Kidnapped directly
        if (entity instanceof I_Kidnapped kidnapped) {
            return kidnapped;
        }

        // MCA villagers (if MCA is loaded, get from MCACompat)
        if (MCACompat.isMCALoaded() && MCACompat.isMCAVillager(entity)) {
            // This may be null. It is passed through unchanged, so callers treat it like an
            // unsupported entity.
            I_Kidnapped mcaState = MCACompat.getKidnappedState(entity);
            // This logs at debug level on every lookup of an MCA villager, including from each
            // shortcut below.
            RenmeVioMod.LOGGER.debug(
                "[KidnappedHelper] MCA villager {} -> state: {}",
                entity.m_7755_().getString(),
                mcaState != null ? mcaState.getClass().getSimpleName() : "null"
            );
            return mcaState;
        }

        // Entity doesn't support kidnapped state
        return null;
    }

    /**
     * Checks if an entity has kidnapped state and can be kidnapped.
     *
     * @param entity The entity to check
     * @return true if entity can be kidnapped (has I_Kidnapped implementation)
     */
    public static boolean canBeKidnapped(LivingEntity entity) {
        // This reports support, not current condition: an entity that is already tied up still
        // returns true.
        return getKidnappedState(entity) != null;
    }

    /**
     * Checks if an entity is currently tied up.
     * Shortcut method that handles null safely.
     *
     * @param entity The entity to check
     * @return true if entity is tied up, false otherwise
     */
    public static boolean isRenmeVio(LivingEntity entity) {
        // Each shortcut does a full dispatch. Callers checking several conditions can fetch the
        // state once with getKidnappedState.
        I_Kidnapped state = getKidnappedState(entity);
        return state != null && state.isRenmeVio();
    }

    /**
     * Checks if an entity is currently gagged.
     * Shortcut method that handles null safely.
     *
     * @param entity The entity to check
     * @return true if entity is gagged, false otherwise
     */
    public static boolean isGagged(LivingEntity entity) {
        I_Kidnapped state = getKidnappedState(entity);
        return state != null && state.isGagged();
    }

    /**
     * Checks if an entity is currently blindfolded.
     * Shortcut method that handles null safely.
     *
     * @param entity The entity to check
     * @return true if entity is blindfolded, false otherwise
     */
    public static boolean isBlindfolded(LivingEntity entity) {
        I_Kidnapped state = getKidnappedState(entity);
        return state != null && state.isBlindfolded();
    }

    /**
     * Checks if an entity has a collar.
     * Shortcut method that handles null safely.
     *
     * @param entity The entity to check
     * @return true if entity has collar, false otherwise
     */
    public static boolean hasCollar(LivingEntity entity) {
        I_Kidnapped state = getKidnappedState(entity);
        return state != null && state.hasCollar();
    }

    /**
     * Checks if an entity is a captive.
     * Shortcut method that handles null safely.
     *
     * @param entity The entity to check
     * @return true if entity is captive, false otherwise
     */
    public static boolean isCaptive(LivingEntity entity) {
        I_Kidnapped state = getKidnappedState(entity);
        return state != null && state.isCaptive();
    }
}
