// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.context.BlockPlaceContext): where a block item puts its block.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean f_43628_ = true;

    public BlockPlaceContext(UseOnContext ctx) {
        this(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(), ctx.m_43718_());
    }

    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.m_82425_().m_121945_(hit.m_82434_());
        this.f_43628_ = replaceable(level.m_8055_(hit.m_82425_()));
    }

    /**
     * Vanilla asks the block, given this context, whether it can be replaced, so a slab or snow
     * layer can be built up by the same item; here only air or the state's plain replaceable flag
     * counts.
     */
    private static boolean replaceable(BlockState state) {
        return state.m_60795_() || state.m_278721_();
    }

    /** getClickedPos: the clicked block when it can be replaced, else the one next to the clicked face */
    @Override
    public BlockPos m_8083_() { return f_43628_ ? super.m_8083_() : relativePos; }

    /** canPlace */
    public boolean m_7059_() { return f_43628_ || replaceable(m_43725_().m_8055_(m_8083_())); }

    /** replacingClickedOnBlock */
    public boolean m_7058_() { return f_43628_; }
}
