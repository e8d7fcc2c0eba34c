// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.DynamicTexture): only what the mod uses.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage image) { this.pixels = image; }

    @Override
    public void close() {
        if (pixels != null) { pixels.close(); pixels = null; }
        m_117964_();
    }
}
