// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.MoveControl): only what the mod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Moves the mob straight toward a wanted position: each tick by speed x its MOVEMENT_SPEED attribute (no more
 * than the remaining distance), facing the way it goes.
 */
public class MoveControl implements Control {
    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    /** tick */
    public void m_8126_() {
        // Minecraft moves a strafing mob sideways here; this stub drops the strafe and only
        // returns to WAIT.
        if (f_24981_ == Operation.STRAFE) {
            f_24981_ = Operation.WAIT;
            return;
        }
        // A JUMPING operation is never cleared here, whereas Minecraft returns to WAIT once the
        // mob is on the ground.
        if (f_24981_ != Operation.MOVE_TO) {
            f_24974_.f_20902_ = 0.0F;
            return;
        }
        f_24981_ = Operation.WAIT;
        double dx = f_24975_ - f_24974_.m_20185_();
        double dy = f_24976_ - f_24974_.m_20186_();
        double dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 2.5E-4) {
            f_24974_.f_20902_ = 0.0F;
            return;
        }
        // Minecraft only sets speed and facing and lets the mob's own travel move it, jumping onto
        // blocks in the way; here the mob is moved directly and never jumps.
        double step = Math.min(dist, f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
        float speed = (float) step;
        f_24974_.m_7910_(speed);
        f_24974_.f_20902_ = speed;
        if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
            float wantedY = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), wantedY, 90.0F));
        }
        double f = step / dist;
        f_24974_.m_6478_(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(dx * f, dy * f, dz * f));
    }

    public enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING
    }
}
