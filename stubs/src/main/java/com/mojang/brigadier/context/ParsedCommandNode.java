// Stand-in for brigadier (com.mojang.brigadier.context.ParsedCommandNode).
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class ParsedCommandNode<S> {

    /**
     * Neither argument is stored, unlike brigadier.
     */
    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
    }
}
