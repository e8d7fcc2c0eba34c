package com.renmevio.remake.dispenser;

import com.renmevio.remake.items.clothes.GenericClothes;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.world.item.ItemStack;

/**
 * Dispenser behavior for clothes items.
 * Simpler than bondage items - just equip clothes if target doesn't have any.
 */
public class ClothesDispenseBehavior extends EquipBondageDispenseBehavior {

    @Override
    protected boolean isValidItem(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_41720_() instanceof GenericClothes);
    }

    @Override
    protected boolean canEquip(I_Kidnapped state) {
        // Clothes are dispensed only onto a target wearing none, so clothes already worn are never
        // replaced. A null state is refused.
        return state != null && !state.hasClothes();
    }

    @Override
    protected void equip(I_Kidnapped state, ItemStack stack) {
        if (state != null) {
            state.putClothesOn(stack);
        }
    }
}
