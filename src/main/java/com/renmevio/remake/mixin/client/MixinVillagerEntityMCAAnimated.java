package com.renmevio.remake.mixin.client;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to add IAnimatedPlayer interface to MCA villagers.
 *
 * This AnimationStack-based system allows PlayerAnimator to drive the
 * bondage pose with proper animations.
 *
 * Injection strategy:
 * - Use @Unique to add new fields (doesn't shadow existing ones)
 * - Use @Inject on constructor to initialize AFTER super() is called
 */
@Pseudo
@Mixin(targets = "forge.net.mca.entity.VillagerEntityMCA", remap = false)
public abstract class MixinVillagerEntityMCAAnimated implements IAnimatedPlayer {

    /** Animation stack for layered animations (bondage + emotes) */
    @Unique
    private AnimationStack renmevio$animationStack;

    /** Animation applier for updating model parts */
    @Unique
    private AnimationApplier renmevio$animationApplier;

    /** Stored animations by resource location */
    @Unique
    private final Map<ResourceLocation, IAnimation> renmevio$storedAnimations = new HashMap<>();

    /** Flag to track if animations are initialized */
    @Unique
    private boolean renmevio$animInitialized = false;

    /**
     * Initialize animation fields after constructor is complete.
     * Uses RETURN injection to run after the constructor finishes.
     */
    @Inject(method = "<init>*", at = @At("RETURN"), remap = false)
    private void renmevio$initAnimations(CallbackInfo ci) {
        // If the level check fails at construction, nothing is initialized here and the getters
        // below retry later.
        renmevio$ensureAnimationInit();
    }

    /**
     * Lazy initialization for animation stack.
     * Only initializes on the client side.
     */
    @Unique
    private void renmevio$ensureAnimationInit() {
        // The flag makes initialization run at most once, so the stack and its applier are never
        // replaced once created.
        if (renmevio$animInitialized) {
            return;
        }

        // this IS the villager instance, which is a LivingEntity
        LivingEntity self = (LivingEntity)(Object)this;

        // Only initialize on client side
        if (self.m_9236_() == null || !self.m_9236_().m_5776_()) {
            // On the server the flag stays false, so both fields remain null and every getter call
            // repeats this check.
            return;
        }

        // Initialize animation stack
        renmevio$animationStack = new AnimationStack();
        renmevio$animationApplier = new AnimationApplier(renmevio$animationStack);
        // The flag is set only after both objects exist, so a set flag always means both are
        // non-null.
        renmevio$animInitialized = true;
    }

    @Override
    public AnimationStack getAnimationStack() {
        // Returns null whenever initialization was skipped, such as on the server side.
        renmevio$ensureAnimationInit();
        return renmevio$animationStack;
    }

    @Override
    public AnimationApplier playerAnimator_getAnimation() {
        // Callers must null-check this, because it is null until initialization succeeds.
        renmevio$ensureAnimationInit();
        return renmevio$animationApplier;
    }

    public IAnimation playerAnimator_getAnimation(ResourceLocation id) {
        return renmevio$storedAnimations.get(id);
    }

    public IAnimation playerAnimator_setAnimation(ResourceLocation id, IAnimation animation) {
        // Passing a null animation removes the entry and returns the one that was stored, or null
        // if none was.
        if (animation == null) {
            return renmevio$storedAnimations.remove(id);
        }
        // A second animation with the same id replaces the first, and the replaced one is
        // returned.
        return renmevio$storedAnimations.put(id, animation);
    }
}
