package com.renmevio.remake.v2.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Generic invisible part block for PetCageBlock collision shape.
 *
 * MC requires separate block states per cell for different collision shapes.
 * This single block type finds the nearby PetCageBlock master with the same
 * FACING and computes the correct collision shape dynamically.
 *
 * Position-independent: no PIECE enum needed.
 * Block states: only 4 (one per Direction for FACING).
 *
 * @see PetCageBlock Master/raiser block
 */
public class PetCagePartBlock extends Block {

    /**
     * This uses the same vanilla horizontal facing property as the master, so findMasterPos can
     * compare the two values directly.
     */
    public static final DirectionProperty FACING =
        HorizontalDirectionalBlock.f_54117_;

    public PetCagePartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A part left at the default NORTH only ever finds a master that faces NORTH.
        m_49959_(
            f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
        );
    }

    @Override
    protected void m_7926_(
        StateDefinition.Builder<Block, BlockState> builder
    ) {
        builder.m_61104_(FACING);
    }

    // ==================== SHAPE ====================

    @Override
    public VoxelShape m_5940_(
        BlockState state,
        BlockGetter level,
        BlockPos pos,
        CollisionContext context
    ) {
        // The part has no shape of its own.
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5939_(
        BlockState state,
        BlockGetter level,
        BlockPos pos,
        CollisionContext context
    ) {
        Direction facing = state.m_61143_(FACING);
        BlockPos masterPos = findMasterPos(state, level, pos);
        // The master is looked up on every collision query. A part with no matching master is
        // fully passable.
        if (masterPos == null) return Shapes.m_83040_(); // No master found
        return PetCageBlock.computeCageCollision(masterPos, facing, pos);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    // ==================== INTERACTION PROXY ====================

    /**
     * Delegate right-click to the master PetCageBlock, so the cage is
     * interactive from its part cells too.
     */
    @Override
    public InteractionResult m_6227_(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        BlockPos masterPos = findMasterPos(state, level, pos);
        if (masterPos != null) {
            BlockState masterState = level.m_8055_(masterPos);
            if (masterState.m_60734_() instanceof PetCageBlock cage) {
                // The click is forwarded with the master's own state and position, so the master
                // handles it as if it had been clicked directly. Only the hit result still refers
                // to the part.
                return cage.m_6227_(masterState, level, masterPos, player, hand, hit);
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(
        BlockState state,
        Level level,
        BlockPos pos,
        BlockState newState,
        boolean isMoving
    ) {
        // This runs only when the block type changes, not on state-only updates.
        if (!state.m_60713_(newState.m_60734_())) {
            // Part destroyed (e.g. by piston or creative) -- destroy master
            BlockPos masterPos = findMasterPos(state, level, pos);
            if (masterPos != null) {
                BlockState masterState = level.m_8055_(masterPos);
                // The type check makes this a no-op once the master is already gone, for example
                // when several parts are removed in one go.
                if (masterState.m_60734_() instanceof PetCageBlock) {
                    // dropResources=true -> master drops its resources
                    level.m_46961_(masterPos, true);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public void m_5707_(
        Level level,
        BlockPos pos,
        BlockState state,
        Player player
    ) {
        // Intentionally empty.
    }

    // ==================== HELPERS ====================

    /**
     * Find the master PetCageBlock by scanning nearby positions.
     *
     * Scans a 3x3 horizontal area on the part's layer and the layer below,
     * using the part's FACING to map part-relative offsets to world offsets.
     * Only a PetCageBlock with the same FACING counts as the master.
     *
     * @param partState The part's current blockstate (needed for FACING)
     * @param level     The world
     * @param partPos   The part position
     * @return Master position, or null if not found
     */
    @Nullable
    private BlockPos findMasterPos(
        BlockState partState,
        BlockGetter level,
        BlockPos partPos
    ) {
        Direction facing = partState.m_61143_(FACING);

        Direction left = facing.m_122428_();
        int lx = left.m_122429_(), lz = left.m_122431_();
        int fx = facing.m_122429_(), fz = facing.m_122431_();

        // Check the 3x3 area on this layer and the one below
        for (int dy = 0; dy <= 1; dy++) {
            // Up to 17 candidates are checked: same layer first, then one layer below. The first
            // match wins. Parts two or more layers above the master are never found.
            for (int dl = -1; dl <= 1; dl++) {
                for (int df = -1; df <= 1; df++) {
                    if (dl == 0 && dy == 0 && df == 0) continue; // skip self
                    // Inverse rotation: master position from part-relative coords
                    int wx = -(dl * lx + df * fx);
                    int wz = -(dl * lz + df * fz);
                    BlockPos candidate = partPos.m_7918_(wx, -dy, wz);
                    BlockState candidateState = level.m_8055_(candidate);
                    if (
                        candidateState.m_60734_() instanceof
                            PetCageBlock &&
                        candidateState.m_61143_(PetCageBlock.FACING) == facing
                    ) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }
}
