package com.renmevio.remake.blocks.entity;

import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemBlindfold;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.ItemEarplugs;
import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.items.clothes.GenericClothes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity pour le Coffre Piégé (Trapped Chest).
 *
 * Combine les fonctionnalités de ChestBlockEntity (inventaire) avec IBondageItemHolder
 * pour le stockage d'items d'entrave.
 */
public class TrappedChestBlockEntity extends ChestBlockEntity implements IBondageItemHolder {

    // ========== BONDAGE ITEM STORAGE ==========
    // 6 slots généraux - seuls ceux configurés auront des items
    private ItemStack bind       = ItemStack.f_41583_; // ItemBind
    /**
     * Like bind, every slot starts as the shared empty stack and never holds null, so the getters
     * and isArmed can call isEmpty without a null check.
     */
    private ItemStack gag        = ItemStack.f_41583_; // ItemGag
    private ItemStack blindfold  = ItemStack.f_41583_; // ItemBlindfold
    private ItemStack earplugs   = ItemStack.f_41583_; // ItemEarplugs
    private ItemStack collar     = ItemStack.f_41583_; // ItemCollar
    private ItemStack clothes    = ItemStack.f_41583_; // GenericClothes

    // ========== CONSTRUCTOR ==========

    public TrappedChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRAPPED_CHEST.get(), pos, state);
    }

    // ========== IBondageItemHolder IMPLEMENTATION ==========

    @Override
    public ItemStack getBind() {
        return bind;
    }

    @Override
    public void setBind(ItemStack stack) {
        // A stack of the wrong item type is ignored silently: the slot keeps its old value and
        // nothing is synced. An empty stack clears the slot. The stack is stored as given, so
        // later changes to it show up in the slot.
        if (stack.m_41619_() || stack.m_41720_() instanceof ItemBind) {
            this.bind = stack;
            setChangedAndSync();
        }
    }

    @Override
    public ItemStack getGag() {
        return gag;
    }

    @Override
    public void setGag(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof ItemGag) {
            this.gag = stack;
            setChangedAndSync();
        }
    }

    @Override
    public ItemStack getBlindfold() {
        return blindfold;
    }

    @Override
    public void setBlindfold(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof ItemBlindfold) {
            this.blindfold = stack;
            setChangedAndSync();
        }
    }

    @Override
    public ItemStack getEarplugs() {
        return earplugs;
    }

    @Override
    public void setEarplugs(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof ItemEarplugs) {
            this.earplugs = stack;
            setChangedAndSync();
        }
    }

    @Override
    public ItemStack getCollar() {
        return collar;
    }

    @Override
    public void setCollar(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof ItemCollar) {
            this.collar = stack;
            setChangedAndSync();
        }
    }

    @Override
    public ItemStack getClothes() {
        return clothes;
    }

    @Override
    public void setClothes(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof GenericClothes) {
            this.clothes = stack;
            setChangedAndSync();
        }
    }

    /**
     * Checks if the trapped chest has any bondage items configured.
     *
     * @return true if at least one item is configured
     */
    @Override
    public boolean isArmed() {
        // Armed as soon as any one of the six slots is non-empty.
        return !bind.m_41619_() || !gag.m_41619_() || !blindfold.m_41619_()
            || !earplugs.m_41619_() || !collar.m_41619_() || !clothes.m_41619_();
    }

    // ========== NBT STORAGE ==========

    /**
     * Reads bondage item data from NBT compound.
     */
    @Override
    public void readBondageData(CompoundTag tag) {
        // Only keys present in the tag overwrite a slot, so a missing key never clears an item. Stacks
        // loaded here bypass the setters, so their item types are not checked and no sync is sent.
        if (tag.m_128441_("bind"))
            bind = ItemStack.m_41712_(tag.m_128469_("bind"));
        if (tag.m_128441_("gag"))
            gag = ItemStack.m_41712_(tag.m_128469_("gag"));
        if (tag.m_128441_("blindfold"))
            blindfold = ItemStack.m_41712_(tag.m_128469_("blindfold"));
        if (tag.m_128441_("earplugs"))
            earplugs = ItemStack.m_41712_(tag.m_128469_("earplugs"));
        if (tag.m_128441_("collar"))
            collar = ItemStack.m_41712_(tag.m_128469_("collar"));
        if (tag.m_128441_("clothes"))
            clothes = ItemStack.m_41712_(tag.m_128469_("clothes"));
    }

    /**
     * Writes bondage item data to NBT compound.
     */
    @Override
    public CompoundTag writeBondageData(CompoundTag tag) {
        // Empty slots are left out of the tag entirely, which readBondageData then treats as
        // "leave unchanged".
        if (!bind.m_41619_())
            tag.m_128365_("bind", bind.m_41739_(new CompoundTag()));
        if (!gag.m_41619_())
            tag.m_128365_("gag", gag.m_41739_(new CompoundTag()));
        if (!blindfold.m_41619_())
            tag.m_128365_("blindfold", blindfold.m_41739_(new CompoundTag()));
        if (!earplugs.m_41619_())
            tag.m_128365_("earplugs", earplugs.m_41739_(new CompoundTag()));
        if (!collar.m_41619_())
            tag.m_128365_("collar", collar.m_41739_(new CompoundTag()));
        if (!clothes.m_41619_())
            tag.m_128365_("clothes", clothes.m_41739_(new CompoundTag()));
        return tag;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // The parent loads the chest inventory from the same tag first, so the bondage keys must
        // not collide with the chest's own keys.
        super.m_142466_(tag);
        readBondageData(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        writeBondageData(tag);
    }

    /**
     * Sets the block entity as changed and syncs to clients.
     */
    protected void setChangedAndSync() {
        // With no level yet the slot still changes, but nothing is marked dirty or sent to
        // clients.
        if (f_58857_ != null) {
            this.m_6596_();
            // Flag 3 notifies neighbours and sends the update to clients. Old and new state are
            // the same because only block entity data changed.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds the bondage slots to the parent's update tag so clients receive them when the chunk
        // is sent.
        CompoundTag tag = super.m_5995_();
        writeBondageData(tag);
        // Empty slots are sent as empty stacks so the client clears them too.
        for (String key : new String[] {"bind", "gag", "blindfold", "earplugs", "collar", "clothes"})
            if (!tag.m_128441_(key))
                tag.m_128365_(key, ItemStack.f_41583_.m_41739_(new CompoundTag()));
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from the update tag above, so each per-change sync also carries the
        // bondage slots.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Parent first, then the slots. A slot missing from the tag keeps its current value on the
        // client.
        super.handleUpdateTag(tag);
        readBondageData(tag);
    }
}
