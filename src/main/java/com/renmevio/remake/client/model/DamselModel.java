package com.renmevio.remake.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.animation.util.DogPoseHelper;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapperArcher;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.items.clothes.GenericClothes;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.core.util.SetableSupplier;
import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.impl.IMutableModel;
import dev.kosmx.playerAnim.impl.IUpperPartHelper;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Model for EntityDamsel (player-like humanoid).
 *
 * Extends PlayerModel to provide compatibility with PlayerAnimator emotes.
 *
 * Integrates bendy-lib for bendable limbs and bodies in PlayerAnimator emotes.
 */
@OnlyIn(Dist.CLIENT)
public class DamselModel extends PlayerModel<EntityDamsel> implements IMutableModel {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static, so the bendy-lib status is logged once for all DamselModel instances, and it is
     * never reset.
     */
    private static boolean loggedBendyStatus = false;
    private boolean bendyLibInitialized = false;

    // Supplier for current emote animation (for bendy-lib integration)
    private final SetableSupplier<AnimationProcessor> emoteSupplier = new SetableSupplier<>();

    public DamselModel(ModelPart root, boolean slim) {
        super(root, slim);
        initBendyLib(root);
    }

    /**
     * Initialize bendy-lib for all body parts.
     *
     * Body bends "down" (torso tilting forward/backward)
     * Limbs bend "up" (elbow/knee pointing anywhere)
     */
    private void initBendyLib(ModelPart root) {
        // initBendyLib is only called from the constructor, so a model whose setup failed never
        // retries.
        if (bendyLibInitialized) return;

        try {
            // The IBendHelper.INSTANCE may be missing when bendy-lib is not available
            if (IBendHelper.INSTANCE == null) {
                // The missing-helper case also sets the shared flag, so the info lines below are
                // skipped for every later model.
                if (!loggedBendyStatus) {
                    LOGGER.warn("[DamselModel] IBendHelper.INSTANCE is null - bendy-lib not available");
                    loggedBendyStatus = true;
                }
                return;
            }

            // Log status once
            if (!loggedBendyStatus) {
                LOGGER.info("[DamselModel] IBendHelper.INSTANCE class: {}",
                    IBendHelper.INSTANCE.getClass().getName());
                LOGGER.info("[DamselModel] Helper.isBendEnabled(): {}",
                    Helper.isBendEnabled());
                loggedBendyStatus = true;
            }

            // Initialize bendable parts
            IBendHelper.INSTANCE.initBend(root.m_171324_("body"), Direction.DOWN);

            // Arms bend "up" so can bend in any direction
            IBendHelper.INSTANCE.initBend(root.m_171324_("right_arm"), Direction.UP);
            IBendHelper.INSTANCE.initBend(root.m_171324_("left_arm"), Direction.UP);

            // Legs bend "up" as well
            IBendHelper.INSTANCE.initBend(root.m_171324_("right_leg"), Direction.UP);
            IBendHelper.INSTANCE.initBend(root.m_171324_("left_leg"), Direction.UP);

            // Outer layers bend like the parts they cover
            IBendHelper.INSTANCE.initBend(root.m_171324_("jacket"), Direction.DOWN);
            IBendHelper.INSTANCE.initBend(root.m_171324_("right_sleeve"), Direction.UP);
            IBendHelper.INSTANCE.initBend(root.m_171324_("left_sleeve"), Direction.UP);
            IBendHelper.INSTANCE.initBend(root.m_171324_("right_pants"), Direction.UP);
            IBendHelper.INSTANCE.initBend(root.m_171324_("left_pants"), Direction.UP);

            // Mark parts rendered after the body bend is applied (arms, sleeves, head, hat)
            // body is NOT marked - it's a "background" part rendered first
            ((IUpperPartHelper) (Object) f_102811_).setUpperPart(true);
            ((IUpperPartHelper) (Object) f_102812_).setUpperPart(true);
            ((IUpperPartHelper) (Object) f_103375_).setUpperPart(true);
            ((IUpperPartHelper) (Object) f_103374_).setUpperPart(true);
            ((IUpperPartHelper) (Object) f_102808_).setUpperPart(true);
            ((IUpperPartHelper) (Object) f_102809_).setUpperPart(true);

            // Reached only if every initBend and cast succeeded; a failure part way leaves earlier
            // parts set up while the flag stays false.
            LOGGER.info("[DamselModel] bendy-lib initialized successfully");
            bendyLibInitialized = true;
        } catch (Exception e) {
            // Logged rather than rethrown, so the model is still built and renders without bends.
            LOGGER.error("[DamselModel] bendy-lib initialization failed", e);
        }
    }

