// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.sounds.Sound): only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {

    public Sound(ResourceLocation location) {}
}
