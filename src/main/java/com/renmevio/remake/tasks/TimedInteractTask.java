package com.renmevio.remake.tasks;

import com.renmevio.remake.state.I_Kidnapped;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Ties a timed task to one target entity, identified by its UUID.
 */
public abstract class TimedInteractTask extends TimedTask {

    protected final I_Kidnapped targetState;
    protected final LivingEntity targetEntity;
    protected final UUID targetUUID;

    public TimedInteractTask(
        I_Kidnapped targetState,
        LivingEntity targetEntity,
        int seconds,
        Level level
    ) {
        super(seconds, level);
        this.targetState = targetState;
        this.targetEntity = targetEntity;
        // The constructor reads the UUID here, so targetEntity must be non-null when the task is
        // built.
        this.targetUUID = targetEntity.m_20148_();
    }

    /**
     * Check if this task is for the same target entity
     */
    public boolean isSameTarget(LivingEntity entity) {
        if (entity == null) return false;
        // Matches by UUID rather than by reference, so a different object with the same UUID
        // counts as the same target.
        return targetUUID.equals(entity.m_20148_());
    }

    /**
     * Get the target's KidnappedState
     */
    public I_Kidnapped getTargetState() {
        return targetState;
    }

    @Override
    protected void onComplete() {
        // Default implementation - override in subclasses
    }

    @Override
    public void sendProgressPackets() {
        // Default implementation - override in subclasses
    }

    /**
     * Get the target entity
     */
    public LivingEntity getTargetEntity() {
        return targetEntity;
    }

    /**
     * Get the target's UUID
     */
    public UUID getTargetUUID() {
        return targetUUID;
    }

    /**
     * Check if target entity is still valid (present and alive)
     */
    public boolean isTargetValid() {
        return targetEntity != null && targetEntity.m_6084_();
    }

    /**
     * Sets up the target entity's state for this task.
     */
    public abstract void setUpTargetState();
}
