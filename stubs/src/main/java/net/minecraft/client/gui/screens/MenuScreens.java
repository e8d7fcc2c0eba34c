// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.MenuScreens): only what the mod uses, plus a plain hook
// the Forge stand-in (NetworkHooks.openScreen) calls to open the screen registered for a menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        m_96206_(MenuType.f_39959_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        m_96206_(MenuType.f_39963_, net.minecraft.client.gui.screens.inventory.DispenserScreen::new);
        m_96206_(MenuType.f_39964_, net.minecraft.client.gui.screens.inventory.AnvilScreen::new);
        m_96206_(MenuType.f_39970_, net.minecraft.client.gui.screens.inventory.FurnaceScreen::new);
    }

    /** register */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    /**
     * Forge stand-in hook: build the screen registered for the menu's type around a client-side menu and open it.
     * Returns the screen, or null when no screen is registered for the type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen openScreen(MenuType<?> type, AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) return null;
        Screen screen = (Screen) constructor.m_96214_(menu, playerInventory, title);
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        /** create */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