    /**
     * Set the emote animation supplier for bendy-lib integration.
     */
    public void setEmoteSupplier(SetableSupplier<AnimationProcessor> supplier) {
        // Only the supplier's current value is taken; later changes to the passed supplier are not
        // seen, and a null or empty supplier leaves the held value unchanged.
        if (supplier != null && supplier.get() != null) {
            this.emoteSupplier.set(supplier.get());
        }
    }

    /**
     * Get the emote supplier for use by renderers.
     */
    public SetableSupplier<AnimationProcessor> getEmoteSupplier() {
        // This is the live supplier that m_6973_ overwrites on every call.
        return this.emoteSupplier;
    }

    /**
     * The archer branch runs before the super call so the values it assigns are already in place
     * when the basic setup runs.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_6973_(EntityDamsel entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Force arm pose for archer kidnappers depending on ranged mode
        if (entity instanceof EntityKidnapperArcher archer) {
            if (archer.isInRangedMode()) {
                this.f_102816_ = HumanoidModel.ArmPose.BOW_AND_ARROW;
                this.f_102815_ = HumanoidModel.ArmPose.BOW_AND_ARROW;
            } else {
                this.f_102816_ = HumanoidModel.ArmPose.EMPTY;
                this.f_102815_ = HumanoidModel.ArmPose.EMPTY;
            }
        }

        // Let PlayerModel handle the basic setup (movement, etc.)
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Ensure arms and outer layers are visible
        this.f_102812_.f_104207_ = true;
        // Visibility is set back to true on every call because the wrap check and
        // hideWearerLayersForClothes only ever hide; without this reset a part would stay hidden
        // after the bind or clothes come off.
        this.f_102811_.f_104207_ = true;
        this.f_102809_.f_104207_ = true;
        this.f_103378_.f_104207_ = true;
        this.f_103374_.f_104207_ = true;
        this.f_103375_.f_104207_ = true;
        this.f_103376_.f_104207_ = true;
        this.f_103377_.f_104207_ = true;

        // === BONDAGE ANIMATION SYSTEM ===
        boolean inPose = entity.isRenmeVio() || entity.isSitting() || entity.isKneeling();

        // Wrapping binds hide the arms
        if (inPose) {
            ItemStack bind = entity.getCurrentBind();
            // A bind that is not an ItemBind, including an empty stack, counts as STANDARD.
            PoseType poseType = PoseType.STANDARD;
            if (bind.m_41720_() instanceof ItemBind itemBind) {
                poseType = itemBind.getPoseType();
            }
            // Only the inner arms are hidden here; the matching outer layers are hidden only by
            // clothes.
            if (poseType == PoseType.WRAP || poseType == PoseType.LATEX_SACK) {
                this.f_102812_.f_104207_ = false;
                this.f_102811_.f_104207_ = false;
            }
        }

        // Check PlayerAnimator emote first (takes priority over bondage pose)
        AnimationApplier currentAnim = entity.playerAnimator_getAnimation();
        // A null animation counts as no emote.
        boolean animEmoteActive = currentAnim != null && currentAnim.isActive();

        // Compute pose type for animations
        PoseType currentPoseType = PoseType.STANDARD;
        if (inPose) {
            ItemStack bindForPoseType = entity.getCurrentBind();
            if (bindForPoseType.m_41720_() instanceof ItemBind itemBindForType) {
                currentPoseType = itemBindForType.getPoseType();
            }
        }

        // Check if in master seated pose (head is not driven by the emote)
        boolean isMasterChairAnim = entity instanceof EntityMaster masterEnt
            && masterEnt.getMasterState() == MasterState.HUMAN_CHAIR
            && masterEnt.isSitting();

        // The emote wins over the bondage pose, but arms hidden by a wrapping bind stay hidden.
        if (animEmoteActive) {
            // Player Animator emote active - use it instead of bondage pose
            emoteSupplier.set(currentAnim);

            // In the master chair pose the head keeps the rotation set by the super call.
            if (!isMasterChairAnim) {
                currentAnim.updatePart("head", this.f_102808_);
            }
            currentAnim.updatePart("torso", this.f_102810_);
            currentAnim.updatePart("leftArm", this.f_102812_);
            currentAnim.updatePart("rightArm", this.f_102811_);
            currentAnim.updatePart("leftLeg", this.f_102814_);
            currentAnim.updatePart("rightLeg", this.f_102813_);

            // DOG POSE: Force head and torso Euler angles (independent of emote)
            if (currentPoseType == PoseType.DOG) {
                // The dog override runs after updatePart, so it replaces the emote's values for
                // these parts.
                this.f_102810_.f_104203_ = 0.0f;
                DogPoseHelper.applyHeadCompensation(this.f_102808_, null, headPitch, netHeadYaw);
            }

            // Copy rotations to outer layers
            this.f_102809_.m_104315_(this.f_102808_);
            // The copies come after every override in each branch, so the outer layers follow the
            // final rotations.
            this.f_103378_.m_104315_(this.f_102810_);
            this.f_103374_.m_104315_(this.f_102812_);
            this.f_103375_.m_104315_(this.f_102811_);
            this.f_103376_.m_104315_(this.f_102814_);
            this.f_103377_.m_104315_(this.f_102813_);
        } else if (inPose) {
            // Determine pose and bind mode for current animation state
            ItemStack bind = entity.getCurrentBind();
            PoseType fallbackPoseType = PoseType.STANDARD;
            // Defaults for a bind that is not an ItemBind: STANDARD pose, FULL mode.
            BindMode fallbackBindMode = BindMode.FULL;

            if (bind.m_41720_() instanceof ItemBind itemBind) {
                fallbackPoseType = itemBind.getPoseType();
                fallbackBindMode = ItemBind.getBindMode(bind);
            }

            BondageAnimationManager.applyStaticPose(this, fallbackPoseType, fallbackBindMode);

            // DOG POSE: Force head and torso Euler angles
            if (fallbackPoseType == PoseType.DOG) {
                this.f_102810_.f_104203_ = 0.0f;
                DogPoseHelper.applyHeadCompensation(this.f_102808_, null, headPitch, netHeadYaw);
            }

            // Copy rotations to outer layers
            this.f_102809_.m_104315_(this.f_102808_);
            this.f_103378_.m_104315_(this.f_102810_);
            this.f_103374_.m_104315_(this.f_102812_);
            this.f_103375_.m_104315_(this.f_102811_);
            this.f_103376_.m_104315_(this.f_102814_);
            this.f_103377_.m_104315_(this.f_102813_);

            // Clearing the supplier makes m_7695_ take the plain render path.
            emoteSupplier.set(null);
        } else {
            // Neither bondage pose nor emote active - reset to default
            emoteSupplier.set(null);
            // Bends left by a finished emote are cleared only in this branch; the static pose
            // branch does not reset them.
            resetBends();

            // Ensure outer layers match inner parts
            this.f_102809_.m_104315_(this.f_102808_);
            this.f_103378_.m_104315_(this.f_102810_);
            this.f_103374_.m_104315_(this.f_102812_);
            this.f_103375_.m_104315_(this.f_102811_);
            this.f_103376_.m_104315_(this.f_102814_);
            this.f_103377_.m_104315_(this.f_102813_);
        }

        // Hide outer layers when wearing clothes
        hideWearerLayersForClothes(entity);
    }

    /**
     * Hide the outer layers (hat, jacket, sleeves, pants) when wearing GenericClothes.
     * The hat stays visible only if the clothes have keep-head enabled.
     */
    private void hideWearerLayersForClothes(EntityDamsel entity) {
        ItemStack clothes = entity.getCurrentClothes();
        // For an empty stack or other items, the layers keep the visibility set earlier in
        // m_6973_.
        if (clothes.m_41619_() || !(clothes.m_41720_() instanceof GenericClothes gc)) {
            return;
        }

        boolean keepHead = gc.isKeepHeadEnabled(clothes);
        if (!keepHead) {
            this.f_102809_.f_104207_ = false;
        }

        this.f_103378_.f_104207_ = false;
        this.f_103374_.f_104207_ = false;
        this.f_103375_.f_104207_ = false;
        this.f_103376_.f_104207_ = false;
        this.f_103377_.f_104207_ = false;
    }

