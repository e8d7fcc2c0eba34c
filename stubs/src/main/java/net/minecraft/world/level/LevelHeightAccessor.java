// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelHeightAccessor): only what the mod uses.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getMinBuildHeight */
    default int m_141937_() { return -64; }
}
