/*
 * Forwards only the damsel name of one EntityKidnapper to code written against IStateHost.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.kidnapper.components.IStateHost;

/**
 * Host for IStateHost.
 */
public class StateHost implements IStateHost {

    private final EntityKidnapper entity;

    public StateHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public String getDamselName() {
        // Read from the entity on each call and not stored here, so a name set through
        // AppearanceHost shows up here at once.
        return entity.getDamselName();
    }
}
