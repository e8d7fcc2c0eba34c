package com.renmevio.remake.tasks;

import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Abstract base class for tasks that untie a target.
 */
public abstract class UntyingTask extends TimedInteractTask {

    /**
     * Adds nothing beyond passing its arguments on to TimedInteractTask.
     */
    public UntyingTask(I_Kidnapped state, LivingEntity targetEntity, int seconds, Level level) {
        super(state, targetEntity, seconds, level);
    }
}
