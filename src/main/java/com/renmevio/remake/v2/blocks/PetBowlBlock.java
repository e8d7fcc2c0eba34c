package com.renmevio.remake.v2.blocks;

import com.renmevio.remake.core.RenmeVioMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Pet food bowl (OBJ model drawn by ObjBlockRenderer).
 *
 * Right-click with food in hand: the food goes into the bowl. Right-click otherwise: eat one
 * serving from the bowl's stock. This is how a pet-collared player, who cannot eat from the hand,
 * feeds (PetPlayRestrictionHandler: "Use a bowl").
 *
 * @see PetBowlBlockEntity
 */
public class PetBowlBlock extends BaseEntityBlock {

    /** The vanilla horizontal facing, so ObjBlockRenderer can rotate the model. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    private static final VoxelShape SHAPE = Block.m_49796_(3.0, 0.0, 3.0, 13.0, 4.0, 13.0);

    /** A full FoodData food level. */
    private static final int MAX_FOOD_LEVEL = 20;

    public PetBowlBlock(BlockBehaviour.Properties properties) {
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
        // The bowl faces the player who places it.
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
        return new PetBowlBlockEntity(pos, state);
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

        if (!(level.m_7702_(pos) instanceof PetBowlBlockEntity bowl)) {
            return InteractionResult.PASS;
        }

        // Food in hand fills the bowl (one item per click).
        ItemStack held = player.m_21120_(hand);
        if (!held.m_41619_() && held.m_41614_()) {
            FoodProperties food = held.m_41720_().m_41473_();
            if (food != null && bowl.getFood() < PetBowlBlockEntity.MAX_FOOD) {
                bowl.fillBowl(Math.max(1, food.m_38744_()));
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                level.m_5594_(null, pos, SoundEvents.f_11912_, SoundSource.BLOCKS, 0.6f, 1.2f);
                return InteractionResult.CONSUME;
            }
        }

        return eatFromBowl(bowl, level, pos, player);
    }

    /**
     * Feed the player one serving from the bowl: at most SERVING points, and no more than the
     * player still needs, so the stock is not wasted.
     */
    private InteractionResult eatFromBowl(PetBowlBlockEntity bowl, Level level, BlockPos pos, Player player) {
        if (bowl.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.renmevio.pet_bowl.empty"), true);
            return InteractionResult.CONSUME;
        }

        FoodData foodData = player.m_36324_();
        int missing = MAX_FOOD_LEVEL - foodData.m_38702_();
        if (missing <= 0) {
            player.m_5661_(Component.m_237115_("message.renmevio.pet_bowl.not_hungry"), true);
            return InteractionResult.CONSUME;
        }

        int eaten = bowl.consume(Math.min(PetBowlBlockEntity.SERVING, missing));
        foodData.m_38707_(eaten, PetBowlBlockEntity.SATURATION);
        level.m_5594_(null, pos, SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0f, 1.0f);

        RenmeVioMod.LOGGER.debug(
            "[PetBowlBlock] {} ate {} from bowl at {} ({} left)",
            player.m_7755_().getString(), eaten, pos, bowl.getFood()
        );
        return InteractionResult.CONSUME;
    }
}
