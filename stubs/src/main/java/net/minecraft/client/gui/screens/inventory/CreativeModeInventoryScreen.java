// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen): the creative
// inventory, over the player's own inventory menu (no textures, search, scrolling or saved hotbars). It draws the
// registered tabs' titles and the items the selected tab's generator put out; a click on a tab selects it, on an item
// gives the player one of it (as the game's set-creative-slot packet puts it in the server player's inventory).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    /** selectedTab: kept from one opening to the next */
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237119_());
        // CreativeModeTabs.tryRebuildTabContents: each tab's generator runs (the operator items tab option is off by default)
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        if (selectedTab == null) selectedTab = BuiltInRegistries.CREATIVE_MODE_TAB.iterator().next();
    }

    /** renderBg: the tabs' titles in a row above the panel, then the selected tab's items, nine a row. */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) x = graphics.m_280614_(f_96547_, tab.m_40786_(), x, f_97736_ - 20, 4210752, false) + 8;
        int i = 0;
        for (ItemStack stack : selectedTab.m_260957_()) graphics.m_280480_(stack, f_97735_ + 9 + i % 9 * 18, f_97736_ + 18 + i++ / 9 * 18);
    }

    /** renderLabels: the selected tab's title. */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, selectedTab.m_40786_(), 8, 6, 4210752, false);
    }

    /** Host: a tab's title selects that tab, an item's name (of the selected tab) gives one of it; else as a container screen. */
    @Override
    public boolean clickForHost(String label) {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (tab.m_40786_().getString().equalsIgnoreCase(label.trim())) {
                selectedTab = tab;
                return true;
            }
        }
        for (ItemStack stack : selectedTab.m_260957_()) {
            if (!stack.m_41786_().getString().equalsIgnoreCase(label.trim())) continue;
            ServerPlayer player = f_96541_.serverPlayerForHost();
            player.m_150109_().m_36054_(stack.m_41777_());
            player.f_36095_.m_38946_();
            return true;
        }
        return super.clickForHost(label);
    }
}
