/*
 * Implements IAppearanceHost by forwarding identity, randomness, world and look settings to one
 * EntityKidnapper. It also gives generic string access to the entity's data store through
 * m_20088_, so appearance code can read and write any String-typed EntityDataAccessor. No values
 * are cached, so a read after a write returns what the entity's store now holds.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.kidnapper.components.IAppearanceHost;
import com.renmevio.remake.entities.skins.Gender;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Host for IAppearanceHost.
 */
public class AppearanceHost implements IAppearanceHost {

    private final EntityKidnapper entity;

    public AppearanceHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public UUID getUUID() {
        return entity.m_20148_();
    }

    @Override
    public RandomSource getRandom() {
        // Hands out the entity's own RandomSource from m_217043_, so draws made through it advance
        // the same sequence the entity uses.
        return entity.m_217043_();
    }

    @Override
    @Nullable
    public Level level() {
        // Marked nullable, so callers must handle the case where no world is returned.
        return entity.m_9236_();
    }

    @Override
    public void setSlimArms(boolean slim) {
        entity.setSlimArms(slim);
    }

    @Override
    public void setGender(Gender gender) {
        entity.setGender(gender);
    }

    @Override
    public void setDamselName(String name) {
        entity.setDamselName(name);
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }

    @Override
    public void setEntityDataString(EntityDataAccessor<String> accessor, String value) {
        // Writes through m_135381_ on the store from m_20088_. The accessor must be one registered
        // for this entity's data, or the store's own rules decide what happens.
        entity.m_20088_().m_135381_(accessor, value);
    }

    @Override
    public String getEntityDataString(EntityDataAccessor<String> accessor) {
        // Reads the current value for the accessor from the same store that setEntityDataString
        // writes, so a write followed by a read returns the written string.
        return entity.m_20088_().m_135370_(accessor);
    }
}
