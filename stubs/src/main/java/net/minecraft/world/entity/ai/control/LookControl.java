// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.LookControl): only what the mod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (and pitch) toward a wanted point a little each tick. */
public class LookControl implements Control {
    protected final Mob f_24937_;
    protected float f_24938_;
    protected float f_24939_;
    protected int f_186068_;
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /** setLookAt(entity) */
    public void m_148051_(Entity entity) { m_24950_(entity.m_20185_(), eyeY(entity), entity.m_20189_(), f_24937_.m_21529_(), f_24937_.m_8132_()); }

    /** setLookAt(entity, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24960_(Entity entity, float yMax, float xMax) { m_24950_(entity.m_20185_(), eyeY(entity), entity.m_20189_(), yMax, xMax); }

    /** setLookAt(x, y, z) */
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, f_24937_.m_21529_(), f_24937_.m_8132_()); }

    /** setLookAt(x, y, z, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24941_ = x;
        this.f_24942_ = y;
        this.f_24943_ = z;
        this.f_24938_ = yMax;
        this.f_24939_ = xMax;
        this.f_186068_ = 2;
    }

    public void setLookAt(Entity entity) { m_148051_(entity); }

    private static double eyeY(Entity entity) {
        return entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0;
    }

    /** tick */
    public void m_8128_() {
        // Unlike Minecraft's tick, this one never resets the pitch first for mobs that ask for it
        // and never clamps head yaw to the body while the mob is navigating. It also aims the
        // pitch even when the target is at the mob's own eye point.
        if (f_186068_ > 0) {
            --f_186068_;
            double dx = f_24941_ - f_24937_.m_20185_();
            double dy = f_24942_ - f_24937_.m_20188_();
            double dz = f_24943_ - f_24937_.m_20189_();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
                float wantedY = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                f_24937_.f_20885_ = m_24991_(f_24937_.f_20885_, wantedY, f_24938_);
            }
            float wantedX = (float) (-(Math.atan2(dy, horiz) * (180.0 / Math.PI)));
            f_24937_.m_146926_(m_24991_(f_24937_.m_146909_(), wantedX, f_24939_));
        } else {
            f_24937_.f_20885_ = m_24991_(f_24937_.f_20885_, f_24937_.f_20883_, 10.0F);
        }
    }
}
