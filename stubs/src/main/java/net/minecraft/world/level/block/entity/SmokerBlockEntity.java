// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.SmokerBlockEntity): the smoker's block entity, a
// furnace the mod tells apart by its class; the host places no smoker.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
    public SmokerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