    /**
     * Reset all bend effects from body and limbs.
     * Called when neither an emote nor a pose is active.
     */
    private void resetBends() {
        // Without the bend helper there is nothing to reset.
        if (IBendHelper.INSTANCE == null) return;

        try {
            IBendHelper.INSTANCE.bend(this.f_102810_, null);
            IBendHelper.INSTANCE.bend(this.f_102812_, null);
            IBendHelper.INSTANCE.bend(this.f_102811_, null);
            IBendHelper.INSTANCE.bend(this.f_102814_, null);
            IBendHelper.INSTANCE.bend(this.f_102813_, null);
        } catch (Exception e) {
            LOGGER.debug("[DamselModel] bendy-lib not available for bend reset", e);
        }
    }

    // ========== BENDY-LIB RENDERING PIPELINE ==========

    @Override
    public void m_7695_(PoseStack matrices, VertexConsumer vertices,
                               int light, int overlay,
                               float red, float green, float blue, float alpha) {
        // Custom render method for bendable parts
        if (Helper.isBendEnabled() && emoteSupplier.get() != null
                && emoteSupplier.get().isActive()) {
            // The bend path depends on m_6973_ having stored an active animation; any other state
            // renders the standard way.
            renderWithBend(matrices, vertices, light, overlay, red, green, blue, alpha);
        } else {
            super.m_7695_(matrices, vertices, light, overlay, red, green, blue, alpha);
        }
    }

