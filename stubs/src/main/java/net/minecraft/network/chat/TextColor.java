// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.TextColor): an rgb text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value & 0xFFFFFF; }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }

    /** fromLegacyFormat: null for formats that are not colours */
    public static TextColor m_131270_(ChatFormatting f) {
        return f.m_126665_() == null ? null : new TextColor(f.m_126665_());
    }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return String.format("#%06X", value); }
}
