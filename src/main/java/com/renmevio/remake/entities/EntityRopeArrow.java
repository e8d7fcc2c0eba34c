package com.renmevio.remake.entities;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * EntityRopeArrow - Projectile kidnapper le joueur ou les mobs
 *
 * Uses I_Kidnapped interface via KidnappedHelper
 */
public class EntityRopeArrow extends AbstractArrow {

    public EntityRopeArrow(EntityType<? extends EntityRopeArrow> type, Level level) {
        super(type, level);
    }

    public EntityRopeArrow(Level level, LivingEntity shooter) {
        super(ModEntities.ROPE_ARROW.get(), shooter, level);
    }

    public EntityRopeArrow(Level level, double x, double y, double z) {
        super(ModEntities.ROPE_ARROW.get(), x, y, z, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) // onHitEntity
    {
        // Ne pas traiter côté client
        if (this.m_9236_().f_46443_) {
            // Binding and hit tracking happen only on the server.
            return;
        }

        // A non-living target skips straight to the discard at the end.
        if (result.m_82443_() instanceof LivingEntity target) {
            // Check if target can be bound (implements I_Kidnapped)
            I_Kidnapped targetState = KidnappedHelper.getKidnappedState(target);

            // Targets without a kidnapped state are never rolled for, and the archer's hit count
            // is not changed.
            if (targetState == null) {
                // Target cannot be bound (no kidnapped state)
                RenmeVioMod.LOGGER.debug("[EntityRopeArrow] Target {} cannot be bound (not I_Kidnapped)", target.m_7755_().getString());
                this.m_146870_();
                return;
            }

            // Already-tied targets use up the arrow without a roll or a recorded hit.
            if (targetState.isRenmeVio()) {
                // Target already tied
                RenmeVioMod.LOGGER.debug("[EntityRopeArrow] Target {} is already tied", target.m_7755_().getString());
                this.m_146870_();
                return;
            }

            EntityKidnapperArcher archerShooter = null;
            int bindChance;

            // Archer shooters use their per-target bind chance
            if (this.m_19749_() instanceof EntityKidnapperArcher archer) {
                archerShooter = archer;
                // The archer supplies its own chance for each target, in place of the config
                // value.
                bindChance = archer.getBindChanceForTarget(target.m_20148_());
            } else {
                // Normal rope arrow (player or other shooter) - use config
                bindChance = ModConfig.SERVER.ropeArrowBindChance.get();
            }

            // The roll is 1 to 100 inclusive, so a chance of 0 never binds and 100 always binds. A
            // chance of 30 binds on rolls 1 to 30.
            int roll = this.f_19796_.m_188503_(100) + 1;

            if (roll <= bindChance) {
                // Successfully kidnap the entity
                ItemStack ropeItem = new ItemStack(ModItems.getBind(BindVariant.ROPES));

                // Equip rope via I_Kidnapped interface
                targetState.putBindOn(ropeItem);

                RenmeVioMod.LOGGER.info("[EntityRopeArrow] Successfully bound {} (roll: {} <= {}%)",
                    target.m_7755_().getString(), roll, bindChance);

                // Clear archer's hit count on successful kidnap
                if (archerShooter != null) {
                    // A successful bind clears the archer's count for this target.
                    archerShooter.clearHitsForTarget(target.m_20148_());
                }
            } else {
                // Failed to kidnap (roll above chance)
                RenmeVioMod.LOGGER.debug("[EntityRopeArrow] Failed to bind {} (roll: {} > {}%)",
                    target.m_7755_().getString(), roll, bindChance);

                // Track hits for archer "reset hit"
                if (archerShooter != null) {
                    // Only misses by an archer are recorded. Other shooters keep no count.
                    archerShooter.recordHitOnTarget(target.m_20148_());
                }
            }
        }

        // The arrow disappears regardless
        this.m_146870_();
    }

    @Override
    protected ItemStack m_7941_() // getPickupItem
    {
        return new ItemStack(ModItems.ROPE_ARROW.get());
    }

}
