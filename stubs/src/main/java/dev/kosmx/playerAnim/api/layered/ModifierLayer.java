// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.api.layered.ModifierLayer): only what the mod uses; a slot holding one
// animation that can be swapped.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

/**
 * Unlike PlayerAnimator, it holds no modifiers and has no fade replacement: every call goes
 * straight to the held animation.
 */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public ModifierLayer() { this(null); }

    public ModifierLayer(T animation) { this.animation = animation; }

    public T getAnimation() { return animation; }

    public void setAnimation(T animation) { this.animation = animation; }

    @Override
    public boolean isActive() { return animation != null && animation.isActive(); }

    @Override
    public void tick() { if (animation != null) animation.tick(); }

    @Override
    public void setupAnim(float tickDelta) { if (animation != null) animation.setupAnim(tickDelta); }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return animation == null ? value0 : animation.get3DTransform(modelName, type, tickDelta, value0);
    }
}
