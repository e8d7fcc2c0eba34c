// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.AbstractSkeleton): only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    /** registerGoals: shoots its target from up to 15 blocks; the nearest player is its target. */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(4, new RangedBowAttackGoal<>(this, 1.0, 20, 15.0F));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_32166_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25);
    }

    /** performRangedAttack: plain, a direct hit instead of an arrow */
    @Override
    public void m_6504_(net.minecraft.world.entity.LivingEntity target, float velocity) {
        m_7327_(target);
    }
}
