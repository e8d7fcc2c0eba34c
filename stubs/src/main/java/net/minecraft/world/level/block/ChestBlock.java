// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.ChestBlock): a single chest holding a ChestBlockEntity (no double chests); using it opens its menu.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A single chest with three rows; unlike Minecraft, it never pairs into a double chest.
 */
public class ChestBlock extends BaseEntityBlock {
    /** FACING */
    public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
    /** TYPE */
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.f_61392_;
    /** WATERLOGGED */
    public static final BooleanProperty f_51480_ = BlockStateProperties.f_61362_;

    /**
     * The block entity type supplier is ignored here, whereas Minecraft stores it.
     */
    public ChestBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE)
                .m_61124_(f_51480_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_51478_, f_51479_, f_51480_);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // Only FACING is set here; Minecraft also takes TYPE from a neighbouring chest and
        // WATERLOGGED from the fluid at the spot.
        return m_49966_().m_61124_(f_51478_, context.m_8125_().m_122424_());
    }

    /** use: opens the chest's menu */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof ChestBlockEntity chest) {
            player.m_5893_(new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new net.minecraft.world.inventory.ChestMenu(
                net.minecraft.world.inventory.MenuType.f_39959_, id, inv, chest, 3), net.minecraft.network.chat.Component.m_237115_("container.chest")));
        }
        return InteractionResult.CONSUME;
    }

    /** onRemove: a chest replaced by another block spills its contents. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.m_60734_() != newState.m_60734_() && level.m_7702_(pos) instanceof ChestBlockEntity chest) {
            for (int i = 0; i < chest.m_6643_(); i++) {
                net.minecraft.world.item.ItemStack stack = chest.m_8016_(i);
                if (!stack.m_41619_()) Block.m_49840_(level, pos, stack);
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    /** getContainer(block, state, level, pos, ignoreBlocked): the chest's own block entity. */
    @Nullable
    public static Container m_51511_(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        // Block, state and ignoreBlocked are ignored; Minecraft may return a two-chest container,
        // or null when the lid is blocked.
        BlockEntity be = level.m_7702_(pos);
        return be instanceof ChestBlockEntity chest ? chest : null;
    }
}
