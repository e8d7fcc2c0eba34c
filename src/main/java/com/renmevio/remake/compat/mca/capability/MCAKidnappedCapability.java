package com.renmevio.remake.compat.mca.capability;

import com.renmevio.remake.compat.mca.personality.RenmeVioTrait;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.util.tasks.ItemTask;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * MCA Villager Kidnapped State — Capability.
 *
 * <p>Stores the full state of a kidnapped MCA villager:
 * <ul>
 *   <li>7 equipped bondage items (NBT-serialized ItemStacks via {@link com.renmevio.remake.items.base.BondageItemType})</li>
 *   <li>Captor UUID</li>
 *   <li>Sale data (forSale flag + ItemTask price)</li>
 *   <li>Resistance values (bindResistance, collarResistance)</li>
 *   <li>RenmeVio personality trait</li>
 * </ul>
 *
 * <p><b>Design decisions:</b>
 * <ul>
 *   <li>ItemStacks are deep-copied on set to prevent external mutation; getters return the stored stack</li>
 *   <li>Items use the empty stack (not null); empty slots are not written to NBT</li>
 *   <li>Resistance uses simple ints, clamped to a minimum of 0</li>
 *   <li>Trait defaults to {@link RenmeVioTrait#NONE}</li>
 * </ul>
 *
 * @see com.renmevio.remake.items.base.BondageItemType
 */
public class MCAKidnappedCapability implements INBTSerializable<CompoundTag> {

    // ==================== BONDAGE ITEMS (7 slots) ====================

    private ItemStack bind = ItemStack.f_41583_;
    private ItemStack gag = ItemStack.f_41583_;
    private ItemStack blindfold = ItemStack.f_41583_;
    private ItemStack earplugs = ItemStack.f_41583_;
    private ItemStack collar = ItemStack.f_41583_;
    private ItemStack clothes = ItemStack.f_41583_;
    private ItemStack mittens = ItemStack.f_41583_;

    // ==================== CAPTOR & SALE ====================

    /** UUID of the player who captured this villager. */
    @Nullable
    private UUID captorUUID = null;

    /** Whether this kidnapped villager is listed for sale. */
    private boolean forSale = false;

    /** ItemTask defining the price for purchase (null = no price set). */
    @Nullable
    private ItemTask salePrice = null;

    // ==================== RESISTANCE ====================

    /** Bind resistance value. */
    private int bindResistance = 0;

    /** Collar resistance value. */
    private int collarResistance = 0;

    // ==================== PERSONALITY ====================

    /** RenmeVio personality trait. */
    private RenmeVioTrait trait = RenmeVioTrait.NONE;

    // ==================== NBT TAGS ====================

    private static final String TAG_BIND = "Bind";
    private static final String TAG_GAG = "Gag";
    private static final String TAG_BLINDFOLD = "Blindfold";
    private static final String TAG_EARPLUGS = "Earplugs";
    private static final String TAG_COLLAR = "Collar";
    private static final String TAG_CLOTHES = "Clothes";
    private static final String TAG_MITTENS = "Mittens";

    private static final String TAG_CAPTOR = "Captor";
    private static final String TAG_FOR_SALE = "ForSale";
    private static final String TAG_SALE_PRICE = "SalePrice";

    private static final String TAG_BIND_RESISTANCE = "BindResistance";
    private static final String TAG_COLLAR_RESISTANCE = "CollarResistance";

    private static final String TAG_TRAIT = "RenmeVioTrait";

    // ==================== BONDAGE ITEM GETTERS ====================

    /**
     * Get the equipped bind item (rope, latex catsuit, etc.).
     * @return the bind ItemStack, or the empty stack
     */
    public ItemStack getBind() {
        return bind;
    }

    /**
     * Get the equipped gag item (cloth, plug, machine, etc.).
     * @return the gag ItemStack, or the empty stack
     */
    public ItemStack getGag() {
        return gag;
    }

    /**
     * Get the equipped blindfold item.
     * @return the blindfold ItemStack, or the empty stack
     */
    public ItemStack getBlindfold() {
        return blindfold;
    }

    /**
     * Get the equipped earplugs item.
     * @return the earplugs ItemStack, or the empty stack
     */
    public ItemStack getEarplugs() {
        return earplugs;
    }

    /**
     * Get the equipped collar item.
     * @return the collar ItemStack, or the empty stack
     */
    public ItemStack getCollar() {
        return collar;
    }

    /**
     * Get the equipped clothes item (straitjacket, prison clothes, etc.).
     * @return the clothes ItemStack, or the empty stack
     */
    public ItemStack getClothes() {
        return clothes;
    }

    /**
     * Get the equipped mittens item.
     * @return the mittens ItemStack, or the empty stack
     */
    public ItemStack getMittens() {
        return mittens;
    }

    /**
     * Get an equipped item by its BondageItemType.
     * @param type the bondage item type slot
     * @return the ItemStack for that slot, or the empty stack
     */
    public ItemStack getItem(BondageItemType type) {
        return switch (type) {
            case BIND -> bind;
            case GAG -> gag;
            case BLINDFOLD -> blindfold;
            case EARPLUGS -> earplugs;
            case COLLAR -> collar;
            case CLOTHES -> clothes;
            case MITTENS -> mittens;
        };
    }

    // ==================== BONDAGE ITEM SETTERS ====================

    /**
     * Set the bind item. The ItemStack is deep-copied to prevent external mutation.
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setBind(ItemStack stack) {
        this.bind = stack.m_41777_();
    }

    /**
     * Set the gag item.
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setGag(ItemStack stack) {
        this.gag = stack.m_41777_();
    }

    /**
     * Set the blindfold item.
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setBlindfold(ItemStack stack) {
        this.blindfold = stack.m_41777_();
    }

    /**
     * Set the earplugs item.
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setEarplugs(ItemStack stack) {
        this.earplugs = stack.m_41777_();
    }

    /**
     * Set the collar item.
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setCollar(ItemStack stack) {
        this.collar = stack.m_41777_();
    }

    /**
     * Set the clothes item.
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setClothes(ItemStack stack) {
        this.clothes = stack.m_41777_();
    }

    /**
     * Set the mittens item.
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setMittens(ItemStack stack) {
        this.mittens = stack.m_41777_();
    }

    /**
     * Set an equipped item by its BondageItemType.
     * The ItemStack is deep-copied to prevent external mutation.
     * @param type the bondage item type slot
     * @param stack the ItemStack to set (use the empty stack to clear)
     */
    public void setItem(BondageItemType type, ItemStack stack) {
        switch (type) {
            case BIND -> setBind(stack);
            case GAG -> setGag(stack);
            case BLINDFOLD -> setBlindfold(stack);
            case EARPLUGS -> setEarplugs(stack);
            case COLLAR -> setCollar(stack);
            case CLOTHES -> setClothes(stack);
            case MITTENS -> setMittens(stack);
        }
    }

    /**
     * Clear a bondage item slot and return the previously equipped item.
     * @param type the bondage item type slot to clear
     * @return a copy of the previously equipped ItemStack (or the empty stack)
     */
    public ItemStack clearSlot(BondageItemType type) {
        ItemStack old = getItem(type).m_41777_();
        setItem(type, ItemStack.f_41583_);
        return old;
    }

    // ==================== BOOLEAN CHECKS ====================

    /** @return true if a bind item is equipped */
    public boolean hasBind() {
        return !bind.m_41619_();
    }

    /** @return true if a gag item is equipped */
    public boolean hasGag() {
        return !gag.m_41619_();
    }

    /** @return true if a blindfold item is equipped */
    public boolean hasBlindfold() {
        return !blindfold.m_41619_();
    }

    /** @return true if an earplugs item is equipped */
    public boolean hasEarplugs() {
        return !earplugs.m_41619_();
    }

    /** @return true if a collar item is equipped */
    public boolean hasCollar() {
        return !collar.m_41619_();
    }

    /** @return true if a clothes item is equipped */
    public boolean hasClothes() {
        return !clothes.m_41619_();
    }

    /** @return true if a mittens item is equipped */
    public boolean hasMittens() {
        return !mittens.m_41619_();
    }

    // ==================== CAPTOR & SALE ====================

    /**
     * Get the UUID of the player who captured this villager.
     *
     * @return the captor's UUID, or null if not captured/cleared
     */
    @Nullable
    public UUID getCaptorUUID() {
        return captorUUID;
    }

    /**
     * Set the captor UUID.
     *
     * @param uuid the captor's UUID, or null to clear
     */
    public void setCaptorUUID(@Nullable UUID uuid) {
        this.captorUUID = uuid;
    }

    /**
     * Check if this villager is currently kidnapped/captured.
     * A villager is considered captured if captorUUID is set.
     *
     * @return true if captured (captorUUID != null)
     */
    public boolean isCaptured() {
        return captorUUID != null;
    }

    /**
     * Check if this kidnapped villager is listed for sale.
     *
     * @return true if for sale
     */
    public boolean isForSale() {
        return forSale;
    }

    /**
     * Set the for-sale flag.
     *
     * @param forSale true to list for sale
     */
    public void setForSale(boolean forSale) {
        this.forSale = forSale;
    }

    /**
     * Get the sale price as an ItemTask.
     *
     * @return the sale ItemTask, or null if no price set
     */
    @Nullable
    public ItemTask getSalePrice() {
        return salePrice;
    }

    /**
     * Set the sale price as an ItemTask.
     *
     * @param price the ItemTask for purchase, or null to clear
     */
    public void setSalePrice(@Nullable ItemTask price) {
        this.salePrice = price;
    }

    // ==================== RESISTANCE ====================

    /**
     * Get the bind resistance value.
     *
     * @return bind resistance value
     */
    public int getBindResistance() {
        return bindResistance;
    }

    /**
     * Set the bind resistance value.
     * Clamped to minimum 0.
     *
     * @param resistance the new resistance value (minimum 0)
     */
    public void setBindResistance(int resistance) {
        this.bindResistance = Math.max(0, resistance);
    }

    /**
     * Get the collar resistance value.
     *
     * @return collar resistance value
     */
    public int getCollarResistance() {
        return collarResistance;
    }

    /**
     * Set the collar resistance value.
     * Clamped to minimum 0.
     *
     * @param resistance the new resistance value (minimum 0)
     */
    public void setCollarResistance(int resistance) {
        this.collarResistance = Math.max(0, resistance);
    }

    // ==================== PERSONALITY ====================

    /**
     * Get the RenmeVio personality trait.
     *
     * @return the trait, never null (defaults to {@link RenmeVioTrait#NONE})
     */
    public RenmeVioTrait getTrait() {
        return trait;
    }

    /**
     * Set the RenmeVio personality trait.
     *
     * @param trait the trait to assign (null resets to {@link RenmeVioTrait#NONE})
     */
    public void setTrait(RenmeVioTrait trait) {
        this.trait = trait != null ? trait : RenmeVioTrait.NONE;
    }

    // ==================== BULK OPERATIONS ====================

    /**
     * Clear all equipped bondage items (sets all slots to the empty stack).
     * Does NOT clear captor, sale data, resistance, or trait.
     */
    public void clearAllEquipment() {
        bind = ItemStack.f_41583_;
        gag = ItemStack.f_41583_;
        blindfold = ItemStack.f_41583_;
        earplugs = ItemStack.f_41583_;
        collar = ItemStack.f_41583_;
        clothes = ItemStack.f_41583_;
        mittens = ItemStack.f_41583_;
    }

    /**
     * Clear all data: equipment, captor, sale, resistance.
     * Does NOT clear personality trait.
     */
    public void clearAll() {
        clearAllEquipment();
        captorUUID = null;
        forSale = false;
        salePrice = null;
        bindResistance = 0;
        collarResistance = 0;
    }

    // ==================== NBT SERIALIZATION ====================

    /**
     * Serialize all kidnap state to NBT.
     * Only non-empty slots are written.
     *
     * @return the serialized CompoundTag
     */
    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        // Bondage items (only persist non-empty)
        if (!bind.m_41619_()) {
            tag.m_128365_(TAG_BIND, bind.m_41739_(new CompoundTag()));
        }
        if (!gag.m_41619_()) {
            tag.m_128365_(TAG_GAG, gag.m_41739_(new CompoundTag()));
        }
        if (!blindfold.m_41619_()) {
            tag.m_128365_(TAG_BLINDFOLD, blindfold.m_41739_(new CompoundTag()));
        }
        if (!earplugs.m_41619_()) {
            tag.m_128365_(TAG_EARPLUGS, earplugs.m_41739_(new CompoundTag()));
        }
        if (!collar.m_41619_()) {
            tag.m_128365_(TAG_COLLAR, collar.m_41739_(new CompoundTag()));
        }
        if (!clothes.m_41619_()) {
            tag.m_128365_(TAG_CLOTHES, clothes.m_41739_(new CompoundTag()));
        }
        if (!mittens.m_41619_()) {
            tag.m_128365_(TAG_MITTENS, mittens.m_41739_(new CompoundTag()));
        }

        // Captor & sale
        if (captorUUID != null) {
            tag.m_128362_(TAG_CAPTOR, captorUUID);
        }
        tag.m_128379_(TAG_FOR_SALE, forSale);
        if (salePrice != null) {
            tag.m_128365_(TAG_SALE_PRICE, salePrice.save());
        }

        // Resistance
        tag.m_128405_(TAG_BIND_RESISTANCE, bindResistance);
        tag.m_128405_(TAG_COLLAR_RESISTANCE, collarResistance);

        // Personality trait
        tag.m_128359_(TAG_TRAIT, trait.getId());

        return tag;
    }

    /**
     * Deserialize all kidnap state from NBT.
     * Missing slots default to the empty stack (null-safe).
     *
     * @param tag the CompoundTag to read from
     */
    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Bondage items (null-safe: missing tags = empty stack)
        this.bind = tag.m_128441_(TAG_BIND) ? ItemStack.m_41712_(tag.m_128469_(TAG_BIND)) : ItemStack.f_41583_;
        this.gag = tag.m_128441_(TAG_GAG) ? ItemStack.m_41712_(tag.m_128469_(TAG_GAG)) : ItemStack.f_41583_;
        this.blindfold =
            tag.m_128441_(TAG_BLINDFOLD)
                ? ItemStack.m_41712_(tag.m_128469_(TAG_BLINDFOLD))
                : ItemStack.f_41583_;
        this.earplugs =
            tag.m_128441_(TAG_EARPLUGS)
                ? ItemStack.m_41712_(tag.m_128469_(TAG_EARPLUGS))
                : ItemStack.f_41583_;
        this.collar =
            tag.m_128441_(TAG_COLLAR) ? ItemStack.m_41712_(tag.m_128469_(TAG_COLLAR)) : ItemStack.f_41583_;
        this.clothes =
            tag.m_128441_(TAG_CLOTHES)
                ? ItemStack.m_41712_(tag.m_128469_(TAG_CLOTHES))
                : ItemStack.f_41583_;
        this.mittens =
            tag.m_128441_(TAG_MITTENS)
                ? ItemStack.m_41712_(tag.m_128469_(TAG_MITTENS))
                : ItemStack.f_41583_;

        // Captor & sale (null-safe)
        this.captorUUID = tag.m_128403_(TAG_CAPTOR) ? tag.m_128342_(TAG_CAPTOR) : null;
        this.forSale = tag.m_128471_(TAG_FOR_SALE);
        if (tag.m_128441_(TAG_SALE_PRICE)) {
            this.salePrice = ItemTask.load(tag.m_128469_(TAG_SALE_PRICE));
        } else {
            this.salePrice = null;
        }

        // Resistance
        this.bindResistance = tag.m_128451_(TAG_BIND_RESISTANCE);
        this.collarResistance = tag.m_128451_(TAG_COLLAR_RESISTANCE);

        // Personality trait
        this.trait = tag.m_128441_(TAG_TRAIT)
            ? RenmeVioTrait.fromId(tag.m_128461_(TAG_TRAIT))
            : RenmeVioTrait.NONE;
    }
}
