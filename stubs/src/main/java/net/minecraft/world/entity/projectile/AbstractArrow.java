// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.projectile.AbstractArrow): only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow: flies (gravity 0.05, drag 0.99), damages what it hits by speed x base damage, sticks in blocks. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    protected boolean f_36703_;
    protected int f_36704_;
    /** pickup */
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    @Override
    protected void m_8097_() {}

    /** getPickupItem */
    protected abstract ItemStack m_7941_();

    @Override
    public void m_8119_() {
        super.m_8119_();
        // A stuck arrow stays stuck here even when its block is removed, unlike Minecraft, where
        // it starts to fall again.
        if (f_36703_) {
            ++f_36704_;
            if (!m_9236_().f_46443_ && ++life >= 1200) m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        HitResult hit = findHit(motion);
        if (hit != null && !m_9236_().f_46443_) {
            m_6532_(hit);
            if (m_213877_() || f_36703_) return;
        }
        m_6478_(MoverType.SELF, motion);
        Vec3 next = motion.m_82490_(0.99);
        if (!m_20068_()) next = next.m_82520_(0.0, -0.05, 0.0);
        m_20256_(next);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        // No crit bonus, knockback or fire here, unlike Minecraft, where a critical arrow adds
        // random extra damage.
        int damage = (int) Math.ceil(Math.max(m_20184_().m_82553_() * baseDamage, 0.0));
        Entity owner = m_19749_();
        if (owner instanceof LivingEntity living) living.m_21335_(target);
        if (target.m_6469_(m_269291_().m_269418_(this, owner == null ? this : owner), (float) damage)) {
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        f_36703_ = true;
    }

    /** playerTouch: a stuck arrow that allows pickup goes into the player's inventory */
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !f_36703_ || f_36705_ == Pickup.DISALLOWED) return;
        // CREATIVE_ONLY lets any player remove the arrow here, unlike Minecraft, which removes it
        // only for a creative player and never gives an item.
        if (f_36705_ == Pickup.CREATIVE_ONLY || player.m_150109_().m_36054_(m_7941_())) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("inGround", f_36703_);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        f_36703_ = tag.m_128471_("inGround");
        f_36705_ = Pickup.values()[Math.floorMod(tag.m_128445_("pickup"), Pickup.values().length)];
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
