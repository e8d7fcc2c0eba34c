/*
 * Defines the shared behaviour of blindfold items: each reports the BLINDFOLD bondage type, counts
 * as adjustable, adds ILockable's lock lines to its tooltip, and, when used on a living entity,
 * hands the equipping work to BondageEquipmentHelper.equipOnTarget along with I_Kidnapped's
 * blindfold check, put-on and replace methods and a BLINDFOLDED message callback.
 */
package com.renmevio.remake.items.base;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.BondageEquipmentHelper;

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
 * Base class for blindfold items.
 *
 * Features:
 * - Blinding effect when worn
 * - Adjustable and lockable
 */
public abstract class ItemBlindfold
	extends Item
	implements IBondageItem, IHasBlindingEffect, IAdjustable, ILockable
{

	public ItemBlindfold(Item.Properties properties) {
		super(properties);
	}

	@Override
	public BondageItemType getBondageType() {
		return BondageItemType.BLINDFOLD;
	}

	@Override
	public void m_7373_(
		ItemStack stack,
		@Nullable Level level,
		List<Component> tooltip,
		TooltipFlag flag
	) {
		super.m_7373_(stack, level, tooltip, flag);
		// The lock lines come after the inherited tooltip lines because the base call runs first.
		appendLockTooltip(stack, tooltip);
	}

	// ═══════════════════════════════════════════════════════════════════
	// IAdjustable: blindfolds are adjustable
	// ═══════════════════════════════════════════════════════════════════

	@Override
	public boolean canBeAdjusted() {
		// Fixed to true for every blindfold; a subclass has to override this to opt out.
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
		// All the blindfold-specific work lives in these arguments: the check, put-on and replace
		// steps are I_Kidnapped method references, the callback sends a message from player p to
		// target t, and the trailing string names this class to the helper.
		return BondageEquipmentHelper.equipOnTarget(
			stack,
			player,
			target,
			I_Kidnapped::isBlindfolded,
			I_Kidnapped::putBlindfoldOn,
			I_Kidnapped::replaceBlindfold,
			(p, t) -> SystemMessageManager.sendToTarget(
				p,
				t,
				SystemMessageManager.MessageCategory.BLINDFOLDED
			),
			"ItemBlindfold"
		);
	}
}
