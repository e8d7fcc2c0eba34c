// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.ContainerObjectSelectionList, with the parts of
// AbstractSelectionList the mod uses): a scrolling list of entries that renders them and routes clicks to them.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        implements Renderable, GuiEventListener, NarratableEntry {
    /** itemHeight */
    protected final int f_93387_;
    /** width */
    protected int f_93388_;
    /** y0 (top) */
    protected int f_93390_;
    /** y1 (bottom) */
    protected int f_93391_;
    /** x1 (right) */
    protected int f_93392_;
    /** x0 (left) */
    protected int f_93393_;
    /** centerListVertically */
    protected boolean f_93394_ = true;

    private final List<E> children = new ArrayList<>();
    private E selected;
    private double scrollAmount;
    private boolean focused;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    /** children */
    public List<E> m_6702_() { return children; }

    /** addEntry */
    protected int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    /** removeEntry */
    protected boolean m_93502_(E entry) {
        boolean removed = children.remove(entry);
        if (removed && entry == selected) selected = null;
        return removed;
    }

    /** clearEntries */
    protected void m_93516_() {
        children.clear();
        selected = null;
    }

    /** getSelected / setSelected */
    public E m_93511_() { return selected; }
    public void m_6987_(E entry) { this.selected = entry; }

    /** setRenderBackground / setRenderTopAndBottom */
    public void m_93488_(boolean render) {}
    /**
     * Both render flags are discarded in this stub, while the real list uses them to decide
     * whether to draw its background and top and bottom bands.
     */
    public void m_93496_(boolean render) {}

    /** setLeftPos */
    public void m_93507_(int left) {
        this.f_93393_ = left;
        this.f_93392_ = left + f_93388_;
    }

    /** Forge: getLeft / getRight / getTop / getBottom / getWidth */
    public int getLeft() { return f_93393_; }

    /** getRowWidth */
    public int m_5759_() { return 220; }
    /** getRowLeft */
    public int m_5747_() { return f_93393_ + f_93388_ / 2 - m_5759_() / 2 + 2; }
    /** getScrollbarPosition */
    protected int m_5756_() { return f_93388_ / 2 + 124; }
    /** getRowTop */
    protected int m_7610_(int index) { return f_93390_ + 4 - (int) scrollAmount + index * f_93387_; }
    /** getItemCount */
    protected int m_5773_() { return children.size(); }
    /** getMaxScroll */
    public int m_93518_() { return Math.max(0, children.size() * f_93387_ + 4 - (f_93391_ - f_93390_ - 4)); }
    public void m_93410_(double amount) { this.scrollAmount = Math.max(0, Math.min(amount, m_93518_())); }

    /** getEntryAtPosition */
    protected E m_93412_(double x, double y) {
        int half = m_5759_() / 2;
        int center = f_93393_ + f_93388_ / 2;
        int rel = (int) Math.floor(y - f_93390_) + (int) scrollAmount - 4;
        int index = rel / f_93387_;
        return x < m_5756_() && x >= center - half && x <= center + half && index >= 0 && rel >= 0 && index < m_5773_()
            ? children.get(index) : null;
    }

    /** render: draws each visible row through its entry. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = m_5953_(mouseX, mouseY) ? m_93412_(mouseX, mouseY) : null;
        int left = m_5747_();
        int width = m_5759_();
        for (int i = 0; i < children.size(); i++) {
            int top = m_7610_(i);
            int bottom = top + f_93387_;
            // Only the rows are drawn here; the real list also draws its background and, when the
            // content can scroll, a scrollbar.
            if (bottom < f_93390_ || top > f_93391_) continue;
            E e = children.get(i);
            e.m_6311_(graphics, i, top, left, width, f_93387_ - 4, mouseX, mouseY, e == hovered, partialTick);
        }
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= f_93390_ && mouseY <= f_93391_ && mouseX >= f_93393_ && mouseX <= f_93392_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) return false;
        E e = m_93412_(mouseX, mouseY);
        if (e != null && e.m_6375_(mouseX, mouseY, button)) {
            m_6987_(e);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(scrollAmount - delta * f_93387_ / 2.0);
        return true;
    }

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; }

    @Override
    public boolean m_93696_() { return focused; }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private boolean focused;

        /** render */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        /** children */
        public abstract List<? extends GuiEventListener> m_6702_();

        /** narratables */
        public abstract List<? extends NarratableEntry> m_142437_();

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            for (GuiEventListener child : m_6702_()) {
                // Stops at the first child that takes the click but, unlike the real entry, does
                // not make that child focused or start dragging.
                if (child.m_6375_(mouseX, mouseY, button)) return true;
            }
            return false;
        }

        @Override
        public void m_93692_(boolean focused) { this.focused = focused; }

        @Override
        public boolean m_93696_() { return focused; }
    }
}
