// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.GameRenderer): only what the mod uses, and the
// first-person hands drawn after the level.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance ENTITY_TRANSLUCENT = new ShaderInstance("rendertype_entity_translucent");

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    /** getRendertypeEntityTranslucentShader */
    public static ShaderInstance m_172645_() { return ENTITY_TRANSLUCENT; }

    /** itemInHandRenderer */
    private final ItemInHandRenderer f_109055_ = new ItemInHandRenderer();

    /**
     * renderItemInHand: in first person, with the HUD shown, not asleep nor a spectator, the hands are drawn in full
     * light.
     */
    public void m_109120_(PoseStack poseStack, Camera camera, float partialTick, MultiBufferSource.BufferSource buffers) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean sleeping = camera.m_90592_() instanceof net.minecraft.world.entity.LivingEntity living && living.m_5803_();
        if (camera.m_90594_() || sleeping || minecraft.f_91066_.f_92062_ || minecraft.f_91074_.m_5833_()) return;
        poseStack.m_85836_();
        f_109055_.m_109314_(partialTick, poseStack, buffers, minecraft.f_91074_, 15728880);
        poseStack.m_85849_();
    }
}
