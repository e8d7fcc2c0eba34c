package com.renmevio.remake.mixin.client;

import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.animation.tick.MCAAnimationTickCache;
import com.renmevio.remake.client.animation.util.AnimationIdBuilder;
import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.state.I_Kidnapped;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to apply bondage poses to MCA villager models.
 *
 * When a villager is tied up, this mixin plays the matching bondage animation
 * through PlayerAnimator, or falls back to a static pose, so the villager
 * does not animate normally (walking, swinging arms, etc.) while tied.
 *
 * Injection point: Inject AFTER the setupAnim method finishes, which overrides
 * the animation state for tied villagers without rewriting MCA's code.
 */
@Pseudo
@Mixin(targets = "forge.net.mca.client.model.VillagerEntityBaseModelMCA", remap = false)
public class MixinVillagerEntityBaseModelMCA<T extends LivingEntity> {

    /**
     * Apply bondage pose to villager model.
     *
     * Injects at the TAIL of setupAnim to override animation after the
     * original method has applied all its transformations.
     *
     * Note: The model parts are accessed directly through HumanoidModel,
     * without @Shadow.
     */
    @Inject(method = "m_6973_", at = @At("TAIL"), remap = false)
    private void renmevio$applyTiedPose(T villager, float limbSwing,
            float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, CallbackInfo ci) {

        // Only apply on client side
        if (villager.m_9236_() == null || !villager.m_9236_().m_5776_()) {
            // Tied poses are only drawn on the client, so a missing or server-side level leaves
            // the model as MCA set it.
            return;
        }

        // Check if MCA is loaded
        if (!MCACompat.isMCALoaded()) {
            return;
        }

        // Get villager capability
        I_Kidnapped state = MCACompat.getKidnappedState(villager);
        // A null state means the villager has no kidnap tracking, so it is treated like an untied
        // one.
        if (state == null || !state.isRenmeVio()) {
            return;
        }

        // Get pose and bind mode from bind item
        ItemStack bind = state.getCurrentBind();
        // These defaults apply whenever the bind stack's item is not an ItemBind.
        PoseType poseType = PoseType.STANDARD;
        BindMode bindMode = BindMode.FULL;
        if (bind.m_41720_() instanceof ItemBind itemBind) {
            poseType = itemBind.getPoseType();
            bindMode = ItemBind.getBindMode(bind);
        }

        // MCA villagers don't have struggle state tracking yet
        boolean isStruggling = false;

        // Cast to get direct access to public model parts
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;

        // Always update PlayerAnimator for animation playback.
        // The static pose is only applied if no animation is active.
        if (villager instanceof IAnimatedPlayer animated) {
            // Build animation ID
            String animId = AnimationIdBuilder.build(poseType, bindMode, null, isStruggling, true);

            // Start the animation through the animation manager FIRST
            BondageAnimationManager.playAnimation(villager, animId);

            // Tick the AnimationStack (ONLY ONCE per game tick, not per frame!)
            // Several frames can render within the same tick, so we must guard with tick cache
            int currentTick = (int) ageInTicks;
            // ageInTicks includes the partial tick, so the int cast truncates it: frames at 120.3
            // and 120.8 both give 120. Keying the cache by UUID then ticks the stack once per game
            // tick for each villager.
            UUID entityId = villager.m_20148_();
            int lastTick = MCAAnimationTickCache.getLastTick(entityId);
            if (lastTick != currentTick) {
                animated.getAnimationStack().tick();
                MCAAnimationTickCache.setLastTick(entityId, currentTick);
            }

            // Get the animation applier
            AnimationApplier emote = animated.playerAnimator_getAnimation();

            // The applier is null when the villager's animation fields were never initialized;
            // either way the static pose is used instead.
            if (emote != null && emote.isActive()) {
                // Update all body parts from the animation
                emote.updatePart("head", model.f_102808_);
                // Each updatePart call writes the current animation frame into a model part,
                // replacing what MCA's setupAnim left there.
                emote.updatePart("torso", model.f_102810_);
                emote.updatePart("leftArm", model.f_102812_);
                emote.updatePart("rightArm", model.f_102811_);
                emote.updatePart("leftLeg", model.f_102814_);
                emote.updatePart("rightLeg", model.f_102813_);

                // Re-apply the current rotations to each model part
                model.f_102811_.m_171327_(model.f_102811_.f_104203_, model.f_102811_.f_104204_, model.f_102811_.f_104205_);
                model.f_102812_.m_171327_(model.f_102812_.f_104203_, model.f_102812_.f_104204_, model.f_102812_.f_104205_);
                model.f_102813_.m_171327_(model.f_102813_.f_104203_, model.f_102813_.f_104204_, model.f_102813_.f_104205_);
                model.f_102814_.m_171327_(model.f_102814_.f_104203_, model.f_102814_.f_104204_, model.f_102814_.f_104205_);
                model.f_102810_.m_171327_(model.f_102810_.f_104203_, model.f_102810_.f_104204_, model.f_102810_.f_104205_);
                model.f_102808_.m_171327_(model.f_102808_.f_104203_, model.f_102808_.f_104204_, model.f_102808_.f_104205_);
            } else {
                // Fallback: apply static pose if animation not ready
                BondageAnimationManager.applyStaticPose(model, poseType, bindMode);
            }
        } else {
            // Fallback: villager doesn't support PlayerAnimator
            BondageAnimationManager.applyStaticPose(model, poseType, bindMode);
        }

        // Wrapped and sacked poses hide the arms
        if (poseType == PoseType.WRAP || poseType == PoseType.LATEX_SACK) {
            // This runs after both the animated and the static-pose paths, so wrap and sack poses
            // hide the arms whichever path ran.
            model.f_102812_.f_104207_ = false;
            model.f_102811_.f_104207_ = false;
        }
    }
}
