/*
 * Carries one entity's seven worn item slots (bind, gag, blindfold, earplugs, collar, clothes,
 * mittens) from server to client. The server builds the packet from a capability with fromEntity.
 * encode writes the entity id and then the seven stacks, and decode reads them back in the same
 * order. handle queues handleClient, which finds the entity by id and overwrites all seven slots
 * of its capability. If the entity is not found on the client, or has no capability, nothing
 * changes.
 */
package com.renmevio.remake.compat.mca.network;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.compat.mca.capability.MCAKidnappedCapability;
import com.renmevio.remake.core.RenmeVioMod;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to synchronize MCA villager bondage state from server to clients.
 * Keeps the client-side capability in sync.
 */
public class PacketSyncMCABondage {

    /**
     * This is the network id from Entity.getId, not a UUID, and the client resolves it through
     * level.getEntity.
     */
    private final int entityId;
    private final ItemStack bind;
    private final ItemStack gag;
    private final ItemStack blindfold;
    private final ItemStack earplugs;
    private final ItemStack collar;
    private final ItemStack clothes;
    private final ItemStack mittens;

    public PacketSyncMCABondage(int entityId, ItemStack bind, ItemStack gag, ItemStack blindfold,
                                ItemStack earplugs, ItemStack collar, ItemStack clothes, ItemStack mittens) {
        this.entityId = entityId;
        this.bind = bind;
        this.gag = gag;
        this.blindfold = blindfold;
        this.earplugs = earplugs;
        this.collar = collar;
        this.clothes = clothes;
        this.mittens = mittens;
    }

    /**
     * Create packet from entity and capability.
     */
    public static PacketSyncMCABondage fromEntity(Entity entity, MCAKidnappedCapability cap) {
        return new PacketSyncMCABondage(
            entity.getId(),
            cap.getBind(),
            cap.getGag(),
            cap.getBlindfold(),
            cap.getEarplugs(),
            cap.getCollar(),
            cap.getClothes(),
            cap.getMittens()
        );
    }

    /**
     * Decode packet from buffer.
     */
    public static PacketSyncMCABondage decode(FriendlyByteBuf buf) {
        // The read order must match encode exactly. All seven fields are ItemStacks, so swapping
        // two reads would still compile but would put, for example, the gag stack into the bind
        // slot.
        int entityId = buf.readVarInt();
        ItemStack bind = buf.readItem();
        ItemStack gag = buf.readItem();
        ItemStack blindfold = buf.readItem();
        ItemStack earplugs = buf.readItem();
        ItemStack collar = buf.readItem();
        ItemStack clothes = buf.readItem();
        ItemStack mittens = buf.readItem();
        return new PacketSyncMCABondage(entityId, bind, gag, blindfold, earplugs, collar, clothes, mittens);
    }

    /**
     * Encode packet to buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        // The var-int id is written first, then the stacks in field order, which is the sequence
        // decode expects.
        buf.writeVarInt(entityId);
        buf.writeItem(bind);
        buf.writeItem(gag);
        buf.writeItem(blindfold);
        buf.writeItem(earplugs);
        buf.writeItem(collar);
        buf.writeItem(clothes);
        buf.writeItem(mittens);
    }

    /**
     * Handle packet on client side.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the update on the client's main thread instead of the network thread,
        // so the level and capability are only touched from that thread.
        ctx.get().enqueueWork(() -> {
            // Client-side handling
            handleClient();
        });
        // The packet is marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }

    /**
     * The method is client-only so that its Minecraft reference is never loaded on a dedicated
     * server.
     */
    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        Minecraft mc = Minecraft.getInstance();
        // level is null when no world is loaded, and the sync is then dropped.
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(entityId);
        // An entity the client does not know yet is skipped with only a debug log, and the update
        // is not retried.
        if (entity == null) {
            RenmeVioMod.LOGGER.debug("[MCA Sync] Entity {} not found on client", entityId);
            return;
        }

        entity.getCapability(MCACompat.MCA_KIDNAPPED).ifPresent(mcaCap -> {
            // Every slot is replaced, empty stacks included, so an item removed on the server is
            // also cleared on the client.
            mcaCap.setBind(bind);
            mcaCap.setGag(gag);
            mcaCap.setBlindfold(blindfold);
            mcaCap.setEarplugs(earplugs);
            mcaCap.setCollar(collar);
            mcaCap.setClothes(clothes);
            mcaCap.setMittens(mittens);

            RenmeVioMod.LOGGER.debug(
                "[MCA Sync] Updated bondage for {} (bind: {})",
                entity.getName().getString(),
                bind.isEmpty() ? "none" : bind.getItem().getClass().getSimpleName()
            );
        });
    }
}
