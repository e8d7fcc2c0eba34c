// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.MenuAccess): only what the stand-in needs.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
}
