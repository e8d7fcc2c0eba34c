/*
 * Server-to-client packet that carries a merchant's UUID and a snapshot of its trade list, and
 * opens the trading screen with them when it arrives. Each trade travels as one compound tag from
 * MerchantTrade.save and is rebuilt with MerchantTrade.load, so the wire format follows whatever
 * those methods store. The handler defers to the client thread and touches client classes only
 * when running on the client dist.
 */
package com.renmevio.remake.network.merchant;

import com.renmevio.remake.client.gui.screens.MerchantTradingScreen;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.MerchantTrade;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from SERVER to CLIENT to open the merchant trading screen.
 *
 * Contains the trade list and merchant UUID for the client GUI.
 */
public class PacketOpenMerchantScreen {

    private final UUID merchantUUID;
    private final List<MerchantTrade> trades;

    public PacketOpenMerchantScreen(
        UUID merchantUUID,
        List<MerchantTrade> trades
    ) {
        this.merchantUUID = merchantUUID;
        // Copies the list so that later changes to the caller's list do not alter what is sent or
        // shown.
        this.trades = new ArrayList<>(trades);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(merchantUUID);

        // Write trades
        buf.writeInt(trades.size());
        // The count written just above tells decode how many tags to read, so the count must come
        // before the tags.
        for (MerchantTrade trade : trades) {
            buf.m_130079_(trade.save());
        }
    }

    public static PacketOpenMerchantScreen decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();

        int tradeCount = buf.readInt();
        List<MerchantTrade> trades = new ArrayList<>();
        for (int i = 0; i < tradeCount; i++) {
            CompoundTag tag = buf.m_130260_();
            // A null tag is skipped rather than added, so the decoded list can hold fewer trades
            // than tradeCount.
            if (tag != null) {
                trades.add(MerchantTrade.load(tag));
            }
        }

        return new PacketOpenMerchantScreen(uuid, trades);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The dist check keeps a dedicated server from reaching handleClient and the
            // client-only classes it uses.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                handleClient();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Client-side handling - opens the trading screen.
     * Separated to avoid class loading issues on server.
     */
    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        Minecraft mc = Minecraft.m_91087_();

        // Open the trading screen
        mc.m_91152_(new MerchantTradingScreen(merchantUUID, trades));

        RenmeVioMod.LOGGER.debug(
            "[PacketOpenMerchantScreen] Opening merchant screen with {} trades",
            trades.size()
        );
    }
}
