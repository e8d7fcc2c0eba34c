// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.util.DefaultRandomPos): only what the mod uses.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random nearby point for a mob to walk to (plain: a random offset on the mob's level). */
public class DefaultRandomPos {
    /**
     * Both lookups here ignore the vertical range and test no point for a path or standable
     * ground, so unlike the library they never give null and keep the mob's current height.
     */
    private DefaultRandomPos() {}

    /** getPos(mob, horizontalRange, verticalRange) */
    @Nullable
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource r = mob.m_217043_();
        double angle = r.m_188500_() * Math.PI * 2.0;
        double dist = 1.0 + r.m_188500_() * Math.max(0, horizontal - 1);
        return at(mob, Math.cos(angle) * dist, Math.sin(angle) * dist);
    }

    /** getPosAway(mob, horizontal, vertical, awayFrom) */
    @Nullable
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 dir = mob.m_20182_().m_82546_(awayFrom);
        return along(mob, dir, horizontal, Math.PI / 2.0);
    }

    @Nullable
    private static Vec3 along(PathfinderMob mob, Vec3 dir, int horizontal, double maxAngle) {
        RandomSource r = mob.m_217043_();
        double base = Math.atan2(dir.f_82481_, dir.f_82479_);
        if (dir.f_82479_ == 0.0 && dir.f_82481_ == 0.0) base = r.m_188500_() * Math.PI * 2.0;
        double angle = base + (r.m_188500_() * 2.0 - 1.0) * maxAngle;
        double dist = Math.max(1.0, horizontal * (0.5 + 0.5 * r.m_188500_()));
        return at(mob, Math.cos(angle) * dist, Math.sin(angle) * dist);
    }

    private static Vec3 at(PathfinderMob mob, double dx, double dz) {
        return new Vec3(Math.floor(mob.m_20185_() + dx) + 0.5, mob.m_20186_(), Math.floor(mob.m_20189_() + dz) + 0.5);
    }
}
