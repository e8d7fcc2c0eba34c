// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.AbstractSkeleton): only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: plain, a direct hit instead of an arrow */
    @Override
    public void m_6504_(net.minecraft.world.entity.LivingEntity target, float velocity) {
        m_7327_(target);
    }
}
