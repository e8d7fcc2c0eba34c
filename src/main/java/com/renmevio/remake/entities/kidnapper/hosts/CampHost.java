/*
 * Forwards the random source and damsel name of one EntityKidnapper to code written against
 * ICampHost, and keeps no state of its own.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.kidnapper.components.ICampHost;

import net.minecraft.util.RandomSource;

/**
 * Host for ICampHost.
 *
 * Implementation wrapper around EntityKidnapper for camp management.
 */
public class CampHost implements ICampHost {

    private final EntityKidnapper entity;

    public CampHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public RandomSource getRandom() {
        // The RandomSource comes from m_217043_, so camp code shares the entity's random sequence
        // rather than using its own.
        return entity.m_217043_();
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }
}
