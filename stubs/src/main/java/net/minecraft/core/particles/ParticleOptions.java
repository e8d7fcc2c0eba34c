// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleOptions): particles are not drawn.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
