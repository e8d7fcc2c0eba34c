// Stand-in for brigadier's built-in errors (plain helper of this stand-in, replaces BuiltInExceptions).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public final class Errors {
    private Errors() {}

    public static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    /** text holds one %s for the argument */
    public static DynamicCommandExceptionType dynamic(String text) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(text, a)));
    }

    /** text holds two %s for the arguments */
    public static Dynamic2CommandExceptionType dynamic2(String text) {
        return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(text, a, b)));
    }

    public static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR = simple("Expected whitespace to end one argument, but found trailing data");
}
