/*
 * Cell Key item, limited to one per stack, whose shown behavior is tooltip text plus a permanent
 * enchantment glint; any unlocking happens in code that checks for this item.
 */
package com.renmevio.remake.items;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * ITEM: Cell Key — universal key for iron bar doors.
 *
 * <p>Does NOT work on bondage items.</p>
 */
public class ItemCellKey extends Item {

    public ItemCellKey() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
            List<Component> tooltip, TooltipFlag flag) {
        // Both lines are plain text; no logic here tests what the key can open.
        tooltip.add(Component.m_237113_("Unlocks any Iron Bar Door")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Does not work on bondage items")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, so the key always shows the glint.
        return true;
    }
}
