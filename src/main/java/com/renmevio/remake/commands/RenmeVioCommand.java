/*
 * Builds the operator-gated command tree under the "renmevio" literal and implements the handlers
 * behind it. The handlers put restraints on or take them off a target player, adjust gag and
 * blindfold offsets, edit ransom debt, return confiscated inventory, and drive Master NPC and
 * animation debug actions. Most restraint handlers follow one path: resolve the "player" argument,
 * fetch that player's PlayerBindState, check a precondition, change the state, then call
 * syncPlayerState so the target's client gets an inventory packet followed by a bind-state packet,
 * and finally send feedback to the source and a notice to the target. Debt and inventory handlers
 * work on per-level PrisonerManager and ConfiscatedInventoryRegistry data instead. Most handlers
 * return 1 when they act and 0 when a check fails, and subcommand trees from the other command
 * classes are attached at the end of register.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.cells.ConfiscatedInventoryRegistry;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.sync.PacketPlayTestAnimation;
import com.renmevio.remake.network.sync.PacketSyncBindState;
import com.renmevio.remake.network.sync.PacketSyncInventory;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.RansomRecord;
import com.renmevio.remake.state.PlayerBindState;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;

/**
 * Main /renmevio command for equipping bondage items on players.
 * Requires operator permission.
 *
 * Targets are resolved by EntityArgument (selectors such as @p, @a, @s or player names).
 */
public class RenmeVioCommand {

