// Stand-in for brigadier (com.mojang.brigadier.suggestion.Suggestion).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final String text;

    /**
     * Range and tooltip are dropped here, unlike brigadier, which keeps both.
     */
    public Suggestion(StringRange range, String text, Message tooltip) {
        this.text = text;
    }

    @Override
    public String toString() { return text; }
}
