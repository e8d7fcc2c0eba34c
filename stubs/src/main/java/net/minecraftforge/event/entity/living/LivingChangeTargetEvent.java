// Stand-in for Forge 47 (net.minecraftforge.event.entity.living.LivingChangeTargetEvent): a mob picks a new target.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    /**
     * This stub lacks Forge's setNewTarget, so the target stays the original.
     */
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity livingEntity, LivingEntity originalTarget) {
        super(livingEntity);
        this.newTarget = originalTarget;
    }

    public LivingEntity getNewTarget() { return newTarget; }
}
