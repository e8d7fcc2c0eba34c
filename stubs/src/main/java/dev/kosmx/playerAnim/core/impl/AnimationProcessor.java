// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.core.impl.AnimationProcessor): only what the mod uses.
package dev.kosmx.playerAnim.core.impl;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class AnimationProcessor {
    private final IAnimation animation;
    private float tickDelta;

    public AnimationProcessor(IAnimation animation) { this.animation = animation; }

    public boolean isActive() { return animation.isActive(); }

    public Vec3f get3DTransform(String modelName, TransformType type, Vec3f value0) {
        return animation.get3DTransform(modelName, type, tickDelta, value0);
    }

    /** The bend (axis, amount) of a part; (0, 0) when not bent. */
    public Pair<Float, Float> getBend(String modelName) {
        Vec3f v = get3DTransform(modelName, TransformType.BEND, Vec3f.ZERO);
        return new Pair<>(v.x(), v.y());
    }
}
