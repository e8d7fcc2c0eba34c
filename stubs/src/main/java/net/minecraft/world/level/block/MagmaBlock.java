// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.MagmaBlock): the class the mod checks with instanceof; plain block behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class MagmaBlock extends Block {
    public MagmaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
