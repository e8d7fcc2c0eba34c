/*
 * Implements ITargetHost by forwarding sensing, bounding box, distance, status flags, structure
 * link, navigation and several kidnapper systems to one EntityKidnapper. Target code can combine
 * the Sensing from m_21574_ and distanceTo with checks such as hasCaptives,
 * isWaitingForJobToBeCompleted and isKidnappingModeEnabled to decide whether to pursue. It then
 * moves the entity through the shared PathNavigation. No state is kept here, so each check
 * reflects the entity at the moment it is made.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.KidnapperCollarConfig;
import com.renmevio.remake.entities.KidnapperJobManager;
import com.renmevio.remake.entities.kidnapper.components.ITargetHost;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAggressionSystem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Target acquisition host for ITargetHost.
 *
 * Implementation wrapper around EntityKidnapper for target management.
 * Provides access to vanilla targeting systems and state queries.
 */
public class TargetHost implements ITargetHost {

    private final EntityKidnapper entity;

    public TargetHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    // === Vanilla Targeting ===

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public Sensing getSensing() {
        // Returns the Sensing object from m_21574_, the entity's own instance rather than a new
        // one.
        return entity.m_21574_();
    }

    @Override
    public AABB getBoundingBox() {
        return entity.m_20191_();
    }

    @Override
    public float distanceTo(LivingEntity other) {
        // The float distance from m_20270_ is computed on each call, so it tracks both entities as
        // they move.
        return entity.m_20270_(other);
    }

    // === State Queries ===

    @Override
    public UUID getUUID() {
        return entity.m_20148_();
    }

    @Override
    public boolean isRenmeVio() {
        return entity.isRenmeVio();
    }

    @Override
    public boolean hasCaptives() {
        return entity.hasCaptives();
    }

    @Override
    public boolean isWaitingForJobToBeCompleted() {
        return entity.isWaitingForJobToBeCompleted();
    }

    @Override
    public boolean isGetOutState() {
        return entity.isGetOutState();
    }

    @Override
    public boolean isKidnappingModeEnabled() {
        // Forwards isKidnappingModeEnabled, which is a different entity method from the
        // isKidnappingModeReady that AIHost exposes.
        return entity.isKidnappingModeEnabled();
    }

    // === Cell System ===

    @Override
    @Nullable
    public UUID getAssociatedStructure() {
        // May be null, so target code must check it before using the id.
        return entity.getAssociatedStructure();
    }

    // === Pathfinding ===

    @Override
    public PathNavigation getNavigation() {
        return entity.m_21573_();
    }

    // === Kidnapper Systems ===

    @Override
    public KidnapperAggressionSystem getAggressionSystem() {
        return entity.getAggressionSystem();
    }

    @Override
    public KidnapperJobManager getJobManager() {
        return entity.getJobManager();
    }

    @Override
    public KidnapperCollarConfig getCollarConfig() {
        // Returns the entity's KidnapperCollarConfig as is, so reads through it follow the
        // entity's current configuration.
        return entity.getCollarConfig();
    }
}
