// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureManager): only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        // The texture is stored as given, unlike Minecraft, whose register loads it before storing
        // it.
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }
}
