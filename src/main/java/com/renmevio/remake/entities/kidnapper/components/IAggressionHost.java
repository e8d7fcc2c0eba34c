package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.dialogue.EntityDialogueManager;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/**
 * Interface for EntityKidnapper to be used as a host by KidnapperAggressionSystem.
 *
 * <p>Provides only the methods needed by KidnapperAggressionSystem.
 *
 * @see KidnapperAggressionSystem
 * @see IAlertHost
 */
public interface IAggressionHost {

    // ==================== Level ====================

    /**
     * Get the level the entity is in.
     *
     * @return The level, or null if not added to a world
     */
    @Nullable
    Level level();

    // ==================== Entity Identity ====================

    /**
     * Get the kidnapper's damsel name.
     *
     * @return Damsel name
     */
    String getDamselName();

    // ==================== Dialogue ====================

    /**
     * Make the kidnapper talk to nearby players.
     *
     * @param category Dialogue category
     * @param radius Search radius
     */
    void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category,
                                int radius);
}
