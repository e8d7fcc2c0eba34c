// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.WorldgenRandom): a seeded random source for structure placement.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends RandomSource.Simple {
    public WorldgenRandom(long seed) {
        super(seed);
    }
}
