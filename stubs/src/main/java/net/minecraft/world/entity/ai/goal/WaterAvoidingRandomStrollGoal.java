// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random stroll that, when in water, looks for a point to leave it (plain: the same random point). */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, PROBABILITY);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed, float probability) {
        super(mob, speed);
    }

    @Nullable
    @Override
    protected Vec3 m_7037_() { return super.m_7037_(); }
}
