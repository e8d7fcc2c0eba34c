package com.renmevio.remake.entities.kidnapper.components;

import net.minecraft.util.RandomSource;

/**
 * Interface for EntityKidnapper camp/captive management operations.
 *
 * <p>Follows the same pattern as other kidnapper component interfaces
 * for inter-manager communication without direct entity dependency.</p>
 *
 * @see KidnapperCampManager
 * @see KidnapperCaptiveManager
 * @see IStateHost
 * @see IAppearanceHost
 */
public interface ICampHost {

    // ========== Identity ==========

    /**
     * Get the entity's random source.
     *
     * @return The random source
     */
    RandomSource getRandom();

    /**
     * Get the damsel name.
     *
     * @return The damsel name
     */
    String getDamselName();
}
