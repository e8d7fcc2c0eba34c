/*
 * Defines the shared behaviour of gag items: each carries a GagMaterial fixed at construction,
 * reports the GAG bondage type, counts as adjustable, adds ILockable's lock lines to its tooltip,
 * and equips onto a living entity through BondageEquipmentHelper.equipOnTarget with I_Kidnapped's
 * gag check, put-on and replace methods and SystemMessageManager.sendGagged as the notice.
 */
package com.renmevio.remake.items.base;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.BondageEquipmentHelper;
import com.renmevio.remake.util.GagMaterial;

import java.util.List;

import net.minecraft.network.chat.Component;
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
 * Base class for gag items.
 *
 * Features:
 * - Gagging effect when worn
 * - Each gag has a GagMaterial
 * - Adjustable and lockable
 */
public abstract class ItemGag
	extends Item
	implements IBondageItem, IHasGaggingEffect, IAdjustable, ILockable
{

	/**
	 * Set once in the constructor and never changed, so every stack of one gag item shares the
	 * same material.
	 */
	private final GagMaterial material;

	public ItemGag(Item.Properties properties, GagMaterial material) {
		super(properties);
		this.material = material;
	}

	// ═══════════════════════════════════════════════════════════════════
	// IHasGaggingEffect implementation
	// ═══════════════════════════════════════════════════════════════════

	/**
	 * Get the material of this gag.
	 */
	public GagMaterial getGagMaterial() {
		return material;
	}

	@Override
	public BondageItemType getBondageType() {
		return BondageItemType.GAG;
	}

	@Override
	public void m_7373_(
		ItemStack stack,
		@Nullable Level level,
		List<Component> tooltip,
		TooltipFlag flag
	) {
		super.m_7373_(stack, level, tooltip, flag);
		appendLockTooltip(stack, tooltip);
	}

	// ═══════════════════════════════════════════════════════════════════
	// IAdjustable: gags are adjustable
	// ═══════════════════════════════════════════════════════════════════

	@Override
	public boolean canBeAdjusted() {
		// Fixed to true for every gag.
		return true;
	}

	// ═══════════════════════════════════════════════════════════════════
	// EQUIPMENT HANDLING
	// ═══════════════════════════════════════════════════════════════════

	@Override
	public InteractionResult m_6880_(
		ItemStack stack,
		Player player,
		LivingEntity target,
		InteractionHand hand
	) {
		// Unlike the other equipment items, the replace step is a lambda because replaceGag takes
		// an extra boolean, passed here as false; the notice goes straight to sendGagged rather
		// than to sendToTarget with a category.
		return BondageEquipmentHelper.equipOnTarget(
			stack,
			player,
			target,
			I_Kidnapped::isGagged,
			I_Kidnapped::putGagOn,
			(state, copy) -> state.replaceGag(copy, false),
			SystemMessageManager::sendGagged,
			"ItemGag"
		);
	}
}
