// Stand-in for brigadier (com.mojang.brigadier.builder.ArgumentBuilder).
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        if (target != null) throw new IllegalStateException("Cannot add children to a redirected node");
        arguments.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() { return requirement; }

    /**
     * Nothing in this stub sets target, so this always gives null and then never throws; brigadier
     * sets it through redirect, fork and forward.
     */
    public CommandNode<S> getRedirect() { return target; }

    protected void addChildrenTo(CommandNode<S> node) {
        for (CommandNode<S> a : arguments) node.addChild(a);
    }

    public abstract CommandNode<S> build();
}
