// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.EditBox): only what the mod uses. Holds a real text value.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget implements Renderable {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(this.value);
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** setMaxLength */
    public void m_94199_(int max) {
        this.maxLength = max;
        if (value.length() > max) m_94144_(value.substring(0, max));
    }

    /** setVisible */
    public void m_94194_(boolean visible) { this.f_93624_ = visible; }
    /** insertText */
    public void m_94164_(String text) { m_94144_(value + text); }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !m_93696_() || c < 32 || c == 127) return false;
        // Typed characters always go to the end of the value here; the real box inserts at the
        // cursor and replaces any selection.
        m_94164_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_()) return false;
        // Backspace removes the last character here, while the real box deletes before the cursor.
        if (keyCode == 259 && !value.isEmpty()) { m_94144_(value.substring(0, value.length() - 1)); return true; }
        return false;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_93692_(true); }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty()) graphics.m_280488_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0);
        else if (hint != null) graphics.m_280430_(font, hint, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0x707070);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, Component.m_237113_(value));
    }
}
