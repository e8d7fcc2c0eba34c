// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.TntBlock): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * This stub defines no lighting by redstone power or by explosions, as Minecraft's TNT has; only
 * the use path below lights it.
 */
public class TntBlock extends Block {
    /** UNSTABLE */
    public static final BooleanProperty f_57419_ = BooleanProperty.m_61465_("unstable");

    public TntBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_57419_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_57419_);
    }

    /** use: flint and steel or a fire charge lights it (onCaughtFire) and the block goes. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        if (!held.m_150930_(Items.f_42409_) && !held.m_150930_(Items.f_42613_)) {
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
        onCaughtFire(state, level, pos, hit.m_82434_(), player);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        if (!player.m_7500_()) {
            if (held.m_150930_(Items.f_42409_)) {
                // The break callback does nothing here; Minecraft's broadcasts the item breaking
                // to nearby players.
                held.m_41622_(1, player, p -> {});
            } else {
                held.m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
