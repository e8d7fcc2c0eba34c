/*
 * Adapts an EntityDamsel to the IAIHost contract so AI components can query and move the entity
 * without depending on the entity type itself. Every method is a one-line forward to the wrapped
 * entity. Position, motion, step height, leash and the random source go to the entity's inherited
 * members, while bondage, personality, name and restraint checks go to its own getters. The host
 * keeps no state besides the entity reference, so each read returns the entity's value at call
 * time and each setter writes straight through.
 */
package com.renmevio.remake.entities.damsel.hosts;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.damsel.components.DamselBondageManager;
import com.renmevio.remake.entities.damsel.components.DamselPersonalitySystem;
import com.renmevio.remake.entities.damsel.components.IAIHost;

import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Host implementation bridging IAIHost to EntityDamsel.
 *
 * <p>Generic methods delegate to vanilla Mob methods.
 */
public class AIHost implements IAIHost {

    /**
     * The only field, and it is final, so one host stays bound to the entity it was built with; no
     * null check is made here or in any method.
     */
    private final EntityDamsel entity;

    public AIHost(EntityDamsel entity) {
        this.entity = entity;
    }

    // ==================== Vanilla Mob delegation ====================

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public UUID getUUID() {
        return entity.m_20148_();
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }

    @Override
    public RandomSource getRandom() {
        return entity.m_217043_();
    }

    @Override
    public AABB getBoundingBox() {
        return entity.m_20191_();
    }

    @Override
    public boolean isLeashed() {
        return entity.m_21523_();
    }

    @Override
    public Entity getLeashHolder() {
        return entity.m_21524_();
    }

    @Override
    public Vec3 getDeltaMovement() {
        return entity.m_20184_();
    }

    @Override
    public void setDeltaMovement(Vec3 motion) {
        // Paired with getDeltaMovement, so a component can read the motion vector, change it and
        // write it back through the same host.
        entity.m_20256_(motion);
    }

    @Override
    public float maxUpStep() {
        return entity.m_274421_();
    }

    @Override
    public void setMaxUpStep(float height) {
        entity.m_274367_(height);
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        // Coordinates are passed on unchanged; no bounds or level checks happen at this layer.
        entity.m_6021_(x, y, z);
    }

    @Override
    public float distanceTo(Entity other) {
        return entity.m_20270_(other);
    }

    @Override
    public double getX() {
        return entity.m_20185_();
    }

    @Override
    public double getY() {
        return entity.m_20186_();
    }

    @Override
    public double getZ() {
        return entity.m_20189_();
    }

    // ==================== DamselEntity-specific accessors ====================

    @Override
    public DamselBondageManager getBondageManager() {
        return entity.getBondageManager();
    }

    @Override
    public DamselPersonalitySystem getPersonalitySystem() {
        return entity.getPersonalitySystem();
    }

    @Override
    public boolean isRenmeVio() {
        return entity.isRenmeVio();
    }

    @Override
    public boolean isGagged() {
        return entity.isGagged();
    }

    @Override
    public boolean isCaptive() {
        return entity.isCaptive();
    }
}
