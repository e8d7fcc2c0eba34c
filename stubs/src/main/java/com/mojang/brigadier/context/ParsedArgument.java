// Stand-in for brigadier (com.mojang.brigadier.context.ParsedArgument).
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final T result;

    /**
     * The start and end are dropped, though brigadier keeps them as a range.
     */
    public ParsedArgument(int start, int end, T result) {
        this.result = result;
    }

    public T getResult() { return result; }
}
