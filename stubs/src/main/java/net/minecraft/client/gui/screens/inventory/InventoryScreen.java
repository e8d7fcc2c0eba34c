// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.InventoryScreen): the player's inventory
// screen over his own inventory menu (no textures, no recipe book, no effects; in creative the creative inventory opens
// instead), and the static the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import org.joml.Quaternionf;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
        this.f_97728_ = 97;
    }

    /** init: in creative (the client's game mode, as the server sent it) the creative inventory opens instead. */
    @Override
    protected void m_7856_() {
        net.minecraft.server.level.ServerPlayer self = f_96541_.serverPlayerForHost();
        if (self != null && self.f_8941_.m_9295_()) f_96541_.m_91152_(new CreativeModeInventoryScreen(f_96541_.f_91074_));
        else super.m_7856_();
    }

    /** renderBg: no textures. */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    /** renderEntityInInventory: entity rendering is a no-op. */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {}
}
