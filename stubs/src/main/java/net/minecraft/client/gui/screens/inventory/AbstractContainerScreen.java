// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen): only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** titleLabelX / titleLabelY */
    protected int f_97728_;
    protected int f_97729_;
    /** inventoryLabelX / inventoryLabelY */
    protected int f_97730_;
    protected int f_97731_;
    /** menu */
    protected final T f_97732_;
    /** leftPos / topPos */
    protected int f_97735_;
    protected int f_97736_;
    /** playerInventoryTitle */
    protected final Component f_169604_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    /** init: centres the panel. */
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** render: background, widgets, then the labels. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0f);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 4210752, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 4210752, false);
    }

    /** renderTooltip */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {}

    /** onClose: closes the container (client and server side), then the screen. */
    @Override
    public void m_7379_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }

    /** slotClicked: as the game's click packet, the server player's open menu is clicked and its changes sent back */
    protected void m_6597_(net.minecraft.world.inventory.Slot slot, int slotId, int button, net.minecraft.world.inventory.ClickType type) {
        net.minecraft.server.level.ServerPlayer player = f_96541_.serverPlayerForHost();
        if (player == null || player.f_36096_.f_38840_ != f_97732_.f_38840_) return;
        player.f_36096_.m_150399_(slotId, button, type, player);
        player.f_36096_.m_38946_();
    }

    /** Host: the widgets, then each filled slot ("slot N: count item") and the carried stack. */
    @Override
    public java.util.List<String> describeWidgetsForHost() {
        java.util.List<String> lines = super.describeWidgetsForHost();
        for (net.minecraft.world.inventory.Slot s : f_97732_.f_38839_) {
            if (s.m_6657_()) lines.add("slot " + s.f_40219_ + ": " + s.m_7993_().m_41613_() + " " + s.m_7993_().m_41786_().getString());
        }
        if (!f_97732_.m_142621_().m_41619_()) lines.add("carried: " + f_97732_.m_142621_().m_41613_() + " " + f_97732_.m_142621_().m_41786_().getString());
        return lines;
    }

    /** Host: "slot N" clicks a slot (picks up or puts down), "shift slot N" moves its stack across; else a widget. */
    @Override
    public boolean clickForHost(String label) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(shift )?slot (\\d+)").matcher(label.trim());
        if (!m.matches()) return super.clickForHost(label);
        int id = Integer.parseInt(m.group(2));
        if (id >= f_97732_.f_38839_.size()) return false;
        m_6597_(f_97732_.m_38853_(id), id, 0, m.group(1) != null ? net.minecraft.world.inventory.ClickType.QUICK_MOVE : net.minecraft.world.inventory.ClickType.PICKUP);
        return true;
    }
}
