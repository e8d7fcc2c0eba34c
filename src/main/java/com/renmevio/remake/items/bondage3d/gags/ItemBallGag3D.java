package com.renmevio.remake.items.bondage3d.gags;

import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.items.bondage3d.IHas3DModelConfig;
import com.renmevio.remake.items.bondage3d.Model3DConfig;
import com.renmevio.remake.util.GagMaterial;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * OBJ-based Ball Gag.
 *
 * Model position is tuned per-item in CONFIG.
 */
public class ItemBallGag3D extends ItemGag implements IHas3DModelConfig {

    /** Model configuration - edit these values to adjust position/scale/rotation */
    private static final Model3DConfig CONFIG = new Model3DConfig(
        "renmevio:models/obj/ball_gag/model.obj",
        "renmevio:models/obj/ball_gag/texture.png",
        // Position offset (X, Y, Z)
        0f, 1.55f, 0f,
        // Scale - 1.0 uses the model at native size
        1.0f,
        // Rotation offset (X, Y, Z)
        0f, 0f, 180f,
        // Tintable materials
        Set.of("Ball")
    );

    public ItemBallGag3D() {
        // Items built this way share this one builder setting and the BALL gag material.
        super(new Item.Properties().m_41487_(16), GagMaterial.BALL);
    }

    @Override
    public boolean uses3DModel() {
        return true;
    }

    @Override
    @Nullable
    public ResourceLocation get3DModelLocation() {
        // objPath must be a "namespace:path" string for the parse to succeed.
        return ResourceLocation.m_135820_(CONFIG.objPath());
    }

    @Override
    public Model3DConfig getModelConfig() {
        // Every call returns the same static instance shared by all ball gags.
        return CONFIG;
    }

    @Nullable
    public ResourceLocation getExplicitTexture() {
        String tex = CONFIG.texturePath();
        // CONFIG sets a texture path here, but the null check keeps the method valid if the config
        // is built without one.
        return tex != null ? ResourceLocation.m_135820_(tex) : null;
    }

    @Override
    public String getTextureSubfolder() {
        // This subfolder is separate from CONFIG.texturePath, and the two are not linked.
        return "ballgags/normal";
    }

    @Override
    public boolean canAttachPadlock() {
        return true;
    }
}
