package com.renmevio.remake.network.bounty;

import com.renmevio.remake.bounty.Bounty;
import com.renmevio.remake.client.gui.screens.BountyListScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet to send the list of active bounties to the client.
 * Sent in response to PacketRequestBounties.
 */
public class PacketSendBounties {
    private final List<Bounty> bounties;
    private final boolean isAdmin;

    /**
     * Create a packet to send bounties to client.
     *
     * @param bounties List of active bounties
     * @param isAdmin Whether the player is an admin
     */
    public PacketSendBounties(List<Bounty> bounties, boolean isAdmin) {
        this.bounties = bounties;
        this.isAdmin = isAdmin;
    }

    /**
     * Encode the packet to the buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        // The flag goes first, then one compound tag. decode reads them in this order.
        buf.writeBoolean(isAdmin);

        // Encode the bounty list as NBT
        ListTag listTag = new ListTag();
        for (Bounty bounty : bounties) {
            // Each entry comes from save() and is rebuilt by Bounty.load on the client, so those
            // two methods must round-trip.
            listTag.add(bounty.save());
        }
        // The list is wrapped under "bounties" because only a CompoundTag is written to the
        // buffer.
        CompoundTag wrapper = new CompoundTag();
        wrapper.m_128365_("bounties", listTag);
        buf.m_130079_(wrapper);
    }

    /**
     * Decode the packet from the buffer.
     */
    public static PacketSendBounties decode(FriendlyByteBuf buf) {
        boolean isAdmin = buf.readBoolean();
        CompoundTag wrapper = buf.m_130260_();
        List<Bounty> bounties = new ArrayList<>();

        // A null wrapper or a missing key decodes to an empty list instead of failing.
        if (wrapper != null && wrapper.m_128441_("bounties")) {
            // Type 10 selects compound elements. Elements of any other type produce an empty list.
            ListTag listTag = wrapper.m_128437_("bounties", 10);
            for (int i = 0; i < listTag.size(); i++) {
                bounties.add(Bounty.load(listTag.m_128728_(i)));
            }
        }

        return new PacketSendBounties(bounties, isAdmin);
    }

    /**
     * Handle the packet on the client.
     * Opens the BountyListScreen with the received bounties.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This guard keeps a dedicated server from ever calling handleClient and loading the
            // client screen classes.
            if (
                FMLEnvironment.dist == Dist.CLIENT
            ) {
                handleClient();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        // Open the bounty list screen
        Minecraft.m_91087_().m_91152_(
            new BountyListScreen(bounties, isAdmin)
        );
    }
}
