// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.HumanoidMobRenderer): only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
    private static final ResourceLocation DEFAULT_LOCATION = new ResourceLocation("minecraft", "textures/entity/steve.png");

    /**
     * No head, elytra or held-item layers are added here, unlike Minecraft.
     */
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public ResourceLocation m_5478_(T entity) { return DEFAULT_LOCATION; }
}
