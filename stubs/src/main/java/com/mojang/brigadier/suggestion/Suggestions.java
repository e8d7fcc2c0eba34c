// Stand-in for brigadier (com.mojang.brigadier.suggestion.Suggestions).
package com.mojang.brigadier.suggestion;

import java.util.List;

import com.mojang.brigadier.context.StringRange;

public class Suggestions {

    /**
     * Both arguments are dropped here, unlike brigadier, which keeps them.
     */
    public Suggestions(StringRange range, List<Suggestion> suggestions) {
    }
}
