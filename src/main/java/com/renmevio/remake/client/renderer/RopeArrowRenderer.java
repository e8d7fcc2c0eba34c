/*
 * Draws the rope arrow entity with the inherited arrow geometry and a single fixed texture; the
 * constructor passes the provider context straight to the parent renderer, and the override
 * returns that texture.
 */
package com.renmevio.remake.client.renderer;

import com.renmevio.remake.entities.EntityRopeArrow;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Rope arrow in flight: the standard arrow geometry with the rope arrow texture.
 */
@OnlyIn(Dist.CLIENT)
public class RopeArrowRenderer extends ArrowRenderer<EntityRopeArrow> {

    public static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("renmevio", "textures/entity/rope_arrow.png");

    public RopeArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(EntityRopeArrow entity) {
        // The same location for every arrow, whatever its state.
        return TEXTURE;
    }
}
