// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelAccessor): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;

public interface LevelAccessor extends CommonLevelAccessor {
    /** getServer */
    MinecraftServer m_7654_();

    /** getRandom */
    RandomSource m_213780_();

    /** getCurrentDifficultyAt */
    DifficultyInstance m_6436_(BlockPos pos);

    /** getGameTime */
    long m_46467_();
}
