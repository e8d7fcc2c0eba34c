package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.entities.KidnapperCollarConfig;
import com.renmevio.remake.entities.KidnapperJobManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Interface for EntityKidnapper to be used as a host for targeting.
 *
 * Provides only the methods needed for target selection.
 */
public interface ITargetHost {
    // Level and position
    Level level();

    /**
     * Vanilla Sensing caches line-of-sight checks for the current tick, so repeated visibility
     * tests while picking targets reuse one result.
     */
    Sensing getSensing();

    AABB getBoundingBox();

    float distanceTo(LivingEntity entity);

    UUID getUUID();

    // ==================== Bondage State ====================

    /**
     * Check if kidnapper is tied up.
     *
     * @return true if tied up
     */
    boolean isRenmeVio();

    // Captives
    boolean hasCaptives();

    // State checks
    boolean isWaitingForJobToBeCompleted();

    boolean isGetOutState();

    /**
     * Reports whether the mode is enabled, which is a separate question from
     * IAIHost.isKidnappingModeReady.
     */
    boolean isKidnappingModeEnabled();

    // Structure
    @Nullable
    UUID getAssociatedStructure();

    // Navigation
    PathNavigation getNavigation();

    // ========== Sub-System Accessors ==========

    KidnapperAggressionSystem getAggressionSystem();

    KidnapperJobManager getJobManager();

    /**
     * Exposed next to the aggression and job systems so target selection can read them without a
     * direct dependency on the entity.
     */
    KidnapperCollarConfig getCollarConfig();
}
