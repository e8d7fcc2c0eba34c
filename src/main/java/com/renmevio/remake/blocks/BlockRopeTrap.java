/*
 * Implements a flat floor trap that needs support below, stores loaded bondage items in a
 * TrapBlockEntity and applies them to a living entity that enters it. Players load items by using
 * a loadable item on the trap with the main hand, through BondageItemLoaderUtility. On entry, an
 * armed trap passes all six stored stacks to the victim's I_Kidnapped state and then calls
 * m_46961_ on its own position. When broken, the trap drops itself with its bondage data under
 * BlockEntityTag, which the item tooltip reads to show Armed or Disarmed.
 */
package com.renmevio.remake.blocks;

import com.renmevio.remake.blocks.entity.TrapBlockEntity;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.BondageItemLoaderUtility;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockRopeTrap extends Block implements EntityBlock, ICanBeLoaded {

	/**
	 * Spans the full 16 of width and depth but only 1 unit of height; returned by m_5940_, while
	 * m_5939_ returns Shapes.m_83040_.
	 */
	protected static final VoxelShape TRAP_SHAPE = Block.m_49796_(0, 0, 0, 16, 1, 16);

	public BlockRopeTrap() {
		super(Properties.m_284310_()
			.m_60913_(1.0f, 0.5f)
			.m_60918_(SoundType.f_56745_)
			.m_60955_()
			.m_60910_());
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
		return TRAP_SHAPE;
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
		return Shapes.m_83040_();
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
		// Support rule shared by placement and neighbour updates: the block directly below is
		// tested on its UP face.
		BlockPos below = pos.m_7495_();
		BlockState belowState = level.m_8055_(below);
		return belowState.m_60783_(level, below, Direction.UP);
	}

	@Nullable
	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// Placement is refused by returning null when the support check fails at the target
		// position.
		if (!this.m_7898_(this.m_49966_(), context.m_43725_(), context.m_8083_())) {
			return null;
		}
		return this.m_49966_();
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState,
							   LevelAccessor level, BlockPos pos, BlockPos facingPos) {
		// Only a change below can remove support, so only Direction.DOWN is rechecked; without
		// support the trap turns into the default state of Blocks.f_50016_.
		if (facing == Direction.DOWN && !this.m_7898_(state, level, pos)) {
			return Blocks.f_50016_.m_49966_();
		}
		return super.m_7417_(state, facing, facingState, level, pos, facingPos);
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new TrapBlockEntity(pos, state);
	}

	@Nullable
	public TrapBlockEntity getTrapEntity(BlockGetter level, BlockPos pos) {
		// Returns null for a missing or foreign block entity, which callers treat as nothing to
		// do.
		BlockEntity be = level.m_7702_(pos);
		return (be instanceof TrapBlockEntity) ? (TrapBlockEntity) be : null;
	}

	@Override
	public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
		// Trigger order: f_46443_ must be false, the entity must be living with an I_Kidnapped
		// state that does not report isRenmeVio, and the trap must be armed. Failing any check
		// leaves the trap untouched.
		if (level.f_46443_) return;

		if (!(entity instanceof LivingEntity living)) return;

		I_Kidnapped kidnapped = KidnappedHelper.getKidnappedState(living);
		if (kidnapped == null || kidnapped.isRenmeVio()) return;

		TrapBlockEntity trap = getTrapEntity(level, pos);
		if (trap == null || !trap.isArmed()) {
			return;
		}

		ItemStack bind = trap.getBind();
		ItemStack gag = trap.getGag();
		ItemStack blindfold = trap.getBlindfold();
		ItemStack earplugs = trap.getEarplugs();
		ItemStack collar = trap.getCollar();
		ItemStack clothes = trap.getClothes();

		// All six stacks are passed even if some are empty, and they are read out of the block
		// entity before m_46961_ is called on the trap's position.
		kidnapped.applyBondage(bind, gag, blindfold, earplugs, collar, clothes);
		level.m_46961_(pos, false);

		// Only players get the red translated message; every trigger is logged with the victim's
		// name.
		if (entity instanceof Player player) {
			player.m_5661_(
				Component.m_237115_("renmevio.trap.triggered").m_130940_(ChatFormatting.RED),
				true);
		}

		RenmeVioMod.LOGGER.info("[BlockRopeTrap] Trap triggered at {} on {}",
			pos, entity.m_7755_().getString());
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
									  Player player, InteractionHand hand, BlockHitResult hit) {
		// Offhand uses, an empty hand and non-loadable items all pass, so ordinary interaction
		// continues for them.
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResult.PASS;
		}

		ItemStack heldItem = player.m_21120_(hand);

		if (heldItem.m_41619_()) {
			return InteractionResult.PASS;
		}

		if (!BondageItemLoaderUtility.isLoadableBondageItem(heldItem)) {
			return InteractionResult.PASS;
		}

		// The client answers SUCCESS without touching the block entity. The load itself happens
		// only on the server, where a failed load falls through to PASS.
		if (level.f_46443_) {
			return InteractionResult.SUCCESS;
		}

		TrapBlockEntity trap = getTrapEntity(level, pos);
		if (trap == null) return InteractionResult.PASS;

		// Only a true result from loadItemIntoHolder sends the yellow confirmation.
		if (BondageItemLoaderUtility.loadItemIntoHolder(trap, heldItem, player)) {
			SystemMessageManager.sendToPlayer(player, "Item loaded into trap",
				ChatFormatting.YELLOW);
			return InteractionResult.SUCCESS;
		}

		return InteractionResult.PASS;
	}

	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		// Exactly one trap item is dropped, whatever the loot table holds. The bondage data goes
		// under BlockEntityTag when the m_128456_ check on the written tag allows, so a loaded
		// trap keeps its items when picked up.
		BlockEntity be = params.m_287159_(LootContextParams.f_81462_);
		ItemStack stack = new ItemStack(this);

		if (be instanceof TrapBlockEntity trap) {
			CompoundTag beTag = new CompoundTag();
			trap.writeBondageData(beTag);
			if (!beTag.m_128456_()) {
				stack.m_41700_("BlockEntityTag", beTag);
			}
		}
		return List.of(stack);
	}

	// ==================== TOOLTIP ====================

	/**
	 * Show tooltip with description, trap status and loaded bondage items.
	 */
	@Override
	public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
		// A "bind" entry is the sign of an armed trap: with it, all six keys are listed, and
		// without it, or with no BlockEntityTag at all, Disarmed is shown even if other keys such
		// as gag are present. These key names must match what writeBondageData writes.
		tooltip.add(Component.m_237115_("block.renmevio.rope_trap.desc")
			.m_130940_(ChatFormatting.GRAY));

		CompoundTag nbt = stack.m_41783_();
		if (nbt != null && nbt.m_128441_("BlockEntityTag")) {
			CompoundTag beTag = nbt.m_128469_("BlockEntityTag");
			if (beTag.m_128441_("bind")) {
				tooltip.add(Component.m_237113_("Armed")
					.m_130940_(ChatFormatting.DARK_RED));
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "bind");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "gag");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "blindfold");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "earplugs");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "collar");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "clothes");
			} else {
				tooltip.add(Component.m_237113_("Disarmed")
					.m_130940_(ChatFormatting.GREEN));
			}
		} else {
			tooltip.add(Component.m_237113_("Disarmed")
				.m_130940_(ChatFormatting.GREEN));
		}
	}
}
