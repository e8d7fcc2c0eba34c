// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.CommonLevelAccessor): only what the mod uses.
package net.minecraft.world.level;

public interface CommonLevelAccessor extends LevelReader, LevelWriter {
}
