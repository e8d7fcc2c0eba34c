// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.impl.IAnimatedPlayer): what the mod implements and calls.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import net.minecraft.resources.ResourceLocation;

public interface IAnimatedPlayer {
    AnimationStack getAnimationStack();

    AnimationApplier playerAnimator_getAnimation();

    IAnimation playerAnimator_getAnimation(ResourceLocation id);

    IAnimation playerAnimator_setAnimation(ResourceLocation id, IAnimation animation);
}
