package com.renmevio.remake.network.trader;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.prison.service.PrisonerService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-bound packet for buying a captive from a slave trader.
 *
 * <p>The server validates:</p>
 * <ol>
 *   <li>Trader entity exists and is a EntitySlaveTrader</li>
 *   <li>Trader is within buyer's interaction range (10 blocks)</li>
 *   <li>Buyer has a token in inventory</li>
 *   <li>Trader has a valid camp UUID</li>
 *   <li>Captive is a prisoner in a cell near the trader's camp</li>
 *   <li>Captive is for sale and has a price</li>
 *   <li>Buyer has sufficient items to pay the price</li>
 * </ol>
 *
 * <p>If the trader's maid is not busy, the maid is sent to fetch and deliver
 * the captive to the buyer. Otherwise collar ownership is transferred to the
 * buyer directly and the captive is released.</p>
 *
 */
public class PacketBuyCaptive {

    /**
     * Only the trader's entity id and the captive's UUID travel from the client. Price, cell, sale
     * state and ownership are all looked up again on the server.
     */
    private final int traderEntityId;
    private final UUID captiveId;

    public PacketBuyCaptive(int traderEntityId, UUID captiveId) {
        this.traderEntityId = traderEntityId;
        this.captiveId = captiveId;
    }

    /**
     * The write order (int, then UUID) must match the read order in decode.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(traderEntityId);
        buf.m_130077_(captiveId);
    }

    public static PacketBuyCaptive decode(FriendlyByteBuf buf) {
        int traderEntityId = buf.readInt();
        UUID captiveId = buf.m_130259_();
        return new PacketBuyCaptive(traderEntityId, captiveId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The purchase runs as queued work. A packet with no sending player, or one refused by the
        // "action" rate limit, does nothing.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Rate limiting for trade actions
            if (!PacketRateLimiter.allowPacket(player, "action")) return;
            handleServer(player);
        });
        // The packet is marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Process the buy transaction on the server.
     */
    private void handleServer(ServerPlayer buyer) {
        // Every check below returns early without changing anything. Nothing is taken from the
        // buyer until step 9, after all checks have passed.
        ServerLevel level = buyer.m_284548_();

        // 1. Find the trader entity
        Entity entity = level.m_6815_(traderEntityId);
        if (!(entity instanceof EntitySlaveTrader trader)) {
            buyer.m_213846_(
                Component.m_237113_("Trader not found.")
                    .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 2. Check range (10 blocks)
        if (buyer.m_20270_(trader) > 10.0) {
            // An out-of-range request gets no chat message, unlike the other rejections.
            return; // Silently reject distance
        }

        // 3. Check buyer has token
        if (!com.renmevio.remake.entities.EntityKidnapper.hasTokenInInventory(buyer)) {
            buyer.m_213846_(
                Component.m_237113_("You need a token to trade.")
                    .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 4. Get trader's camp
        UUID campId = trader.getCampUUID();
        if (campId == null) {
            buyer.m_213846_(
                Component.m_237113_("This trader has no camp.")
                    .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 5. Get camp data
        CampOwnership ownership = CampOwnership.get(level);
        CampOwnership.CampData campData = ownership.getCamp(campId);
        if (campData == null) {
            buyer.m_213846_(
                Component.m_237113_("Camp not found.")
                    .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 6. Verify captive is in prisoner list
        CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
        // Only cells within 50 of the camp centre are searched. The first cell that lists the
        // captive is used.
        List<CellDataV2> cells = cellRegistry.findCellsNear(
            campData.getCenter(),
            50.0
        );
        CellDataV2 targetCell = null;
        for (CellDataV2 cell : cells) {
            if (cell.hasPrisoner(captiveId)) {
                targetCell = cell;
                break;
            }
        }
        if (targetCell == null) {
            buyer.m_213846_(
                Component.m_237113_("Captive not found in camp.")
                    .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 7. Find captive entity + check isForSale
        net.minecraft.world.entity.LivingEntity captiveEntity = null;
        com.renmevio.remake.state.I_Kidnapped kidnappedState = null;

        // Try player captive
        ServerPlayer captivePlayer = level
            .m_7654_()
            .m_6846_()
            .m_11259_(captiveId);
        // An online player with this UUID is tried first. If there is none, the UUID is looked up
        // as an entity in the buyer's level. A result that is not a LivingEntity leaves the state
        // null.
        if (captivePlayer != null) {
            captiveEntity = captivePlayer;
            kidnappedState = com.renmevio.remake.util.KidnappedHelper.getKidnappedState(
                captivePlayer
            );
        } else {
            // Try NPC captive
            Entity captiveEnt = level.m_8791_(captiveId);
            if (captiveEnt instanceof net.minecraft.world.entity.LivingEntity le) {
                captiveEntity = le;
                kidnappedState =
                    com.renmevio.remake.util.KidnappedHelper.getKidnappedState(
                        le
                    );
            }
        }

        // A captive that could not be found and one that is not for sale get the same message.
        if (kidnappedState == null || !kidnappedState.isForSell()) {
            buyer.m_213846_(
                Component.m_237113_("This captive is not for sale.").m_130940_(
                    ChatFormatting.RED
                )
            );
            return;
        }

        // 8. Read price from state
        com.renmevio.remake.util.tasks.ItemTask saleData =
            kidnappedState.getSalePrice();
        if (saleData == null) {
            buyer.m_213846_(
                Component.m_237113_("Price not set for this captive.").m_130940_(
                    ChatFormatting.RED
                )
            );
            return;
        }

        // The count matches on item only. For example, with a price of 5 and stacks of 3 and 4,
        // matched is 7 and the purchase goes ahead.
        int needed = saleData.getAmount();
        Item reward = saleData.getItem();
        int matched = countItemInInventory(buyer, saleData);

        if (matched < needed) {
            buyer.m_213846_(
                Component.m_237113_(
                    "You need " + needed + "x " +
                    reward.m_41466_().getString() + " (have " + matched + ")"
                ).m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 9. Remove items using ItemTask matching
        removeItemFromInventory(buyer, saleData, needed);

        // 10. Cancel sale mode
        kidnappedState.cancelSale();

        // 11. Try to delegate to maid
        EntityMaid maid = trader.getMaid();
        // An idle maid fetches and delivers the captive. Without a maid, or with a busy one,
        // ownership is transferred here instead.
        if (maid != null && !maid.getMaidState().isBusy()) {
            // Maid fetches the captive and delivers it to the buyer.
            maid.startFetchAndDeliver(captiveId, buyer.m_20148_());

            RenmeVioMod.LOGGER.info(
                "[PacketBuyCaptive] {} bought captive {} from trader {} for {} {} - maid delivering",
                buyer.m_7755_().getString(),
                captiveId.toString().substring(0, 8),
                trader.getDamselName(),
                needed,
                reward.m_41466_().getString()
            );

            buyer.m_213846_(
                Component.m_237113_(
                    "Purchase complete! The maid will deliver your captive."
                ).m_130940_(ChatFormatting.GREEN)
            );
        } else {
            // No maid / maid busy — transfer collar ownership directly.
            kidnappedState.cancelSale();

            // Transfer collar ownership to buyer
            net.minecraft.world.item.ItemStack collar =
                kidnappedState.getCurrentCollar();
            if (
                !collar.m_41619_() &&
                collar.m_41720_() instanceof
                    com.renmevio.remake.items.base.ItemCollar collarItem
            ) {
                // Remove existing owners, add buyer as sole owner
                for (UUID oldOwner : new ArrayList<>(
                    collarItem.getOwners(collar)
                )) {
                    collarItem.removeOwner(collar, oldOwner);
                }
                collarItem.addOwner(
                    collar,
                    buyer.m_20148_(),
                    buyer.m_7755_().getString()
                );
                // After the transfer the collar is left unlocked.
                collarItem.setLocked(collar, false);

                // Reapply the updated collar
                kidnappedState.putCollarOn(collar);

                // Update CollarRegistry for the new owner
                com.renmevio.remake.state.CollarRegistry collarRegistry =
                    com.renmevio.remake.state.CollarRegistry.get(level);
                // If no registry is returned, the registry update is skipped; the collar item
                // itself has already been changed.
                if (collarRegistry != null) {
                    collarRegistry.unregisterWearer(captiveId);
                    collarRegistry.registerCollar(captiveId, buyer.m_20148_());
                }

                // Sync bind state of a player captive
                if (captivePlayer != null) {
                    // Only a player captive gets a bind-state sync.
                    com.renmevio.remake.network.sync.SyncManager.syncBindState(
                        captivePlayer
                    );
                }
            }

            // Release from prison
            PrisonerService.get().release(level, captiveId, 6000L);

            RenmeVioMod.LOGGER.info(
                "[PacketBuyCaptive] {} bought captive {} from trader {} for {} {} - direct release (no maid)",
                buyer.m_7755_().getString(),
                captiveId.toString().substring(0, 8),
                trader.getDamselName(),
                needed,
                reward.m_41466_().getString()
            );

            buyer.m_213846_(
                Component.m_237115_(
                    "renmevio.trader.purchase_success"
                ).m_130940_(ChatFormatting.GREEN)
            );
        }
    }

    /**
     * Count items in player inventory matching by simple item (for currency).
     */
    private int countItemInInventory(
        ServerPlayer player,
        com.renmevio.remake.util.tasks.ItemTask task
    ) {
        // A null price item gives 0, so any positive price is refused.
        if (task.getItem() == null) return 0;
        int count = 0;
        // Every inventory slot is counted, in index order, by exact item match.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == task.getItem()) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Remove items from player inventory using ItemTask matching.
     */
    private void removeItemFromInventory(
        ServerPlayer player,
        com.renmevio.remake.util.tasks.ItemTask task,
        int amount
    ) {
        if (task.getItem() == null) return;
        int remaining = amount;
        // Slots are emptied in index order until the amount is met. With 5 to take from stacks of
        // 3 and 4, this takes 3 and then 2, leaving 2.
        for (
            int i = 0;
            i < player.m_150109_().m_6643_() && remaining > 0;
            i++
        ) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == task.getItem()) {
                int toRemove = Math.min(stack.m_41613_(), remaining);
                // Each stack is shrunk in place, so the change lands directly in the inventory.
                stack.m_41774_(toRemove);
                remaining -= toRemove;
            }
        }
    }
}
