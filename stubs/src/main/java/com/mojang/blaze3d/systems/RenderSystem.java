// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.systems.RenderSystem): only what the mod uses. Drawing is a no-op.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static void defaultBlendFunc() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void depthMask(boolean flag) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableScissor(int x, int y, int width, int height) {}
    public static void disableScissor() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void setShaderTexture(int unit, int textureId) {}
    public static void setShader(Supplier<ShaderInstance> shader) {}

    /** Runs the call at once (one thread in the console host). */
    public static void recordRenderCall(RenderCall call) { call.execute(); }

    public interface RenderCall { void execute(); }
}
