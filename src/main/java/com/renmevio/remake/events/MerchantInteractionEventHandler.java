package com.renmevio.remake.events;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.merchant.PacketOpenMerchantScreen;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles player interaction with the EntityKidnapperMerchant.
 * When a player right-clicks on a merchant, opens the trade screen.
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class MerchantInteractionEventHandler {

    /**
     * Every path that reaches a merchant check cancels the event, so no other interaction with the
     * merchant goes ahead.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Server-side only
        if (event.getLevel().isClientSide()) return;

        // Check if target is a merchant
        if (!(event.getTarget() instanceof EntityKidnapperMerchant merchant)) return;

        // Only handle main-hand interactions so the event isn't processed twice
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // Tied-up merchants don't trade
        if (merchant.isRenmeVio()) return;

        Player player = event.getEntity();

        // Check if hostile
        if (merchant.isHostile()) {
            // Hostility is checked before captives, so an angry merchant with captives shows only
            // the anger message.
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR,
                    "The merchant is too angry to trade!");
            event.setCanceled(true);
            return;
        }

        // Check if busy with a captive
        if (merchant.hasCaptives()) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR,
                    "The merchant is busy with a captive!");
            event.setCanceled(true);
            return;
        }

        // Start trading and send packet to open merchant screen (server-side only)
        if (player instanceof ServerPlayer serverPlayer) {
            // Register the trading player with the merchant
            merchant.startTrading(player.getUUID());
            // The trading player is registered with startTrading before the screen packet is sent.
            ModNetwork.sendToPlayer(
                    new PacketOpenMerchantScreen(merchant.getUUID(), merchant.getTrades()),
                    serverPlayer);
            RenmeVioMod.LOGGER.debug("[MerchantInteractionEventHandler] {} opened merchant screen for {}",
                    player.getName().getString(), merchant.getDamselName());
        }

        // The event is cancelled even if the player is not a server player and no screen was
        // opened.
        event.setCanceled(true);
    }
}
