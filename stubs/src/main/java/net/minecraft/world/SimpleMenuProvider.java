// Stand-in for Minecraft 1.20.1 (net.minecraft.world.SimpleMenuProvider): a title and a menu factory.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    /**
     * Typed as the nested Factory, where vanilla takes the separate MenuConstructor interface.
     */
    private final Factory menuConstructor;
    private final Component title;

    public SimpleMenuProvider(Factory menuConstructor, Component title) {
        this.menuConstructor = menuConstructor;
        this.title = title;
    }

    @Override
    public Component m_5446_() { return title; }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return menuConstructor.m_7208_(containerId, inventory, player);
    }

    /** MenuConstructor */
    @FunctionalInterface
    public interface Factory {
        AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
    }
}
