// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.GuiGraphics): only what the mod uses. Outlines and textures are
// accepted and dropped; every drawn text (and tooltip/item) and filled rectangle is recorded so the console host can
// print a screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One piece of text put on screen: kind is "text", "tooltip" or "item". */
    public record DrawnText(String kind, String text, int x, int y) {
        @Override public String toString() { return kind.equals("text") ? text : "[" + kind + ": " + text + "]"; }
    }

    /** One filled rectangle: its top left corner, size and colour (ARGB). */
    public record Filled(int x, int y, int width, int height, int color) {
        @Override public String toString() { return String.format("fill %d, %d %dx%d #%08X", x, y, width, height, color); }
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();
    private final List<Filled> filled = new ArrayList<>();

    public GuiGraphics() { this(Minecraft.m_91087_()); }

    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    // ---- recorded text ----

    private int record(String kind, String text, int x, int y) {
        if (text != null && !text.isEmpty()) drawn.add(new DrawnText(kind, text, x, y));
        return x + (text == null ? 0 : text.length() * Font.CHAR_WIDTH);
    }

    /** Host: drawn text ordered top to bottom, left to right. */
    public List<DrawnText> getDrawnTextInReadingOrder() {
        List<DrawnText> sorted = new ArrayList<>(drawn);
        sorted.sort(Comparator.comparingInt(DrawnText::y).thenComparingInt(DrawnText::x));
        return sorted;
    }

    /** drawString(Font, String, x, y, color) */
    public int m_280488_(Font font, String text, int x, int y, int color) { return record("text", text, x, y); }
    /** drawString(Font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return record("text", text, x, y); }
    /** drawString(Font, Component, x, y, color) */
    public int m_280430_(Font font, Component text, int x, int y, int color) { return record("text", str(text), x, y); }
    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return record("text", str(text), x, y); }
    /** drawCenteredString(Font, String, x, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        record("text", text, x - (font == null ? 0 : font.m_92895_(text)) / 2, y);
    }
    /** drawCenteredString(Font, Component, x, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String s = str(text);
        record("text", s, x - (font == null ? 0 : font.m_92895_(s)) / 2, y);
    }
    /** drawWordWrap(Font, FormattedText, x, y, width, color) */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        int line = 0;
        for (String s : Font.wrap(text.getString(), width)) record("text", s, x, y + 9 * line++);
    }

    /** renderTooltip(Font, Component, x, y) */
    public void m_280557_(Font font, Component text, int x, int y) { record("tooltip", str(text), x, y); }
    /** renderTooltip(Font, List<Component>, Optional<TooltipComponent>, x, y) */
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        List<String> parts = new ArrayList<>();
        for (Component c : lines) parts.add(str(c));
        record("tooltip", String.join(" / ", parts), x, y);
    }
    /** renderTooltip(Font, ItemStack, x, y) */
    public void m_280153_(Font font, ItemStack stack, int x, int y) { record("tooltip", itemText(stack), x, y); }
    /** renderItem(ItemStack, x, y) */
    public void m_280480_(ItemStack stack, int x, int y) { if (stack != null && !stack.m_41619_()) record("item", itemText(stack), x, y); }
    /** renderItemDecorations(Font, ItemStack, x, y) */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}

    /** fill(x1, y1, x2, y2, color): the rectangle between the two corners. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        int x = Math.min(x1, x2), y = Math.min(y1, y2), w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
        if (w > 0 && h > 0) filled.add(new Filled(x, y, w, h, color));
    }

    /** Host: the filled rectangles in the order drawn (later ones over earlier ones). */
    public List<Filled> getFilledForHost() { return Collections.unmodifiableList(filled); }

    // ---- accepted and dropped ----

    /** pose */
    public PoseStack m_280168_() { return pose; }
    /** renderOutline(x, y, w, h, color) */
    public void m_280637_(int x, int y, int width, int height, int color) {}
    /** blit(texture, x, y, u, v, w, h) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}
    /** blit(texture, x, y, u, v, w, h, texW, texH) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}

    private static String str(Component c) { return c == null ? "" : c.getString(); }

    private static String itemText(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        String name = stack.m_41786_().getString();
        return stack.m_41613_() > 1 ? name + " x" + stack.m_41613_() : name;
    }
}
