// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.EntityRenderDispatcher): only what the mod uses, plus
// the host step that builds every renderer and posts Forge's AddLayers. render draws an entity through its renderer
// (no shadows, flames or hitboxes).
package net.minecraft.client.renderer.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<String, EntityRenderer<?>> playerRenderers = Map.of();
    private final EntityModelSet modelSet = new EntityModelSet();

    /** getRenderer: the renderer built for the entity's type (player renderers by model name), or null. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<?> r = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public EntityModelSet getModelSet() { return modelSet; }

    /** render: the entity's renderer draws it at x, y, z from the camera (an entity type without a renderer draws nothing). */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
                                             MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }

    /** cameraOrientation: the camera faces straight ahead in the console host. */
    public org.joml.Quaternionf m_253208_() { return new org.joml.Quaternionf(); }

    /**
     * Host: build the renderers from what was registered (EntityRenderers) and return the maps the AddLayers event
     * needs; the host posts {@code new EntityRenderersEvent.AddLayers(renderers(), playerRenderers(), getModelSet())}.
     */
    public void createRenderers() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, new ItemRenderer(),
            new net.minecraft.client.renderer.block.BlockRenderDispatcher(), new net.minecraft.client.renderer.ItemInHandRenderer(),
            new net.minecraft.client.resources.model.ModelManager(), modelSet);
        this.renderers = EntityRenderers.m_174049_(context);
        this.playerRenderers = EntityRenderers.m_174051_(context);
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return Collections.unmodifiableMap(new LinkedHashMap<>(renderers)); }

    public Map<String, EntityRenderer<?>> playerRenderers() { return Collections.unmodifiableMap(new LinkedHashMap<>(playerRenderers)); }
}
