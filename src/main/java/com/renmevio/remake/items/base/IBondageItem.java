package com.renmevio.remake.items.base;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for all bondage items (collars, gags, earplugs, etc.)
 */
public interface IBondageItem {

	/**
	 * Get the type of this bondage item
	 */
	BondageItemType getBondageType();

	/**
	 * Called when this item is ticking while equipped.
	 * Default: no-op
	 *
	 * @param stack ItemStack of this item
	 * @param entity LivingEntity wearing this item
	 */
	default void onWornTick(ItemStack stack, LivingEntity entity) {}

	/**
	 * Called when this item is equipped.
	 * Default: no-op
	 *
	 * @param stack ItemStack of this item
	 * @param entity LivingEntity equipping this item
	 */
	default void onEquipped(ItemStack stack, LivingEntity entity) {}

	/**
	 * Called when this item is unequipped.
	 * Default: no-op
	 *
	 * @param stack ItemStack of this item
	 * @param entity LivingEntity unequipping this item
	 */
	default void onUnequipped(ItemStack stack, LivingEntity entity) {}

	/**
	 * Check if this item can be equipped by the entity.
	 * Default: always true
	 *
	 * @param stack ItemStack of this item
	 * @param entity LivingEntity attempting to equip
	 * @return true if can equip
	 */
	default boolean canEquip(ItemStack stack, LivingEntity entity) {
		return true;
	}

	/**
	 * Check if this item can be unequipped by the entity.
	 * Default: always true
	 *
	 * @param stack ItemStack of this item
	 * @param entity LivingEntity attempting to unequip
	 * @return true if can unequip
	 */
	default boolean canUnequip(ItemStack stack, LivingEntity entity) {
		return true;
	}

	/**
	 * Get the texture subfolder for this item.
	 * Default: "misc"
	 *
	 * @return Texture subfolder path
	 */
	default String getTextureSubfolder() {
		// Items that keep this default all share the "misc" texture folder.
		return "misc";
	}

	/**
	 * Whether this item uses a 3D model.
	 * Default: false
	 *
	 * @return true if this item uses a 3D model
	 */
	default boolean uses3DModel() {
		// Should agree with get3DModelLocation; the defaults pair false with a null location.
		return false;
	}

	/**
	 * Get the 3D model ResourceLocation for this item.
	 *
	 * @return ResourceLocation of the 3D model, or null if not using 3D
	 */
	@Nullable
	default ResourceLocation get3DModelLocation() {
		// Callers must handle null, which every item returns unless it overrides this.
		return null;
	}
}
