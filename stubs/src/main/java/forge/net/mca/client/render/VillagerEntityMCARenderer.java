// Stand-in for MCA Reborn (forge.net.mca.client.render.VillagerEntityMCARenderer): a humanoid renderer for the stand-in
// villagers, so the mod's MCA render-layer hook finds a living renderer for the mca: types.
package forge.net.mca.client.render;

import forge.net.mca.entity.VillagerEntityMCA;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class VillagerEntityMCARenderer extends HumanoidMobRenderer<VillagerEntityMCA, PlayerModel<VillagerEntityMCA>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("mca", "textures/entity/villager.png");

    public VillagerEntityMCARenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(VillagerEntityMCA entity) { return TEXTURE; }

    /** Host: register the renderer for both villager types (after VillagerEntityMCA.registerIfPresent()). */
    public static void registerIfPresent() {
        if (VillagerEntityMCA.MALE_VILLAGER == null) return;
        EntityRenderers.m_174036_(VillagerEntityMCA.MALE_VILLAGER, VillagerEntityMCARenderer::new);
        EntityRenderers.m_174036_(VillagerEntityMCA.FEMALE_VILLAGER, VillagerEntityMCARenderer::new);
    }
}
