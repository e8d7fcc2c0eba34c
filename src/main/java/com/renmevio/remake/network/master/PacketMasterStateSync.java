/*
 * Sends a Master entity's network id, a state ordinal, an optional pet player UUID and a remaining
 * distraction tick count from the server to the client. The UUID may be null, so encode writes a
 * presence boolean before it and decode reads the UUID only when that boolean is true. The field
 * order (int, int, boolean, optional UUID, long) must match on both sides. On the client, the
 * handler looks the entity up by id in the loaded level and stops unless it is an EntityMaster; no
 * fields are applied after that check.
 */
package com.renmevio.remake.network.master;

import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet sent from server to client to sync Master entity state.
 */
public class PacketMasterStateSync extends AbstractClientPacket {

    private final int entityId;
    /**
     * Sent as a raw int; nothing here maps it back to a state value.
     */
    private final int stateOrdinal;
    private final UUID petPlayerUUID;
    private final long remainingDistractionTicks;

    public PacketMasterStateSync(
        int entityId,
        int stateOrdinal,
        UUID petPlayerUUID,
        long remainingDistractionTicks
    ) {
        this.entityId = entityId;
        this.stateOrdinal = stateOrdinal;
        this.petPlayerUUID = petPlayerUUID;
        this.remainingDistractionTicks = remainingDistractionTicks;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(stateOrdinal);
        // The presence flag lets a null pet UUID travel without any placeholder UUID being
        // written.
        buf.writeBoolean(petPlayerUUID != null);
        if (petPlayerUUID != null) {
            buf.m_130077_(petPlayerUUID);
        }
        buf.writeLong(remainingDistractionTicks);
    }

    public static PacketMasterStateSync decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        int stateOrdinal = buf.readInt();

        UUID petPlayerUUID = null;
        if (buf.readBoolean()) {
            petPlayerUUID = buf.m_130259_();
        }

        long remainingDistractionTicks = buf.readLong();

        return new PacketMasterStateSync(
            entityId,
            stateOrdinal,
            petPlayerUUID,
            remainingDistractionTicks
        );
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        Minecraft mc = Minecraft.m_91087_();
        // A packet can arrive while no client level is loaded; returning here avoids looking up an
        // entity in a null level.
        if (mc.f_91073_ == null) return;

        Entity entity = mc.f_91073_.m_6815_(entityId);
        // An id that is missing, or that belongs to a different entity type, ends handling without
        // any message.
        if (!(entity instanceof EntityMaster master)) {
            return;
        }

        // The client currently applies no state from this packet.
    }
}
