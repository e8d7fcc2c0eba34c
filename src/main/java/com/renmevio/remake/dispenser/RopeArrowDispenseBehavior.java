/*
 * Lets dispensers shoot rope arrows: the inherited projectile behavior asks this class for a
 * projectile at the dispense position, gets a new EntityRopeArrow there, and then aims and
 * launches it.
 */
package com.renmevio.remake.dispenser;

import com.renmevio.remake.entities.EntityRopeArrow;

import net.minecraft.core.Position;
import net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Rope arrows are shot like normal projectiles; the base projectile
 * behavior handles aiming and launching.
 */
public class RopeArrowDispenseBehavior extends AbstractProjectileDispenseBehavior {

    @Override
    protected Projectile m_6895_(
        Level level,
        Position position,
        ItemStack stack
    ) {
        // Only the position's coordinates are used, so nothing from the dispensed stack is carried
        // onto the arrow.
        return new EntityRopeArrow(
            level,
            position.m_7096_(),
            position.m_7098_(),
            position.m_7094_()
        );
    }
}
