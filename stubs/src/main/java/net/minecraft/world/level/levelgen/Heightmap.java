// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.Heightmap): only what the mod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        /** Plain: whether a block counts for this heightmap. */
        public boolean matches(BlockState state) {
            if (state.m_60795_()) return false;
            return switch (this) {
                case WORLD_SURFACE_WG, WORLD_SURFACE -> true;
                case OCEAN_FLOOR_WG, OCEAN_FLOOR -> state.m_280555_();
                case MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES -> state.m_280555_() || !state.m_60819_().m_76178_();
            };
        }
    }
}
