package com.renmevio.remake.v2.blocks;

import com.renmevio.remake.v2.V2BlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * One-block pet bed (OBJ model drawn by ObjBlockRenderer).
 *
 * Right-click: sit on the bed. Right-click again while sitting: sleep (night or thunderstorm
 * only). State is held by PetBedManager. The block has a low outline and no collision, so it is
 * not solid and the cell flood fill counts it as interior.
 *
 * @see PetBedManager
 */
public class PetBedBlock extends BaseEntityBlock {

    /** The vanilla horizontal facing: read by PacketSyncPetBedState, ObjBlockRenderer and sleeping. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Height a sitting player is placed at. The bed has no collision (the player sinks into the
     * cushion), so the feet rest on the block's floor; the client lowers the model for the pose.
     */
    public static final double SEAT_HEIGHT = 0.0;

    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 4.0, 16.0);

    public PetBedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return V2BlockEntities.createPetBed(pos, state);
    }

    /**
     * Forge: the bed counts as a bed, so a player sleeping on it is not woken by the
     * "bed no longer exists" check.
     */
    @Override
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable Entity player) {
        return true;
    }

    // ==================== INTERACTION ====================

    @Override
    public InteractionResult m_6227_(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;

        boolean onThisBed = pos.equals(PetBedManager.getBedPos(serverPlayer));
        byte mode = PetBedManager.getMode(serverPlayer);

        if (onThisBed && mode == PetBedManager.MODE_SIT) {
            // Sitting already: lie down (refused with a message during the day).
            PetBedManager.sleep(serverPlayer, pos);
        } else if (!onThisBed) {
            // Leaves any other pet bed first, then sits here.
            PetBedManager.stand(serverPlayer);
            PetBedManager.sit(serverPlayer, pos);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(
        BlockState state,
        Level level,
        BlockPos pos,
        BlockState newState,
        boolean isMoving
    ) {
        // Only a change of block type removes the bed (not a FACING change).
        if (!state.m_60713_(newState.m_60734_())) {
            PetBedManager.onBedRemoved(level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