    /**
     * Builds one literal tree rooted at "renmevio". Each built-in subcommand carries
     * CommandHelper.REQUIRES_OP on its own literal rather than on the root, so subtrees returned
     * by BountyCommand, NPCCommand, KeyCommand and the other helper classes keep whatever
     * requirements they set themselves. Most built-in leaves take one "player" EntityArgument and
     * route to the handler of the same name. mastertest and masterchair take no argument and act
     * on the executing player, and testanim accepts an optional player that falls back to the
     * executor.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("renmevio")
            .then(Commands.m_82127_("tie")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::tie))
            )
            .then(Commands.m_82127_("untie")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::untie))
            )
            .then(Commands.m_82127_("gag")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::gag))
            )
            .then(Commands.m_82127_("blindfold")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::blindfold))
            )
            .then(Commands.m_82127_("collar")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::collar))
            )
            .then(Commands.m_82127_("free")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::free))
            )
            .then(Commands.m_82127_("adjust")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                )
                .then(Commands.m_82129_("type", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Suggestions are only hints for the client; StringArgumentType.word()
                        // still accepts any token, which is why adjust checks the type again at
                        // run time and rejects anything other than these three words.
                        builder.suggest("gag");
                        builder.suggest("blindfold");
                        builder.suggest("all");
                        return builder.buildFuture();
                    })
                    .then(Commands.m_82129_("value", FloatArgumentType.floatArg(-4.0f, 4.0f))
                        .executes(RenmeVioCommand::adjust)
                    )
                ))
            )
            // Remove gag only
            .then(Commands.m_82127_("ungag")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::ungag))
            )
            // Remove blindfold only
            .then(Commands.m_82127_("unblind")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::unblind))
            )
            // Remove collar only
            .then(Commands.m_82127_("takecollar")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::takecollar))
            )
            // Remove earplugs only
            .then(Commands.m_82127_("takeearplugs")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::takeearplugs))
            )
            // Remove clothes (disguise) only
            .then(Commands.m_82127_("takeclothes")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::takeclothes))
            )
            // Put clothes (disguise) on
            .then(Commands.m_82127_("putclothes")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::putclothes))
            )
            // Put earplugs on
            .then(Commands.m_82127_("putearplugs")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::putearplugs))
            )
            // Full restrain (all restraints in one command)
            .then(Commands.m_82127_("fullyrestrain")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::fullyrestrain))
            )
            // Enslave (full restraints + set as captive of executor)
            .then(Commands.m_82127_("enslave")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::enslave))
            )
            // Debt management (/renmevio debt <player> [set|add|remove] [amount])
            .then(Commands.m_82127_("debt")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(RenmeVioCommand::debtShow)
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                            .executes(RenmeVioCommand::debtSet)))
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                            .executes(RenmeVioCommand::debtAdd)))
                    .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                            .executes(RenmeVioCommand::debtRemove)))
                )
            )
            // Return confiscated stuff
            .then(Commands.m_82127_("returnstuff")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_(
                    "player",
                    EntityArgument.m_91466_()
                ).executes(RenmeVioCommand::returnstuff))
            )
            // Master NPC debug: spawn Master next to player, auto-tame, auto-collar
            .then(Commands.m_82127_("mastertest")
                .requires(CommandHelper.REQUIRES_OP)
                .executes(RenmeVioCommand::mastertest)
            )
            // Test animation via command: /renmevio testanim <animId> [player]
            // /renmevio testanim stop [player]
            .then(Commands.m_82127_("testanim")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82127_("stop")
                    .executes(ctx -> testAnimStop(ctx, null))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testAnimStop(ctx, EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82129_("animId", StringArgumentType.string())
                    .executes(ctx -> testAnim(ctx, null))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testAnim(ctx, EntityArgument.m_91474_(ctx, "player")))))
            )
            // Debug: force nearest Master NPC into HUMAN_CHAIR state
            .then(Commands.m_82127_("masterchair")
                .requires(CommandHelper.REQUIRES_OP)
                .executes(RenmeVioCommand::masterchair)
            )
            // Debug: force nearest Master NPC to any MasterState
            .then(Commands.m_82127_("mastertask")
                .requires(CommandHelper.REQUIRES_OP)
                .then(Commands.m_82129_("task", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Each MasterState name is suggested in lower case; mastertask upper-cases
                        // the typed word before MasterState.valueOf, so a suggestion such as
                        // human_chair resolves back to HUMAN_CHAIR.
                        for (MasterState s : MasterState.values()) {
                            builder.suggest(s.name().toLowerCase());
                        }
                        return builder.buildFuture();
                    })
                    .executes(RenmeVioCommand::mastertask)
                )
            )
            // Add bounty subcommand
            .then(BountyCommand.createBountyCommand())
            // Add NPC subcommand
            .then(NPCCommand.createNPCCommand())
            // Add key subcommand
            .then(KeyCommand.createKeyCommand())
            // Add collar management subcommand
            .then(CollarCommand.createCollarCommand())
            // Add clothes subcommand
            .then(ClothesCommand.createClothesCommand())
            // Add kidnap merchant set management
            .then(KidnapSetCommand.createKidnapSetCommand())
            // Reload kidnap loot sets
            .then(KidnapSetCommand.createKidnapReloadCommand())
            // Add cell/prison subcommand
            .then(CellCommand.createCellCommand())
            .then(CellCommand.createCellManagerCommand())
            // Add social interaction commands
            .then(SocialCommand.createBlockPlayerCommand())
            .then(SocialCommand.createUnblockPlayerCommand())
            .then(SocialCommand.createCheckBlockedCommand())
            .then(SocialCommand.createNoRPCommand())
            .then(SocialCommand.createMeCommand())
            .then(SocialCommand.createPMCommand())
            .then(SocialCommand.createTalkAreaCommand())
            .then(SocialCommand.createTalkInfoCommand())
            // Add captivity debug commands
            .then(CaptivityDebugCommand.createDebugCommand())
        );
    }

    /**
     * Puts a bind on the target. A player who is already bound gets an error and keeps their
     * current bind instead of having it replaced. Returns 1 only after the state change, the
     * client sync and both messages have gone out.
     */
    private static int tie(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        // Each restraint handler from tie through enslave stops with 0 here when getInstance
        // yields null, so nothing after this point needs its own null guard on state.
        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (state.isRenmeVio()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is already tied up"
                    )
                );
            return 0;
        }

        // A new stack is made on every call, so no item leaves the executor's inventory, and the
        // variant is always ROPES.
        ItemStack ropes = new ItemStack(ModItems.getBind(BindVariant.ROPES));
        state.putBindOn(ropes);

        // Sync to client
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        // The name is read into a local first because the message supplier is a lambda and may
        // only capture effectively final values.
        context.getSource().m_288197_(() -> Component.m_237113_("§a" + targetName + " has been tied up"), true);

        // Notify target
        SystemMessageManager.sendRenmeVio(context.getSource().m_81373_(), targetPlayer);

        return 1;
    }

    /**
     * Strips every worn restraint of five kinds (bind, gag, blindfold, collar and earplugs) in a
     * single call and syncs once at the end. Clothes are not among them, so a player wearing only
     * clothes is answered with "not restrained" and keeps them; takeclothes handles that item.
     * Each piece is checked on its own, so a target with only a gag and earplugs has just those
     * two removed.
     */
    private static int untie(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        // This guard lists the same five checks as the removal branches below; adding a new
        // restraint kind means extending both, or a player wearing only the new item would be
        // rejected here.
        if (!state.isRenmeVio() && !state.isGagged() && !state.isBlindfolded() && !state.hasCollar() && !state.hasEarplugs()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is not restrained"
                    )
                );
            return 0;
        }

        // Remove all restraints
        boolean removed = false;

        if (state.isRenmeVio()) {
            state.takeBindOff();
            removed = true;
        }

        if (state.isGagged()) {
            state.takeGagOff();
            removed = true;
        }

        if (state.isBlindfolded()) {
            state.takeBlindfoldOff();
            removed = true;
        }

        if (state.hasCollar()) {
            state.takeCollarOff();
            removed = true;
        }

        if (state.hasEarplugs()) {
            state.takeEarplugsOff();
            removed = true;
        }

        // When the check above passes, at least one of the branches runs, so removed is
        // true here. The final return 0 only covers a state that changes between the check and the
        // branches.
        if (removed) {
            // Sync to client
            syncPlayerState(targetPlayer, state);

            String targetName = targetPlayer.m_7755_().getString();
            context
                .getSource()
                .m_288197_(
                    () -> Component.m_237113_(
                        "§a" + targetName + " has been freed from all restraints"
                    ),
                    true
                );
            // Notify target
            SystemMessageManager.sendFreed(targetPlayer);
            return 1;
        }

        return 0;
    }

    /**
     * Applies a new gag only when none is worn; an existing gag of any variant makes the command
     * fail rather than be swapped.
     */
    private static int gag(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (state.isGagged()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is already gagged"
                    )
                );
            return 0;
        }

        // The gag put on here is always the CLOTH_GAG variant.
        ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG));
        state.putGagOn(gag);

        // Sync to client
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context.getSource().m_288197_(() -> Component.m_237113_("§a" + targetName + " has been gagged"), true);

        // Notify target (executor feedback handled above)
        SystemMessageManager.sendGagged(context.getSource().m_81373_(), targetPlayer);

        return 1;
    }

    /**
     * Same flow as gag, using the CLASSIC blindfold variant. The target's notice goes through the
     * generic sendToTarget with the BLINDFOLDED category instead of a dedicated sender.
     */
    private static int blindfold(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (state.isBlindfolded()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is already blindfolded"
                    )
                );
            return 0;
        }

        ItemStack blindfold = new ItemStack(ModItems.getBlindfold(BlindfoldVariant.CLASSIC));
        state.putBlindfoldOn(blindfold);

        // Sync to client
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context.getSource().m_288197_(() -> Component.m_237113_("§a" + targetName + " has been blindfolded"), true);

        // Notify target (executor feedback handled above)
        SystemMessageManager.sendToTarget(
            context.getSource().m_81373_(),
            targetPlayer,
            SystemMessageManager.MessageCategory.BLINDFOLDED
        );

        return 1;
    }

    /**
     * Puts a new CLASSIC_COLLAR on the target. The executor is written onto the stack as an owner
     * before putCollarOn, so the collar already carries that owner when it becomes worn. When the
     * executor entity is not a ServerPlayer, a null entity included, the collar is applied with no
     * owner added.
     */
    private static int collar(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (state.hasCollar()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " already has a collar"
                    )
                );
            return 0;
        }

        // Create classic collar and register the executor as an owner
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        net.minecraft.world.entity.Entity executor = context
            .getSource().m_81373_();
        if (executor instanceof ServerPlayer) {
            // The cast relies on CLASSIC_COLLAR's item being an ItemCollar; any other item type
            // there would throw ClassCastException at run time.
            ItemCollar collarItem = (ItemCollar) collar.m_41720_();
            collarItem.addOwner(collar, (ServerPlayer) executor);
        }
        state.putCollarOn(collar);

        // Sync to client
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context.getSource().m_288197_(() -> Component.m_237113_("§a" + targetName + " has been collared"), true);

        // Notify target (executor feedback handled above)
        SystemMessageManager.sendToTarget(
            context.getSource().m_81373_(),
            targetPlayer,
            SystemMessageManager.MessageCategory.COLLARED
        );

        return 1;
    }

    /**
     * Releases a captive rather than removing worn items: it fails unless isCaptive holds, then
     * calls free(true) on the state. Worn restraints are left for untie and the single-item
     * commands. The bind-state packet is sent directly here instead of through syncPlayerState.
     */
    private static int free(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (!state.isCaptive()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is not captured"
                    )
                );
            return 0;
        }

        // Free the player from captivity
        state.free(true);

        // Sync bind state to target player (inventory wasn't modified)
        PacketSyncBindState statePacket =
            PacketSyncBindState.fromPlayer(targetPlayer);
        // fromPlayer may return null; in that case no packet is sent, but the command still
        // reports success and notifies the target.
        if (statePacket != null) {
            ModNetwork.sendToPlayer(statePacket, targetPlayer);
        }

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_(
                    "§a" + targetName + " has been freed from slavery"
                ),
                true
            );
        // Notify freed player (executor feedback handled above)
        SystemMessageManager.sendFreed(targetPlayer);

        return 1;
    }

    /**
     * Sets the same offset on the worn gag, the worn blindfold or both, depending on type; the
     * parser has already limited value to -4.0 to 4.0. A missing item is skipped silently when
     * another one was adjusted. For example, type all with value 1.5 on a target wearing only a
     * gag adjusts just the gag and reports "Adjusted gag for <name> to 1.50 pixels".
     */
    private static int adjust(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");
        String type = StringArgumentType.getString(context, "type");
        float value = FloatArgumentType.getFloat(context, "value");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        boolean adjustedGag = false;
        boolean adjustedBlindfold = false;

        // Adjust gag if type is "gag" or "all"
        if (type.equals("gag") || type.equals("all")) {
            // An empty stack from getCurrentGag means nothing is worn; only a non-empty stack is
            // changed and counted.
            ItemStack gag = state.getCurrentGag();
            if (!gag.m_41619_()) {
                AdjustmentHelper.setAdjustment(gag, value);
                adjustedGag = true;
            }
        }

        // Adjust blindfold if type is "blindfold" or "all"
        if (type.equals("blindfold") || type.equals("all")) {
            ItemStack blindfold = state.getCurrentBlindfold();
            if (!blindfold.m_41619_()) {
                AdjustmentHelper.setAdjustment(blindfold, value);
                adjustedBlindfold = true;
            }
        }

        // Type validation comes after the two blocks above, but a word other than the three
        // accepted ones matches neither block, so nothing has been changed by the time this error
        // is returned.
        if (
            !type.equals("gag") &&
            !type.equals("blindfold") &&
            !type.equals("all")
        ) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        "Invalid type. Use: gag, blindfold, or all"
                    )
                );
            return 0;
        }

        // Reached when the type is valid but the matching item is missing. For example, type all
        // on a target wearing neither item yields "<name> has no all to adjust", with no sync.
        if (!adjustedGag && !adjustedBlindfold) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() +
                            " has no " +
                            type +
                            " to adjust"
                    )
                );
            return 0;
        }

        // Sync to client
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        // Both flags true gives "gag and blindfold"; otherwise exactly one is true here, because
        // the check above already returned when both were false.
        String items = adjustedGag && adjustedBlindfold ? "gag and blindfold" :
                       adjustedGag ? "gag" : "blindfold";
        // String.format uses the JVM default locale, so a value of -0.5 prints as -0.50 with that
        // locale's decimal separator.
        String valueStr = String.format("%.2f", value);

        final String itemsFinal = items;
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_(
                    "§aAdjusted " +
                        itemsFinal +
                        " for " +
                        targetName +
                        " to " +
                        valueStr +
                        " pixels"
                ),
                true
            );
        return 1;
    }

    /**
     * Removes only the gag and leaves every other restraint in place; a target without a gag gets
     * an error and no sync.
     */
    private static int ungag(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (!state.isGagged()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is not gagged"
                    )
                );
            return 0;
        }

        state.takeGagOff();
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_("§a" + targetName + "'s gag has been removed"),
                true
            );
        SystemMessageManager.sendToTarget(
            context.getSource().m_81373_(),
            targetPlayer,
            SystemMessageManager.MessageCategory.UNGAGGED
        );
        return 1;
    }

    /**
     * Blindfold counterpart of ungag, with the same check, remove, sync and notify order.
     */
    private static int unblind(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (!state.isBlindfolded()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is not blindfolded"
                    )
                );
            return 0;
        }

        state.takeBlindfoldOff();
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_(
                    "§a" + targetName + "'s blindfold has been removed"
                ),
                true
            );
        SystemMessageManager.sendToTarget(
            context.getSource().m_81373_(),
            targetPlayer,
            SystemMessageManager.MessageCategory.UNBLINDFOLDED
        );
        return 1;
    }

    /**
     * Removes only the collar, with the same check, remove, sync and notify order as ungag; a
     * target without a collar gets an error and no sync.
     */
    private static int takecollar(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (!state.hasCollar()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " does not have a collar"
                    )
                );
            return 0;
        }

        state.takeCollarOff();
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_("§a" + targetName + "'s collar has been removed"),
                true
            );
        SystemMessageManager.sendToTarget(
            context.getSource().m_81373_(),
            targetPlayer,
            SystemMessageManager.MessageCategory.UNCOLLARED
        );
        return 1;
    }

    /**
     * Earplug counterpart of ungag. Unlike the other removals, the target is told through
     * sendToPlayer with the INFO category and fixed text rather than a dedicated message category.
     */
    private static int takeearplugs(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (!state.hasEarplugs()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " does not have earplugs"
                    )
                );
            return 0;
        }

        state.takeEarplugsOff();
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_("§a" + targetName + "'s earplugs have been removed"),
                true
            );
        SystemMessageManager.sendToPlayer(
            targetPlayer,
            SystemMessageManager.MessageCategory.INFO,
            "Your earplugs have been removed!"
        );
        return 1;
    }

    /**
     * Removes the clothes item, syncs, and then passes the returned stack to the target's m_36176_
     * with false. The target gets no separate notice; only the source sees feedback.
     */
    private static int takeclothes(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (!state.hasClothes()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " is not wearing clothes"
                    )
                );
            return 0;
        }

        ItemStack removed = state.takeClothesOff();
        syncPlayerState(targetPlayer, state);

        // Drop the clothes item
        if (!removed.m_41619_()) {
            // An empty stack from takeClothesOff is not passed on, and the sync above has already
            // run by this point either way.
            targetPlayer.m_36176_(removed, false);
        }

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_("Removed clothes from " + targetName),
                true
            );
        return 1;
    }

    /**
     * Puts a CLOTHES stack on the target; a target who already has clothes is rejected and left as
     * is. No notice is sent to the target.
     */
    private static int putclothes(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (state.hasClothes()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() + " already has clothes"
                    )
                );
            return 0;
        }

        ItemStack clothes = new ItemStack(ModItems.CLOTHES.get());
        state.putClothesOn(clothes);
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_("§a" + targetName + " has been given clothes"),
                true
            );
        return 1;
    }

    /**
     * Applies a new CLASSIC earplugs stack only when none is worn, then notifies the target with
     * the EARPLUGS_ON category.
     */
    private static int putearplugs(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        if (state.hasEarplugs()) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() +
                        " already has earplugs"
                    )
                );
            return 0;
        }

        ItemStack earplugs = new ItemStack(ModItems.getEarplugs(EarplugsVariant.CLASSIC));
        state.putEarplugsOn(earplugs);
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_("§a" + targetName + " has been given earplugs"),
                true
            );
        SystemMessageManager.sendToTarget(
            context.getSource().m_81373_(),
            targetPlayer,
            SystemMessageManager.MessageCategory.EARPLUGS_ON
        );
        return 1;
    }

    /**
     * Fills each of the five restraint slots that is empty, leaves already-worn items and their
     * variants untouched, and counts how many were added, from 0 to 5. For example, a target who
     * already has a gag and a collar receives the bind, blindfold and earplugs; applied is 3 and
     * the message reads "(3 items applied)". The state is synced once after all additions, and
     * when applied stays 0 the handler returns 0 before any sync.
     */
    private static int fullyrestrain(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        // Apply all restraints that aren't already on
        int applied = 0;

        if (!state.isRenmeVio()) {
            ItemStack ropes = new ItemStack(ModItems.getBind(BindVariant.ROPES));
            state.putBindOn(ropes);
            applied++;
        }

        if (!state.isGagged()) {
            ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG));
            state.putGagOn(gag);
            applied++;
        }

        if (!state.isBlindfolded()) {
            ItemStack blindfold = new ItemStack(ModItems.getBlindfold(BlindfoldVariant.CLASSIC));
            state.putBlindfoldOn(blindfold);
            applied++;
        }

        // The collar gets the executor as its owner exactly as in collar, and only when the
        // executor entity is a ServerPlayer.
        if (!state.hasCollar()) {
            ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
            // Add the executor as an owner
            net.minecraft.world.entity.Entity executor = context
                .getSource().m_81373_();
            if (executor instanceof ServerPlayer) {
                ItemCollar collarItem = (ItemCollar) collar.m_41720_();
                collarItem.addOwner(collar, (ServerPlayer) executor);
            }
            state.putCollarOn(collar);
            applied++;
        }

        if (!state.hasEarplugs()) {
            ItemStack earplugs = new ItemStack(ModItems.getEarplugs(EarplugsVariant.CLASSIC));
            state.putEarplugsOn(earplugs);
            applied++;
        }

        if (applied == 0) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() +
                            " is already fully restrained"
                    )
                );
            return 0;
        }

        // Sync to client
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        // applied is changed by the increments above, so it is not effectively final; this copy
        // lets the message lambda capture it.
        int finalApplied = applied;
        context
            .getSource()
            .m_288197_(
                () -> Component.m_237113_(
                    "§a" +
                        targetName +
                        " has been fully restrained (" + finalApplied + " items applied)"
                ),
                true
            );
        SystemMessageManager.sendToPlayer(
            targetPlayer,
            SystemMessageManager.MessageCategory.INFO,
            "You have been fully restrained!"
        );
        return 1;
    }

    /**
     * Applies the same missing restraints as fullyrestrain, then makes the target a captive of the
     * executor's captor manager. It does not fail on a target who is already restrained. When the
     * executor is not a ServerPlayer, or has no state or no captor manager, the restraints are
     * still applied and the command reports success without any capture taking place.
     */
    private static int enslave(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        PlayerBindState state = PlayerBindState.getInstance(targetPlayer);
        if (state == null) {
            context
                .getSource()
                .m_81352_(Component.m_237113_("Failed to get player state"));
            return 0;
        }

        // Apply all missing restraints (same as fullyrestrain, inline to avoid double sync)
        if (!state.isRenmeVio()) {
            ItemStack ropes = new ItemStack(ModItems.getBind(BindVariant.ROPES));
            state.putBindOn(ropes);
        }

        if (!state.isGagged()) {
            ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG));
            state.putGagOn(gag);
        }

        if (!state.isBlindfolded()) {
            ItemStack blindfold = new ItemStack(ModItems.getBlindfold(BlindfoldVariant.CLASSIC));
            state.putBlindfoldOn(blindfold);
        }

        // Same owner rule as collar: the executor is added as owner only when its entity is a
        // ServerPlayer.
        if (!state.hasCollar()) {
            ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
            net.minecraft.world.entity.Entity executor = context
                .getSource().m_81373_();
            if (executor instanceof ServerPlayer) {
                ItemCollar collarItem = (ItemCollar) collar.m_41720_();
                collarItem.addOwner(collar, (ServerPlayer) executor);
            }
            state.putCollarOn(collar);
        }

        if (!state.hasEarplugs()) {
            ItemStack earplugs = new ItemStack(ModItems.getEarplugs(EarplugsVariant.CLASSIC));
            state.putEarplugsOn(earplugs);
        }

        // Set target as captive of the executor
        net.minecraft.world.entity.Entity executor = context
            .getSource().m_81373_();
        // serverExecutor is bound only when the executor entity is a ServerPlayer; that player's
        // own PlayerBindState supplies the captor manager passed to the target's state.
        if (executor instanceof ServerPlayer serverExecutor) {
            PlayerBindState executorState = PlayerBindState.getInstance(serverExecutor);
            if (executorState != null && executorState.getCaptorManager() != null) {
                state.getCapturedBy(executorState.getCaptorManager());
            }
        }

        // Single sync at the end
        syncPlayerState(targetPlayer, state);

        String targetName = targetPlayer.m_7755_().getString();
        context.getSource().m_288197_(
            () -> Component.m_237113_("§a" + targetName + " has been enslaved"),
            true
        );

        // Notify player of enslavement
        SystemMessageManager.sendEnslaved(context.getSource().m_81373_(), targetPlayer);

        return 1;
    }

    /**
     * Gives a target back the inventory held for them in the ConfiscatedInventoryRegistry. An
     * entry that exists but fails restoreInventory gets a generic failure text and 0. No
     * syncPlayerState call is made here.
     */
    private static int returnstuff(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");

        // The registry is looked up with the command source's level rather than a level taken from
        // the target.
        ServerLevel level = context.getSource().m_81372_();
        ConfiscatedInventoryRegistry registry =
            ConfiscatedInventoryRegistry.get(level);

        // Checked first so that a target with no stored entry gets its own message;
        // restoreInventory is reached only when an entry exists.
        if (!registry.hasConfiscatedInventory(targetPlayer.m_20148_())) {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        targetPlayer.m_7755_().getString() +
                            " has no confiscated inventory to restore"
                    )
                );
            return 0;
        }

        boolean restored = registry.restoreInventory(targetPlayer);

        // The success notice to the target is sent only on this branch; a failed restore tells
        // only the source.
        if (restored) {
            String targetName = targetPlayer.m_7755_().getString();
            context
                .getSource()
                .m_288197_(
                    () -> Component.m_237113_(
                        "§aRestored confiscated inventory to " + targetName
                    ),
                    true
                );
            // Notify player their stuff was returned
            SystemMessageManager.sendToPlayer(
                targetPlayer,
                SystemMessageManager.MessageCategory.INFO,
                "Your confiscated items have been returned!"
            );
            return 1;
        } else {
            context
                .getSource()
                .m_81352_(
                    Component.m_237113_(
                        "Failed to restore inventory for " +
                            targetPlayer.m_7755_().getString()
                    )
                );
            return 0;
        }
    }

    // ==================== MASTER DEBUG ====================

    /**
     * Spawn a Master NPC near the player, auto-tame, and enslave.
     * Usage: /renmevio mastertest
     */
    private static int mastertest(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Needs a player executor, since the Master is placed relative to the player obtained here
        // and paired with them.
        ServerPlayer player = context.getSource().m_81375_();
        ServerLevel level = context.getSource().m_81372_();

        // Spawn 2 blocks in front of the player
        double x = player.m_20185_() + player.m_20154_().f_82479_ * 2;
        double y = player.m_20186_();
        double z = player.m_20189_() + player.m_20154_().f_82481_ * 2;

        // m_20615_ on the entity type may yield null, which ends the command with 0 before
        // anything is placed.
        EntityMaster master = ModEntities.MASTER.get().m_20615_(level);
        if (master == null) {
            context.getSource().m_81352_(Component.m_237113_("Failed to create Master entity"));
            return 0;
        }

        // Face the player
        master.m_7678_(x, y, z, player.m_146908_() + 180, 0);
        // Positioning, then m_6518_ with MobSpawnType.COMMAND, then m_7967_ run in that order, so
        // the entity is set up before it joins the level; the pet link is made only after that.
        master.m_6518_(level, level.m_6436_(master.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(master);

        // Tame + collar the player
        master.setPetPlayer(player);
        master.putPetCollar(player);

        // Sync player state so the changes are visible immediately
        syncPlayerState(player, PlayerBindState.getInstance(player));

        String masterName = master.getDamselName();
        // An unnamed Master falls back to the label "Master"; finalName exists because masterName
        // may be reassigned and could not be captured by the lambda.
        if (masterName == null || masterName.isEmpty()) masterName = "Master";
        String finalName = masterName;
        context.getSource().m_288197_(
            () -> Component.m_237113_("Spawned Master '" + finalName + "' — you are now their pet."),
            true
        );
        return 1;
    }

    /**
     * Force nearest Master NPC into HUMAN_CHAIR state.
     * Usage: /renmevio masterchair
     */
    private static int masterchair(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Forces the nearest Master into HUMAN_CHAIR. If that Master has no pet yet, the executor
        // is made its pet and collared first. If it already has a pet, that pet is kept, the
        // executor is not linked, and the state change still applies.
        ServerPlayer player = context.getSource().m_81375_();
        EntityMaster master = findNearestMaster(player);
        if (master == null) {
            context.getSource().m_81352_(Component.m_237113_("No Master NPC found within 20 blocks"));
            return 0;
        }
        if (!master.hasPet()) {
            master.setPetPlayer(player);
            master.putPetCollar(player);
            syncPlayerState(player, PlayerBindState.getInstance(player));
        }
        master.setMasterState(MasterState.HUMAN_CHAIR);
        String masterName = master.getDamselName();
        if (masterName == null || masterName.isEmpty()) masterName = "Master";
        String finalName = masterName;
        context.getSource().m_288197_(
            () -> Component.m_237113_("Forced " + finalName + " into HUMAN_CHAIR state"),
            true
        );
        return 1;
    }

    /**
     * Force nearest Master NPC to a specific MasterState.
     * Usage: /renmevio mastertask <task>
     */
    private static int mastertask(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Generalises masterchair to any MasterState. The name is parsed before any Master is
        // searched for, so an unknown name fails without touching any entity; the pet handling
        // after that is the same as in masterchair.
        ServerPlayer player = context.getSource().m_81375_();
        String taskName = StringArgumentType.getString(context, "task");

        MasterState targetState;
        try {
            // valueOf throws IllegalArgumentException for any name that is not a constant after
            // upper-casing, so for example "human_chair" becomes HUMAN_CHAIR.
            targetState = MasterState.valueOf(taskName.toUpperCase());
        } catch (IllegalArgumentException e) {
            context.getSource().m_81352_(Component.m_237113_("Unknown MasterState: " + taskName));
            return 0;
        }

        EntityMaster master = findNearestMaster(player);
        if (master == null) {
            context.getSource().m_81352_(Component.m_237113_("No Master NPC found within 20 blocks"));
            return 0;
        }
        if (!master.hasPet()) {
            master.setPetPlayer(player);
            master.putPetCollar(player);
            syncPlayerState(player, PlayerBindState.getInstance(player));
        }
        master.setMasterState(targetState);
        String masterName = master.getDamselName();
        if (masterName == null || masterName.isEmpty()) masterName = "Master";
        String finalName = masterName;
        context.getSource().m_288197_(
            () -> Component.m_237113_("Forced " + finalName + " into " + targetState.name() + " state"),
            true
        );
        return 1;
    }

    /**
     * Collects EntityMaster instances from the player's level within m_82400_(20.0) of the
     * player's m_20191_ that pass m_6084_, then returns the one with the smallest m_20280_ value
     * against the player. Returns null when none are found, which masterchair and mastertask
     * report as "No Master NPC found within 20 blocks".
     */
    @Nullable
    private static EntityMaster findNearestMaster(ServerPlayer player) {
        List<EntityMaster> masters = player.m_9236_().m_6443_(
            EntityMaster.class, player.m_20191_().m_82400_(20.0), m -> m.m_6084_());
        if (masters.isEmpty()) return null;
        return masters.stream()
            .min((a, b) -> Double.compare(a.m_20280_(player), b.m_20280_(player)))
            .orElse(null);
    }

    // ==================== TEST ANIMATION ====================

    /**
     * Play a test animation on a player for all nearby clients.
     * Usage: /renmevio testanim animId [player]
     */
    private static int testAnim(
            CommandContext<CommandSourceStack> context,
            ServerPlayer target) throws CommandSyntaxException {
        // A null target means the optional player argument was left out, so the executing player
        // is used; the register lambdas pass null for that form.
        if (target == null) {
            target = context.getSource().m_81375_();
        }
        String animId = StringArgumentType.getString(context, "animId");

        // The packet carries the target's id and the animation id and goes out through
        // sendToAllTrackingAndSelf with the target as the reference player.
        ModNetwork.sendToAllTrackingAndSelf(
            new PacketPlayTestAnimation(target.m_20148_(), animId), target);

        String name = target.m_7755_().getString();
        context.getSource().m_288197_(
            () -> Component.m_237113_("Playing animation '" + animId + "' on " + name),
            false);
        return 1;
    }

    /**
     * Stop playing any test animation on a player.
     * Usage: /renmevio testanim stop [player]
     */
    private static int testAnimStop(
            CommandContext<CommandSourceStack> context,
            ServerPlayer target) throws CommandSyntaxException {
        if (target == null) {
            target = context.getSource().m_81375_();
        }

        // The only difference from testAnim is the empty animation id sent in the packet; the
        // recipients are chosen the same way.
        ModNetwork.sendToAllTrackingAndSelf(
            new PacketPlayTestAnimation(target.m_20148_(), ""), target);

        String name = target.m_7755_().getString();
        context.getSource().m_288197_(
            () -> Component.m_237113_("Stopped animation on " + name),
            false);
        return 1;
    }

    // ==================== DEBT COMMANDS ====================

    /**
     * Show a player's debt details.
     * Usage: /renmevio debt <player>
     */
    private static int debtShow(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Reads the RansomRecord that the PrisonerManager of the source's level keeps for the
        // target. A missing record is shown as normal output and returns 1, unlike set, add and
        // remove, which treat it as an error and return 0.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        ServerLevel level = context.getSource().m_81372_();
        PrisonerManager manager = PrisonerManager.get(level);
        RansomRecord ransom = manager.getRansomRecord(target.m_20148_());

        if (ransom == null) {
            context.getSource().m_288197_(
                () -> Component.m_237113_(target.m_7755_().getString() + " has no debt record."), false);
            return 1;
        }

        // All three figures are read before the lambda, so the message prints them as they were at
        // this moment.
        int total = ransom.getTotalDebt();
        int paid = ransom.getAmountPaid();
        int remaining = ransom.getRemainingDebt();
        context.getSource().m_288197_(
            () -> Component.m_237113_(target.m_7755_().getString() +
                " — Debt: " + total + " | Paid: " + paid + " | Remaining: " + remaining + " emeralds"),
            false);
        return 1;
    }

    /**
     * Set a player's total debt to a specific value.
     * Usage: /renmevio debt <player> set <amount>
     */
    private static int debtSet(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Overwrites the total debt with amount, which the integer(0) parser keeps at 0 or more;
        // this handler changes no other field of the record.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        ServerLevel level = context.getSource().m_81372_();
        PrisonerManager manager = PrisonerManager.get(level);
        RansomRecord ransom = manager.getRansomRecord(target.m_20148_());

        if (ransom == null) {
            context.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " has no debt record."));
            return 0;
        }

        ransom.setTotalDebt(amount);
        context.getSource().m_288197_(
            () -> Component.m_237113_("Set " + target.m_7755_().getString() + "'s total debt to " + amount + " emeralds."),
            true);
        return 1;
    }

    /**
     * Add to a player's total debt.
     * Usage: /renmevio debt <player> add <amount>
     */
    private static int debtAdd(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Raises the debt by amount through increaseDebt. The feedback reads getRemainingDebt
        // inside the message supplier, so it shows the remaining balance after the increase rather
        // than the new total.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        ServerLevel level = context.getSource().m_81372_();
        PrisonerManager manager = PrisonerManager.get(level);
        RansomRecord ransom = manager.getRansomRecord(target.m_20148_());

        if (ransom == null) {
            context.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " has no debt record."));
            return 0;
        }

        ransom.increaseDebt(amount);
        context.getSource().m_288197_(
            () -> Component.m_237113_("Added " + amount + " emeralds to " + target.m_7755_().getString() +
                "'s debt. Remaining: " + ransom.getRemainingDebt()),
            true);
        return 1;
    }

    /**
     * Remove from a player's remaining debt (reduce what they owe).
     * Usage: /renmevio debt <player> remove <amount>
     */
    private static int debtRemove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Lowers what is owed by recording a payment of amount through addPayment, with null as
        // the second argument, rather than by changing the total. isPaid is read right after; when
        // it holds, the message gains a "(PAID OFF!)" suffix.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        ServerLevel level = context.getSource().m_81372_();
        PrisonerManager manager = PrisonerManager.get(level);
        RansomRecord ransom = manager.getRansomRecord(target.m_20148_());

        if (ransom == null) {
            context.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " has no debt record."));
            return 0;
        }

        ransom.addPayment(amount, null);
        boolean paid = ransom.isPaid();
        context.getSource().m_288197_(
            () -> Component.m_237113_("Removed " + amount + " emeralds from " + target.m_7755_().getString() +
                "'s debt. Remaining: " + ransom.getRemainingDebt() + (paid ? " (PAID OFF!)" : "")),
            true);
        return 1;
    }

    // ==================== HELPER ====================

    private static void syncPlayerState(ServerPlayer player, PlayerBindState state) {
        // Sync inventory first
        PacketSyncInventory invPacket = PacketSyncInventory.fromPlayer(player);
        // Called by every handler that changes worn items; both packets go only to the affected
        // player. Each fromPlayer may return null, and a null inventory packet does not stop the
        // bind-state packet from being sent.
        if (invPacket != null) {
            ModNetwork.sendToPlayer(invPacket, player);
        }
        // Then sync state flags
        PacketSyncBindState statePacket =
            PacketSyncBindState.fromPlayer(player);
        if (statePacket != null) {
            ModNetwork.sendToPlayer(statePacket, player);
        }
    }
}
