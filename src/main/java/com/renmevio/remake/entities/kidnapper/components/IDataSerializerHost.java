package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.KidnapperJobManager;

import net.minecraft.network.syncher.EntityDataAccessor;

/**
 * Interface for EntityKidnapper data save/load operations.
 *
 * <p>Follows the same pattern as other kidnapper component interfaces
 * for inter-manager communication without direct entity dependency.</p>
 */
public interface IDataSerializerHost {

    /**
     * Get the underlying entity.
     *
     * @return The EntityKidnapper
     */
    EntityKidnapper getEntity();

    /**
     * Get entity data by key.
     *
     * @param key The data accessor key
     * @param <T> The data type
     * @return The data value
     */
    <T> T getEntityData(EntityDataAccessor<T> key);

    /**
     * Set entity data by key.
     *
     * @param key The data accessor key
     * @param value The value to set
     * @param <T> The data type
     */
    <T> void setEntityData(EntityDataAccessor<T> key, T value);

    // ==================== Get-Out State ====================

    /**
     * Check if entity is in get-out state.
     *
     * @return true if get-out state is active
     */
    boolean isGetOutState();

    /**
     * Set the get-out state.
     *
     * @param value New get-out state
     */
    void setGetOutState(boolean value);

    // ==================== Component Access ====================

    /**
     * Get the appearance handler.
     *
     * @return The appearance handler
     */
    KidnapperAppearance getAppearance();

    /**
     * Get the aggression system.
     *
     * @return The aggression handler
     */
    KidnapperAggressionSystem getAggressionSystem();

    /**
     * Get the captive manager.
     *
     * @return The captive manager handler
     */
    KidnapperCaptiveManager getCaptiveManager();

    /**
     * Get the state manager.
     *
     * @return The state manager
     */
    KidnapperStateManager getStateManager();

    /**
     * Get the camp manager.
     *
     * @return The camp handler
     */
    KidnapperCampManager getCampManager();

    /**
     * Get the job manager.
     *
     * @return The job handler
     */
    KidnapperJobManager getJobManager();
}
