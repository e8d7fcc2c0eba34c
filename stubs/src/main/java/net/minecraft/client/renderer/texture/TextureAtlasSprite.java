// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureAtlasSprite): only what the mod uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {

    public TextureAtlasSprite(ResourceLocation name) {}
}
