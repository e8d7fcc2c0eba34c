package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Interface for EntityKidnapper to be used as a host by KidnapperAlertManager.
 *
 * <p>Provides only the methods needed by KidnapperAlertManager.
 *
 * @see KidnapperAlertManager
 * @see IAggressionHost
 */
public interface IAlertHost {

    // ==================== Level and Position ====================

    /**
     * Get the level the entity is in.
     *
     * @return The level
     */
    Level level();

    /**
     * Get the entity's bounding box.
     *
     * @return The bounding box
     */
    AABB getBoundingBox();

    // ==================== State ====================

    /**
     * Get the current behavioral state.
     *
     * @return Current state
     */
    KidnapperState getCurrentState();

    /**
     * Set the current behavioral state.
     *
     * @param state New state
     */
    void setCurrentState(KidnapperState state);

    // ==================== Captives ====================

    /**
     * Check if the kidnapper has any captives.
     *
     * @return true if has at least one captive
     */
    boolean hasCaptives();

    // ==================== Bondage State ====================

    /**
     * Check if kidnapper is tied up.
     *
     * @return true if tied up
     */
    boolean isRenmeVio();

    // ==================== Identity ====================

    /**
     * Get the kidnapper's damsel name.
     *
     * @return Damsel name
     */
    String getDamselName();
}
