// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.HitResult): only what the mod uses.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    /** distanceTo(entity): squared distance from the entity's position */
    public double m_82448_(Entity entity) {
        double dx = f_82445_.x - entity.m_20185_();
        double dy = f_82445_.y - entity.m_20186_();
        double dz = f_82445_.z - entity.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** getType */
    public abstract Type m_6662_();
    public Type getType() { return m_6662_(); }

    /** getLocation */
    public Vec3 m_82450_() { return f_82445_; }
    public Vec3 getLocation() { return f_82445_; }

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
