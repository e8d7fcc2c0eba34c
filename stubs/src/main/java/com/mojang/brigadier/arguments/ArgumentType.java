// Stand-in for brigadier (com.mojang.brigadier.arguments.ArgumentType).
package com.mojang.brigadier.arguments;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface ArgumentType<T> {
    /**
     * Only parse is declared; brigadier's interface also has default listSuggestions and
     * getExamples.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
