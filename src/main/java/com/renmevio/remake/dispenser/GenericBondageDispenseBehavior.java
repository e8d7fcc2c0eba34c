package com.renmevio.remake.dispenser;

import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemBlindfold;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.ItemEarplugs;
import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Generic dispenser behavior for registering bondage equipment dispensers.
 * Uses a predicate and an equip action to avoid code duplication across
 * bind/gag/blindfold/collar/earplugs.
 */
public class GenericBondageDispenseBehavior extends EquipBondageDispenseBehavior {

    /**
     * The class is tested with isInstance, so subclasses of the given base item class also count
     * as valid.
     */
    private final Class<? extends Item> itemClass;
    private final Predicate<I_Kidnapped> canEquipCheck;
    private final BiConsumer<I_Kidnapped, ItemStack> equipAction;

    /**
     * Create a new generic dispenser behavior.
     *
     * @param itemClass the base item class (e.g., ItemBind)
     * @param canEquipCheck predicate to check if item can be equipped (e.g., !isRenmeVio)
     * @param equipAction action to equip the item (e.g., putBindOn)
     */
    private GenericBondageDispenseBehavior(
        Class<? extends Item> itemClass,
        Predicate<I_Kidnapped> canEquipCheck,
        BiConsumer<I_Kidnapped, ItemStack> equipAction
    ) {
        this.itemClass = itemClass;
        this.canEquipCheck = canEquipCheck;
        this.equipAction = equipAction;
    }

    @Override
    protected boolean isValidItem(ItemStack stack) {
        // Empty stacks are rejected before the class test.
        return !stack.m_41619_() && itemClass.isInstance(stack.m_41720_());
    }

    @Override
    protected boolean canEquip(I_Kidnapped state) {
        // A null state is refused here, so the predicates in the factories below can use state
        // without their own null test.
        return state != null && canEquipCheck.test(state);
    }

    @Override
    protected void equip(I_Kidnapped state, ItemStack stack) {
        // The guard keeps a null state from reaching the equip action.
        if (state != null) {
            equipAction.accept(state, stack);
        }
    }

    // ========== FACTORY METHODS ==========

    /**
     * Create a dispenser behavior for bind items.
     */
    public static GenericBondageDispenseBehavior forBind() {
        // Binds go only onto untied targets, so a bind already worn is never replaced by a
        // dispensed one.
        return new GenericBondageDispenseBehavior(
            ItemBind.class,
            state -> !state.isRenmeVio(),
            I_Kidnapped::putBindOn
        );
    }

    /**
     * Create a dispenser behavior for gag items.
     */
    public static GenericBondageDispenseBehavior forGag() {
        // Each factory below follows the same pattern: refuse when that slot is already filled,
        // otherwise call the matching put method with the single split-off item.
        return new GenericBondageDispenseBehavior(
            ItemGag.class,
            state -> !state.isGagged(),
            I_Kidnapped::putGagOn
        );
    }

    /**
     * Create a dispenser behavior for blindfold items.
     */
    public static GenericBondageDispenseBehavior forBlindfold() {
        return new GenericBondageDispenseBehavior(
            ItemBlindfold.class,
            state -> !state.isBlindfolded(),
            I_Kidnapped::putBlindfoldOn
        );
    }

    /**
     * Create a dispenser behavior for collar items.
     */
    public static GenericBondageDispenseBehavior forCollar() {
        // Every collar type shares this check, so any collar already worn blocks a shock or GPS
        // collar as well.
        return new GenericBondageDispenseBehavior(
            ItemCollar.class,
            state -> !state.hasCollar(),
            I_Kidnapped::putCollarOn
        );
    }

    /**
     * Create a dispenser behavior for earplugs items.
     */
    public static GenericBondageDispenseBehavior forEarplugs() {
        return new GenericBondageDispenseBehavior(
            ItemEarplugs.class,
            state -> !state.hasEarplugs(),
            I_Kidnapped::putEarplugsOn
        );
    }
}
