// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component): chat text.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.ofLiteral(text); }
    static MutableComponent literal(String text) { return m_237113_(text); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return MutableComponent.ofTranslatable(key, new Object[0]); }
    static MutableComponent translatable(String key) { return m_237115_(key); }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.ofTranslatable(key, args); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }

    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.ofLiteral(""); }

    /** The text with translations resolved, siblings appended, formatting dropped. */
    @Override
    String getString();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** copy */
    MutableComponent m_6881_();

    /** plainCopy: same contents, no style or siblings */
    MutableComponent m_6879_();
}
