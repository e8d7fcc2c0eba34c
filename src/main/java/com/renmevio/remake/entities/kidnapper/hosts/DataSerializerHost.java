/*
 * Implements IDataSerializerHost by giving one EntityKidnapper's typed data store, get-out flag
 * and component objects to code that saves or loads the entity. Typed reads and writes go through
 * the store from m_20088_. The component getters return the entity's own KidnapperAppearance,
 * aggression, captive, state, camp and job objects, so a serializer can read or fill each one in
 * place. getEntity also returns the whole entity, so callers are not limited to this interface.
 * Nothing is stored here beyond the entity reference.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.KidnapperJobManager;
import com.renmevio.remake.entities.kidnapper.components.IDataSerializerHost;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAggressionSystem;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAppearance;
import com.renmevio.remake.entities.kidnapper.components.KidnapperCampManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperCaptiveManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperStateManager;

import net.minecraft.network.syncher.EntityDataAccessor;

/**
 * Host for IDataSerializerHost.
 */
public class DataSerializerHost implements IDataSerializerHost {

    private final EntityKidnapper entity;

    public DataSerializerHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public EntityKidnapper getEntity() {
        // Returns the wrapped entity itself rather than a view, so anything done to it acts on the
        // live entity.
        return entity;
    }

    @Override
    public <T> T getEntityData(EntityDataAccessor<T> key) {
        // Reads the current value for the key through m_135370_, with the result typed by the
        // accessor.
        return entity.m_20088_().m_135370_(key);
    }

    @Override
    public <T> void setEntityData(EntityDataAccessor<T> key, T value) {
        // Writes through m_135381_ on the same store getEntityData reads, so a read right after
        // returns the new value.
        entity.m_20088_().m_135381_(key, value);
    }

    @Override
    public boolean isGetOutState() {
        return entity.isGetOutState();
    }

    @Override
    public void setGetOutState(boolean value) {
        entity.setGetOutState(value);
    }

    @Override
    public KidnapperAppearance getAppearance() {
        // Forwards to getAppearanceComponent, so the interface name and the entity method name
        // differ. The same holds for the captive, state and camp getters below.
        return entity.getAppearanceComponent();
    }

    @Override
    public KidnapperAggressionSystem getAggressionSystem() {
        return entity.getAggressionSystem();
    }

    @Override
    public KidnapperCaptiveManager getCaptiveManager() {
        return entity.getCaptiveManagerComponent();
    }

    @Override
    public KidnapperStateManager getStateManager() {
        return entity.getStateManagerComponent();
    }

    @Override
    public KidnapperCampManager getCampManager() {
        return entity.getCampManagerComponent();
    }

    @Override
    public KidnapperJobManager getJobManager() {
        return entity.getJobManager();
    }
}
