package com.renmevio.remake.v2.blocks;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.PlayerCaptorManager;
import com.renmevio.remake.v2.V2Blocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Master block of the 3x3x2 pet cage (OBJ model drawn by ObjBlockRenderer).
 *
 * Frame: parts sit at master + dl*left + df*forward + dy*up with left = facing counter-clockwise,
 * dl, df in {-1, 0, 1}, dy in {0, 1}, (0,0,0) being the master itself (17 parts, PetCagePartBlock).
 * The master is the centre of the bottom layer; a caged player stands at its centre, feet at the
 * master's Y (PetCageManager).
 *
 * Right-click on an empty cage: put the clicker's tied captive player in, or else the clicker.
 * Right-click on an occupied cage by anyone but the occupant: release the occupant.
 *
 * @see PetCagePartBlock
 * @see PetCageManager
 */
public class PetCageBlock extends BaseEntityBlock {

    /** The vanilla horizontal facing, shared with the parts and read by ObjBlockRenderer. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /** Thickness of the bar walls, in blocks. */
    private static final double BAR = 0.125;

    /** Thickness of the floor and roof plates, in blocks. */
    private static final double PLATE = 0.0625;

    /**
     * Collision boxes of the whole cage in master-local block units {minX, minY, minZ, maxX, maxY,
     * maxZ}: the 3x3 footprint spans -1..2 on X and Z, the two layers 0..2 on Y.
     *
     * The floor plate lies just under the master layer (its top at Y 0), so a player placed with
     * feet at the master's Y stands on it instead of starting inside it.
     */
    private static final double[][] CAGE_BOXES = {
        { -1.0, -PLATE, -1.0, 2.0, 0.0, 2.0 },            // floor
        { -1.0, 2.0 - PLATE, -1.0, 2.0, 2.0, 2.0 },       // roof
        { -1.0, 0.0, -1.0, -1.0 + BAR, 2.0, 2.0 },        // -X bars
        { 2.0 - BAR, 0.0, -1.0, 2.0, 2.0, 2.0 },          // +X bars
        { -1.0, 0.0, -1.0, 2.0, 2.0, -1.0 + BAR },        // -Z bars
        { -1.0, 0.0, 2.0 - BAR, 2.0, 2.0, 2.0 },          // +Z bars
    };

    /** Outline of the whole cage, in master-local block units. */
    private static final VoxelShape OUTLINE = Shapes.m_83048_(-1.0, 0.0, -1.0, 2.0, 2.0, 2.0);

    public PetCageBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PetCageBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    // ==================== GEOMETRY ====================

    /**
     * World positions of the 17 part blocks of a cage whose master is at masterPos.
     */
    public static BlockPos[] getPartPositions(BlockPos masterPos, Direction facing) {
        Direction left = facing.m_122428_();
        int lx = left.m_122429_(), lz = left.m_122431_();
        int fx = facing.m_122429_(), fz = facing.m_122431_();

        List<BlockPos> positions = new ArrayList<>(17);
        for (int dy = 0; dy <= 1; dy++) {
            for (int dl = -1; dl <= 1; dl++) {
                for (int df = -1; df <= 1; df++) {
                    if (dl == 0 && dy == 0 && df == 0) continue; // the master itself
                    positions.add(masterPos.m_7918_(dl * lx + df * fx, dy, dl * lz + df * fz));
                }
            }
        }
        return positions.toArray(new BlockPos[0]);
    }

    /**
     * Collision of the cage inside one cell (the master or a part), in that cell's local
     * coordinates: the cage boxes offset by master - cell and clipped to the cell. Cells of the
     * bottom layer also keep the floor plate hanging just below them.
     *
     * The cage is symmetric in its 3x3 footprint, so facing does not change the shape.
     */
    public static VoxelShape computeCageCollision(BlockPos masterPos, Direction facing, BlockPos cellPos) {
        double ox = masterPos.m_123341_() - cellPos.m_123341_();
        double oy = masterPos.m_123342_() - cellPos.m_123342_();
        double oz = masterPos.m_123343_() - cellPos.m_123343_();
        // Bottom layer cells (same Y as the master) carry the floor below their own cell.
        double clipMinY = cellPos.m_123342_() == masterPos.m_123342_() ? -PLATE : 0.0;

        VoxelShape shape = Shapes.m_83040_();
        for (double[] box : CAGE_BOXES) {
            double minX = Math.max(box[0] + ox, 0.0);
            double minY = Math.max(box[1] + oy, clipMinY);
            double minZ = Math.max(box[2] + oz, 0.0);
            double maxX = Math.min(box[3] + ox, 1.0);
            double maxY = Math.min(box[4] + oy, 1.0);
            double maxZ = Math.min(box[5] + oz, 1.0);
            // Boxes that only touch the cell, or miss it, add nothing.
            if (minX < maxX && minY < maxY && minZ < maxZ) {
                shape = Shapes.m_83110_(shape, Shapes.m_83048_(minX, minY, minZ, maxX, maxY, maxZ));
            }
        }
        return shape;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The parts have no outline, so the master's outline covers the whole cage.
        return OUTLINE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return computeCageCollision(pos, state.m_61143_(FACING), pos);
    }

