package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.entities.skins.Gender;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Interface for EntityKidnapper appearance operations.
 *
 * <p>Follows the same pattern as other kidnapper component interfaces
 * for inter-manager communication without direct entity dependency.</p>
 *
 * @see KidnapperAppearance
 * @see IStateHost
 * @see ICampHost
 */
public interface IAppearanceHost {

    // ========== Identity ==========

    /**
     * Get the entity's UUID.
     *
     * @return The UUID
     */
    java.util.UUID getUUID();

    /**
     * Get the entity's random source.
     *
     * @return The random source
     */
    RandomSource getRandom();

    /**
     * Get the level.
     *
     * @return The level, or null if not in world
     */
    @Nullable Level level();

    // ========== Model Type ==========

    /**
     * Set whether to use slim arms model.
     *
     * @param slim true for slim arms (Alex), false for normal (Steve)
     */
    void setSlimArms(boolean slim);

    // ========== Gender ==========

    /**
     * Set the gender of this entity.
     *
     * @param gender The gender
     */
    void setGender(Gender gender);

    /**
     * Set the damsel name.
     *
     * @param name The name to set
     */
    void setDamselName(String name);

    /**
     * Get the damsel name.
     *
     * @return The damsel name
     */
    String getDamselName();

    // ========== Entity Data ==========

    /**
     * Set a String value in entity data.
     *
     * @param accessor The data accessor
     * @param value The string value
     */
    void setEntityDataString(EntityDataAccessor<String> accessor, String value);

    /**
     * Get a String value from entity data.
     *
     * @param accessor The data accessor
     * @return The string value
     */
    String getEntityDataString(EntityDataAccessor<String> accessor);
}