    /**
     * Custom render pipeline for bend support.
     *
     * - Pass 1: Parts NOT marked via IUpperPartHelper render first
     * - Pass 2: Parts marked via IUpperPartHelper render with the body bend applied
     */
    private void renderWithBend(PoseStack matrices, VertexConsumer vertices,
                                int light, int overlay,
                                float red, float green, float blue, float alpha) {
        // Pre-compute iterables once
        Iterable<ModelPart> headParts = this.m_5607_();
        // Both iterables are fetched once and walked in both passes.
        Iterable<ModelPart> bodyParts = this.m_5608_();

        // Pass 1: Parts not marked as upper parts (body, jacket, legs, ...)
        for (ModelPart part : headParts) {
            // The cast goes through Object so it compiles; it throws at run time if a part does
            // not implement IUpperPartHelper.
            if (!((IUpperPartHelper) (Object) part).isUpperPart()) {
                part.m_104306_(matrices, vertices, light, overlay, red, green, blue, alpha);
            }
        }
        for (ModelPart part : bodyParts) {
            if (!((IUpperPartHelper) (Object) part).isUpperPart()) {
                part.m_104306_(matrices, vertices, light, overlay, red, green, blue, alpha);
            }
        }

        // Apply bend effect for body
        matrices.m_85836_();
        // The body bend is applied only after pass 1, so only parts marked as upper receive it.
        IBendHelper.rotateMatrixStack(matrices, emoteSupplier.get().getBend("body"));

        // Pass 2: Parts marked as upper parts (head, hat, arms, sleeves)
        for (ModelPart part : headParts) {
            if (((IUpperPartHelper) (Object) part).isUpperPart()) {
                part.m_104306_(matrices, vertices, light, overlay, red, green, blue, alpha);
            }
        }
        for (ModelPart part : bodyParts) {
            if (((IUpperPartHelper) (Object) part).isUpperPart()) {
                part.m_104306_(matrices, vertices, light, overlay, red, green, blue, alpha);
            }
        }
        matrices.m_85849_();
    }
}
