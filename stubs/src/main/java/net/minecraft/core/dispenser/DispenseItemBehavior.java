// Stand-in for Minecraft 1.20.1 (net.minecraft.core.dispenser.DispenseItemBehavior).
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.world.item.ItemStack;

public interface DispenseItemBehavior {
    /** dispense(source, stack): what is left of the stack */
    ItemStack m_6115_(BlockSource source, ItemStack stack);
}
