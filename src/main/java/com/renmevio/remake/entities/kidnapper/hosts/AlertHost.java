/*
 * Implements IAlertHost by forwarding world, bounding box, state, captive and name queries to one
 * EntityKidnapper. It lets alert code read the area around the entity and switch its
 * KidnapperState through the interface alone. No state is kept here, so a state set through this
 * host is what every other host on the same entity reads back.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.entities.kidnapper.components.IAlertHost;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Host for IAlertHost.
 */
public class AlertHost implements IAlertHost {

    private final EntityKidnapper entity;

    public AlertHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public AABB getBoundingBox() {
        // Returns the entity's AABB from m_20191_ as it stands at call time, so a box read before
        // the entity moves does not follow it.
        return entity.m_20191_();
    }

    @Override
    public KidnapperState getCurrentState() {
        return entity.getCurrentState();
    }

    @Override
    public void setCurrentState(KidnapperState state) {
        // Writes to the same state that AIHost and CaptiveHost read, so a change made here is
        // visible to them at once.
        entity.setCurrentState(state);
    }

    @Override
    public boolean hasCaptives() {
        return entity.hasCaptives();
    }

    @Override
    public boolean isRenmeVio() {
        return entity.isRenmeVio();
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }
}
