// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.ContainerSynchronizer): where a server menu's changes go
// (the player's connection).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
}
