// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity): the blast furnace's block entity, a
// furnace the mod tells apart by its class; the host places no blast furnace.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
