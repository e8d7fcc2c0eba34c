/*
 * Handles a client's request to open an NPC's inventory, and checks it on the server before
 * anything opens. The request carries only the NPC's UUID. On the server thread, the handler
 * rate-limits under the "ui" bucket and looks the entity up in the sender's level. It opens the
 * screen only if the entity is an EntityDamsel no more than 6.0 away whose worn collar is an
 * ItemCollar that names the sender as owner. A failed check logs a warning and stops without
 * telling the player.
 */
package com.renmevio.remake.network.personality;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * PACKET: Client -> Server - Request to open NPC inventory GUI.
 *
 * <p>The server verifies ownership before opening the inventory GUI.
 */
public class PacketRequestNpcInventory {

    private final UUID entityUUID;

    public PacketRequestNpcInventory(UUID entityUUID) {
        this.entityUUID = entityUUID;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entityUUID);
    }

    public static PacketRequestNpcInventory decode(FriendlyByteBuf buf) {
        return new PacketRequestNpcInventory(buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sending player is dropped.
            if (player == null) return;
            // Inventory opening is a UI operation
            if (!PacketRateLimiter.allowPacket(player, "ui")) return;

            // Only the sender's own level is searched, so an NPC in another level is treated like
            // a missing one.
            Entity entity = ((ServerLevel) player.m_9236_()).m_8791_(
                this.entityUUID
            );

            if (entity instanceof EntityDamsel damsel) {
                // Verify player is close enough
                double distance = player.m_20270_(damsel);
                // A distance of exactly 6.0 still passes; only larger values are refused.
                if (distance > 6.0) {
                    RenmeVioMod.LOGGER.warn(
                        "[PacketRequestNpcInventory] Player {} too far from NPC",
                        player.m_7755_().getString()
                    );
                    return;
                }

                // Verify player is owner (collar check)
                if (!damsel.hasCollar()) {
                    RenmeVioMod.LOGGER.warn(
                        "[PacketRequestNpcInventory] Player {} requested inventory of NPC without collar",
                        player.m_7755_().getString()
                    );
                    return;
                }
                ItemStack collar =
                    damsel.getCurrentCollar();
                Item collarItemType =
                    collar.m_41720_();
                // A collar whose item is not an ItemCollar is refused the same way as one the
                // player does not own.
                if (
                    !(collarItemType instanceof
                        ItemCollar collarItem) ||
                    !collarItem.isOwner(collar, player)
                ) {
                    RenmeVioMod.LOGGER.warn(
                        "[PacketRequestNpcInventory] Player {} is not owner of NPC collar",
                        player.m_7755_().getString()
                    );
                    return;
                }

                RenmeVioMod.LOGGER.debug(
                    "[PacketRequestNpcInventory] Opening inventory for {} to {}",
                    damsel.getDamselName(),
                    player.m_7755_().getString()
                );

                // Open the NPC inventory
                NetworkHooks.openScreen(player, damsel, buf -> {
                    // The extra data goes out as entity id, then inventory size, then the name
                    // capped at 64, and the menu built from it on the client must read it back in
                    // that order.
                    buf.writeInt(damsel.m_19879_());
                    buf.writeInt(damsel.getNpcInventorySize());
                    buf.m_130072_(damsel.getDamselName(), 64);
                });
            } else {
                // Reached both when no entity matches the UUID and when the match is some other
                // type.
                RenmeVioMod.LOGGER.warn(
                    "[PacketRequestNpcInventory] Entity {} is not a damsel",
                    this.entityUUID
                );
            }
        });
        // Marked handled at once; the checks above run later, inside the queued task.
        ctx.get().setPacketHandled(true);
    }
}
