// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.MutableComponent): literal or translatable text with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String literal;      // non-null for literal text
    private final String key;          // non-null for translatable text
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) { return new MutableComponent(Objects.toString(text), null, null); }

    static MutableComponent ofTranslatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args);
    }

    /** Plain: the contents of this component alone, without siblings. */
    public String contentsString() {
        if (literal != null) return literal;
        Language language = Language.getInstance();
        String pattern = language.getOrDefault(key);
        if (!language.has(key)) return pattern;
        try {
            return format(pattern);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    private String format(String pattern) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        int next = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            String conv = m.group(2);
            if ("%".equals(conv)) {
                sb.append('%');
            } else if (conv.isEmpty()) {
                // A lone % at the end of the pattern is kept as written here, whereas Minecraft's
                // translatable text treats it as a format error and shows the whole pattern
                // unformatted.
                sb.append(pattern, m.start(), m.end());
            } else {
                // Any conversion letter takes an argument here, while Minecraft accepts only s and
                // falls back to the raw pattern for any other letter.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index with no matching argument is skipped silently here, whereas Minecraft
                // counts it as a format error and shows the raw pattern.
                if (index >= 0 && index < args.length) {
                    Object a = args[index];
                    sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
                }
            }
            last = m.end();
        }
        sb.append(pattern, last, pattern.length());
        return sb.toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentsString());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    @Override
    public MutableComponent m_6879_() { return new MutableComponent(literal, key, args == null ? null : args.clone()); }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = m_6879_();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** setStyle */
    public MutableComponent m_6270_(Style s) {
        this.style = s == null ? Style.f_131099_ : s;
        return this;
    }

    /** append(Component) */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(Component sibling) { return m_7220_(sibling); }

    /** append(String) */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    public MutableComponent append(String text) { return m_130946_(text); }

    /** withStyle(UnaryOperator<Style>) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    /** withStyle(Style): merges onto the current style */
    public MutableComponent m_130948_(Style s) { return m_6270_(s.m_131146_(style)); }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... formats) { return m_6270_(style.m_131152_(formats)); }

    public MutableComponent withStyle(ChatFormatting... formats) { return m_130944_(formats); }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.m_131157_(format)); }

    public MutableComponent withStyle(ChatFormatting format) { return m_130940_(format); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MutableComponent c)) return false;
        return Objects.equals(literal, c.literal) && Objects.equals(key, c.key) && Arrays.equals(args, c.args)
            && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings); }

    @Override
    public String toString() { return getString(); }
}
