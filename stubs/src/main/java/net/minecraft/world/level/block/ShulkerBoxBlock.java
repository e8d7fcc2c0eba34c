// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.ShulkerBoxBlock): the class the mod checks with instanceof; plain block behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
