package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Interface for EntityKidnapper captive management operations.
 *
 * <p>Follows the same pattern as IAggressionHost for inter-manager communication
 * without direct entity dependency.
 *
 * @see KidnapperCaptiveManager
 * @see IAggressionHost
 */
public interface ICaptiveHost {

    // ==================== Level and Position ====================

    /**
     * Get the level the entity is in.
     *
     * @return The level
     */
    Level level();

    /**
     * Get the entity's UUID.
     *
     * @return The UUID
     */
    UUID getUUID();

    /**
     * Get the entity's position vector.
     *
     * @return The position
     */
    Vec3 position();

    /**
     * Get the entity's block position.
     *
     * @return The block position
     */
    BlockPos blockPosition();

    /**
     * Get the kidnapper's damsel name.
     *
     * @return Damsel name
     */
    String getDamselName();

    // ==================== Entity Data ====================

    /**
     * Set a synced entity data value.
     *
     * @param accessor The data accessor
     * @param value The value to set
     * @param <T> The value type
     */
    <T> void setEntityData(EntityDataAccessor<T> accessor, T value);

    // ==================== Bondage State ====================

    /**
     * Check if kidnapper is tied up.
     *
     * @return true if tied up
     */
    boolean isRenmeVio();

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

    /**
     * Set the get-out state.
     *
     * @param value New get-out state
     */
    void setGetOutState(boolean value);

    // ==================== Dialogue ====================

    /**
     * Make the kidnapper talk to nearby players.
     *
     * @param category Dialogue category
     * @param radius Search radius
     */
    void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int radius);

    // ==================== Delegation Methods ====================

    /**
     * Get the aggression system.
     *
     * @return The aggression coordinator
     */
    KidnapperAggressionSystem getAggressionSystem();

    /**
     * Get the alert manager.
     *
     * @return The alert coordinator
     */
    KidnapperAlertManager getAlertManager();

    /**
     * Broadcast an alert about a target.
     *
     * @param target The alert target
     */
    void broadcastAlert(LivingEntity target);

    /**
     * Check if can see an entity.
     *
     * @param entity The entity to check
     * @return true if can see
     */
    boolean hasLineOfSight(LivingEntity entity);

    /**
     * Get distance to an entity.
     *
     * @param entity The target entity
     * @return Distance in blocks
     */
    float distanceTo(LivingEntity entity);

    /**
     * Find the cell that contains a specific captive.
     *
     * @param captiveId The UUID of the captive to find
     * @return The CellDataV2 containing this captive, or null if not found
     */
    @Nullable
    CellDataV2 findCellContainingPrisoner(UUID captiveId);

    /**
     * Get this as a LivingEntity for AI operations.
     *
     * @return This entity as a LivingEntity
     */
    LivingEntity asLivingEntity();
}
