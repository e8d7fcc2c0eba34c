package com.renmevio.remake.blocks.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Interface shared by block entities that can hold bondage items.
 *
 * <p>Bondage items are stored as {@link ItemStack}s.</p>
 */
public interface IBondageItemHolder {

    // === Bind ===
    ItemStack getBind();
    void setBind(ItemStack stack);

    // === Gag ===
    ItemStack getGag();
    void setGag(ItemStack stack);

    // === Blindfold ===
    ItemStack getBlindfold();
    void setBlindfold(ItemStack stack);

    // === Earplugs ===
    ItemStack getEarplugs();
    void setEarplugs(ItemStack stack);

    // === Collar ===
    ItemStack getCollar();
    void setCollar(ItemStack stack);

    // === Clothes ===
    ItemStack getClothes();
    void setClothes(ItemStack stack);

    // ========================================================================
    // NBT SERIALIZATION
    // ========================================================================

    void readBondageData(CompoundTag tag);

    /**
     * Counterpart of readBondageData. Both work on the same compound tag, so the slots written
     * here can be read back there.
     */
    CompoundTag writeBondageData(CompoundTag tag);

    // ========================================================================
    // HELPERS
    // ========================================================================

    /**
     * Check if the holder is armed.
     *
     * @return true if armed
     */
    boolean isArmed();
}
