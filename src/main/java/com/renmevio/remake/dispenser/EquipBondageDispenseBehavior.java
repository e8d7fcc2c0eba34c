package com.renmevio.remake.dispenser;

import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.AABB;

/**
 * Base class for dispenser behaviors that equip bondage items on kidnapped entities.
 */
public abstract class EquipBondageDispenseBehavior
    extends DefaultDispenseItemBehavior {

    /**
     * Equips one item on the first suitable kidnapped entity near the block the dispenser faces.
     * If there is none, it acts as a plain dispenser.
     */
    @Override
    protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
        // Get the direction the dispenser is facing
        Direction facing = source.m_6414_().m_61143_(DispenserBlock.f_52659_);

        // Block position of the dispenser (floor so negative coordinates map to the right block)
        BlockPos dispenserPos = new BlockPos(
            (int) Math.floor(source.m_7096_()),
            (int) Math.floor(source.m_7098_()),
            (int) Math.floor(source.m_7094_())
        );
        // The search box grows this block by 0.5 on each side horizontally and 1.0 up and down.
        // That makes it 2 wide, 3 tall and 2 deep, so entities straddling the block's edges or
        // standing just above or below it are also found.
        BlockPos targetPos = dispenserPos.m_121945_(facing);

        // Area to search for entities (around the block in front of the dispenser)
        AABB searchArea = new AABB(targetPos).m_82377_(0.5, 1.0, 0.5);

        // Find all living entities in the area
        List<LivingEntity> entities = source.m_7727_().m_45976_(
            LivingEntity.class,
            searchArea
        );

        // Try to find a kidnapped entity that can receive this item
        for (LivingEntity entity : entities) {
            // Entities without kidnapped state are skipped. The first entity in list order that
            // passes every check gets the item, and the rest are left alone.
            I_Kidnapped state = KidnappedHelper.getKidnappedState(entity);

            // Validity depends only on the stack but is tested per entity. An invalid stack
            // matches no entity and ends in the default dispense.
            if (state != null && isValidItem(stack) && canEquip(state)) {
                // Equip the item (consume 1 from the actual stack)
                ItemStack toEquip = stack.m_41620_(1); // stack is now decremented

                // Exactly one item is split off and equipped per dispense. The returned stack is
                // the remainder and may now be empty.
                equip(state, toEquip);

                // Return the stack (which has been decremented by m_41620_)
                return stack;
            }
        }

        // No valid target found - fall back to the default dispenser behavior
        return super.m_7498_(source, stack);
    }

    /**
     * Check if the given item can be used by this dispenser behavior.
     */
    protected abstract boolean isValidItem(ItemStack stack);

    /**
     * Check if the given state can have this item equipped.
     * Override to add custom logic (e.g., can't equip if already has one).
     */
    protected abstract boolean canEquip(I_Kidnapped state);

    /**
     * Actually equip the item on the target.
     */
    protected abstract void equip(I_Kidnapped state, ItemStack stack);
}
