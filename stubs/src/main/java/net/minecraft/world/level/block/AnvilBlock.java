// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.AnvilBlock): using it opens the anvil menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Unlike Minecraft's anvil, which is a falling block, this one extends plain Block, so it never
 * falls.
 */
public class AnvilBlock extends Block {
    public AnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        player.m_5893_(new SimpleMenuProvider((id, inv, p) -> new AnvilMenu(id, inv), Component.m_237115_("container.repair")));
        return InteractionResult.CONSUME;
    }
}
