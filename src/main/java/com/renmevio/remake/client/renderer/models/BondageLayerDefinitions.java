package com.renmevio.remake.client.renderer.models;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Model layers of the flat bondage textures: a humanoid mesh slightly larger than the body
 * (BondageRenderHelper.BASE_INFLATION), in the player texture layout (64x64), with normal and
 * slim (3 px) arms. Registered in RenmeVioMod.ClientModEvents.onRegisterLayerDefinitions.
 *
 * The baked root holds the HumanoidModel parts (head, hat, body, right_arm, left_arm, right_leg,
 * left_leg), so the layers can wrap it in a HumanoidModel.
 */
@OnlyIn(Dist.CLIENT)
public class BondageLayerDefinitions {

    /** Inflation of the bondage mesh over the body, in pixels (BondageRenderHelper.BASE_INFLATION). */
    private static final float INFLATION = 0.35f;

    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;

    public static final ModelLayerLocation BONDAGE_LAYER = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("renmevio", "bondage_layer"), "main");

    public static final ModelLayerLocation BONDAGE_LAYER_SLIM = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("renmevio", "bondage_layer_slim"), "main");

    private BondageLayerDefinitions() {}

    /** Normal (4 px) arms. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.m_171565_(
            PlayerModel.m_170825_(new CubeDeformation(INFLATION), false),
            TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /** Slim (3 px) arms. */
    public static LayerDefinition createSlimBodyLayer() {
        return LayerDefinition.m_171565_(
            PlayerModel.m_170825_(new CubeDeformation(INFLATION), true),
            TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }
}
