package com.renmevio.remake.armorstand;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.armorstand.PacketSyncArmorStandBondage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles player interaction with armor stands to equip/remove bondage items.
 *
 * <p>
 * When a player right-clicks an armor stand while holding a bondage item,
 * this handler intercepts the interaction and equips the item directly.
 * </p>
 *
 * <p>
 * To remove items, players can shift+right-click with empty hand.
 * </p>
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class ArmorStandInteractionHandler {

    static {
        RenmeVioMod.LOGGER.info("[ArmorStandInteractionHandler] Event handler class loaded!");
    }

    /**
     * Handle player interacting with an entity (specifically armor stands).
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onArmorStandInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        // Only handle on server side
        if (event.getLevel().m_5776_()) {
            return;
        }

        // Check if target is an armor stand
        if (!(event.getTarget() instanceof ArmorStand armorStand)) {
            return;
        }

        Player player = event.getEntity();
        ItemStack heldItem = player.m_21120_(event.getHand());

        // Shift + right-click with EMPTY hand = remove bondage items
        if (player.m_6144_() && heldItem.m_41619_()) {
            if (tryRemoveBondageItem(player, armorStand)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }

        // Check if player is holding a bondage item (IBondageItem interface)
        // This works for ALL bondage items: binds, gags, blindfolds, etc.
        if (heldItem.m_41720_() instanceof IBondageItem bondageItem) {
            // The slot comes from the item's own type, so any IBondageItem replaces whatever is
            // already in that slot.
            BondageItemType type = bondageItem.getBondageType();

            // Get existing item in that slot (for returning to player)
            ItemStack existing = ArmorStandBondageHelper.getStackInSlot(armorStand, type);

            // Equip the item on armor stand
            ItemStack toEquip = heldItem.m_41777_();
            // Only one item goes on the stand whatever the held count. For example, a held stack
            // of 5 leaves 4 in hand when the count is reduced.
            toEquip.m_41764_(1); // Equip only 1 item
            ArmorStandBondageHelper.setStackInSlot(armorStand, type, toEquip);

            // Remove 1 from player's hand
            if (!player.m_7500_()) {
                heldItem.m_41774_(1);
            }

            // Return previous item if there was one
            if (!existing.m_41619_()) {
                // The replaced item goes to the inventory first and is dropped only if it does not
                // fit.
                if (!player.m_36356_(existing)) {
                    // Inventory full, drop on ground
                    player.m_36176_(existing, false);
                }
            }

            // Sync to all clients tracking this armor stand
            syncSlotToClients(armorStand, type, toEquip);

            RenmeVioMod.LOGGER.debug("[ArmorStandInteraction] Player {} equipped {} on armor stand",
                    player.m_7755_().getString(),
                    type.getName());

            // Cancel the event so vanilla doesn't process it
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Try to remove a bondage item from the armor stand.
     *
     * <p>
     * Removes one item per interaction in order of priority:
     * MITTENS → EARPLUGS → BLINDFOLD → GAG → COLLAR → CLOTHES → BIND
     * </p>
     *
     * @param player     The player removing the item
     * @param armorStand The armor stand to remove from
     * @return true if an item was removed
     */
    private static boolean tryRemoveBondageItem(Player player, ArmorStand armorStand) {
        // Check items in order of priority (outer to inner/top to bottom)
        BondageItemType[] removeOrder = {
                BondageItemType.MITTENS,
                BondageItemType.EARPLUGS,
                BondageItemType.BLINDFOLD,
                BondageItemType.GAG,
                BondageItemType.COLLAR,
                BondageItemType.CLOTHES,
                BondageItemType.BIND
        };

        // One item is removed per click, the first non-empty slot in removeOrder. BIND comes last,
        // so the pose is restored only after everything else is off. Types not listed are never
        // removed here.
        for (BondageItemType type : removeOrder) {
            ItemStack stack = ArmorStandBondageHelper.getStackInSlot(armorStand, type);
            // Clearing BIND through setStackInSlot also restores the saved pose.
            if (!stack.m_41619_()) {
                // Remove from slot
                ArmorStandBondageHelper.setStackInSlot(armorStand, type, ItemStack.f_41583_);

                // Return to player
                if (!player.m_36356_(stack)) {
                    // Dropped at the player when the inventory cannot take it.
                    player.m_36176_(stack, false);
                }

                // Sync removal to clients
                syncSlotToClients(armorStand, type, ItemStack.f_41583_);

                RenmeVioMod.LOGGER.debug("[ArmorStandInteraction] Player {} removed {} from armor stand",
                        player.m_7755_().getString(),
                        type.getName());

                return true;
            }
        }

        return false;
    }

    /**
     * Sync a slot change to all clients tracking the entity.
     */
    private static void syncSlotToClients(ArmorStand armorStand, BondageItemType type, ItemStack stack) {
        PacketSyncArmorStandBondage packet = new PacketSyncArmorStandBondage(
                armorStand.m_19879_(),
                type,
                stack);

        ModNetwork.sendToAllTrackingEntity(packet, armorStand);
    }

    /**
     * Handle when a player starts tracking an armor stand.
     * Send all existing bondage data to the player.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ArmorStand armorStand)) {
            return;
        }

        // Packets can only be sent to server-side players.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Check if armor stand has any bondage items
        if (!ArmorStandBondageHelper.hasBondageItems(armorStand)) {
            return;
        }

        // Send each slot that has an item
        for (BondageItemType type : BondageItemType.values()) {
            ItemStack stack = ArmorStandBondageHelper.getStackInSlot(armorStand, type);
            // Only filled slots are sent. A newly tracking client never gets entries for empty
            // slots.
            if (!stack.m_41619_()) {
                PacketSyncArmorStandBondage packet = new PacketSyncArmorStandBondage(
                        armorStand.m_19879_(),
                        type,
                        stack);
                ModNetwork.sendToPlayer(packet, serverPlayer);
            }
        }
    }
}
