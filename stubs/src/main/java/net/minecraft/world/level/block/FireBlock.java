// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.FireBlock): the class the mod checks with instanceof; plain block behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FireBlock extends Block {
    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
