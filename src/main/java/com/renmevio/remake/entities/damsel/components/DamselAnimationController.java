package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.util.RotationSmoother;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Animation Controller component for EntityDamsel.
 *
 * Uses the IAnimationHost interface to access the entity.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>PlayerAnimator integration for bondage animations</li>
 *   <li>Dog pose rotation smoothing to prevent head-body split during leash-walking</li>
 *   <li>Pose state management (sitting/kneeling/struggling)</li>
 * </ul>
 *
 * @see IAnimationHost
 * @see EntityDamsel
 */
public class DamselAnimationController {

    private final IAnimationHost host;

    // --- PlayerAnimator ---
    private final AnimationStack animationStack = new AnimationStack();
    /**
     * The applier is built on this controller's own stack, so it reads whatever animations are
     * layered there.
     */
    private final AnimationApplier animationApplier = new AnimationApplier(animationStack);
    /**
     * A null value is never stored, because setting null removes the entry. A null from get
     * therefore always means absent.
     */
    private final Map<ResourceLocation, IAnimation> storedAnimations = new HashMap<>();

    // --- Dog pose rotation smoothing ---
    private final RotationSmoother dogPoseRotationSmoother = new RotationSmoother();
    /**
     * Previous tick's dog-pose flag, kept so the smoother is seeded only on the transition into
     * dog pose.
     */
    private boolean wasInDogPose = false;

    /**
     * Create a new DamselAnimationController.
     *
     * @param host The animation host interface (typically EntityDamsel)
     */
    public DamselAnimationController(IAnimationHost host) {
        this.host = host;
    }

    // ================================================================
    // TICK METHODS
    // ================================================================

    /**
     * Pre-tick animation state management.
     * Detects entering dog pose and initializes the rotation smoother
     * with the current body rotation.
     */
    public void tickAnimationBeforeSuperTick() {
        // Detect dog pose transitions
        boolean inDogPose = host.isDogPose();
        // Seeding on the false-to-true edge starts smoothing from the current body angle instead
        // of whatever value the smoother last held.
        if (inDogPose && !wasInDogPose) {
            // Just entered dog pose - initialize smoothing
            dogPoseRotationSmoother.setCurrent(host.getYBodyRot());
        }
        // Also updated when leaving the pose, so every later re-entry seeds again.
        wasInDogPose = inDogPose;
    }

    /**
     * Smooth body rotation during dog pose to prevent head-body split.
     * Should be called after the body rotation has been updated for this tick.
     */
    public void tickDogPoseRotationSmoothing() {
        if (!host.isDogPose()) return;

        // Dog pose: smooth body rotation towards its target to avoid
        // a visible split between head and body during turns.
        float targetRot = host.getYBodyRot();
        // Overwrites this tick's body rotation with the smoothed value, so this should run once
        // per tick.
        float smoothedRot = dogPoseRotationSmoother.smooth(targetRot, 0.15f);
        host.setYBodyRot(smoothedRot);
    }

    /**
     * Tick the AnimationStack on the client side.
     *
     * @return true if animation was ticked
     */
    public boolean tickAnimationStack() {
        // The return value lets the caller tell whether the stack advanced this tick.
        if (host.level().f_46443_) {
            animationStack.tick();
            return true;
        }
        return false;
    }

    // ================================================================
    // PLAYERANIMATOR INTEGRATION
    // ================================================================

    /**
     * Get the animation stack for PlayerAnimator integration.
     *
     * @return The animation stack
     */
    public AnimationStack getAnimationStack() {
        return animationStack;
    }

    /**
     * Get animation applier for PlayerAnimator integration.
     *
     * @return The animation applier
     */
    public AnimationApplier playerAnimator_getAnimation() {
        return animationApplier;
    }

    /**
     * Get a stored animation by ID.
     *
     * @param id The animation ID
     * @return The animation or null
     */
    @Nullable
    public IAnimation playerAnimator_getAnimation(ResourceLocation id) {
        return storedAnimations.get(id);
    }

    /**
     * Set or remove an animation by ID.
     *
     * @param id The animation ID
     * @param animation The animation (null to remove)
     * @return The previous animation or null
     */
    @Nullable
    public IAnimation playerAnimator_setAnimation(ResourceLocation id, @Nullable IAnimation animation) {
        if (animation == null) {
            return storedAnimations.remove(id);
        }
        return storedAnimations.put(id, animation);
    }

    // ================================================================
    // POSE STATE MANAGEMENT
    // ================================================================

    /**
     * Check if entity is sitting.
     *
     * @return true if sitting
     */
    public boolean isSitting() {
        return host.isSittingFromData();
    }

    /**
     * Set sitting state.
     * Sitting cancels kneeling.
     *
     * @param sitting true to sit
     */
    public void setSitting(boolean sitting) {
        host.setSittingToData(sitting);
        // Only turning sitting on clears kneeling. Turning it off leaves kneeling unchanged.
        if (sitting) {
            host.setKneelingToData(false);
        }
    }

    /**
     * Check if entity is kneeling.
     *
     * @return true if kneeling
     */
    public boolean isKneeling() {
        return host.isKneelingFromData();
    }

    /**
     * Set kneeling state.
     * Kneeling cancels sitting.
     *
     * @param kneeling true to kneel
     */
    public void setKneeling(boolean kneeling) {
        host.setKneelingToData(kneeling);
        // Only turning kneeling on clears sitting. Turning it off leaves sitting unchanged.
        if (kneeling) {
            host.setSittingToData(false);
        }
    }

    /**
     * Check if entity is in any "posed" state (sitting, kneeling, or dog pose).
     *
     * @return true if in a pose where movement should be restricted
     */
    public boolean isInPose() {
        return isSitting() || isKneeling() || host.isDogPose();
    }

    /**
     * Check if entity is in dog pose.
     *
     * @return true if in dog pose
     */
    public boolean isDogPose() {
        return host.isDogPose();
    }

    /**
     * Check if entity is struggling.
     *
     * @return true if struggling
     */
    public boolean isStruggling() {
        return host.isStrugglingFromData();
    }

    /**
     * Set struggling state.
     *
     * @param struggling true if struggling
     */
    public void setStruggling(boolean struggling) {
        host.setStrugglingToData(struggling);
    }
}
