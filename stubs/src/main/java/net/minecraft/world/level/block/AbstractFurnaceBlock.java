// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.AbstractFurnaceBlock): a furnace whose block entity
// smelts on the server each tick; using it opens its menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * No getStateForPlacement override, so a placed furnace keeps its default state instead of facing
 * the placer as in Minecraft.
 */
public abstract class AbstractFurnaceBlock extends BaseEntityBlock {
    /** FACING */
    public static final DirectionProperty f_48683_ = HorizontalDirectionalBlock.f_54117_;
    /** LIT */
    public static final BooleanProperty f_48684_ = BlockStateProperties.f_61443_;

    protected AbstractFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_48683_, f_48684_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** getTicker: the furnace smelts on the server */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.f_46443_ || type != BlockEntityType.f_58917_) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<AbstractFurnaceBlockEntity>) AbstractFurnaceBlockEntity::m_155013_;
    }

    /** use: opens the furnace's menu */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof AbstractFurnaceBlockEntity furnace) {
            // The menu is always titled container.furnace and no stat is awarded; Minecraft opens
            // the block entity itself, which shows a custom name, and awards the furnace
            // interaction stat.
            player.m_5893_(new SimpleMenuProvider((id, inv, p) -> new FurnaceMenu(id, inv, furnace), Component.m_237115_("container.furnace")));
        }
        return InteractionResult.CONSUME;
    }

    /** Plain: a furnace of the stand-in (Blocks.FURNACE). */
    public static class Plain extends AbstractFurnaceBlock {
        public Plain(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new AbstractFurnaceBlockEntity(pos, state);
        }
    }
}
