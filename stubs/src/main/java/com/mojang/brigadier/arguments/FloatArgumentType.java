// Stand-in for brigadier (com.mojang.brigadier.arguments.FloatArgumentType): a float within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float result = reader.readFloat();
        if (result < minimum) {
            reader.setCursor(start);
            throw Errors.dynamic2("Float must not be less than %2$s, found %1$s").createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw Errors.dynamic2("Float must not be more than %2$s, found %1$s").createWithContext(reader, result, maximum);
        }
        return result;
    }

    /**
     * Always prints both bounds, where brigadier prints float() or float(min) when the bounds sit
     * at the float limits.
     */
    @Override
    public String toString() { return "float(" + minimum + ", " + maximum + ")"; }
}
