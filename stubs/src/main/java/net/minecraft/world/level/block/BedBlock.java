// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.BedBlock): only what the mod uses; using it tries to sleep.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends HorizontalDirectionalBlock {
    /** PART */
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.f_61390_;
    /** OCCUPIED */
    public static final BooleanProperty f_49441_ = BlockStateProperties.f_61391_;

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_49440_, BedPart.FOOT).m_61124_(f_49441_, false));
    }

    /** use: the player tries to sleep in the bed (the head part); a problem's message shows above the hotbar. */
    @Override
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.f_46443_) return net.minecraft.world.InteractionResult.CONSUME;
        if (state.m_61143_(f_49440_) != BedPart.HEAD) {
            pos = pos.m_121945_(state.m_61143_(f_54117_));
            state = level.m_8055_(pos);
            if (!state.m_60713_(this)) return net.minecraft.world.InteractionResult.CONSUME;
        }
        // Minecraft first makes the bed explode where it cannot set a spawn point, such as the
        // Nether or End, and wakes a sleeping villager before calling the bed occupied; this stub
        // does neither.
        if (state.m_61143_(f_49441_)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237115_("block.minecraft.bed.occupied"), true);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            net.minecraft.world.entity.player.Player.BedSleepingProblem problem = sp.startSleepInBed(pos);
            if (problem != null && problem.m_36423_() != null) player.m_5661_(problem.m_36423_(), true);
        }
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_49440_, f_49441_);
    }
}
