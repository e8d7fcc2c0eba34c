// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.ArmorStandRenderer): only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ArmorStandArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, ArmorStandArmorModel> {
    public static final ResourceLocation f_113789_ = new ResourceLocation("minecraft", "textures/entity/armorstand/wood.png");

    /**
     * No armor, held-item, elytra or head layers are added here, unlike Minecraft.
     */
    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        super(context, new ArmorStandArmorModel(context.m_174023_(ModelLayers.f_171155_)), 0.0F);
    }

    @Override
    public ResourceLocation m_5478_(ArmorStand entity) { return f_113789_; }
}
