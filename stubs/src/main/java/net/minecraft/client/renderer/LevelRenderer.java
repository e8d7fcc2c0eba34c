// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.LevelRenderer): only what the mod uses. renderLevel draws
// the client level's entities through their renderers (no blocks, sky or particles; everything in full light), then
// Forge's stages; the vertices each entity drew are kept for the host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class LevelRenderer {
    /** LightTexture.FULL_BRIGHT */
    private static final int FULL_BRIGHT = 15728880;
    private final Map<Integer, Integer> drawn = new HashMap<>();

    /** blockChanged: nothing to re-render here. */
    public void m_109544_(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /**
     * renderLevel: each entity for rendering is drawn where it stands relative to the camera, except the camera's own
     * entity seen from its eyes; then Forge's stages (the mod draws after translucent blocks).
     */
    public void m_109599_(PoseStack poseStack, float partialTick, int renderTick, Camera camera, MultiBufferSource.BufferSource buffers) {
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 cam = camera.m_90583_();
        drawn.clear();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity == camera.m_90592_() && !camera.m_90594_()) continue;
            int before = buffers.verticesForHost();
            minecraft.m_91290_().m_114384_(entity, entity.m_20185_() - cam.f_82479_, entity.m_20186_() - cam.f_82480_, entity.m_20189_() - cam.f_82481_,
                entity.m_146908_(), partialTick, poseStack, buffers, FULL_BRIGHT);
            drawn.put(entity.m_19879_(), buffers.verticesForHost() - before);
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, this, poseStack,
            new org.joml.Matrix4f(), renderTick, partialTick, camera));
    }

    /** Host: the vertices the last frame drew for an entity (its hands, for the camera's player in first person). */
    public int drawnForHost(Entity entity) { return drawn.getOrDefault(entity.m_19879_(), 0); }

    /** Host: counts what the first-person pass drew for the camera's player. */
    public void handsDrawnForHost(Entity player, int vertices) { drawn.put(player.m_19879_(), vertices); }
}
