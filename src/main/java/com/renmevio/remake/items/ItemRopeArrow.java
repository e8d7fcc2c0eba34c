/*
 * Arrow item, stackable to 64, whose projectile is an EntityRopeArrow built from the level and the
 * shooter.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.entities.EntityRopeArrow;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Rope Arrow - Arrow item that fires an EntityRopeArrow.
 */
public class ItemRopeArrow extends ArrowItem {

    public ItemRopeArrow() {
        super(new Item.Properties().m_41487_(64));
    }

    @Override
    public AbstractArrow m_6394_(
        Level level,
        ItemStack stack,
        LivingEntity shooter
    ) {
        // The item stack is not used, so every rope arrow fires the same projectile type.
        return new EntityRopeArrow(level, shooter);
    }
}
