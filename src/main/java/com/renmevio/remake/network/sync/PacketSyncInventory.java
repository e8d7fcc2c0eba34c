/*
 * Mirrors a player's seven bondage equipment slots to the client. fromPlayer copies slot indices 0
 * to 6 from IBondageEquipment into an array. encode writes the UUID and then the seven stacks in
 * index order, and decode reads them back in the same order. applySync writes each stack into the
 * matching slot on the client's player, and queueForRetry passes the UUID and array to
 * SyncManager.
 */
package com.renmevio.remake.network.sync;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.capability.IBondageEquipment;
import com.renmevio.remake.network.base.AbstractPlayerSyncPacket;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Network packet to sync bondage equipment inventory to clients.
 *
 * <p>Uses IBondageEquipment directly (no capability indirection).</p>
 *
 * <p><b>Direction:</b> Server &rarr; Client</p>
 */
public class PacketSyncInventory extends AbstractPlayerSyncPacket {

    private final ItemStack[] inventory;

    /**
     * Keeps the array reference as given. encode and applySync index it from 0 to 6, so it needs
     * at least seven entries.
     */
    public PacketSyncInventory(UUID playerUUID, ItemStack[] inventory) {
        super(playerUUID);
        this.inventory = inventory;
    }

    public static PacketSyncInventory fromPlayer(Player player) {
        IBondageEquipment bondageEquip = BondageInventoryHelper.getBondageEquipment(player);
        if (bondageEquip == null) return null;

        // The count 7 is repeated in encode, decode and applySync, and all of them have to agree
        // or the stream reads fall out of step.
        ItemStack[] inventory = new ItemStack[7];

        for (int i = 0; i < 7; i++) {
            inventory[i] = bondageEquip.getStackInSlotIndex(i);
        }

        return new PacketSyncInventory(player.m_20148_(), inventory);
    }

    public void encode(FriendlyByteBuf buf) {
        encodeUUID(buf);
        for (int i = 0; i < 7; i++) {
            buf.m_130055_(inventory[i]);
        }
    }

    public static PacketSyncInventory decode(FriendlyByteBuf buf) {
        UUID playerUUID = decodeUUID(buf);
        ItemStack[] inventory = new ItemStack[7];
        for (int i = 0; i < 7; i++) {
            inventory[i] = buf.m_130267_();
        }
        return new PacketSyncInventory(playerUUID, inventory);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void applySync(Player player) {
        IBondageEquipment bondageEquip = BondageInventoryHelper.getBondageEquipment(player);
        // If the player has no equipment, the update is dropped here without queuing a retry.
        if (bondageEquip == null) return;

        for (int i = 0; i < 7; i++) {
            bondageEquip.setStackInSlotIndex(i, inventory[i]);
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void queueForRetry() {
        SyncManager.queueInventorySync(playerUUID, inventory);
    }

    /**
     * Returns the internal array itself, so a caller's changes are seen by this packet.
     */
    public ItemStack[] getInventory() {
        return inventory;
    }
}
