// Stand-in for Forge 47 (net.minecraftforge.client.gui.overlay.NamedGuiOverlay): only what the mod uses.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {}
