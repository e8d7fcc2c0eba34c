/*
 * Registers two operator-only commands: one hands the calling player a fixed kit of mod items, and
 * one re-runs the job and sale loaders. Brigadier dispatches /kidnapset to giveSet and every
 * /kidnapreload form to reload with a type string. giveSet adds each stack through giveItem and
 * tallies one per call. reload picks branches by that string and reports how many it counted. The
 * two methods share no state.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.KnifeVariant;
import com.renmevio.remake.util.tasks.JobLoader;
import com.renmevio.remake.util.tasks.SaleLoader;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Kidnapper command to get a full kidnapping equipment set.
 *
 * Usage: /kidnapset - Gives stacks of equipment items (binds, gags, blindfolds,
 * collars, knives, special items)
 *
 * Requires OP.
 */
public class KidnapSetCommand {

    /**
     * Register all commands with the dispatcher.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(createKidnapSetCommand());
        dispatcher.register(createKidnapReloadCommand());
    }

    /**
     * Create the kidnapset command.
     * Usage: /kidnapset
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createKidnapSetCommand() {
        // The command takes no arguments, so executes binds giveSet directly after the
        // CommandHelper.REQUIRES_OP gate.
        return Commands.m_82127_("kidnapset")
                .requires(CommandHelper.REQUIRES_OP)
                .executes(KidnapSetCommand::giveSet);
    }

    /**
     * Create the kidnapreload command for hot-reloading data files.
     * Usage: /kidnapreload [jobs|sales|gagtalk|all]
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createKidnapReloadCommand() {
        // A bare /kidnapreload is routed as "all". Each child literal passes its own name as the
        // type, so reload only ever receives one of these four strings.
        return Commands.m_82127_("kidnapreload")
                .requires(CommandHelper.REQUIRES_OP)
                .executes(ctx -> reload(ctx, "all"))
                .then(Commands.m_82127_("jobs")
                        .executes(ctx -> reload(ctx, "jobs")))
                .then(Commands.m_82127_("sales")
                        .executes(ctx -> reload(ctx, "sales")))
                .then(Commands.m_82127_("gagtalk")
                        .executes(ctx -> reload(ctx, "gagtalk")))
                .then(Commands.m_82127_("all")
                        .executes(ctx -> reload(ctx, "all")));
    }

    // ========================================
    // COMMAND IMPLEMENTATIONS
    // ========================================

    private static int giveSet(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // When getPlayerOrFail yields empty, nothing is given and 0 is returned as the command
        // result.
        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty())
            return 0;
        ServerPlayer player = playerOpt.get();

        // Counts giveItem calls, not individual items. The 24 calls below always total 24,
        // whatever each stack size is.
        int given = 0;

        // === BINDS ===
        given += giveItem(player, new ItemStack(ModItems.getBind(BindVariant.ROPES), 8));
        given += giveItem(player, new ItemStack(ModItems.getBind(BindVariant.CHAIN), 4));
        given += giveItem(player, new ItemStack(ModItems.getBind(BindVariant.LEATHER_STRAPS), 4));

        // === GAGS ===
        given += giveItem(player, new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG), 4));
        given += giveItem(player, new ItemStack(ModItems.getGag(GagVariant.BALL_GAG), 4));
        given += giveItem(player, new ItemStack(ModItems.getGag(GagVariant.TAPE_GAG), 4));

        // === BLINDFOLDS ===
        given += giveItem(player, new ItemStack(ModItems.getBlindfold(BlindfoldVariant.CLASSIC), 4));
        given += giveItem(player, new ItemStack(ModItems.getBlindfold(BlindfoldVariant.MASK), 2));

        // === COLLARS ===
        given += giveItem(player, new ItemStack(ModItems.CLASSIC_COLLAR.get(), 4));
        given += giveItem(player, new ItemStack(ModItems.SHOCK_COLLAR.get(), 2));
        given += giveItem(player, new ItemStack(ModItems.GPS_COLLAR.get(), 2));

        // === KNIVES ===
        given += giveItem(player, new ItemStack(ModItems.getKnife(KnifeVariant.IRON), 2));
        given += giveItem(player, new ItemStack(ModItems.getKnife(KnifeVariant.GOLDEN), 1));

        // === TOOLS & DEVICES ===
        given += giveItem(player, new ItemStack(ModItems.WHIP.get(), 1));
        given += giveItem(player, new ItemStack(ModItems.PADDLE.get(), 1));
        given += giveItem(player, new ItemStack(ModItems.SHOCKER_CONTROLLER.get(), 1));
        given += giveItem(player, new ItemStack(ModItems.GPS_LOCATOR.get(), 1));

        // === KEYS ===
        given += giveItem(player, new ItemStack(ModItems.PADLOCK.get(), 4));
        given += giveItem(player, new ItemStack(ModItems.COLLAR_KEY.get(), 2));
        given += giveItem(player, new ItemStack(ModItems.MASTER_KEY.get(), 1));

        // === OTHER ===
        given += giveItem(player, new ItemStack(ModItems.getEarplugs(EarplugsVariant.CLASSIC), 4));

        // === HOOK ITEMS ===
        given += giveItem(player, new ItemStack(ModItems.ROPE_ARROW.get(), 16));
        given += giveItem(player, new ItemStack(ModItems.CHLOROFORM_BOTTLE.get(), 2));
        given += giveItem(player, new ItemStack(ModItems.RAG.get(), 4));

        // The message lambda needs an effectively final copy, because given is reassigned above.
        final int finalGiven = given;
        source.m_288197_(() -> Component.m_237113_("§aGave kidnap set (" + finalGiven + " item stacks)"), true);
        return finalGiven;
    }

    /**
     * Any leftover from the first call is handed to the second call, so no stack is skipped. In
     * both branches the method returns 1.
     */
    private static int giveItem(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            // Inventory full, drop at player location
            player.m_36176_(stack, false);
        }
        return 1;
    }

    private static int reload(CommandContext<CommandSourceStack> context, String type) {
        CommandSourceStack source = context.getSource();

        int reloaded = 0;
        // Each branch checks "all" on its own, so "all" passes all three checks and reloaded ends
        // at 3. A single type such as "jobs" runs one branch and gives 1.
        if (type.equals("all") || type.equals("jobs")) {
            JobLoader.init();
            reloaded++;
        }
        if (type.equals("all") || type.equals("sales")) {
            SaleLoader.init();
            reloaded++;
        }
        if (type.equals("all") || type.equals("gagtalk")) {
            // Gag talk data is only counted here, nothing is reloaded
            reloaded++;
        }

        // This is an effectively final copy for the lambda. Example messages are "Reloaded all
        // data files (3 files)" for "all" and "Reloaded sales (1 files)" for "sales".
        final int finalReloaded = reloaded;
        source.m_288197_(() -> Component.m_237113_(
                "§aReloaded " + (type.equals("all") ? "all data files" : type) + " (" + finalReloaded + " files)"),
                true);
        // The command result is the branch count, from 1 to 3 for the four registered literals.
        return reloaded;
    }
}
