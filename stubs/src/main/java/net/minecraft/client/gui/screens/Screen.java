// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.Screen): only what the mod uses, plus plain helpers
// the console host uses to print a screen, list its widgets and click a button by its label.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** renderables */
    protected final List<Renderable> f_169369_ = new ArrayList<>();

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean screenFocused;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** getTitle */
    public Component m_96636_() { return f_96539_; }

    /** init(Minecraft, width, height): sets the fields, clears widgets, then calls init(). */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        this.focused = null;
        m_7856_();
    }

    /** init() */
    protected void m_7856_() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        this.focused = null;
        m_7856_();
    }

    /** render: draws every renderable. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(f_169369_)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {}

    /** tick */
    public void m_86600_() {}

    /** removed */
    public void m_7861_() {}

    /** onClose: closes this screen. */
    public void m_7379_() { if (f_96541_ != null) f_96541_.m_91152_(null); }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** shouldCloseOnEsc */
    public boolean m_6913_() { return true; }

    // ---- widgets ----

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        f_169369_.add(widget);
        return m_7787_(widget);
    }

    /** addWidget */
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) {
        children.add(widget);
        narratables.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        f_169369_.clear();
        children.clear();
        narratables.clear();
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        this.focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    // ---- input, routed to the children ----

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    /** keyPressed: Escape closes the screen; other keys go to the focused child. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    @Override
    public void m_93692_(boolean focused) { this.screenFocused = focused; }

    @Override
    public boolean m_93696_() { return screenFocused; }

    // ---- console host ----

    /** Host: render once (mouse outside the screen) and return the text drawn, in reading order. */
    public List<GuiGraphics.DrawnText> renderForHost() { return drawForHost().getDrawnTextInReadingOrder(); }

    /** Host: render once (mouse outside the screen) and return what was drawn. */
    public GuiGraphics drawForHost() {
        GuiGraphics graphics = new GuiGraphics(f_96541_ != null ? f_96541_ : Minecraft.m_91087_());
        m_88315_(graphics, -1, -1, 0f);
        return graphics;
    }

    /** Host: every widget reachable from this screen (renderables and children, without duplicates). */
    public List<AbstractWidget> widgetsForHost() {
        List<AbstractWidget> out = new ArrayList<>();
        for (Renderable r : f_169369_) if (r instanceof AbstractWidget w && !out.contains(w)) out.add(w);
        for (GuiEventListener l : children) if (l instanceof AbstractWidget w && !out.contains(w)) out.add(w);
        return out;
    }

    /** Host: one line per widget: kind, label, state. */
    public List<String> describeWidgetsForHost() {
        List<String> lines = new ArrayList<>();
        for (AbstractWidget w : widgetsForHost()) {
            String label = w.m_6035_() == null ? "" : w.m_6035_().getString();
            String extra = w instanceof EditBox box ? " value=\"" + box.m_94155_() + "\"" : "";
            lines.add(w.getClass().getSimpleName() + " \"" + label + "\"" + extra
                + (w.f_93623_ ? "" : " (inactive)") + (w.f_93624_ ? "" : " (hidden)"));
        }
        return lines;
    }

    /**
     * Host: click the first visible, active widget whose label equals the given text, else the text drawn on the
     * screen that equals it, else a widget label or drawn text that contains it, ignoring case. The click goes through
     * this screen's mouseClicked at the widget's centre (or the text's place), so the screen's own routing and the
     * widget's handler run. Returns false if nothing matched.
     */
    public boolean clickForHost(String label) {
        AbstractWidget target = findWidgetForHost(label);
        String want = label.toLowerCase(Locale.ROOT).trim();
        if (target == null || !target.m_6035_().getString().toLowerCase(Locale.ROOT).trim().equals(want)) {
            // else text a widget draws itself (a list row, a button inside an entry): clicked where it is drawn
            GuiGraphics.DrawnText drawn = null;
            for (GuiGraphics.DrawnText t : renderForHost()) {
                String text = t.text().toLowerCase(Locale.ROOT).trim();
                if (t.kind().equals("text") && (text.equals(want) || drawn == null && target == null && text.contains(want))) drawn = t;
                if (drawn != null && text.equals(want)) break;
            }
            if (drawn != null) return clickAtForHost(drawn.x() + 1, drawn.y() + 1);
        }
        if (target == null) return false;
        double x = target.m_252754_() + target.m_5711_() / 2.0;
        double y = target.m_252907_() + target.m_93694_() / 2.0;
        boolean handled = m_6375_(x, y, 0);
        m_6348_(x, y, 0);
        if (handled) return true;
        if (target.m_6375_(x, y, 0)) {
            m_7522_(target);
            return true;
        }
        return false;
    }

    /** Host: the widget a label names (see clickForHost), or null. */
    public AbstractWidget findWidgetForHost(String label) {
        String want = label.toLowerCase(Locale.ROOT).trim();
        AbstractWidget contains = null;
        for (AbstractWidget w : widgetsForHost()) {
            if (!w.f_93624_ || !w.f_93623_ || w.m_6035_() == null) continue;
            String text = w.m_6035_().getString().toLowerCase(Locale.ROOT).trim();
            if (text.equals(want)) return w;
            if (contains == null && !want.isEmpty() && text.contains(want)) contains = w;
        }
        return contains;
    }

    /** Host: click at a point of the screen (left button). */
    public boolean clickAtForHost(double x, double y) {
        boolean handled = m_6375_(x, y, 0);
        m_6348_(x, y, 0);
        return handled;
    }

    /** Host: type text into the focused widget. */
    public void typeForHost(String text) {
        for (char c : text.toCharArray()) m_5534_(c, 0);
    }
}
