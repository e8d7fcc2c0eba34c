// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.FluidState): plain — empty, or a water source.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState WATER_SOURCE = new FluidState(true);

    private final boolean water;

    private FluidState(boolean water) {
        this.water = water;
    }

    /** isEmpty */
    public boolean m_76178_() { return !water; }

    /** getType */
    public Fluid m_76152_() { return water ? Fluids.f_76193_ : Fluids.f_76191_; }

    /** createLegacyBlock: the block this fluid stands for (air when empty). */
    public BlockState m_76188_() { return water ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(); }

    @Override
    public String toString() { return water ? "FluidState{water}" : "FluidState{empty}"; }
}
