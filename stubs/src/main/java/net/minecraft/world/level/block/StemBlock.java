// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.StemBlock): the class the mod checks with instanceof; plain block behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StemBlock extends Block {
    public StemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
