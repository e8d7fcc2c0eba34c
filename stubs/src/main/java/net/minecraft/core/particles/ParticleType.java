// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleType).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {

    /**
     * The flag is ignored; Minecraft keeps it so these particles can bypass the particle limit.
     */
    protected ParticleType(boolean overrideLimiter) {}
}
