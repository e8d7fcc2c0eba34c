// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.WorldgenRandom): a seeded random source for structure placement.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends RandomSource.Simple {
    public WorldgenRandom(long seed) {
        super(seed);
    }

    /** setLargeFeatureSeed(levelSeed, chunkX, chunkZ) */
    public void m_190068_(long levelSeed, int chunkX, int chunkZ) {
        m_188584_(levelSeed);
        long a = m_188505_();
        long b = m_188505_();
        m_188584_((long) chunkX * a ^ (long) chunkZ * b ^ levelSeed);
    }
}
