// Stand-in for Minecraft 1.20.1 (net.minecraft.ChatFormatting): the colours and formats the mod names.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN('2', 0x00AA00),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    ITALIC('o', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** getColor: rgb, or null for formats */
    public Integer m_126665_() { return color; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
