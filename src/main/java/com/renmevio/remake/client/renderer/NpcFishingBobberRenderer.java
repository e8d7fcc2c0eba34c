package com.renmevio.remake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renmevio.remake.entities.NpcFishingBobber;
import com.renmevio.remake.entities.EntityDamsel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Bobber of a fishing NPC: a camera-facing sprite with the vanilla hook texture, and the line
 * from the owner NPC's main hand to the bobber. No owner, no line.
 */
@OnlyIn(Dist.CLIENT)
public class NpcFishingBobberRenderer extends EntityRenderer<NpcFishingBobber> {

    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/fishing_hook.png");

    private static final RenderType SPRITE_TYPE = RenderType.m_110452_(TEXTURE);

    /** Segments of the drawn line. */
    private static final int LINE_SEGMENTS = 16;

    /** How far the middle of the line hangs below the straight chord, in blocks. */
    private static final float LINE_SAG = 0.25f;

    /** Dip of the bobber while a fish bites. */
    private static final double BITE_DIP = 0.1;

    public NpcFishingBobberRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(NpcFishingBobber bobber, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        if (bobber.isBiting()) {
            poseStack.m_85837_(0.0, -BITE_DIP, 0.0);
        }

        // Sprite: half a block, turned towards the camera.
        poseStack.m_85836_();
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        PoseStack.Pose sprite = poseStack.m_85850_();
        Matrix4f spritePose = sprite.m_252922_();
        Matrix3f spriteNormal = sprite.m_252943_();
        VertexConsumer spriteConsumer = buffer.m_6299_(SPRITE_TYPE);
        spriteVertex(spriteConsumer, spritePose, spriteNormal, packedLight, 0.0f, 0, 0, 1);
        spriteVertex(spriteConsumer, spritePose, spriteNormal, packedLight, 1.0f, 0, 1, 1);
        spriteVertex(spriteConsumer, spritePose, spriteNormal, packedLight, 1.0f, 1, 1, 0);
        spriteVertex(spriteConsumer, spritePose, spriteNormal, packedLight, 0.0f, 1, 0, 0);
        poseStack.m_85849_();

        // Line to the owner's main hand
        EntityDamsel owner = bobber.getOwnerNpc();
        if (owner != null) {
            Vec3 hand = handPosition(owner, partialTicks);
            Vec3 self = bobber.m_20318_(partialTicks);
            float dx = (float) (hand.f_82479_ - self.f_82479_);
            float dy = (float) (hand.f_82480_ - self.f_82480_) - 0.25f;
            float dz = (float) (hand.f_82481_ - self.f_82481_);

            VertexConsumer line = buffer.m_6299_(RenderType.m_269399_());
            PoseStack.Pose pose = poseStack.m_85850_();
            for (int i = 0; i <= LINE_SEGMENTS; i++) {
                lineVertex(line, pose, dx, dy, dz, (float) i / LINE_SEGMENTS);
            }
        }
        poseStack.m_85849_();

        super.m_7392_(bobber, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * World position of the owner's main hand, about where a held rod's tip is.
     */
    private static Vec3 handPosition(EntityDamsel owner, float partialTicks) {
        Vec3 base = owner.m_20318_(partialTicks);
        float bodyYaw = owner.f_20884_ + (owner.f_20883_ - owner.f_20884_) * partialTicks;
        double yawRad = Math.toRadians(bodyYaw);
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        int side = owner.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
        double handY = base.f_82480_ + owner.m_20192_() - (owner.m_6047_() ? 0.1875 : 0.0) - 0.45;
        return new Vec3(
            base.f_82479_ - cos * 0.35 * side - sin * 0.8,
            handY,
            base.f_82481_ - sin * 0.35 * side + cos * 0.8
        );
    }

    private static void spriteVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, int light,
            float x, int y, int u, int v) {
        consumer.m_252986_(pose, x - 0.5f, y - 0.5f, 0.0f)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_252939_(normal, 0.0f, 1.0f, 0.0f)
            .m_5752_();
    }

    /**
     * One point of the line at t (0 = bobber, 1 = hand), starting 0.25 above the bobber and
     * hanging in a parabola below the chord.
     */
    private static void lineVertex(VertexConsumer consumer, PoseStack.Pose pose, float dx, float dy, float dz, float t) {
        float x = dx * t;
        float y = 0.25f + dy * t - LINE_SAG * 4.0f * t * (1.0f - t);
        float z = dz * t;

        // Direction of the line at t (derivative of the curve), as the vertex normal.
        float nx = dx;
        float ny = dy - LINE_SAG * 4.0f * (1.0f - 2.0f * t);
        float nz = dz;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length > 1.0e-4f) {
            nx /= length;
            ny /= length;
            nz /= length;
        } else {
            nx = 0.0f;
            ny = 1.0f;
            nz = 0.0f;
        }

        consumer.m_252986_(pose.m_252922_(), x, y, z)
            .m_6122_(0, 0, 0, 255)
            .m_252939_(pose.m_252943_(), nx, ny, nz)
            .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(NpcFishingBobber bobber) {
        return TEXTURE;
    }
}
