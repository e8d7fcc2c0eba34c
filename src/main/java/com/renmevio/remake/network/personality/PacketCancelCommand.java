/*
 * Cancels whatever command an NPC is carrying out when a player asks from the client, with the NPC
 * named by its UUID. handle moves the work to the main thread, and handleServer runs a fixed chain
 * of gates: the "action" rate limit, a lookup of the entity in the sender's level, a range check,
 * and then a collar owned by the sender. Only when every gate passes does it call cancelCommand
 * and send an INFO message. Failed range, collar and ownership checks answer with an ERROR
 * message, while other failures only log or return.
 */
package com.renmevio.remake.network.personality;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet CS: Player cancels the command for an NPC.
 */
public class PacketCancelCommand {

    /**
     * Upper bound on the distance from sender to NPC; a distance of exactly 32.0 still passes
     * because the check is strictly greater than.
     */
    private static final double MAX_COMMAND_RANGE = 32.0;

    private final UUID entityUUID;

    public PacketCancelCommand(UUID entityUUID) {
        this.entityUUID = entityUUID;
    }

    // ========== Encoding / Decoding ==========

    public void encode(FriendlyByteBuf buf) {
        // Only the UUID goes on the wire; decode reads it back as the sole field.
        buf.m_130077_(entityUUID);
    }

    public static PacketCancelCommand decode(FriendlyByteBuf buf) {
        return new PacketCancelCommand(buf.m_130259_());
    }

    // ========== Handling ==========

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;

                handleServer(sender);
            });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer sender) {
        if (!PacketRateLimiter.allowPacket(sender, "action")) return;
        // The entity is looked up by UUID in the sender's own server level, so an NPC that is not
        // in that level falls through to the warning in the else branch.
        Entity entity = ((ServerLevel) sender.m_9236_()).m_8791_(
            entityUUID
        );
        if (entity instanceof EntityDamsel damsel) {
            // Verify distance
            double distance = sender.m_20270_(damsel);
            if (distance > MAX_COMMAND_RANGE) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Target is too far away!"
                );
                return;
            }

            // Verify the NPC has a collar owned by the sender
            if (!damsel.hasCollar()) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    damsel.getDamselName() + " is not wearing a collar!"
                );
                return;
            }

            ItemStack collar = damsel.getCurrentCollar();
            // A collar stack whose item is not an ItemCollar ends the request without any message
            // to the player.
            if (
                !(collar.m_41720_() instanceof ItemCollar collarItem)
            ) {
                return;
            }

            // The sender must be listed among the collar's owners; being in range of a collared
            // NPC is not enough.
            if (!collarItem.getOwners(collar).contains(sender.m_20148_())) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "You don't own " + damsel.getDamselName() + "'s collar!"
                );
                return;
            }

            // Cancel the command
            damsel.cancelCommand();

            String npcName = damsel.getDamselName();

            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.INFO,
                npcName + "'s command cancelled."
            );

            RenmeVioMod.LOGGER.debug(
                "[PacketCancelCommand] {} cancelled command for {}",
                sender.m_7755_().getString(),
                npcName
            );
        } else {
            RenmeVioMod.LOGGER.warn(
                "[PacketCancelCommand] Entity {} not found or not a Damsel",
                entityUUID
            );
        }
    }
}
