package com.renmevio.remake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.entities.EntityKidnapBomb;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntMinecartRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Primed kidnap bomb: the kidnap_bomb block, swelling over the last ten fuse ticks and
 * flashing white every five ticks, as primed TNT does.
 */
@OnlyIn(Dist.CLIENT)
public class KidnapBombRenderer extends EntityRenderer<EntityKidnapBomb> {

    /** Fuse ticks over which the block swells before exploding. */
    private static final float SWELL_TICKS = 10.0f;

    private final BlockRenderDispatcher blockRenderer;

    public KidnapBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5f;
        this.blockRenderer = context.m_234597_();
    }

    @Override
    public void m_7392_(EntityKidnapBomb entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.5, 0.0);

        int fuse = entity.m_32100_();
        float remaining = fuse - partialTicks + 1.0f;
        if (remaining < SWELL_TICKS) {
            // 0 at ten ticks left, 1 at the end; raised to the 4th power so the swell comes late.
            float progress = Mth.m_14036_(1.0f - remaining / SWELL_TICKS, 0.0f, 1.0f);
            progress *= progress;
            progress *= progress;
            float scale = 1.0f + progress * 0.3f;
            poseStack.m_85841_(scale, scale, scale);
        }

        // Centre the unit block on the entity, keeping the block's usual orientation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
        poseStack.m_85837_(-0.5, -0.5, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0f));

        boolean flash = fuse / 5 % 2 == 0;
        TntMinecartRenderer.m_234661_(
            this.blockRenderer,
            ModBlocks.KIDNAP_BOMB.get().m_49966_(),
            poseStack,
            buffer,
            packedLight,
            flash
        );
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityKidnapBomb entity) {
        return TextureAtlas.f_118259_;
    }
}
