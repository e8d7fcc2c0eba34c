// Stand-in for brigadier (com.mojang.brigadier.arguments.IntegerArgumentType): an int within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, int.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) {
            reader.setCursor(start);
            throw Errors.dynamic2("Integer must not be less than %2$s, found %1$s").createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw Errors.dynamic2("Integer must not be more than %2$s, found %1$s").createWithContext(reader, result, maximum);
        }
        return result;
    }

    /**
     * Always prints both bounds, where brigadier prints integer() or integer(min) when the bounds
     * sit at the int limits.
     */
    @Override
    public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
