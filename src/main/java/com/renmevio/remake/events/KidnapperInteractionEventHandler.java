package com.renmevio.remake.events;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.tasks.ItemTask;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side event handler for Kidnapper merchant interactions.
 *
 * Handles:
 * - When NPC is selling a captive, right-clicking with the correct item completes the purchase
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class KidnapperInteractionEventHandler {

    /**
     * Handle right-click on kidnapper entities for sale purchases.
     * When the NPC is selling a captive, right-clicking with the sale item completes the purchase.
     */
    @SubscribeEvent
    public static void onEntityInteract(
        PlayerInteractEvent.EntityInteract event
    ) {
        // Purchases are resolved only on the server.
        if (event.getLevel().isClientSide()) return;

        // Only kidnapper NPCs are handled here; all other entities keep their default interaction.
        if (!(event.getTarget() instanceof EntityKidnapper kidnapper)) return;

        // Process on main hand only
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // The event fires once per hand, and the earlier main-hand check keeps a click from being
        // handled twice.
        Player player = event.getEntity();

        // If tied up, let default interaction work
        if (kidnapper.isRenmeVio()) return;

        // 1. Check for Captive Sale Purchase (only when NPC is selling)
        if (kidnapper.isSellingCaptive()) {
            handleSalePurchase(player, kidnapper, event);
        }
    }

    /**
     * Handle purchase of a captive for sale when player right-clicks with correct item.
     */
    private static void handleSalePurchase(
        Player player,
        EntityKidnapper kidnapper,
        PlayerInteractEvent.EntityInteract event
    ) {
        // 1. Get the captive for sale
        I_Kidnapped captive = kidnapper.getCaptive();
        // Selling with no captive attached cannot complete, so the click falls through silently.
        if (captive == null) return;

        // 2. Get the sale price
        ItemTask price = captive.getSalePrice();
        // A captive without a price cannot be bought.
        if (price == null) return;

        // 3. Check if player has the correct item
        ItemStack heldItem = player.getMainHandItem();
        // The wrong item and the right item in too small a count get different messages. This
        // branch is only for the wrong item.
        if (!price.matchesItem(heldItem)) {
            SystemMessageManager.sendToPlayer(player,
                SystemMessageManager.MessageCategory.ERROR,
                Component.translatable("renmevio.sale.wrong_item", price.toDisplayString()).getString());
            return;
        }

        // 4. Check if player has enough quantity
        if (!price.isCompletedBy(heldItem)) {
            // The count shown is the held stack only. For example, holding 3 of a price of 5
            // reports 3 and 5.
            int have = heldItem.getCount();
            int need = price.getAmount();
            SystemMessageManager.sendToPlayer(player,
                SystemMessageManager.MessageCategory.ERROR,
                Component.translatable("renmevio.sale.not_enough", have, need, price.getDisplayName()).getString());
            return;
        }

        // 5. Consume the payment
        ItemStack paymentBackup = heldItem.m_41777_();
        price.consumeFrom(heldItem);

        // 6. Get buyer's kidnapper interface
        PlayerBindState bindState = PlayerBindState.getInstance(player);
        // The payment has already been taken from the held stack at this point.
        if (bindState == null) {
            RenmeVioMod.LOGGER.error("[KidnapperInteractionEventHandler] Player {} has no bind state!", player.getName().getString());
            return;
        }

        I_Kidnapper buyerKidnapper = bindState.getCaptorManager();
        if (buyerKidnapper == null) {
            RenmeVioMod.LOGGER.error("[KidnapperInteractionEventHandler] Player {} has no kidnapper interface!", player.getName().getString());
            return;
        }

        // 7. Complete the sale
        if (kidnapper.completeSale(buyerKidnapper)) {
            // Success message
            SystemMessageManager.sendChatToPlayer(player,
                Component.translatable("renmevio.sale.success", captive.getKidnappedName()).getString(),
                ChatFormatting.GREEN);

            // Let the NPC react to the completed sale
            kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.SALE_COMPLETE);

            // Logged at info level so completed sales show up in server logs without debug
            // enabled.
            RenmeVioMod.LOGGER.info("[KidnapperInteractionEventHandler] {} purchased {} from {} for {}",
                player.getName().getString(),
                captive.getKidnappedName(),
                kidnapper.getDamselName(),
                price.toDisplayString());

            // Cancel the event so the default interaction doesn't run
            event.setCanceled(true);
        } else {
            // On failure the payment is returned and the event is not cancelled, so the default
            // interaction with the kidnapper still runs.
            player.m_21008_(InteractionHand.MAIN_HAND, paymentBackup);
            SystemMessageManager.sendToPlayer(player,
                SystemMessageManager.MessageCategory.ERROR,
                Component.translatable("renmevio.sale.failed").getString());
        }
    }
}
