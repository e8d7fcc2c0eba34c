package com.renmevio.remake.network.armorstand;

import com.renmevio.remake.armorstand.ArmorStandBondageClientCache;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.network.base.AbstractClientPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet to sync a single item on an armor stand's bondage inventory (S2C).
 *
 * <p>Uses the ordinal of {@link BondageItemType} for compact encoding.</p>
 *
 * <p>A null item is sent as EMPTY.</p>
 */
public class PacketSyncArmorStandBondage extends AbstractClientPacket {

    private final int entityId;
    private final BondageItemType slotType;
    private final ItemStack item;

    /**
     * Constructs a bondage sync packet.
     *
     * @param entityId  The armor stand entity ID
     * @param slotType  The bondage item type being synced
     * @param item      The item to sync (null is treated as EMPTY)
     */
    public PacketSyncArmorStandBondage(
        int entityId,
        BondageItemType slotType,
        ItemStack item
    ) {
        this.entityId = entityId;
        this.slotType = slotType;
        // Null is replaced here so that encode never dereferences a null stack.
        this.item = item != null ? item : ItemStack.f_41583_;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        // The ordinal ties the wire format to the declaration order of BondageItemType. Reordering
        // or inserting constants changes which slot the client updates unless both sides share the
        // same enum.
        buf.m_130130_(slotType.ordinal());

        if (item.m_41619_()) {
            // A leading boolean tells decode whether a tag follows. It is read before anything
            // else.
            buf.writeBoolean(false);
        } else {
            buf.writeBoolean(true);
            CompoundTag tag = new CompoundTag();
            buf.m_130079_(item.m_41739_(tag));
        }
    }

    /**
     * Decodes a PacketSyncArmorStandBondage from the network buffer.
     *
     * @param buf The network buffer
     * @return Decoded PacketSyncArmorStandBondage
     */
    public static PacketSyncArmorStandBondage decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        // These fields are read in the same order encode writes them.
        int slotOrdinal = buf.m_130242_();
        // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException here.
        BondageItemType slotType = BondageItemType.values()[slotOrdinal];

        ItemStack item;
        if (buf.readBoolean()) {
            CompoundTag tag = buf.m_130260_();
            // A true flag followed by a null tag still yields the same empty stack as the false
            // branch.
            item =
            	tag != null ? ItemStack.m_41712_(tag) : ItemStack.f_41583_;
        } else {
            item = ItemStack.f_41583_;
        }

        return new PacketSyncArmorStandBondage(entityId, slotType, item);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    protected void handleClientImpl() {
        ArmorStandBondageClientCache.updateItem(entityId, slotType, item);
    }

    /**
     * @return The entity ID this packet is for
     */
    public int getEntityId() {
        return entityId;
    }

    /**
     * @return The slot type being synced
     */
    public BondageItemType getSlotType() {
        return slotType;
    }

    /**
     * @return The synced item
     */
    public ItemStack getItem() {
        return item;
    }
}
