// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.projectile.Projectile): only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown or shot entity with an owner. Each tick it moves by its motion; the first live entity (not its owner)
 * whose box meets the swept path is hit, else a non-air block at the new position is hit.
 */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** setOwner */
    public void m_5602_(@Nullable Entity owner) {
        this.ownerUUID = owner == null ? null : owner.m_20148_();
        this.cachedOwner = owner;
    }

    /** getOwner */
    @Nullable
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) {
            cachedOwner = level.entityByUuid(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    /** shoot(x, y, z, velocity, inaccuracy) */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        dir = dir.m_82520_(m_217043_().m_216328_(0.0, 0.0172275 * inaccuracy),
            m_217043_().m_216328_(0.0, 0.0172275 * inaccuracy),
            m_217043_().m_216328_(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        m_20256_(dir);
        double horiz = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        m_146922_((float) (Math.atan2(dir.f_82479_, dir.f_82481_) * (180.0 / Math.PI)));
        m_146926_((float) (Math.atan2(dir.f_82480_, horiz) * (180.0 / Math.PI)));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /** shootFromRotation(shooter, xRot, yRot, roll, velocity, inaccuracy): along the shooter's look, plus its own motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double r = Math.PI / 180.0;
        m_6686_(-Math.sin(yRot * r) * Math.cos(xRot * r), -Math.sin((xRot + roll) * r), Math.cos(yRot * r) * Math.cos(xRot * r), velocity, inaccuracy);
        Vec3 motion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(motion.f_82479_, shooter.m_20096_() ? 0.0 : motion.f_82480_, motion.f_82481_));
    }

    /** canHitEntity */
    protected boolean m_5603_(Entity target) {
        // The owner is never hit here, unlike Minecraft, which skips it only until the projectile
        // has left the owner's box.
        return target.m_6084_() && target.m_6087_() && target != m_19749_();
    }

    /** Plain: what the move from here by the given motion hits first (or null). */
    @Nullable
    protected HitResult findHit(Vec3 motion) {
        // Entities anywhere in the swept box win over blocks, and only the block at the end point
        // is tested, unlike Minecraft, which clips along the ray to the first block and takes only
        // entities before it.
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        AABB swept = m_20191_().m_82369_(motion).m_82400_(0.3);
        List<Entity> candidates = m_9236_().m_6249_(this, swept, this::m_5603_);
        Entity best = null;
        double bestSq = Double.MAX_VALUE;
        for (Entity e : candidates) {
            double d = e.m_20238_(from);
            if (d < bestSq) {
                best = e;
                bestSq = d;
            }
        }
        if (best != null) return new EntityHitResult(best);
        BlockPos pos = BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (!m_9236_().m_8055_(pos).m_60795_()) {
            return new BlockHitResult(to, Direction.m_122366_(-motion.f_82479_, -motion.f_82480_, -motion.f_82481_), pos, false);
        }
        return null;
    }

    /** onHit */
    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult e) m_5790_(e);
        else if (result instanceof BlockHitResult b) m_8060_(b);
    }

    /** onHitEntity */
    protected void m_5790_(EntityHitResult result) {}

    /** onHitBlock */
    protected void m_8060_(BlockHitResult result) {}

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
            cachedOwner = null;
        }
    }
}
