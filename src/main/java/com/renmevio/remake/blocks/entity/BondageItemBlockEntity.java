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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Base BlockEntity for blocks loaded with bondage items (rope trap, kidnap bomb).
 *
 * Holds one bind, gag, blindfold, earplugs, collar and clothes, saves them under the
 * keys "bind", "gag", "blindfold", "earplugs", "collar", "clothes" and syncs them to clients.
 */
public class BondageItemBlockEntity extends BlockEntity implements IBondageItemHolder {

    // ========== BONDAGE ITEM STORAGE ==========
    // Every slot is EMPTY when unused, never null
    private ItemStack bind       = ItemStack.f_41583_; // ItemBind
    private ItemStack gag        = ItemStack.f_41583_; // ItemGag
    private ItemStack blindfold  = ItemStack.f_41583_; // ItemBlindfold
    private ItemStack earplugs   = ItemStack.f_41583_; // ItemEarplugs
    private ItemStack collar     = ItemStack.f_41583_; // ItemCollar
    private ItemStack clothes    = ItemStack.f_41583_; // GenericClothes

    // ========== CONSTRUCTORS ==========

    protected BondageItemBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected BondageItemBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            boolean offModeItemsVisible) {
        this(type, pos, state);
    }

    // ========== IBondageItemHolder IMPLEMENTATION ==========

    @Override
    public ItemStack getBind() {
        return bind;
    }

    @Override
    public void setBind(ItemStack stack) {
        // A stack of the wrong item type is ignored; an empty stack clears the slot.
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
     * Armed when a bind is loaded (the block tooltips show "Armed" only then).
     */
    @Override
    public boolean isArmed() {
        return !bind.m_41619_();
    }

    // ========== NBT STORAGE ==========

    /**
     * Reads the slots from a tag; a slot whose key is missing is empty.
     */
    @Override
    public void readBondageData(CompoundTag tag) {
        bind = readSlot(tag, "bind");
        gag = readSlot(tag, "gag");
        blindfold = readSlot(tag, "blindfold");
        earplugs = readSlot(tag, "earplugs");
        collar = readSlot(tag, "collar");
        clothes = readSlot(tag, "clothes");
    }

    private static ItemStack readSlot(CompoundTag tag, String key) {
        return tag.m_128441_(key) ? ItemStack.m_41712_(tag.m_128469_(key)) : ItemStack.f_41583_;
    }

    /**
     * Writes the non-empty slots into a tag.
     */
    @Override
    public CompoundTag writeBondageData(CompoundTag tag) {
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
        super.m_142466_(tag);
        readBondageData(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        writeBondageData(tag);
    }

    /**
     * Marks the block entity changed and sends the new contents to clients.
     */
    protected void setChangedAndSync() {
        if (f_58857_ != null) {
            this.m_6596_();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        writeBondageData(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        readBondageData(tag);
    }
}
