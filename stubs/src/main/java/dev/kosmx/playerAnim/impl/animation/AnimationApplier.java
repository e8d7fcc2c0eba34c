// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.impl.animation.AnimationApplier): only what the mod uses; writes an
// animation's transforms into model parts.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.core.util.Vec3f;
import net.minecraft.client.model.geom.ModelPart;

public class AnimationApplier extends AnimationProcessor {
    public AnimationApplier(IAnimation animation) { super(animation); }

    /** Apply the animation's position and rotation of a named part (e.g. "head", "leftArm") to a model part. */
    public void updatePart(String partName, ModelPart part) {
        Vec3f pos = get3DTransform(partName, TransformType.POSITION, new Vec3f(part.f_104200_, part.f_104201_, part.f_104202_));
        part.f_104200_ = pos.x();
        part.f_104201_ = pos.y();
        part.f_104202_ = pos.z();
        Vec3f rot = get3DTransform(partName, TransformType.ROTATION, new Vec3f(part.f_104203_, part.f_104204_, part.f_104205_));
        part.m_171327_(rot.x(), rot.y(), rot.z());
        IBendHelper.INSTANCE.bend(part, getBend(partName));
    }
}
