// Stand-in for Forge 47 (net.minecraftforge.event.entity.living.LivingEntityUseItemEvent): using (eating, drawing...) an item.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    private int duration;

    public LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem() { return item; }

    /**
     * This stub has no setDuration, unlike Forge, so the duration stays as constructed.
     */
    public int getDuration() { return duration; }

    /** Use starts; cancelling stops it. */
    @Cancelable
    public static class Start extends LivingEntityUseItemEvent {
        public Start(LivingEntity entity, ItemStack item, int duration) { super(entity, item, duration); }
    }
}
