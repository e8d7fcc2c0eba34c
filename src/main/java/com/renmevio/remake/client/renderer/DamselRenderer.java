package com.renmevio.remake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renmevio.remake.client.animation.render.RenderConstants;
import com.renmevio.remake.client.model.DamselModel;
import com.renmevio.remake.client.renderer.layers.DamselBondageLayer;
import com.renmevio.remake.compat.wildfire.WildfireCompat;
import com.renmevio.remake.compat.wildfire.render.WildfireDamselLayer;
import com.renmevio.remake.entities.EntityDamsel;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renderer for EntityDamsel.
 *
 * Attaches layers in this order:
 * 1. Armor (vanilla)
 * 2. Hand items (vanilla)
 * 3. Wildfire compatibility layer (if loaded)
 * 4. RenmeVio bondage layer
 */
@OnlyIn(Dist.CLIENT)
public class DamselRenderer extends HumanoidMobRenderer<EntityDamsel, DamselModel> {

    // Stored references for default and slim models
    private final DamselModel normalModel;
    /**
     * The model field is overwritten on every render, so any layer reading the parent model sees
     * whichever of the two is active.
     */
    private final DamselModel slimModel;

    public DamselRenderer(EntityRendererProvider.Context context) {
        // Start with default model - will be swapped based on arm type
        super(context, new DamselModel(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);

        // Cache both models
        this.normalModel = this.m_7200_();
        this.slimModel = new DamselModel(context.m_174023_(ModelLayers.f_171166_), true);

        // 1. Armor layer (vanilla) - uses HumanoidModel for armor rendering
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()));

        // 2. Hand items (vanilla) - weapons, torches, etc.
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));

        // 3. Wildfire compatibility layer, added before the bondage layer
        if (WildfireCompat.isLoaded()) {
            // Layers draw in the order they are added, so bondage items are drawn after the
            // Wildfire layer.
            this.m_115326_(new WildfireDamselLayer<>(this,
                    context.m_174027_()));
        }

        // 4. RenmeVio bondage layer
        this.m_115326_(new DamselBondageLayer(this,
                context.m_174027_()));
    }

    /**
     * Override render to dynamically swap model based on player skin's arm type.
     */
    @Override
    public void m_7392_(EntityDamsel entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Check player skin's arm type and swap model
        boolean useSlim = entity.hasSlimArms();
        // The choice is made again each frame, because the same renderer instance draws every
        // damsel.
        this.f_115290_ = useSlim ? slimModel : normalModel;

        // The offset is in model pixels, and dividing by 16 gives blocks: sitting at -10 becomes
        // -0.625 blocks.
        float verticalOffset = getVerticalOffset(entity);
        boolean pushedPose = false;
        if (verticalOffset != 0.0f) {
            // Push only when there is an offset; the later pop is tied to pushedPose so the stack
            // stays balanced.
            poseStack.m_85836_();
            pushedPose = true;
            poseStack.m_85837_(0, verticalOffset / 16.0, 0);
        }

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

        if (pushedPose) {
            poseStack.m_85849_();
        }
    }

    /**
     * Get the vertical offset (in model pixels) based on current pose.
     */
    private float getVerticalOffset(EntityDamsel entity) {
        // Checks run in priority order, so only the first matching pose sets the offset.
        if (entity.isSitting()) {
            return RenderConstants.DAMSEL_SIT_OFFSET; // Sitting - lower the model
        }
        if (entity.isKneeling()) {
            return RenderConstants.DAMSEL_KNEEL_OFFSET; // Kneeling - lower the model a bit
        }
        if (entity.isDogPose()) {
            return RenderConstants.DAMSEL_DOG_OFFSET; // Dog pose - lower the model more (on all fours)
        }
        return 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(EntityDamsel entity) {
        // Return the entity's skin texture
        return entity.getSkinTexture();
    }

    /**
     * 0.9375 is 15/16 of full size.
     */
    @Override
    protected void m_7546_(EntityDamsel entity, PoseStack poseStack, float partialTick) {
        // Scale down slightly for smaller appearance
        poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }

    @Override
    protected void m_7523_(EntityDamsel entity, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTicks) {
        // The tilt is applied after the base setup rotations, so it acts in the entity's own
        // facing frame.
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);

        // Tilt the model forward for the dog pose
        if (entity.isDogPose()) {
            // Rotate around Y=0.75
            poseStack.m_85837_(0, 0.75, 0);
            // The translate, rotate, translate-back sequence pivots the tilt 0.75 blocks above the
            // feet instead of at the origin.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
            poseStack.m_85837_(0, -0.75, 0);
        }
    }
}
