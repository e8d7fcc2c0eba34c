// Stand-in for Minecraft 1.20.1 (net.minecraft.core.dispenser.DefaultDispenseItemBehavior): drops one item in front.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {

    @Override
    public final ItemStack m_6115_(BlockSource source, ItemStack stack) {
        ItemStack rest = this.m_7498_(source, stack);
        this.m_6823_(source);
        this.m_6824_(source, source.m_6414_().m_61143_(DispenserBlock.f_52659_));
        return rest;
    }

    /** execute: by default one item is split off and dropped in front of the dispenser */
    protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
        Direction facing = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
        ItemStack single = stack.m_41620_(1);
        ServerLevel level = source.m_7727_();
        double x = source.m_7096_() + 0.7 * facing.m_122429_();
        // Always lowers the drop by 0.15625 and gives the item no velocity; Minecraft lowers by
        // 0.125 when facing up or down and throws the item outward.
        double y = source.m_7098_() + 0.7 * facing.m_122430_() - 0.15625;
        double z = source.m_7094_() + 0.7 * facing.m_122431_();
        level.m_7967_(new ItemEntity(level, x, y, z, single));
        return stack;
    }

    /** playSound: no-op */
    protected void m_6823_(BlockSource source) {}

    /** playAnimation: no-op */
    protected void m_6824_(BlockSource source, Direction facing) {}
}