    // ==================== PLACEMENT / REMOVAL ====================

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        Level level = context.m_43725_();
        // The whole cage must fit: every part cell has to be free.
        for (BlockPos partPos : getPartPositions(context.m_8083_(), facing)) {
            if (!level.m_8055_(partPos).m_247087_()) {
                return null;
            }
        }
        return m_49966_().m_61124_(FACING, facing);
    }

    @Override
    public void m_6402_(
        Level level,
        BlockPos pos,
        BlockState state,
        @Nullable LivingEntity placer,
        ItemStack stack
    ) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.f_46443_) return;
        Direction facing = state.m_61143_(FACING);
        BlockState partState = V2Blocks.PET_CAGE_PART.get().m_49966_()
            .m_61124_(PetCagePartBlock.FACING, facing);
        for (BlockPos partPos : getPartPositions(pos, facing)) {
            level.m_7731_(partPos, partState, 3);
        }
    }

    @Override
    public void m_6810_(
        BlockState state,
        Level level,
        BlockPos pos,
        BlockState newState,
        boolean isMoving
    ) {
        // Only a change of block type removes the cage.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            // Release the occupant while the block entity still exists.
            ServerPlayer occupant = findOccupant(level, pos);
            if (occupant != null) {
                PetCageManager.releasePlayer(occupant);
            }

            // Remove the parts. The master is no longer here, so their own onRemove finds no
            // master to destroy and the removal does not recurse.
            Direction facing = state.m_61143_(FACING);
            for (BlockPos partPos : getPartPositions(pos, facing)) {
                BlockState partState = level.m_8055_(partPos);
                if (partState.m_60734_() instanceof PetCagePartBlock
                    && partState.m_61143_(PetCagePartBlock.FACING) == facing) {
                    level.m_7471_(partPos, false);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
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
        if (!(level.m_7702_(pos) instanceof PetCageBlockEntity cage)) return InteractionResult.PASS;

        ServerPlayer occupant = findOccupant(level, pos);
        if (occupant != null) {
            if (occupant == serverPlayer) {
                // The occupant cannot open the cage from inside.
                serverPlayer.m_5661_(Component.m_237115_("message.renmevio.pet_cage.locked"), true);
                return InteractionResult.CONSUME;
            }
            PetCageManager.releasePlayer(occupant);
            occupant.m_5661_(Component.m_237115_("message.renmevio.pet_cage.released"), true);
            serverPlayer.m_5661_(Component.m_237115_("message.renmevio.pet_cage.opened"), true);
            return InteractionResult.CONSUME;
        }

        // An occupant the manager no longer holds here (logout, restart) is stale.
        cage.clearOccupant();

        ServerPlayer target = findCaptivePlayer(serverPlayer);
        if (target != null) {
            // The captive leaves the captor's leash: the cage holds them now.
            I_Kidnapped captiveState = PlayerBindState.getInstance(target);
            if (captiveState != null) {
                captiveState.free(true);
            }
        } else {
            target = serverPlayer;
        }

        // A player already held by another cage is not moved.
        if (PetCageManager.isInCage(target)) {
            return InteractionResult.CONSUME;
        }

        PetCageManager.cagePlayer(target, pos);
        cage.setOccupant(target.m_20148_());
        target.m_5661_(Component.m_237115_("message.renmevio.pet_cage.caged"), true);
        RenmeVioMod.LOGGER.debug(
            "[PetCageBlock] {} put {} in the cage at {}",
            serverPlayer.m_7755_().getString(), target.m_7755_().getString(), pos
        );
        return InteractionResult.CONSUME;
    }

    // ==================== HELPERS ====================

    /**
     * The player PetCageManager holds in the cage at pos, or null.
     */
    @Nullable
    private static ServerPlayer findOccupant(Level level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof PetCageBlockEntity cage)) return null;
        UUID uuid = cage.getOccupant();
        if (uuid == null) return null;
        if (!(level.m_46003_(uuid) instanceof ServerPlayer occupant)) return null;
        // Only an occupant still locked in this very cage counts.
        return PetCageManager.isInCage(occupant) && pos.equals(PetCageManager.getCagePos(occupant))
            ? occupant
            : null;
    }

    /**
     * The first tied player the clicker holds as a captive, or null.
     */
    @Nullable
    private static ServerPlayer findCaptivePlayer(ServerPlayer captor) {
        PlayerBindState captorState = PlayerBindState.getInstance(captor);
        if (captorState == null) return null;
        PlayerCaptorManager captorManager = captorState.getCaptorManager();
        if (captorManager == null || !captorManager.hasCaptives()) return null;
        for (I_Kidnapped captive : captorManager.getCaptives()) {
            if (captive.asLivingEntity() instanceof ServerPlayer captivePlayer
                && captivePlayer != captor
                && captive.isRenmeVio()) {
                return captivePlayer;
            }
        }
        return null;
    }
}
