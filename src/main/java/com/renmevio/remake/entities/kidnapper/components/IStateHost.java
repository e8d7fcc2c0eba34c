package com.renmevio.remake.entities.kidnapper.components;

/**
 * Interface for EntityKidnapper state management operations.
 *
 * <p>Follows the same pattern as other kidnapper component interfaces
 * for inter-manager communication without direct entity dependency.</p>
 *
 * @see KidnapperStateManager
 */
public interface IStateHost {

    // ========== Identity ==========

    /**
     * Get the damsel name identifier.
     *
     * @return The damsel name
     */
    String getDamselName();
}
