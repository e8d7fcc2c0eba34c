/*
 * Chooses the restraint items a kidnapper uses when capturing someone. The bind and gag come from
 * what it holds in its hands, while mittens, earplugs and blindfold come from the kidnapper's item
 * selection. setUpHeldItems puts the selection's bind and gag into the hands, so getBindItem and
 * getGagItem return those afterwards; clearHeldItems empties both hands again.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.IBondageItem;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class KidnapperCaptureEquipment {

    protected final EntityKidnapper kidnapper;

    public KidnapperCaptureEquipment(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
    }

    public ItemStack getBindItem() {
        ItemStack mainHandItem = kidnapper.m_21205_();
        // Only an IBondageItem in the main hand counts; an empty hand or any other item falls back
        // to a new ropes stack, so the result is never empty.
        if (!mainHandItem.m_41619_() && mainHandItem.m_41720_() instanceof IBondageItem) { // Check by interface
            return mainHandItem;
        }
        // Fallback: default ROPES if no valid item in hand
        return new ItemStack(ModItems.getBind(BindVariant.ROPES));
    }

    public ItemStack getGagItem() {
        ItemStack offHandItem = kidnapper.m_21206_();
        // With no bondage item in the offhand this returns the empty stack rather than null, so
        // callers check for emptiness.
        if (!offHandItem.m_41619_() && offHandItem.m_41720_() instanceof IBondageItem) { // Check by interface
            return offHandItem;
        }
        // Fallback: no gag if no valid item in offhand
        return ItemStack.f_41583_;
    }

    @Nullable
    public ItemStack getMittensItem() {
        com.renmevio.remake.entities.KidnapperItemSelector.SelectionResult selection = kidnapper.getItemSelection();
        if (selection != null && !selection.mittens.m_41619_()) {
            // Returns a copy, so changes to the result do not touch the stored selection.
            return selection.mittens.m_41777_();
        }
        return null;
    }

    @Nullable
    public ItemStack getEarplugsItem() {
        com.renmevio.remake.entities.KidnapperItemSelector.SelectionResult selection = kidnapper.getItemSelection();
        if (selection != null && !selection.earplugs.m_41619_()) {
            return selection.earplugs.m_41777_();
        }
        return null;
    }

    @Nullable
    public ItemStack getBlindfoldItem() {
        com.renmevio.remake.entities.KidnapperItemSelector.SelectionResult selection = kidnapper.getItemSelection();
        if (selection != null && !selection.blindfold.m_41619_()) {
            return selection.blindfold.m_41777_();
        }
        return null; // Blindfold is optional (null = not equipped)
    }

    /**
     * Each call builds a new shock collar stack, whatever the selection holds.
     */
    @Nullable
    public ItemStack getCollarItem() {
        // Shock collar for capture mode
        return new ItemStack(ModItems.SHOCK_COLLAR.get());
    }

    public void setUpHeldItems() {
        com.renmevio.remake.entities.KidnapperItemSelector.SelectionResult sel = kidnapper.getItemSelection();
        // If there is no selection yet, one is built through ensureAppearanceInitialized and then
        // read again.
        if (sel == null) {
            kidnapper.ensureAppearanceInitialized();
            sel = kidnapper.getItemSelection();
        }
        kidnapper.m_8061_(EquipmentSlot.MAINHAND, sel.bind.m_41777_());
        // The offhand is set only when the selection has a gag; otherwise whatever the offhand
        // already held stays there.
        if (!sel.gag.m_41619_()) {
            kidnapper.m_8061_(EquipmentSlot.OFFHAND, sel.gag.m_41777_());
        }
    }

    public void clearHeldItems() {
        kidnapper.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        kidnapper.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }
}
