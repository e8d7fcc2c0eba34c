package com.renmevio.remake.client.events;

import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemBlindfold;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.ItemEarplugs;
import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.items.base.ItemMittens;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.selfbondage.PacketSelfBondage;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side event handler for self-bondage input detection.
 *
 * <p>Detects left-clicks in empty air and block-clicks with bondage items,
 * then sends periodic {@link PacketSelfBondage} keep-alive packets
 * while the attack key is held.</p>
 *
 * @see PacketSelfBondage
 */
@Mod.EventBusSubscriber(modid = "renmevio", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
@OnlyIn(Dist.CLIENT)
public class SelfBondageInputHandler {

	/** Whether self-bondage input is currently being held. */
	private static boolean isSelfBondageActive = false;

	/** Which hand is being used for self-bondage. */
	@Nullable
	private static InteractionHand activeHand = null;

	/** Tick counter for packet throttling. */
	private static int tickCounter = 0;

	/** Send keep-alive packet every 4 ticks (~200ms). */
	private static final int PACKET_INTERVAL = 4;

	/**
	 * Handle left-click in empty air with bondage item.
	 */
	@SubscribeEvent
	public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
		// Any empty-air left click lands here. startSelfBondage does nothing unless a hand holds a
		// self-bondage item.
		startSelfBondage();
	}

	/**
	 * Handle left-click on block with bondage item.
	 * Cancels block breaking and starts self-bondage.
	 */
	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		// Only the client-side event is cancelled. A server-side event passes through untouched.
		if (!event.getLevel().m_5776_())
			return;

		ItemStack stack = event.getItemStack();
		// startSelfBondage checks the main hand first, then the off hand, so the hand it picks can
		// differ from this stack's hand.
		if (isSelfBondageItem(stack.m_41720_())) {
			event.setCanceled(true);
			startSelfBondage();
		}
	}

	/**
	 * Start self-bondage if holding an appropriate item.
	 */
	private static void startSelfBondage() {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null)
			return;

		// Check which hand holds a self-bondage item
		InteractionHand hand = InteractionHand.MAIN_HAND;
		ItemStack stack = player.m_21205_();
		if (!isSelfBondageItem(stack.m_41720_())) {
			stack = player.m_21206_();
			hand = InteractionHand.OFF_HAND;
			if (!isSelfBondageItem(stack.m_41720_())) {
				return;
			}
		}

		isSelfBondageActive = true;
		activeHand = hand;
		// Resetting the counter puts the first keep-alive PACKET_INTERVAL ticks after this initial
		// packet.
		tickCounter = 0;

		// Send initial packet to start
		ModNetwork.sendToServer(new PacketSelfBondage(hand));
	}

	/**
	 * Client tick: send keep-alive packets while self-bondage is active.
	 */
	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		if (!isSelfBondageActive)
			return;

		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;

		// Stop if in GUI or player null
		if (player == null || mc.f_91080_ != null) {
			stopSelfBondage();
			return;
		}

		// Check-tick: verify attack key is still held (self-healing for missed events)
		if (!mc.f_91066_.f_92096_.m_90857_()) {
			stopSelfBondage();
			return;
		}

		// Verify item still in hand
		ItemStack stack = player.m_21120_(activeHand);
		if (!isSelfBondageItem(stack.m_41720_())) {
			stopSelfBondage();
			return;
		}

		// Throttled keep-alive packet
		tickCounter++;
		// At 20 ticks per second, 4 ticks is 200 ms. The counter reaches 4 on the fourth held
		// tick.
		if (tickCounter >= PACKET_INTERVAL) {
			tickCounter = 0;
			ModNetwork.sendToServer(new PacketSelfBondage(activeHand));
		}
	}

	/**
	 * Stop self-bondage tracking.
	 */
	private static void stopSelfBondage() {
		isSelfBondageActive = false;
		activeHand = null;
		tickCounter = 0;
	}

	/**
	 * Check if an item supports self-bondage.
	 * Collars are excluded.
	 */
	private static boolean isSelfBondageItem(Item item) {
		// The collar check comes first, so a collar is excluded even if it also matches a type
		// below.
		if (item instanceof ItemCollar)
			return false;

		return (item instanceof ItemBind || item instanceof ItemGag ||
				item instanceof ItemBlindfold || item instanceof ItemMittens ||
				item instanceof ItemEarplugs);
	}
}
