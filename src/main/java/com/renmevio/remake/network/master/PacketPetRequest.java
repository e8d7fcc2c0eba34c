/*
 * Client-to-server request sent from a player to a Master NPC. The PetRequest travels as its
 * constant name and is parsed back into the enum only on the server. Once a sender exists, handle
 * queues handleServer, which checks in order the rate limit, that the id resolves to an
 * EntityMaster in the sender's level, that the sender is within MAX_DISTANCE, and that the name
 * parses. It then passes the master, the sender and the request to
 * PetRequestManager.handleRequest. Every failed check drops the packet, and all but the rate limit
 * log a warning.
 */
package com.renmevio.remake.network.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.conversation.PetRequest;
import com.renmevio.remake.dialogue.conversation.PetRequestManager;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: Player makes a pet request to a Master NPC.
 */
public class PacketPetRequest {

    /**
     * Only distances above this value fail: 8.0 blocks passes, 8.5 is rejected.
     */
    private static final double MAX_DISTANCE = 8.0;

    private final int entityId;
    private final String requestName;

    public PacketPetRequest(int entityId, PetRequest request) {
        this.entityId = entityId;
        // The constant's name is sent rather than its ordinal, so the server resolves it with
        // valueOf.
        this.requestName = request.name();
    }

    /**
     * Used by decode, which keeps the received string unparsed until handleServer validates it.
     */
    private PacketPetRequest(int entityId, String requestName) {
        this.entityId = entityId;
        this.requestName = requestName;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.m_130072_(requestName, 64);
    }

    public static PacketPetRequest decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        String requestName = buf.m_130136_(64);
        return new PacketPetRequest(entityId, requestName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            handleServer(sender);
        });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer sender) {
        // Rate limiting
        if (!PacketRateLimiter.allowPacket(sender, "action")) {
            return;
        }

        // Find the entity
        Entity entity = sender.m_9236_().m_6815_(entityId);
        // The id is looked up only in the sender's own level, so an entity in another dimension
        // reads as not found.
        if (entity == null) {
            RenmeVioMod.LOGGER.warn(
                "[PacketPetRequest] Entity {} not found",
                entityId
            );
            return;
        }

        // Must be a Master
        if (!(entity instanceof EntityMaster master)) {
            RenmeVioMod.LOGGER.warn(
                "[PacketPetRequest] Entity {} is not a Master",
                entityId
            );
            return;
        }

        // Check distance
        double distance = sender.m_20270_(entity);
        // Measured from the sender to the resolved master, after the type check, so the distance
        // warning always concerns a real Master.
        if (distance > MAX_DISTANCE) {
            RenmeVioMod.LOGGER.warn(
                "[PacketPetRequest] Player {} too far from master {} ({})",
                sender.m_7755_().getString(),
                entityId,
                distance
            );
            return;
        }

        // Parse the request
        PetRequest request;
        try {
            // valueOf throws IllegalArgumentException for any name matching no constant, including
            // different letter case; catching it turns that into a logged drop instead of an error
            // on the server thread.
            request = PetRequest.valueOf(this.requestName);
        } catch (IllegalArgumentException e) {
            RenmeVioMod.LOGGER.warn(
                "[PacketPetRequest] Unknown request: {}",
                this.requestName
            );
            return;
        }

        RenmeVioMod.LOGGER.info(
            "[PacketPetRequest] {} sent request {} to {}",
            sender.m_7755_().getString(),
            request.name(),
            master.getDamselName()
        );

        // Handle the request
        PetRequestManager.handleRequest(master, sender, request);
    }

    // ===== GETTERS =====

    public int getEntityId() {
        return entityId;
    }

    public String getRequestName() {
        return requestName;
    }
}
