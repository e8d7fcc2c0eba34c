package com.renmevio.remake.items;

import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Item: Shock collar with automatic shock capability.
 *
 * Extends ItemShockCollar to allow auto-shock when equipped on a slave.
 * Each instance has its own interval (in ticks), 600 ticks by default.
 */
public class ItemShockCollarAuto extends ItemShockCollar {

    /** Interval between auto-shocks in ticks (20 ticks = 1 second) */
    private final int interval;

    /**
     * The default of 600 ticks is 30 seconds at 20 ticks per second.
     */
    public ItemShockCollarAuto() {
        this(600);
    }

    public ItemShockCollarAuto(int interval) {
        this.interval = interval;
    }

    /**
     * Get the auto-shock interval for this tier.
     *
     * @return Interval in ticks
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Reset the auto-shock timer when unequipped.
     */
    @Override
    public void onUnequipped(ItemStack stack, LivingEntity entity) {
        // Reset timer so next equip waits full interval
        I_Kidnapped state = KidnappedHelper.getKidnappedState(entity);
        // Entities without kidnapped state have no timer to reset. The base unequip logic still
        // runs either way.
        if (state != null) {
            state.resetAutoShockTimer();
        }
        super.onUnequipped(stack, entity);
    }

    /**
     * Auto-shock collars cannot be freed via struggle.
     */
    @Override
    public boolean canBeStruggledOut(ItemStack collar) {
        // Overrides the base collar: this collar can never be removed by struggling.
        return false;
    }
}
