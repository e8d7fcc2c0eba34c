/*
 * Defines the shared behaviour of earplug items: they report the EARPLUGS bondage type, add
 * ILockable's lock lines to the tooltip, and equip onto a living entity through
 * BondageEquipmentHelper.equipOnTarget, using I_Kidnapped's earplug check, put-on and replace
 * methods, an EARPLUGS_ON message and an equip sound played at the target.
 */
package com.renmevio.remake.items.base;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.BondageEquipmentHelper;
import com.renmevio.remake.util.RenmeVioSounds;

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
 * Base class for earplugs items.
 *
 * Features:
 * - Stacks up to 16
 * - Plays an equip sound when put on a target
 */
public abstract class ItemEarplugs extends Item
	implements IBondageItem, ILockable {

	public ItemEarplugs(Item.Properties properties) {
		// The stack limit is set on the properties before they reach Item, so it replaces any
		// limit a subclass already set on them.
		super(properties.m_41487_(16));
	}

	@Override
	public BondageItemType getBondageType() {
		return BondageItemType.EARPLUGS;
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
	// EQUIPMENT HANDLING: delegate to shared helper
	// ═══════════════════════════════════════════════════════════════════

	@Override
	public InteractionResult m_6880_(
		ItemStack stack,
		Player player,
		LivingEntity target,
		InteractionHand hand
	) {
		// Uses the longer equipOnTarget form: the two null arguments leave those extra hooks
		// unset, and the four-argument hook ignores stack, player and state and only plays the
		// earplug sound at the target.
		return BondageEquipmentHelper.equipOnTarget(
			stack,
			player,
			target,
			I_Kidnapped::hasEarplugs,
			I_Kidnapped::putEarplugsOn,
			I_Kidnapped::replaceEarplugs,
			(p, t) -> SystemMessageManager.sendToTarget(
				p,
				t,
				SystemMessageManager.MessageCategory.EARPLUGS_ON
			),
			"ItemEarplugs",
			null,
			(s, p, t, state) -> RenmeVioSounds.playEarplugsEquipSound(t),
			null
		);
	}
}
