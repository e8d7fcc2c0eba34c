/*
 * Carries a trader's entity id, display name and list of captive offers to the client and opens
 * the trader screen there. encode writes the id, the name, an offer count and then each offer's
 * five fields; decode must read them back in exactly that order and with the same string length
 * caps, or every later field is misread. handleClientImpl copies each decoded offer into the
 * screen's own offer type, in the same order, and hands them to a new SlaveTraderScreen.
 */
package com.renmevio.remake.network.trader;

import com.renmevio.remake.client.gui.screens.SlaveTraderScreen;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-bound packet to open the slave trader screen with the given offers.
 *
 */
public class PacketOpenTraderScreen extends AbstractClientPacket {

    private final int traderEntityId;
    private final String traderName;
    /**
     * Never null once constructed, so encode and handleClientImpl can iterate it without a check.
     */
    private final List<CaptiveOfferData> offers;

    /**
     * Data for a single captive offer.
     */
    public static class CaptiveOfferData {

        public final UUID captiveId;
        public final String captiveName;
        public final String priceDescription;
        public final int priceAmount;
        public final String priceItemId;

        /**
         * Keeps references as given; the strings are written with caps of 64 for the name and 128
         * for the description and item id.
         */
        public CaptiveOfferData(
            UUID captiveId,
            String captiveName,
            String priceDescription,
            int priceAmount,
            String priceItemId
        ) {
            this.captiveId = captiveId;
            this.captiveName = captiveName;
            this.priceDescription = priceDescription;
            this.priceAmount = priceAmount;
            this.priceItemId = priceItemId;
        }
    }

    public PacketOpenTraderScreen(
        int traderEntityId,
        String traderName,
        List<CaptiveOfferData> offers
    ) {
        this.traderEntityId = traderEntityId;
        this.traderName = traderName;
        // A null list becomes an empty one, so encode writes a count of 0 and the screen opens
        // with no offers.
        this.offers = offers != null ? offers : new ArrayList<>();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(traderEntityId);
        // The 64 cap here must equal the cap passed when decode reads traderName; the same pairing
        // holds for each offer string below.
        buf.m_130072_(traderName, 64);
        // Written ahead of the offers so decode knows how many five-field records follow; with 3
        // offers it writes 3 and then three records.
        buf.writeInt(offers.size());

        for (CaptiveOfferData offer : offers) {
            buf.m_130077_(offer.captiveId);
            buf.m_130072_(offer.captiveName, 64);
            buf.m_130072_(offer.priceDescription, 128);
            buf.writeInt(offer.priceAmount);
            buf.m_130072_(offer.priceItemId, 128);
        }
    }

    public static PacketOpenTraderScreen decode(FriendlyByteBuf buf) {
        int traderEntityId = buf.readInt();
        String traderName = buf.m_130136_(64);
        // Drives the loop below; a count of 0 yields an empty list.
        int offerCount = buf.readInt();

        List<CaptiveOfferData> offers = new ArrayList<>();
        for (int i = 0; i < offerCount; i++) {
            UUID captiveId = buf.m_130259_();
            String captiveName = buf.m_130136_(64);
            String priceDescription = buf.m_130136_(128);
            int priceAmount = buf.readInt();
            String priceItemId = buf.m_130136_(128);

            offers.add(
                new CaptiveOfferData(
                    captiveId,
                    captiveName,
                    priceDescription,
                    priceAmount,
                    priceItemId
                )
            );
        }

        return new PacketOpenTraderScreen(traderEntityId, traderName, offers);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is opened while f_91074_ is null.
        if (mc.f_91074_ == null) return;

        // Convert to screen's CaptiveOffer format
        List<SlaveTraderScreen.CaptiveOffer> screenOffers = new ArrayList<>();
        // Copies all five fields unchanged, so offer i here is offer i as the sender listed it.
        for (CaptiveOfferData data : offers) {
            screenOffers.add(
                new SlaveTraderScreen.CaptiveOffer(
                    data.captiveId,
                    data.captiveName,
                    data.priceDescription,
                    data.priceAmount,
                    data.priceItemId
                )
            );
        }

        RenmeVioMod.LOGGER.info(
            "[PacketOpenTraderScreen] Opening trader screen with {} offers",
            screenOffers.size()
        );

        // Open the trader screen
        mc.m_91152_(
            new SlaveTraderScreen(
                traderEntityId,
                traderName,
                screenOffers
            )
        );
    }
}
