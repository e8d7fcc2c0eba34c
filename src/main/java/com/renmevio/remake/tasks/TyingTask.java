package com.renmevio.remake.tasks;

import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Abstract base class for tasks that tie up a target.
 * Stores the bind ItemStack to be applied when completed.
 */
public abstract class TyingTask extends TimedInteractTask {

    /** The bind item to be applied to the target */
    protected ItemStack bind;

    /**
     * seconds is handed to TimedInteractTask unchanged, and the bind stack is stored as given.
     */
    public TyingTask(ItemStack bind, I_Kidnapped state, LivingEntity targetEntity, int seconds, Level level) {
        super(state, targetEntity, seconds, level);
        this.bind = bind;
    }

    /**
     * Get the bind item to apply on completion.
     */
    public ItemStack getBind() {
        return bind;
    }

    /**
     * Set the bind item.
     */
    public void setBind(ItemStack bind) {
        // Replacing the bind changes both what is put on at completion and what the source slot
        // must match to be consumed.
        this.bind = bind;
    }
}
