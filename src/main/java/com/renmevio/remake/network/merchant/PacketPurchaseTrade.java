/*
 * Client-to-server purchase request naming a merchant and a trade index, which the server checks
 * and then settles. After the rate limit, handleServer looks the merchant up by UUID and refuses
 * the request if it is over 10 blocks away, no longer a merchant, or the index is out of range. It
 * then compares the player's ingot and nugget counts with the trade's two prices. On success it
 * removes the gold, hands over the trade's item and sends chat and merchant messages. The count
 * and consume helpers walk the same inventory list, so a passed check means the full price can be
 * removed.
 */
package com.renmevio.remake.network.merchant;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.entities.MerchantTrade;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from CLIENT to SERVER when a trade is purchased.
 *
 * This packet triggers:
 * 1. Gold payment from player inventory
 * 2. Item delivery to player inventory
 * 3. Notification to client
 */
public class PacketPurchaseTrade {

    private final UUID merchantUUID;
    /**
     * Position in the merchant's trade list as the server holds it; it is sent as a plain int and
     * range-checked only on the server.
     */
    private final int tradeIndex;

    public PacketPurchaseTrade(UUID merchantUUID, int tradeIndex) {
        this.merchantUUID = merchantUUID;
        this.tradeIndex = tradeIndex;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(merchantUUID);
        buf.writeInt(tradeIndex);
    }

    public static PacketPurchaseTrade decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        int tradeIndex = buf.readInt();
        return new PacketPurchaseTrade(uuid, tradeIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx
                .get()
                .getSender();
            if (player == null) return;

            // Rate limit check
            if (!PacketRateLimiter.allowPacket(player, "action")) return;

            handleServer(player);
        });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(net.minecraft.server.level.ServerPlayer player) {
        Entity entity = ((ServerLevel) player.m_9236_()).m_8791_(merchantUUID);
        if (
            !(
                entity instanceof
                    EntityKidnapperMerchant merchant
            )
        ) {
            RenmeVioMod.LOGGER.warn(
                "[PacketPurchaseTrade] Entity {} is not a merchant or not found",
                merchantUUID
            );
            return;
        }

        // Check distance
        if (player.m_20270_(merchant) > 10) {
            // Only a distance strictly above 10 is refused, so a player at exactly 10 can still
            // trade.
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "Merchant is too far away!"
            );
            return;
        }

        // Check if merchant is still willing to trade
        if (!merchant.isMerchant()) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "The merchant is too angry to trade!"
            );
            return;
        }

        List<MerchantTrade> trades = merchant.getTrades();
        // Both bounds matter: a negative index, or one equal to size (for example 3 for a
        // three-trade list), would make trades.get throw.
        if (tradeIndex < 0 || tradeIndex >= trades.size()) {
            RenmeVioMod.LOGGER.warn(
                "[PacketPurchaseTrade] Invalid trade index: {}",
                tradeIndex
            );
            return;
        }

        MerchantTrade trade = trades.get(tradeIndex);

        // Count player's gold
        int totalIngots = countGoldIngots(player);
        int totalNuggets = countGoldNuggets(player);

        // Check if player has enough gold
        if (
            totalIngots < trade.getIngotPrice() ||
            totalNuggets < trade.getNuggetPrice()
        ) {
            // Ingots and nuggets are compared separately, with no conversion between them: for a
            // price of 1 ingot and 0 nuggets, a player holding 0 ingots and 20 nuggets is refused.
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "Not enough gold!"
            );
            return;
        }

        // Deduct gold
        consumeGoldIngots(player, trade.getIngotPrice());
        // Gold is taken before the item is handed over. Both consume calls run in the same server
        // task as the counts, so the amounts just checked are still there to remove.
        consumeGoldNuggets(player, trade.getNuggetPrice());

        // Give item to player
        ItemStack purchasedItem = trade.getItem().m_41777_();
        // When the inventory add call returns false, the same stack is passed to m_36176_ instead
        // of being dropped from the flow.
        if (!player.m_150109_().m_36054_(purchasedItem)) {
            player.m_36176_(purchasedItem, false);
        }

        // Notify player
        SystemMessageManager.sendChatToPlayer(
            player,
            "Purchased: " + trade.getItemName().getString(),
            ChatFormatting.GREEN
        );

        // The merchant's line reaches players within a radius of 10, which matches the distance
        // limit checked above.
        merchant.talkToPlayersInRadius("Pleasure doing business!", 10);

        RenmeVioMod.LOGGER.info(
            "[PacketPurchaseTrade] {} purchased {} from merchant",
            player.m_7755_().getString(),
            trade.getItemName().getString()
        );
    }

    /**
     * Count total gold ingots in player's main inventory.
     */
    private int countGoldIngots(net.minecraft.server.level.ServerPlayer player) {
        int total = 0;
        // Sums stack sizes over every entry of f_35974_. Stacks of other items add nothing, so an
        // inventory without the item gives 0.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42417_)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Count total gold nuggets in player's main inventory.
     */
    private int countGoldNuggets(
        net.minecraft.server.level.ServerPlayer player
    ) {
        int total = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42587_)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Consume gold ingots from player's inventory.
     */
    private void consumeGoldIngots(
        net.minecraft.server.level.ServerPlayer player,
        int amount
    ) {
        int remaining = amount;
        // Walks stacks in list order, taking min(remaining, stack size) from each. For a price of
        // 5 with stacks of 3 then 4, the first stack is emptied and the second drops to 2. A price
        // of 0 breaks on the first pass and removes nothing.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (remaining <= 0) break;
            if (stack.m_150930_(Items.f_42417_)) {
                int toRemove = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(toRemove);
                remaining -= toRemove;
            }
        }
    }

    /**
     * Consume gold nuggets from player's inventory.
     */
    private void consumeGoldNuggets(
        net.minecraft.server.level.ServerPlayer player,
        int amount
    ) {
        // Same walk as consumeGoldIngots, but for the item counted by countGoldNuggets.
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (remaining <= 0) break;
            if (stack.m_150930_(Items.f_42587_)) {
                int toRemove = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(toRemove);
                remaining -= toRemove;
            }
        }
    }
}
