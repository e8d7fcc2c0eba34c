package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.state.I_Kidnapped;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/**
 * Interface for EntityKidnapper to be used as a host for captive sale operations.
 *
 * <p>Follows the same pattern as ITargetHost for inter-manager communication.
 *
 * @see ITargetHost
 */
public interface ISaleHost {

    // ==================== Level ====================

    /**
     * Get the level the entity is in.
     *
     * @return The level
     */
    Level level();

    // ==================== Captives ====================

    /**
     * Check if the kidnapper has any captives.
     *
     * @return true if has at least one captive
     */
    boolean hasCaptives();

    /**
     * Get the captive.
     *
     * @return The captive, or null if none
     */
    @Nullable
    I_Kidnapped getCaptive();

    // ==================== Entity Identity ====================

    /**
     * Get the kidnapper's damsel name.
     *
     * @return Damsel name
     */
    String getDamselName();

    // ==================== State ====================

    /**
     * Set the get-out state.
     *
     * @param value New get-out state
     */
    void setGetOutState(boolean value);

    // ==================== Captive Transfer ====================

    /**
     * Get the captive transfer allowed flag.
     *
     * @return true if transfer is allowed
     */
    boolean getAllowCaptiveTransferFlag();

    /**
     * Set the captive transfer allowed flag.
     *
     * @param allowed true to allow transfer
     */
    void setAllowCaptiveTransferFlag(boolean allowed);
}
