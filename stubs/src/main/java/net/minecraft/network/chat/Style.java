// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Style): colour and format flags (immutable).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean strikethrough;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean strikethrough) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.strikethrough = strikethrough;
    }

    /** getColor */
    public TextColor m_131135_() { return color; }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor c) { return new Style(c, bold, italic, strikethrough); }
    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting f) { return m_131148_(f == null ? null : TextColor.m_131270_(f)); }
    /** withColor(int rgb) */
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }
    /** withBold / withItalic / withStrikethrough */
    public Style m_131136_(Boolean b) { return new Style(color, b, italic, strikethrough); }
    public Style m_131155_(Boolean b) { return new Style(color, bold, b, strikethrough); }
    public Style m_178522_(Boolean b) { return new Style(color, bold, italic, b); }

    /** applyFormat */
    public Style m_131157_(ChatFormatting f) {
        switch (f) {
            case BOLD: return m_131136_(true);
            case ITALIC: return m_131155_(true);
            case STRIKETHROUGH: return m_178522_(true);
            default: return m_131140_(f);
        }
    }

    /** applyFormats */
    public Style m_131152_(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.m_131157_(f);
        return s;
    }

    /** applyTo(other): this style over the other as a fallback */
    public Style m_131146_(Style other) {
        if (this == f_131099_) return other;
        if (other == f_131099_) return this;
        return new Style(color != null ? color : other.color, bold != null ? bold : other.bold,
            italic != null ? italic : other.italic, strikethrough != null ? strikethrough : other.strikethrough);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold)
            && Objects.equals(s.italic, italic) && Objects.equals(s.strikethrough, strikethrough);
    }

    @Override
    public int hashCode() { return Objects.hash(color, bold, italic, strikethrough); }
}
