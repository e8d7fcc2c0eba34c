// Stand-in for Minecraft 1.20.1 (net.minecraft.util.RandomSource): backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Backs every call with java.util.Random, where vanilla's create returns its own source type
 * seeded from a unique-seed generator.
 */
public interface RandomSource {
    /** create() */
    static RandomSource m_216327_() { return new Simple(new Random()); }

    /** nextInt(bound) */
    int m_188503_(int bound);

    default int nextInt(int bound) { return m_188503_(bound); }

    /** nextIntBetweenInclusive(min, max) */
    default int m_216332_(int min, int max) { return m_188503_(max - min + 1) + min; }

    /** nextLong */
    long m_188505_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    default double nextDouble() { return m_188500_(); }

    /** triangle(mode, deviation) */
    default double m_216328_(double mode, double deviation) { return mode + deviation * (m_188500_() - m_188500_()); }

    /** Plain implementation over java.util.Random (other stand-in classes may extend it). */
    class Simple implements RandomSource {
        private final Random random;

        public Simple(Random random) { this.random = random; }

        public Simple(long seed) { this(new Random(seed)); }

        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
    }
}
