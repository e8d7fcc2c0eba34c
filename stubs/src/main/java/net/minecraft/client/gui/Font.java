// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.Font): only what the mod uses. Every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Font {
    /**
     * Every character counts as 6 pixels here, so widths and cuts follow the character count,
     * unlike the real Font, which measures each glyph by its own width.
     */
    public static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) { return text == null ? 0 : stripFormatting(text).length() * CHAR_WIDTH; }

    /** width(Component) */
    public int m_92852_(Component text) { return text == null ? 0 : m_92895_(text.getString()); }

    /** plainSubstrByWidth(String, maxWidth) */
    public String m_92834_(String text, int maxWidth) {
        String plain = text == null ? "" : text;
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return plain.length() <= chars ? plain : plain.substring(0, chars);
    }

    static List<String> wrap(String text, int maxWidth) {
        int chars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String word : para.split(" ")) {
                if (cur.length() > 0 && cur.length() + 1 + word.length() > chars) {
                    lines.add(cur.toString());
                    cur.setLength(0);
                }
                if (cur.length() > 0) cur.append(' ');
                cur.append(word);
            }
            lines.add(cur.toString());
        }
        return lines;
    }

    private static String stripFormatting(String s) {
        return s.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
