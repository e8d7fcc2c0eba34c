package com.renmevio.remake.state.components;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IHasBlindingEffect;
import com.renmevio.remake.items.base.IHasGaggingEffect;
import com.renmevio.remake.items.base.IKnife;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;
import com.renmevio.remake.util.ModGameRules;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Component: PlayerStateQuery - Query-only methods for player bondage state.
 *
 * <p>
 * This component provides pure query methods without mutation or side effects.
 * </p>
 *
 * <p>
 * <b>Responsibilities:</b>
 * </p>
 * <ul>
 * <li>Check bondage state (tied, gagged, blindfolded, etc.)</li>
 * <li>Check hearing status</li>
 * <li>Get current bondage items</li>
 * <li>Check captivity status</li>
 * <li>Search inventory for items (knives)</li>
 * </ul>
 *
 * <p>
 * <b>Usage:</b>
 * </p>
 *
 * <pre>
 * PlayerStateQuery query = new PlayerStateQuery(host);
 * if (query.isRenmeVio() &amp;&amp; query.isGagged()) {
 *     // Player is gagged and tied
 * }
 * </pre>
 */
public class PlayerStateQuery {

	/**
	 * The host is read on every call and nothing is cached, so each answer reflects the slots as
	 * they are at that moment.
	 */
	private final IPlayerBindStateHost host;

	/**
	 * Create a PlayerStateQuery component.
	 *
	 * @param host The player entity host
	 */
	public PlayerStateQuery(IPlayerBindStateHost host) {
		this.host = host;
	}

	// ========== BONDAGE STATUS QUERIES ==========

	/**
	 * Check if player is tied up.
	 */
	public boolean isRenmeVio() {
		return BondageInventoryHelper.isTypeEquipped(host.getPlayer(), BondageItemType.BIND);
	}

	/**
	 * Check if player is gagged.
	 */
	public boolean isGagged() {
		return BondageInventoryHelper.isTypeEquipped(host.getPlayer(), BondageItemType.GAG);
	}

	/**
	 * Check if player is blindfolded.
	 */
	public boolean isBlindfolded() {
		return BondageInventoryHelper.isTypeEquipped(host.getPlayer(), BondageItemType.BLINDFOLD);
	}

	/**
	 * Check if player has earplugs.
	 */
	public boolean hasEarplugs() {
		return BondageInventoryHelper.isTypeEquipped(host.getPlayer(), BondageItemType.EARPLUGS);
	}

	/**
	 * Check if player is earplugged (cannot hear audio messages).
	 * Alias of {@link #hasEarplugs()}.
	 */
	public boolean isEarplugged() {
		return hasEarplugs();
	}

	/**
	 * Check if player has a collar equipped.
	 */
	public boolean hasCollar() {
		return BondageInventoryHelper.isTypeEquipped(host.getPlayer(), BondageItemType.COLLAR);
	}

	/**
	 * Get the current collar item stack.
	 */
	public ItemStack getCurrentCollar() {
		// The collar slot is read only after hasCollar passes, so a player without a collar gets
		// ItemStack.f_41583_ instead of whatever the slot helper returns.
		if (!hasCollar()) {
			return ItemStack.f_41583_;
		}
		return BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(), BondageItemType.COLLAR);
	}

	/**
	 * Check if player has clothes equipped.
	 */
	public boolean hasClothes() {
		return BondageInventoryHelper.isTypeEquipped(host.getPlayer(), BondageItemType.CLOTHES);
	}

	/**
	 * Check if player has mittens equipped.
	 */
	public boolean hasMittens() {
		return BondageInventoryHelper.isTypeEquipped(host.getPlayer(), BondageItemType.MITTENS);
	}

	// ========== COMPOUND STATUS QUERIES ==========

	/**
	 * Check if player can be tied up (not currently tied).
	 */
	public boolean canBeRenmeVio() {
		// Only the bind slot decides this; a gag, collar or other item never blocks tying.
		return !isRenmeVio();
	}

	/**
	 * Check if player is both tied and gagged.
	 */
	public boolean isBoundAndGagged() {
		return isRenmeVio() && isGagged();
	}

	// ========== INVENTORY QUERIES ==========

	/**
	 * Checks if the player has knives in their inventory.
	 *
	 * @return true if player has at least one knife
	 */
	public boolean hasKnives() {
		// With no player there is no inventory to scan, so the answer is false instead of an
		// exception.
		Player player = host.getPlayer();
		if (player == null)
			return false;

		// Every slot index is scanned, and the scan stops at the first stack whose item implements
		// IKnife; how many knives there are is not counted.
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (!stack.m_41619_() && stack.m_41720_() instanceof IKnife) {
				return true;
			}
		}
		return false;
	}

	// ========== BLINDING/GAGGING QUERIES ==========

	/**
	 * Check if gagging effect is active (gagged with a gagging gag).
	 */
	public boolean hasGaggingEffect() {
		// Being gagged is not enough: only a gag whose item implements IHasGaggingEffect counts,
		// so a plain gag makes isGagged true but this false.
		if (!isGagged()) {
			return false;
		}

		ItemStack gag = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(), BondageItemType.GAG);
		if (gag.m_41619_()) {
			return false;
		}

		return gag.m_41720_() instanceof IHasGaggingEffect;
	}

	/**
	 * Check if blinding effect is active (blindfolded with blinding blindfold).
	 */
	public boolean hasBlindingEffect() {
		// The same rule as the gag: only a blindfold item implementing IHasBlindingEffect gives
		// the effect.
		if (!isBlindfolded()) {
			return false;
		}

		ItemStack blindfold = BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
				BondageItemType.BLINDFOLD);
		if (blindfold.m_41619_()) {
			return false;
		}

		return blindfold.m_41720_() instanceof IHasBlindingEffect;
	}

	/**
	 * Check if player can be kidnapped by events.
	 *
	 * <p>
	 * BLOCKING rules (cannot start new capture):
	 * <ul>
	 * <li>Kidnapper spawn disabled by game rule</li>
	 * <li>Player is currently tied</li>
	 * <li>Player is kidnapped (any state): Cannot initiate new capture while already a captive</li>
	 * </ul>
	 * </p>
	 *
	 * @return true if no blocking condition prevents kidnapping
	 */
	public boolean canBeKidnappedByEvents() {
		// BLOCKING: Kidnapper spawn disabled in this level
		Player player = host.getPlayer();
		// The game rule is checked only when both player and level exist; if either is null this
		// block is skipped and the later checks decide alone.
		if (player != null && player.m_9236_() != null) {
			if (!ModGameRules.isKidnapperSpawnEnabled(player.m_9236_().m_46469_())) {
				return false;
			}
		}

		// BLOCKING: Player is tied up
		if (isRenmeVio()) {
			return false;
		}

		// BLOCKING: Player is kidnapped (cannot start new capture while already captive)
		if (host.getKidnapped().isCaptive()) {
			return false;
		}

		return true;
	}
}
