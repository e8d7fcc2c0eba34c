// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.InventoryScreen): only the statics the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class InventoryScreen {
    /** renderEntityInInventory: entity rendering is a no-op. */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {}
}
