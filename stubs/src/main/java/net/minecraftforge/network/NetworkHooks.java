// Stand-in for Forge 47 (net.minecraftforge.network.NetworkHooks): opening a menu on the server and its screen on the client.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> {});
    }

    /**
     * Server: creates the menu through the provider and makes it the player's open menu. Client
     * (when the player is the local client's): the extra data written by extraDataWriter is read by
     * the menu type's factory to build the client menu, and the screen registered for the type in
     * MenuScreens is opened around it.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;

        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);

        ServerPlayer local = NetworkRegistry.getLocalClientPlayer();
        LocalPlayer clientPlayer = Minecraft.m_91087_().f_91074_;
        if (local == null || clientPlayer == null || !local.m_20148_().equals(player.m_20148_())) return;
        MenuType<?> type = menu.m_6772_();
        Component title = containerSupplier.m_5446_();
        AbstractContainerMenu clientMenu = type.create(windowId, clientPlayer.m_150109_(), extraData);
        clientPlayer.f_36096_ = clientMenu;
        MenuScreens.openScreen(type, clientMenu, clientPlayer.m_150109_(), title);
        player.m_143399_(menu);
    }
}
