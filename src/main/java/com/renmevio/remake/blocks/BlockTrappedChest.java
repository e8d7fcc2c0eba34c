/*
 * Turns a chest into a trap backed by a TrappedChestBlockEntity that holds bondage stacks. A
 * main-hand use with a loadable item tries to load it. Any other main-hand use first checks on the
 * server whether the chest is armed and the player does not yet report isRenmeVio; if so, the
 * player receives every stored stack, the six slots are cleared and the superclass interaction is
 * skipped. In every other case the ordinary chest interaction runs. Breaking an armed chest copies
 * its bondage data onto the dropped item, and the tooltip reads that copy back.
 */
package com.renmevio.remake.blocks;

import com.renmevio.remake.blocks.entity.ModBlockEntities;
import com.renmevio.remake.blocks.entity.TrappedChestBlockEntity;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.BondageItemLoaderUtility;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Trapped chest - vanilla chest that captures unwary players.
 *
 * Mechanics:
 * - Right-click with a loadable bondage item loads it into the trap
 * - When an armed chest is opened by an untied player, applies all loaded
 *   bondage items to that player and empties the trap
 * - Otherwise the chest opens normally
 */
public class BlockTrappedChest extends ChestBlock implements ICanBeLoaded {

	/**
	 * The block entity type is supplied lazily and cast to the chest entity type the superclass
	 * expects; m_142194_ must keep returning TrappedChestBlockEntity to match it.
	 */
	public BlockTrappedChest() {
		super(Properties.m_284310_().m_60978_(2.5F).m_60955_(),
			() -> (BlockEntityType<? extends net.minecraft.world.level.block.entity.ChestBlockEntity>)
				ModBlockEntities.TRAPPED_CHEST.get());
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new TrappedChestBlockEntity(pos, state);
	}

	@Nullable
	public TrappedChestBlockEntity getTrapEntity(BlockGetter level, BlockPos pos) {
		BlockEntity be = level.m_7702_(pos);
		return (be instanceof TrappedChestBlockEntity) ? (TrappedChestBlockEntity) be : null;
	}

	// ==================== INTERACTION ====================

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
									  Player player, InteractionHand hand, BlockHitResult hit) {
		// Offhand uses pass at once, so only the main hand can load, trigger or open the chest.
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResult.PASS;
		}

		ItemStack heldItem = player.m_21120_(hand);

		// Loadable bondage item: load it into the trap
		if (BondageItemLoaderUtility.isLoadableBondageItem(heldItem)) {
			// A loadable item returns SUCCESS on both sides even when loading fails, so it never
			// opens the chest; only the server touches the block entity.
			if (!level.f_46443_) {
				TrappedChestBlockEntity chest = getTrapEntity(level, pos);
				if (chest != null && BondageItemLoaderUtility.loadItemIntoHolder(chest, heldItem, player)) {
					SystemMessageManager.sendToPlayer(player, "Item loaded into trap",
						ChatFormatting.YELLOW);
				}
			}
			return InteractionResult.SUCCESS;
		}

		// Armed chest: apply the loaded bondage to an untied player and empty the trap
		if (!level.f_46443_) {
			// The trap fires only on the server. A missing state, or a player who already reports
			// isRenmeVio, falls through to normal chest opening even on an armed chest.
			TrappedChestBlockEntity chest = getTrapEntity(level, pos);
			if (chest != null && chest.isArmed()) {
				I_Kidnapped playerState = KidnappedHelper.getKidnappedState(player);
				if (playerState != null && !playerState.isRenmeVio()) {
					// Stacks are read for applyBondage before each slot is reset to
					// ItemStack.f_41583_, so the same items are not applied again. Returning
					// SUCCESS then skips the chest opening.
					playerState.applyBondage(
						chest.getBind(), chest.getGag(), chest.getBlindfold(),
						chest.getEarplugs(), chest.getCollar(), chest.getClothes());
					chest.setBind(ItemStack.f_41583_);
					chest.setGag(ItemStack.f_41583_);
					chest.setBlindfold(ItemStack.f_41583_);
					chest.setEarplugs(ItemStack.f_41583_);
					chest.setCollar(ItemStack.f_41583_);
					chest.setClothes(ItemStack.f_41583_);
					SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.WARNING,
						"You fell into a trap!");
					return InteractionResult.SUCCESS;
				}
			}
		}

		// Otherwise: let vanilla chest interaction happen
		return super.m_6227_(state, level, pos, player, hand, hit);
	}

	// ==================== DROP HANDLING ====================

	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		// Drops come from the superclass first. The bondage tag is added only to the first stack
		// and only for an armed chest, so an unarmed chest drops unchanged.
		List<ItemStack> drops = super.m_49635_(state, params);

		BlockEntity be = params.m_287159_(LootContextParams.f_81462_);
		if (be instanceof TrappedChestBlockEntity chest) {
			if (chest.isArmed() && !drops.isEmpty()) {
				ItemStack stack = drops.get(0);
				CompoundTag beTag = new CompoundTag();
				chest.writeBondageData(beTag);
				if (!beTag.m_128456_()) {
					stack.m_41700_("BlockEntityTag", beTag);
				}
			}
		}

		return drops;
	}

	// ==================== TOOLTIP ====================

	/**
	 * Show tooltip with description, trap status and loaded bondage items.
	 */
	@Override
	public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
		// Unlike the rope trap, Armed is shown when any of bind, gag, blindfold, earplugs or
		// collar is present, and clothes is neither checked nor listed.
		tooltip.add(Component.m_237115_("block.renmevio.trapped_chest.desc")
			.m_130940_(ChatFormatting.GRAY));

		CompoundTag nbt = stack.m_41783_();
		if (nbt != null && nbt.m_128441_("BlockEntityTag")) {
			CompoundTag beTag = nbt.m_128469_("BlockEntityTag");
			if (beTag.m_128441_("bind") || beTag.m_128441_("gag")
					|| beTag.m_128441_("blindfold") || beTag.m_128441_("earplugs")
					|| beTag.m_128441_("collar")) {
				tooltip.add(Component.m_237113_("Armed")
					.m_130940_(ChatFormatting.DARK_RED));
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "bind");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "gag");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "blindfold");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "earplugs");
				BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "collar");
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
