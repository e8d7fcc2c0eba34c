// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.Creeper): the nearest player is its target; it walks
// to him and, within 3 blocks, swells (its swell direction counts the fuse up, 1, or down, -1) until it explodes
// after 30 ticks, hurting the living entities within 6 blocks (the stand-in's explosion leaves blocks whole).
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swellDir = -1;
    private int swell;
    private final int maxSwell = 30;
    private final int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** registerGoals */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(2, new SwellGoal());
        f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, false));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** setSwellDir */
    public void m_32283_(int dir) { this.swellDir = dir; }

    /** doHurtTarget: a creeper does not hit, it swells */
    @Override
    public boolean m_7327_(Entity target) { return true; }

    @Override
    public void m_8119_() {
        if (m_6084_()) {
            swell = Math.max(0, swell + swellDir);
            if (swell >= maxSwell) {
                swell = maxSwell;
                if (!m_9236_().f_46443_) explodeCreeper();
            }
        }
        super.m_8119_();
    }

    /** explodeCreeper: each living entity within twice the radius is hurt by (1 - d / 6) of the blast, then it is gone */
    private void explodeCreeper() {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 1.0F);
        double reach = explosionRadius * 2.0;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(reach), e -> e != this)) {
            double impact = 1.0 - Math.sqrt(e.m_20280_(this)) / reach;
            if (impact > 0) e.m_6469_(new DamageSource(DamageTypes.EXPLOSION, this, this), (int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
        m_146870_();
    }

    /** SwellGoal: with its target within 3 blocks (or once swelling) it stands and swells while it sees him within 7 */
    private class SwellGoal extends Goal {
        SwellGoal() { m_7021_(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean m_8036_() {
            LivingEntity target = m_5448_();
            return swellDir > 0 || target != null && m_20280_(target) < 9.0;
        }

        @Override
        public void m_8056_() { m_21573_().m_26573_(); }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            m_32283_(target != null && m_20280_(target) <= 49.0 && m_21574_().m_148306_(target) ? 1 : -1);
        }
    }
}
