// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.LevelRenderer): only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    /** blockChanged: nothing to re-render here. */
    public void m_109544_(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
}
