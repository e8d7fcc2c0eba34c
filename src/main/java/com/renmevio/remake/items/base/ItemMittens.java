/*
 * Defines the shared behaviour of mitten items: they report the MITTENS bondage type and, when
 * used on a living entity, equip through BondageEquipmentHelper.equipOnTarget with I_Kidnapped's
 * mitten check, put-on and replace methods and a MITTENS_ON message; unlike the other equipment
 * items here, they add no tooltip lines of their own and are not adjustable.
 */
package com.renmevio.remake.items.base;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.BondageEquipmentHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Base class for mittens items.
 */
public abstract class ItemMittens extends Item
	implements IBondageItem, ILockable {

	public ItemMittens(Item.Properties properties) {
		super(properties);
	}

	@Override
	public BondageItemType getBondageType() {
		return BondageItemType.MITTENS;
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
		// This is the short equipOnTarget form, with no extra hooks, so mittens play no equip
		// sound.
		return BondageEquipmentHelper.equipOnTarget(
			stack,
			player,
			target,
			I_Kidnapped::hasMittens,
			I_Kidnapped::putMittensOn,
			I_Kidnapped::replaceMittens,
			(p, t) -> SystemMessageManager.sendToTarget(
				p,
				t,
				SystemMessageManager.MessageCategory.MITTENS_ON
			),
			"ItemMittens"
		);
	}
}
