// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.Gui) as Forge 47's ForgeGui replaces it: render draws the
// vanilla overlays in order (they draw nothing here) and posts RenderGuiOverlayEvent.Post after each.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Gui {
    /** render */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(Minecraft.m_91087_().m_91268_(), graphics, partialTick, overlay.type()));
        }
    }
}
