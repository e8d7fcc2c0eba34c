/*
 * Defines the /bounty command, which takes a target player and, after a chain of checks on the
 * calling player, turns one item from that caller's held stack into the reward of a new Bounty
 * stored in the level's BountyManager. register adds the tree built by createBountyCommand to the
 * dispatcher, and execute runs once the target argument is given. Each failed check sends a red
 * error to the source and returns 0. Success returns 1 after the item is taken, the bounty is
 * stored, and messages and a log line go out.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.bounty.Bounty;
import com.renmevio.remake.bounty.BountyManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Command: /bounty <target>
 *
 * Creates a new bounty on the target player.
 * Item reward is the held item in the player's hand.
 */
public class BountyCommand {

    /**
     * Register the bounty command
     */
    public static void register(
        CommandDispatcher<CommandSourceStack> dispatcher
    ) {
        dispatcher.register(createBountyCommand());
        RenmeVioMod.LOGGER.info("Registered /bounty command");
    }

    /**
     * Create the command tree
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createBountyCommand() {
        // The literal has no executor of its own, so /bounty without a target is rejected by the
        // parser; only the target branch reaches execute.
        return Commands.m_82127_("bounty").then(
            Commands.m_82129_("target", EntityArgument.m_91466_()).executes(
                BountyCommand::execute
            )
        );
    }

    /**
     * Execute bounty creation
     */
    private static int execute(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Non-player sources stop here with 0, and this method sends nothing further for them.
        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty()) return 0;
        ServerPlayer creator = playerOpt.get();

        // Get target
        ServerPlayer target = EntityArgument.m_91474_(context, "target");

        // Validation: Cannot bounty yourself
        if (creator.m_20148_().equals(target.m_20148_())) {
            source.m_81352_(
                Component.m_237113_(
                    "You cannot put a bounty on yourself!"
                ).m_130940_(ChatFormatting.RED)
            );
            return 0;
        }

        // Validation: Cannot create bounty while tied up
        I_Kidnapped state = KidnappedHelper.getKidnappedState(creator);
        // A null state is treated as not tied up, so players without that state can still create
        // bounties.
        if (state != null && state.isRenmeVio()) {
            source.m_81352_(
                Component.m_237113_(
                    "You cannot create bounties while tied up!"
                ).m_130940_(ChatFormatting.RED)
            );
            return 0;
        }

        // Validation: Check bounty limits
        BountyManager manager = BountyManager.get(creator.m_284548_());
        // The limit test is left to the manager; the maximum is read from the game rules again
        // here only to show it in the message.
        if (!manager.canCreateBounty(creator, creator.m_284548_())) {
            int max = ModGameRules.getMaxBounties(
                creator.m_284548_().m_46469_()
            );
            source.m_81352_(
                Component.m_237113_(
                    "Maximum number (" + max + ") of active bounties reached!"
                ).m_130940_(ChatFormatting.RED)
            );
            return 0;
        }

        // Get held item as reward
        ItemStack heldItem = creator.m_21205_();
        // An empty hand fails here, so the reward copy below always starts from a non-empty stack.
        if (heldItem.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    "You must hold an item as the reward!"
                ).m_130940_(ChatFormatting.RED)
            );
            return 0;
        }

        // Get duration from GameRule
        int duration = ModGameRules.getBountyDuration(
            creator.m_284548_().m_46469_()
        );

        // Copy held item as reward (1 item only)
        ItemStack reward = heldItem.m_41777_();
        // The copy is taken and trimmed to one before the held stack shrinks. Holding 16 gives a
        // reward of 1 and leaves 15, while with a stack of 1, shrinking first would leave nothing
        // to copy.
        reward.m_41764_(1);

        // Create bounty
        Bounty bounty = new Bounty(
            creator.m_20148_(),
            creator.m_7755_().getString(),
            target.m_20148_(),
            target.m_7755_().getString(),
            reward,
            duration
        );

        // Consume 1 item from held stack
        creator.m_21205_().m_41774_(1);

        // Add to manager
        manager.addBounty(bounty);

        // Success message (creator only)
        source.m_288197_(
            () ->
                Component.m_237113_(
                    "Bounty created on " + target.m_7755_().getString() + "!"
                ).m_130940_(ChatFormatting.GREEN),
            false
        );

        // Broadcast to all players
        creator.f_8924_.m_6846_().m_240416_(
            Component.m_237113_(
                "[Bounty] " +
                    creator.m_7755_().getString() +
                    " has put a bounty on " +
                    target.m_7755_().getString() +
                    "!"
            ).m_130940_(ChatFormatting.GOLD),
            false
        );

        RenmeVioMod.LOGGER.info(
            "[BOUNTY] {} created bounty on {} with reward {}",
            creator.m_7755_().getString(),
            target.m_7755_().getString(),
            bounty.getRewardDescription()
        );

        // Returning 1 tells the dispatcher the command succeeded; every failure path above returns
        // 0.
        return 1;
    }
}
