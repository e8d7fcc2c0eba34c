// Stand-in for brigadier (com.mojang.brigadier.arguments.BoolArgumentType).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Lacks brigadier's bool() factory, so nothing can construct it.
 */
public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {}

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException { return reader.readBoolean(); }

    @Override
    public String toString() { return "bool()"; }
}
