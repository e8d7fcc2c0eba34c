// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleTypes): the constants the mod names (not drawn).
package net.minecraft.core.particles;

/**
 * Unlike in Minecraft, these constants are never added to any registry here.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123750_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123812_ = new SimpleParticleType(true);
    public static final SimpleParticleType f_123816_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(false);
}
