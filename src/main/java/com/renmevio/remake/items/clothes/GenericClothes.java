package com.renmevio.remake.items.clothes;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * GenericClothes - Universal item for applying textures from URLs.
 *
 * Features:
 * - Apply a texture from a URL
 * - Can be locked on entities
 *
 * NBT Structure:
 * - "dynamicTexture": String - URL of the texture to apply
 * - "fullSkin": Boolean - Full skin mode
 * - "smallArms": Boolean - Force small arms model
 * - "keepHead": Boolean - Keep head mode
 * - "layerVisibility": Compound - Visibility of body layers {head, body, leftArm, rightArm, leftLeg, rightLeg}
 * - "locked": Boolean - Whether locked on entity
 * - "lockable": Boolean - Whether can be locked (default true)
 * - "lockedByKeyUUID": UUID - Key that locked it
 */
public class GenericClothes
	extends Item
	implements IBondageItem, ILockable
{

	// NBT keys for texture data
	public static final String NBT_DYNAMIC_TEXTURE = "dynamicTexture";
	public static final String NBT_FULL_SKIN = "fullSkin";
	public static final String NBT_SMALL_ARMS = "smallArms";
	public static final String NBT_KEEP_HEAD = "keepHead";
	public static final String NBT_LAYER_VISIBILITY = "layerVisibility";

	// NBT keys for locking
	public static final String NBT_LOCKED = "locked";
	/**
	 * These key strings are written into stack data. Renaming one orphans values already saved on
	 * existing stacks.
	 */
	public static final String NBT_LOCKABLE = "lockable";
	public static final String NBT_LOCKED_BY_KEY_UUID = "lockedByKeyUUID";

	// Layer identifiers for visibility toggle
	public static final String LAYER_HEAD = "head";
	/**
	 * These strings are keys inside the layer compound. ClothesProperties.fromStack reads each
	 * one, so both must change together.
	 */
	public static final String LAYER_BODY = "body";
	public static final String LAYER_LEFT_ARM = "leftArm";
	public static final String LAYER_RIGHT_ARM = "rightArm";
	public static final String LAYER_LEFT_LEG = "leftLeg";
	public static final String LAYER_RIGHT_LEG = "rightLeg";

	public GenericClothes() {
		// Max stack size 16
		super(new Item.Properties().m_41487_(16));
	}

	// ===== IBondageItem interface =====

	@Override
	public BondageItemType getBondageType() {
		return BondageItemType.CLOTHES;
	}

	@Override
	public void onEquipped(ItemStack stack, LivingEntity entity) {
		// No effects
	}

	@Override
	public void onUnequipped(ItemStack stack, LivingEntity entity) {
		// Nothing to clean up
	}

	// ===== Setup: Right-click on entity to apply clothes =====

	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player,
		LivingEntity target,
		InteractionHand hand) {
		// Returns SUCCESS when f_46443_ is set, before any state change, so everything below runs
		// only on the other side.
		if (player.m_9236_().f_46443_) {
			return InteractionResult.SUCCESS;
		}

		// Check if target is kidnapped
		I_Kidnapped targetState = KidnappedHelper.getKidnappedState(
			target
		);
		// Entities with no kidnapped state are never dressed.
		if (targetState == null) {
			return InteractionResult.PASS;
		}

		// Check capability (tied OR state allowing clothes change)
		if (
			!targetState.isRenmeVio() &&
			!targetState.canChangeClothes(player)
		) {
			// Clothes can be changed if the target is tied up or allows it for this player. If
			// neither holds, PASS.
			return InteractionResult.PASS;
		}

		// Assigned only in the swap branch. The empty-slot branch returns first.
		ItemStack oldClothes;
		if (!targetState.hasClothes()) {
			// Slot empty: put new clothes on
			ItemStack clothesCopy = stack.m_255036_(1);
			targetState.putClothesOn(clothesCopy);
			stack.m_41774_(1);

			// Only player targets are synced. Other entities get no sync calls here.
			if (target instanceof ServerPlayer serverPlayer) {
				SyncManager.syncInventory(serverPlayer);
				SyncManager.syncClothesConfig(serverPlayer);
			}

			RenmeVioMod.LOGGER.info(
				"[GenericClothes] {} put clothes on {}",
				player.m_7755_().getString(),
				target.m_7755_().getString()
			);
			return InteractionResult.SUCCESS;
		} else {
			// Slot occupied: swap old clothes for new ones
			ItemStack clothesCopy = stack.m_255036_(1);
			// dropOld is false because this method drops the returned item itself, after consuming
			// the new one.
			oldClothes = targetState.replaceClothes(
				clothesCopy,
				/* dropOld */ false
			);
		}

		// An empty return means the swap was rejected. The held stack is then left as it was, and
		// the method returns PASS.
		if (!oldClothes.m_41619_()) {
			// Swap succeeded: consume new item, drop old as item
			stack.m_41774_(1);
			targetState.kidnappedDropItem(oldClothes);

			if (target instanceof ServerPlayer serverPlayer) {
				SyncManager.syncInventory(serverPlayer);
				SyncManager.syncClothesConfig(serverPlayer);
			}

			RenmeVioMod.LOGGER.info(
				"[GenericClothes] {} replaced clothes on {}",
				player.m_7755_().getString(),
				target.m_7755_().getString()
			);
			return InteractionResult.SUCCESS;
		}

		// replaceClothes rejected the swap
		return InteractionResult.PASS;
	}

	// ===== IBondageItem texture methods =====

	@Override
	public String getTextureSubfolder() {
		return "clothes";
	}

	// ===== Dynamic texture NBT methods =====

	/**
	 * Get the dynamic texture URL from the ItemStack.
	 *
	 * @param stack The ItemStack
	 * @return The URL or null if not set
	 */
	@Nullable
	public String getDynamicTextureUrl(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128441_(NBT_DYNAMIC_TEXTURE)) {
			String url = tag.m_128461_(NBT_DYNAMIC_TEXTURE);
			// A stored empty string reads as null, so hasDynamicTextureUrl is false for it.
			return url.isEmpty() ? null : url;
		}
		return null;
	}

	/**
	 * Set the dynamic texture URL in the ItemStack.
	 *
	 * @param stack The ItemStack
	 * @param url The URL to set
	 */
	public void setDynamicTextureUrl(ItemStack stack, String url) {
		// Null or empty input is a no-op and leaves any existing URL in place. Use
		// removeDynamicTextureUrl to clear it.
		if (url != null && !url.isEmpty()) {
			CompoundTag tag = stack.m_41784_();
			tag.m_128359_(NBT_DYNAMIC_TEXTURE, url);
		}
	}

	/**
	 * Remove the dynamic texture URL from the ItemStack.
	 *
	 * @param stack The ItemStack
	 */
	public void removeDynamicTextureUrl(ItemStack stack) {
		// Does nothing when the stack has no tag.
		CompoundTag tag = stack.m_41783_();
		if (tag != null) {
			tag.m_128473_(NBT_DYNAMIC_TEXTURE);
		}
	}

	/**
	 * Check if the item has a dynamic texture URL set.
	 *
	 * @param stack The ItemStack
	 * @return true if a URL is set
	 */
	public boolean hasDynamicTextureUrl(ItemStack stack) {
		return getDynamicTextureUrl(stack) != null;
	}

	// ===== Full skin methods =====

	/**
	 * Check if full skin mode is enabled.
	 *
	 * @param stack The ItemStack
	 * @return true if full skin mode is enabled
	 */
	public boolean isFullSkinEnabled(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		// A stack with no tag reads as false. The other boolean getters below do the same.
		return tag != null && tag.m_128471_(NBT_FULL_SKIN);
	}

	/**
	 * Set full skin mode.
	 *
	 * @param stack The ItemStack
	 * @param fullSkin true to enable full skin mode
	 */
	public void setFullSkinEnabled(ItemStack stack, boolean fullSkin) {
		CompoundTag tag = stack.m_41784_();
		tag.m_128379_(NBT_FULL_SKIN, fullSkin);
	}

	// ===== Force small arms methods =====

	/**
	 * Check if small arms should be forced.
	 *
	 * @param stack The ItemStack
	 * @return true if small arms should be forced
	 */
	public boolean shouldForceSmallArms(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128471_(NBT_SMALL_ARMS);
	}

	/**
	 * Set force small arms mode.
	 *
	 * @param stack The ItemStack
	 * @param forceSmallArms true to force small arms model
	 */
	public void setForceSmallArms(
		ItemStack stack,
		boolean forceSmallArms
	) {
		CompoundTag tag = stack.m_41784_();
		tag.m_128379_(NBT_SMALL_ARMS, forceSmallArms);
	}

	// ===== Keep head methods =====

	/**
	 * Check if keep head mode is enabled.
	 *
	 * @param stack The ItemStack
	 * @return true if keep head mode is enabled
	 */
	public boolean isKeepHeadEnabled(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128471_(NBT_KEEP_HEAD);
	}

	/**
	 * Set keep head mode.
	 *
	 * @param stack The ItemStack
	 * @param keepHead true to enable keep head mode
	 */
	public void setKeepHeadEnabled(ItemStack stack, boolean keepHead) {
		CompoundTag tag = stack.m_41784_();
		tag.m_128379_(NBT_KEEP_HEAD, keepHead);
	}

	// ===== Layer visibility methods =====

	/**
	 * Check if a specific body layer is visible.
	 * Layers: LAYER_HEAD, LAYER_BODY, LAYER_LEFT_ARM, LAYER_RIGHT_ARM, LAYER_LEFT_LEG, LAYER_RIGHT_LEG
	 *
	 * @param stack The ItemStack
	 * @param layer The layer identifier
	 * @return true if the layer is visible (default true if not set)
	 */
	public boolean isLayerEnabled(ItemStack stack, String layer) {
		// Only an explicitly stored false hides a layer. A missing compound or missing key means
		// visible.
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128441_(NBT_LAYER_VISIBILITY)) {
			CompoundTag layers = tag.m_128469_(NBT_LAYER_VISIBILITY);
			// If layer not set, default to visible
			return (
				!layers.m_128441_(layer) || layers.m_128471_(layer)
			);
		}
		// No layer data = all layers visible
		return true;
	}

	/**
	 * Set visibility of a specific body layer.
	 *
	 * @param stack The ItemStack
	 * @param layer The layer identifier
	 * @param visible true to show the layer
	 */
	public void setLayerEnabled(
		ItemStack stack,
		String layer,
		boolean visible
	) {
		CompoundTag tag = stack.m_41784_();
		CompoundTag layers = tag.m_128441_(NBT_LAYER_VISIBILITY)
			? tag.m_128469_(NBT_LAYER_VISIBILITY)
			: new CompoundTag();
		layers.m_128379_(layer, visible);
		// Stored back so a newly created compound is attached. Other layers already in the
		// compound keep their values.
		tag.m_128365_(NBT_LAYER_VISIBILITY, layers);
	}

	/**
	 * Get the full layer visibility compound.
	 *
	 * @param stack The ItemStack
	 * @return The compound or null if not set
	 */
	@Nullable
	public CompoundTag getLayerVisibility(ItemStack stack) {
		// Null here tells the tooltip to skip the hidden-layer listing.
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128441_(NBT_LAYER_VISIBILITY)) {
			return tag.m_128469_(NBT_LAYER_VISIBILITY);
		}
		return null;
	}

	// ===== ILockable interface (clothes CAN be locked) =====

	@Override
	public ItemStack setLocked(ItemStack stack, boolean locked) {
		CompoundTag tag = stack.m_41784_();
		tag.m_128379_(NBT_LOCKED, locked);
		// Unlocking also clears lock resistance and the jammed flag. Locking leaves both
		// unchanged.
		if (!locked) {
			clearLockResistance(stack);
			this.setJammed(stack, false);
		}
		return stack;
	}

	@Override
	public boolean isLocked(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128471_(NBT_LOCKED);
	}

	@Override
	public ItemStack setLockable(ItemStack stack, boolean lockable) {
		CompoundTag tag = stack.m_41784_();
		tag.m_128379_(NBT_LOCKABLE, lockable);
		return stack;
	}

	@Override
	public boolean isLockable(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		// Default to true if not set (clothes can be locked by default)
		return (
			tag == null ||
			!tag.m_128441_(NBT_LOCKABLE) ||
			tag.m_128471_(NBT_LOCKABLE)
		);
	}

	@Override
	@Nullable
	public UUID getLockedByKeyUUID(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128403_(NBT_LOCKED_BY_KEY_UUID)) {
			return tag.m_128342_(NBT_LOCKED_BY_KEY_UUID);
		}
		return null;
	}

	@Override
	public void setLockedByKeyUUID(
		ItemStack stack,
		@Nullable UUID keyUUID
	) {
		CompoundTag tag = stack.m_41784_();
		// Setting a key locks the item and initializes resistance. Clearing it unlocks through
		// setLocked, which also clears resistance and the jam.
		if (keyUUID != null) {
			tag.m_128362_(NBT_LOCKED_BY_KEY_UUID, keyUUID);
			setLocked(stack, true);
			initializeLockResistance(stack);
		} else {
			tag.m_128473_(NBT_LOCKED_BY_KEY_UUID);
			setLocked(stack, false);
		}
	}

	// ===== Tooltip =====

	@Override
	public void m_7373_(
		ItemStack stack,
		@Nullable Level level,
		List<Component> tooltip,
		TooltipFlag flag
	) {
		super.m_7373_(stack, level, tooltip, flag);

		// Show whether a URL is set
		String url = getDynamicTextureUrl(stack);
		// Full-skin and small-arms lines appear only when a URL is set.
		if (url != null) {
			tooltip.add(
				Component
					.m_237115_("item.renmevio.clothes.tooltip.has_url")
					.m_130940_(ChatFormatting.GREEN)
			);
			if (isFullSkinEnabled(stack)) {
				tooltip.add(
					Component
						.m_237115_("item.renmevio.clothes.tooltip.full_skin")
						.m_130940_(ChatFormatting.AQUA)
				);
			}
			if (shouldForceSmallArms(stack)) {
				tooltip.add(
					Component
						.m_237115_("item.renmevio.clothes.tooltip.small_arms")
						.m_130940_(ChatFormatting.AQUA)
				);
			}
		} else {
			tooltip.add(
				Component
					.m_237115_("item.renmevio.clothes.tooltip.no_url")
					.m_130940_(ChatFormatting.GRAY)
			);
		}

		// Show hidden layers if any
		CompoundTag layers = getLayerVisibility(stack);
		// Hidden layers are listed only when a layer compound exists and at least one layer is
		// off. The trailing space is trimmed.
		if (layers != null) {
			StringBuilder hidden = new StringBuilder();
			if (!isLayerEnabled(stack, LAYER_HEAD)) hidden.append(
				"head "
			);
			if (!isLayerEnabled(stack, LAYER_BODY)) hidden.append(
				"body "
			);
			if (!isLayerEnabled(stack, LAYER_LEFT_ARM)) hidden.append(
				"L.arm "
			);
			if (!isLayerEnabled(stack, LAYER_RIGHT_ARM)) hidden.append(
				"R.arm "
			);
			if (!isLayerEnabled(stack, LAYER_LEFT_LEG)) hidden.append(
				"L.leg "
			);
			if (!isLayerEnabled(stack, LAYER_RIGHT_LEG)) hidden.append(
				"R.leg "
			);

			if (!hidden.isEmpty()) {
				tooltip.add(
					Component.m_237110_(
						"item.renmevio.clothes.tooltip.layers_disabled",
						hidden.toString().trim()
					).m_130940_(ChatFormatting.YELLOW)
				);
			}
		}

		// Show lock status if locked
		if (isLocked(stack)) {
			tooltip.add(
				Component
					.m_237115_("item.renmevio.locked")
					.m_130940_(ChatFormatting.RED)
			);
		}
	}
}
