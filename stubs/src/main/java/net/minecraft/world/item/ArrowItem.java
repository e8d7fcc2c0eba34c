// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ArrowItem): only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }

    /** createArrow(level, stack, shooter): the stand-in has no plain arrow entity, subclasses make theirs. */
    public AbstractArrow m_6394_(Level level, ItemStack stack, LivingEntity shooter) {
        throw new UnsupportedOperationException("the stand-in has no vanilla arrow entity");
    }
}
