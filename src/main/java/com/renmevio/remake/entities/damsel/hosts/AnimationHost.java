/*
 * Gives animation code read and write access to an EntityDamsel's body yaw values and its sitting,
 * kneeling and struggling pose flags. Both yaw values are public fields on the entity, f_20883_
 * and f_20884_, which are read and assigned directly with no clamping or wrapping. Each pose flag
 * is a getter/setter pair over the entity's data container from m_20088_, keyed by a DATA_
 * constant on EntityDamsel, while isDogPose defers to the entity's own method.
 */
package com.renmevio.remake.entities.damsel.hosts;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.damsel.components.IAnimationHost;

import net.minecraft.world.level.Level;

/**
 * Host implementation bridging IAnimationHost to EntityDamsel.
 *
 * <p>Accesses the vanilla body rotation fields (f_20883_/f_20884_) and
 * synched data of EntityDamsel directly.
 */
public class AnimationHost implements IAnimationHost {

    private final EntityDamsel entity;

    public AnimationHost(EntityDamsel entity) {
        this.entity = entity;
    }

    // ==================== Vanilla Mob delegation ====================

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public float getYBodyRot() {
        return entity.f_20883_;
    }

    @Override
    public void setYBodyRot(float rot) {
        // Assigns the raw float, so any rule about the angle's range is left to the caller.
        entity.f_20883_ = rot;
    }

    @Override
    public float getYBodyRotO() {
        return entity.f_20884_;
    }

    @Override
    public void setYBodyRotO(float rot) {
        entity.f_20884_ = rot;
    }

    // ==================== DamselEntity-specific accessors ====================

    @Override
    public boolean isDogPose() {
        return entity.isDogPose();
    }

    @Override
    public boolean isSittingFromData() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_SITTING);
    }

    @Override
    public void setSittingToData(boolean sitting) {
        // Writes through the same DATA_SITTING key that isSittingFromData reads, so a value set
        // here is what the next read on that key returns.
        entity.m_20088_().m_135381_(EntityDamsel.DATA_SITTING, sitting);
    }

    @Override
    public boolean isKneelingFromData() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_KNEELING);
    }

    @Override
    public void setKneelingToData(boolean kneeling) {
        entity.m_20088_().m_135381_(EntityDamsel.DATA_KNEELING, kneeling);
    }

    @Override
    public boolean isStrugglingFromData() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_STRUGGLING);
    }

    @Override
    public void setStrugglingToData(boolean struggling) {
        entity.m_20088_().m_135381_(EntityDamsel.DATA_STRUGGLING, struggling);
    }
}
