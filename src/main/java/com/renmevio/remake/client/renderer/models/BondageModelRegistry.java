package com.renmevio.remake.client.renderer.models;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Creates the bondage models the render layers draw with.
 */
@OnlyIn(Dist.CLIENT)
public class BondageModelRegistry {

    private BondageModelRegistry() {}

    /**
     * A new model around a baked BondageLayerDefinitions root. Every call returns its own
     * instance (the normal and slim models must not share one).
     */
    public static IBondageItemModel createModel(ModelPart root) {
        return new BondageItemModel(root);
    }
}
