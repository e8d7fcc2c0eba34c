// Stand-in for brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException): a command error with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // The type is dropped and stack traces are never filled in here, unlike brigadier, which
        // keeps the type and records traces by default.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String msg = message.getString();
        String context = getContext();
        if (context != null) msg += " at position " + cursor + ": " + context;
        return msg;
    }

    public Message getRawMessage() { return message; }

    /** The input around the error, e.g. "...enmevio tie<--[HERE]", or null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        StringBuilder sb = new StringBuilder();
        int c = Math.min(input.length(), cursor);
        if (c > CONTEXT_AMOUNT) sb.append("...");
        sb.append(input, Math.max(0, c - CONTEXT_AMOUNT), c);
        sb.append("<--[HERE]");
        return sb.toString();
    }

    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
