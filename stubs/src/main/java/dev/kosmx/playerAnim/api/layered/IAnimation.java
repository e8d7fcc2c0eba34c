// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.api.layered.IAnimation): only what the mod and the stand-in use.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    /** Is the animation playing (and so overriding the model)? */
    boolean isActive();

    /** One game tick. */
    default void tick() {}

    /** Called before the parts are read in a frame. */
    default void setupAnim(float tickDelta) {}

    /** The transform of a model part (e.g. "head", "torso", "leftArm"); value0 when the animation does not touch it. */
    default Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) { return value0; }
}
