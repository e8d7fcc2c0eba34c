package com.renmevio.remake.compat.wildfire.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renmevio.remake.compat.wildfire.WildfireCompat;
import com.renmevio.remake.compat.wildfire.physics.NpcBreastPhysics;
import com.renmevio.remake.entities.EntityDamsel;
import com.wildfire.main.GenderPlayer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Wildfire-style breasts on damsels, drawn with the damsel's own skin (skin and outer layer) on
 * the body part, animated by NpcBreastPhysics.
 *
 * Players are left alone: Wildfire draws theirs itself, so this layer draws nothing for them
 * (no double breasts on the player renderers it is also added to).
 */
@OnlyIn(Dist.CLIENT)
public class WildfireDamselLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    /** Size of one breast box, in pixels. */
    private static final float BOX_WIDTH = 4.0f;
    private static final float BOX_HEIGHT = 5.0f;
    private static final float BOX_DEPTH = 4.0f;

    /** Chest position on the body part (pixels below the neck, body front at Z -2). */
    private static final float CHEST_Y = 2.0f;
    private static final float CHEST_Z = -2.0f;

    private final ModelPart rightBreast;
    private final ModelPart leftBreast;
    private final ModelPart rightBreastWear;
    private final ModelPart leftBreastWear;

    public WildfireDamselLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
        super(parent);
        ModelPart root = createBreastLayer().m_171564_();
        this.rightBreast = root.m_171324_("right_breast");
        this.leftBreast = root.m_171324_("left_breast");
        this.rightBreastWear = root.m_171324_("right_breast_wear");
        this.leftBreastWear = root.m_171324_("left_breast_wear");
    }

    /**
     * Boxes whose front faces take the chest of the player skin layout: the skin body front is
     * u 20..28, v 20..32, the outer (jacket) layer u 20..28, v 36..48.
     */
    private static LayerDefinition createBreastLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Box spans x 0..4 (or -4..0), y 0..5, z -4..0 from the pivot on the chest front.
        root.m_171599_("right_breast", CubeListBuilder.m_171558_().m_171514_(16, 17)
            .m_171481_(-BOX_WIDTH, 0.0f, -BOX_DEPTH, BOX_WIDTH, BOX_HEIGHT, BOX_DEPTH), PartPose.f_171404_);
        root.m_171599_("left_breast", CubeListBuilder.m_171558_().m_171514_(20, 17)
            .m_171481_(0.0f, 0.0f, -BOX_DEPTH, BOX_WIDTH, BOX_HEIGHT, BOX_DEPTH), PartPose.f_171404_);
        root.m_171599_("right_breast_wear", CubeListBuilder.m_171558_().m_171514_(16, 33)
            .m_171488_(-BOX_WIDTH, 0.0f, -BOX_DEPTH, BOX_WIDTH, BOX_HEIGHT, BOX_DEPTH, new CubeDeformation(0.25f)),
            PartPose.f_171404_);
        root.m_171599_("left_breast_wear", CubeListBuilder.m_171558_().m_171514_(20, 33)
            .m_171488_(0.0f, 0.0f, -BOX_DEPTH, BOX_WIDTH, BOX_HEIGHT, BOX_DEPTH, new CubeDeformation(0.25f)),
            PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        if (!(entity instanceof EntityDamsel)) return;
        if (!WildfireCompat.isLoaded() || entity.m_20145_()) return;

        GenderPlayer genderPlayer = WildfireCompat.getGenderInfo(entity);
        if (genderPlayer == null || genderPlayer.getGender() != GenderPlayer.Gender.FEMALE) return;

        Pair<NpcBreastPhysics, NpcBreastPhysics> physics = WildfireCompat.getNpcPhysics(entity, genderPlayer);
        if (physics == null) return;
        NpcBreastPhysics left = physics.getLeft();
        NpcBreastPhysics right = physics.getRight();
        // Once per entity tick, whatever the frame rate.
        left.update(entity);
        right.update(entity);

        // The breast settings type is left unnamed (it moved between Wildfire versions).
        var breasts = genderPlayer.getBreasts();
        boolean uniboob = breasts.isUniboob();
        // Separation (negative pulls the two together) and the cleavage, in pixels.
        float xOffset = uniboob ? 0.0f : breasts.getXOffset();
        float yOffset = breasts.getYOffset();
        float zOffset = breasts.getZOffset();
        float cleavage = breasts.getCleavage();

        ResourceLocation texture = this.m_117347_(entity);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0f);

        poseStack.m_85836_();
        this.m_117386_().f_102810_.m_104299_(poseStack);

        renderBreast(poseStack, consumer, packedLight, overlay, right, partialTick,
            this.rightBreast, this.rightBreastWear, -1, xOffset, yOffset, zOffset, cleavage);
        renderBreast(poseStack, consumer, packedLight, overlay, left, partialTick,
            this.leftBreast, this.leftBreastWear, 1, xOffset, yOffset, zOffset, cleavage);

        poseStack.m_85849_();
    }

    /**
     * One breast on the chest: pivot on the chest front, physics offsets, lift by size, scaled
     * depth by size. side is -1 for the right breast, 1 for the left.
     */
    private void renderBreast(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                              NpcBreastPhysics physics, float partialTick,
                              ModelPart skin, ModelPart wear, int side,
                              float xOffset, float yOffset, float zOffset, float cleavage) {
        float size = physics.getBreastSize(partialTick);
        if (size < 0.02f) return;

        float bounceY = lerp(partialTick, physics.getPreBounceY(), physics.getBounceY());
        float bounceX = lerp(partialTick, physics.getPreBounceX(), physics.getBounceX());
        float rotation = lerp(partialTick, physics.getPreBounceRotation(), physics.getBounceRotation());

        poseStack.m_85836_();
        // Pixels to blocks: the model parts are in pixel units scaled by 1/16.
        poseStack.m_85837_(
            (-side * xOffset + bounceX) / 16.0,
            (CHEST_Y + yOffset + bounceY) / 16.0,
            (CHEST_Z - zOffset) / 16.0
        );
        // Cleavage turns each breast towards the middle; the physics rotation sways both.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * cleavage * 100.0f + rotation));
        // Lift: bigger busts tilt up more.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-35.0f * size));
        float depth = Math.min(1.2f, 0.2f + size);
        poseStack.m_85841_(1.0f, 1.0f, depth);

        skin.m_104301_(poseStack, consumer, light, overlay);
        wear.m_104301_(poseStack, consumer, light, overlay);
        poseStack.m_85849_();
    }

    private static float lerp(float t, float from, float to) {
        return from + (to - from) * t;
    }
}
