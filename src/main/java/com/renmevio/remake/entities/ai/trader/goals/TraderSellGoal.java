package com.renmevio.remake.entities.ai.trader.goals;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.prison.PrisonerManager;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * AI Goal for trader selling behavior.
 *
 * Makes traders move towards and greet players holding trade tokens.
 *
 * Flow:
 * 1. Trader detects a player within range holding a trade token
 * 2. Trader moves towards the player
 * 3. Trader looks at the player and "greets" them with a chat message
 * 4. Player can then interact normally via right-click for the trade menu
 *
 * Note: This goal does NOT handle actual trading (that's done via GUI on
 * right-click). This goal is purely for proactive approach behavior.
 *
 */
public class TraderSellGoal extends Goal {

	/** Radius in which players holding a trade token are detected. */
	private static final double DETECTION_RADIUS = 8.0;

	/** How close to get before stopping movement. */
	private static final double INTERACTION_DISTANCE = 4.0;

	/** How often to send greeting message (in ticks) to avoid spam. */
	private static final int PITCH_COOLDOWN = 100; // 5 seconds

	private final EntitySlaveTrader trader;
	private Player potentialBuyer;

	/** Prevents sending too many greeting messages. */
	private int pitchCooldown = 0;

	/** Tracks if we've greeted this session. */
	private boolean hasGreeted = false;

	public TraderSellGoal(EntitySlaveTrader trader) {
		this.trader = trader;
		// The MOVE and LOOK flags are claimed
		this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		// Trader must be free (not tied)
		if (trader.isRenmeVio()) return false;

		// Don't approach if already in combat
		if (trader.m_5448_() != null) return false;

		if (!(trader.m_9236_() instanceof ServerLevel serverLevel)) return false;

		// Look for players with trade tokens nearby
		potentialBuyer = findTokenHolderNearby(serverLevel);
		if (potentialBuyer == null) return false;

		// Only approach if there are prisoners to sell
		if (!hasPrisonersToSell(serverLevel)) return false;

		return true;
	}

	/**
	 * Find a player with a trade token within detection range.
	 * Uses an AABB scan.
	 *
	 * @param level The server level
	 * @return Player holding trade token, or null
	 */
	private Player findTokenHolderNearby(ServerLevel level) {
		// The box grows by 8 on every side, so it is a cube. Players in its corners lie beyond
		// the detection radius and are skipped. The first matching player in the list wins.
		AABB searchBox = trader.m_20191_().m_82400_(DETECTION_RADIUS);
		List<Player> players = level.m_45976_(Player.class, searchBox);

		for (Player player : players) {
			// Spectators are never chosen as buyers.
			if (player.m_5833_()) continue;
			if (trader.m_20270_(player) > DETECTION_RADIUS) continue;

			ItemStack mainHand = player.m_21205_();
			ItemStack offHand = player.m_21206_();

			if (isTradeToken(mainHand) || isTradeToken(offHand)) {
				return player;
			}
		}

		return null;
	}

	/**
	 * Check if an item is a trade token
	 */
	private boolean isTradeToken(ItemStack stack) {
		if (stack.m_41619_()) return false;
		return stack.m_41720_() == ModItems.TOKEN.get();
	}

	/**
	 * Check if there are prisoners available to sell in this camp.
	 */
	private boolean hasPrisonersToSell(ServerLevel level) {
		UUID campId = trader.getCampUUID();
		if (campId == null) return false;

		PrisonerManager manager = PrisonerManager.get(level);
		return manager.getPrisonerCountInCamp(campId) > 0;
	}

	@Override
	public void m_8056_() {
		// Only hasGreeted resets per session. pitchCooldown carries over, so a new session may
		// wait for the previous greeting's cooldown.
		hasGreeted = false;
		RenmeVioMod.LOGGER.debug("[TraderSellGoal] {} detected buyer: {}",
			trader.getDamselName(), potentialBuyer.m_7755_().getString());
	}

	@Override
	public void m_8037_() {
		if (potentialBuyer == null) return;

		// Decrement greeting cooldown
		pitchCooldown--;

		// Always look at the buyer, even when close.
		trader.m_21563_().m_24960_(potentialBuyer, 30f, 30f);

		// Straight-line distance. From 4 to 8 blocks the trader approaches. From 8 to 12 it only
		// looks.
		double distance = trader.m_20270_(potentialBuyer);
		if (distance <= INTERACTION_DISTANCE) {
			// Close enough - greet the player with a message
			if (!hasGreeted && pitchCooldown <= 0) {
				greetBuyer();
				hasGreeted = true;
				pitchCooldown = PITCH_COOLDOWN;
			}
		} else if (distance <= DETECTION_RADIUS) {
			// Approach the player
			if (trader.m_21573_().m_26571_()) {
				// Navigation is driven under the claimed MOVE flag.
				trader.m_21573_().m_5624_(potentialBuyer, 0.5);
			}
		}
	}

	/**
	 * Send a friendly greeting message to the buyer.
	 */
	private void greetBuyer() {
		if (potentialBuyer == null) return;
		if (!(trader.m_9236_() instanceof ServerLevel serverLevel)) return;

		UUID campId = trader.getCampUUID();
		if (campId == null) return;

		int prisonerCount = PrisonerManager.get(serverLevel)
			.getPrisonerCountInCamp(campId);

		// Send a message to entice the player
		String greeting;
		// The singular wording is used only for exactly one prisoner.
		if (prisonerCount == 1) {
			greeting = "Interested in my merchandise? I have one fine specimen available.";
		} else {
			greeting = String.format("Interested in my merchandise? I have %d specimens available.", prisonerCount);
		}

		// Send to player (only they see this message)
		potentialBuyer.m_213846_(
			Component.m_237113_("[" + trader.getDamselName() + "] " + greeting)
				.m_130940_(ChatFormatting.GOLD)
		);
		potentialBuyer.m_213846_(
			Component.m_237113_("Right-click me to browse my stock.")
				.m_130940_(ChatFormatting.GRAY)
		);

		RenmeVioMod.LOGGER.debug("[TraderSellGoal] {} greeted {}",
			trader.getDamselName(), potentialBuyer.m_7755_().getString());
	}

	@Override
	public boolean m_8045_() {
		// Stop if trader gets tied up or enters combat
		if (trader.isRenmeVio()) return false;
		if (trader.m_5448_() != null) return false;

		// Stop if buyer is gone or no longer has token
		if (potentialBuyer == null || !potentialBuyer.m_6084_()) return false;

		// Check if buyer still has token
		ItemStack mainHand = potentialBuyer.m_21205_();
		ItemStack offHand = potentialBuyer.m_21206_();
		if (!isTradeToken(mainHand) && !isTradeToken(offHand)) {
			return false;
		}

		// Stop if buyer is too far away
		double distance = trader.m_20270_(potentialBuyer);
		// 8 * 1.5 gives 12 blocks, so a buyer stepping just outside detection range keeps the
		// session.
		return distance <= DETECTION_RADIUS * 1.5; // Allow some tolerance
	}

	@Override
	public void m_8041_() {
		// Clearing the buyer makes tick do nothing until the next start picks a new one.
		potentialBuyer = null;
		hasGreeted = false;
		trader.m_21573_().m_26573_();
		RenmeVioMod.LOGGER.debug("[TraderSellGoal] Stopped");
	}
}
