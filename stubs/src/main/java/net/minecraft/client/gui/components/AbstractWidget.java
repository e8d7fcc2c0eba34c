// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractWidget): only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    /** isHovered */
    protected boolean f_93622_;
    private int x;
    private int y;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** render: updates hover, then renderWidget when visible. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        this.f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        // Unlike the real widget, no tooltip is shown on hover here, since setTooltip discards the
        // tooltip it is given.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput output);

    /** getX / getY / setX / setY / setPosition */
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_264152_(int x, int y) { this.x = x; this.y = y; }

    /** getWidth / getHeight / setWidth */
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }

    /** setMessage / getMessage */
    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }

    /** isHovered */
    public boolean m_274382_() { return f_93622_; }

    /** setTooltip / getTooltip */
    public void m_257544_(Tooltip tooltip) {}

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {}
    /** onRelease */
    public void m_7691_(double mouseX, double mouseY) {}
    /** onDrag */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {}

    /** isValidClickButton */
    protected boolean m_7972_(int button) { return button == 0; }

    /** clicked */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** playDownSound: sounds are accepted and dropped. */
    public void m_7435_(SoundManager soundManager) {}

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && m_7972_(button) && m_93680_(mouseX, mouseY)) {
            // The sound call does nothing in this stub, while the real widget plays the button
            // click sound.
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (m_7972_(button)) { m_7691_(mouseX, mouseY); return true; }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (m_7972_(button)) { m_7212_(mouseX, mouseY, dragX, dragY); return true; }
        return false;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; }

    @Override
    public boolean m_93696_() { return focused; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (message == null ? "" : message.getString()) + "]";
    }
}
