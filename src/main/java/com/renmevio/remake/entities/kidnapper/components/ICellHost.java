package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/**
 * Interface for EntityKidnapper cell management operations.
 *
 * <p>Follows the same pattern as other kidnapper component interfaces
 * for inter-manager communication without direct entity dependency.</p>
 *
 * @see IStateHost
 * @see IAppearanceHost
 */
public interface ICellHost {

    // ========== Identity & Level ==========

    /**
     * Get the level.
     *
     * @return The level
     */
    Level level();

    /**
     * Get the entity's block position.
     *
     * @return The block position
     */
    BlockPos blockPosition();

    // ========== Faction ==========

    /**
     * Get the associated faction structure UUID.
     *
     * @return The structure UUID, or null if not assigned
     */
    @Nullable UUID getAssociatedStructure();

    // ========== Navigation ==========

    /**
     * Get the pathfinding navigation.
     *
     * @return The path navigation
     */
    PathNavigation getNavigation();

    // ========== State ==========

    /**
     * Set the current behavioral state.
     *
     * @param state The new state
     */
    void setCurrentState(KidnapperState state);

    // ========== Dialogue ==========

    /**
     * Trigger dialogue to nearby players.
     *
     * @param category The dialogue category
     * @param range The range to search for players
     */
    void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int range);

    // ========== Identity ==========

    /**
     * Get the damsel name identifier.
     *
     * @return The damsel name
     */
    String getDamselName();
}
