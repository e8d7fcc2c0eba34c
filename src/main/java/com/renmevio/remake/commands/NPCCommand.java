/*
 * Builds and registers an operator-only "/npc" Brigadier command tree. Its branches spawn the
 * mod's kidnapper variants and damsels, remove them around the caller, and put restraint items on
 * or take them off the nearest damsel. Each literal branch ends in a private static handler that
 * returns 1 on success and 0 after sending an error text, except the kill handler, which returns
 * how many entities it removed. The four spawn handlers share one flow: take coordinates from a
 * player argument or the executing player, create the entity, position it, run m_6518_ with
 * MobSpawnType.COMMAND, then add it to the level. Every restraint and state handler goes through
 * findNearestNPC, and no state is kept between calls.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityKidnapperArcher;
import com.renmevio.remake.entities.EntityKidnapperElite;
import com.renmevio.remake.entities.KidnapperVariant;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.entities.skins.EliteKidnapperSkinManager;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Command module for NPC management (/npc).
 */
public class NPCCommand {

    /**
     * Adds the tree from createNPCCommand to the dispatcher; createNPCCommand is public and builds
     * a new builder on each call, so the tree can also be obtained without registering it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(createNPCCommand());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> createNPCCommand() {
        // The requires check sits on the root literal, so it covers every child below it; no
        // spawn, kill, restraint or state subcommand can run unless CommandHelper.REQUIRES_OP
        // accepts the source.
        return Commands.m_82127_("npc")
            .requires(CommandHelper.REQUIRES_OP)
            // Spawn NPCs
            .then(Commands.m_82127_("spawn")
                // Spawn regular kidnapper
                .then(Commands.m_82127_("kidnapper")
                    .executes((CommandContext<CommandSourceStack> ctx) -> spawnKidnapper(ctx, null))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes((CommandContext<CommandSourceStack> ctx) ->
                            spawnKidnapper(ctx, EntityArgument.m_91474_(ctx, "player")))
                    )
                )
                // Spawn elite kidnapper
                .then(Commands.m_82127_("elite")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggestions list every variant id from
                            // EliteKidnapperSkinManager.CORE, but they only help completion; a
                            // typed name outside the list still reaches spawnElite, which rejects
                            // it there.
                            for (KidnapperVariant v : EliteKidnapperSkinManager.CORE.getAllVariants()) {
                                builder.suggest(v.id());
                            }
                            return builder.buildFuture();
                        })
                        .executes((CommandContext<CommandSourceStack> ctx) -> spawnElite(ctx, null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .executes((CommandContext<CommandSourceStack> ctx) ->
                                spawnElite(ctx, EntityArgument.m_91474_(ctx, "player")))
                        )
                    )
                )
                // Spawn archer kidnapper
                .then(Commands.m_82127_("archer")
                    .executes((CommandContext<CommandSourceStack> ctx) -> spawnArcher(ctx, null))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes((CommandContext<CommandSourceStack> ctx) ->
                            spawnArcher(ctx, EntityArgument.m_91474_(ctx, "player")))
                    )
                )
                // Spawn damsel
                .then(Commands.m_82127_("damsel")
                    .executes((CommandContext<CommandSourceStack> ctx) -> spawnDamsel(ctx, null))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes((CommandContext<CommandSourceStack> ctx) ->
                            spawnDamsel(ctx, EntityArgument.m_91474_(ctx, "player")))
                    )
                )
            )
            // Kill all mod NPCs nearby
            .then(Commands.m_82127_("kill")
                .executes((CommandContext<CommandSourceStack> ctx) -> killNPCs(ctx, 10))
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 100))
                    .executes((CommandContext<CommandSourceStack> ctx) ->
                        killNPCs(ctx, IntegerArgumentType.getInteger(ctx, "radius")))
                )
            )
            // Tie up the nearest NPC
            .then(Commands.m_82127_("tie")
                .executes(NPCCommand::tieNPC)
            )
            // Gag the nearest NPC
            .then(Commands.m_82127_("gag")
                .executes(NPCCommand::gagNPC)
            )
            // Blindfold the nearest NPC
            .then(Commands.m_82127_("blindfold")
                .executes(NPCCommand::blindfoldNPC)
            )
            // Collar the nearest NPC
            .then(Commands.m_82127_("collar")
                .executes(NPCCommand::collarNPC)
            )
            // Untie the nearest NPC
            .then(Commands.m_82127_("untie")
                .executes(NPCCommand::untieNPC)
            )
            // Show NPC state
            .then(Commands.m_82127_("state")
                .executes(NPCCommand::showNPCState)
            )
            // Full bondage
            .then(Commands.m_82127_("full")
                .executes(NPCCommand::fullBondageNPC)
            );
    }

    // ========== SPAWN COMMANDS ==========

    private static int spawnKidnapper(CommandContext<CommandSourceStack> context,
            ServerPlayer targetPlayer) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();

        double x, y, z;
        // With a player argument the mob appears at that player's coordinates. Without one, the
        // executing entity must itself be a ServerPlayer, so a console run with no target sends
        // the "Must specify" text and returns 0 before anything is created.
        if (targetPlayer != null) {
            x = targetPlayer.m_20185_();
            y = targetPlayer.m_20186_();
            z = targetPlayer.m_20189_();
        } else {
            if (!(source.m_81373_() instanceof ServerPlayer player)) {
                source.m_81352_(Component.m_237113_("Must specify a player or be a player"));
                return 0;
            }
            x = player.m_20185_();
            y = player.m_20186_();
            z = player.m_20189_();
        }

        // If m_20615_ on the registered entity type yields null, nothing is added to the level,
        // and the failure text is sent with a result of 0.
        EntityKidnapper kidnapper = ModEntities.KIDNAPPER.get().m_20615_(level);
        if (kidnapper != null) {
            // The fourth argument is m_188501_() from level.f_46441_ scaled by 360 and the fifth
            // is fixed at 0; every spawn handler uses this same call.
            kidnapper.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360f, 0f);
            // m_6518_ runs only after m_7678_ because its second argument is read from the level
            // at the entity's m_20183_ position; calling it earlier would read the position the
            // new entity starts with instead of the target's.
            kidnapper.m_6518_(level, level.m_6436_(kidnapper.m_20183_()),
                MobSpawnType.COMMAND, null, null);
            // The entity is added with m_7967_ last, so it enters the level already positioned and
            // initialised.
            level.m_7967_(kidnapper);
            // x, y and z are each assigned exactly once in either branch, which keeps them
            // effectively final and lets the message supplier capture them.
            source.m_288197_(() -> Component.m_237113_("§aSpawned Kidnapper at " + formatPos(x, y, z)), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_("Failed to spawn Kidnapper"));
        return 0;
    }

    private static int spawnElite(CommandContext<CommandSourceStack> context,
            ServerPlayer targetPlayer) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();
        String name = StringArgumentType.getString(context, "name");

        // A null result from getVariant means the name is unknown, and the handler stops before
        // resolving coordinates or spawning. The names in the error text are fixed strings and are
        // not read from CORE.
        KidnapperVariant variant = EliteKidnapperSkinManager.CORE.getVariant(name);
        if (variant == null) {
            source.m_81352_(Component.m_237113_("Unknown elite variant: " + name
                + ". Available: suki, carol, athena, evelyn"));
            return 0;
        }

        double x, y, z;
        if (targetPlayer != null) {
            x = targetPlayer.m_20185_();
            y = targetPlayer.m_20186_();
            z = targetPlayer.m_20189_();
        } else {
            if (!(source.m_81373_() instanceof ServerPlayer player)) {
                source.m_81352_(Component.m_237113_("Must specify a player or be a player"));
                return 0;
            }
            x = player.m_20185_();
            y = player.m_20186_();
            z = player.m_20189_();
        }

        EntityKidnapperElite elite = ModEntities.KIDNAPPER_ELITE.get().m_20615_(level);
        if (elite != null) {
            elite.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360f, 0f);
            // The variant is set before m_6518_ and m_7967_, so both calls already operate on an
            // entity that carries it. The confirmation reads defaultName() from the variant
            // object, not from the entity.
            elite.setKidnapperVariant(variant);
            elite.m_6518_(level, level.m_6436_(elite.m_20183_()),
                MobSpawnType.COMMAND, null, null);
            level.m_7967_(elite);
            source.m_288197_(() -> Component.m_237113_(
                "§aSpawned Elite Kidnapper '" + variant.defaultName()
                + "' at " + formatPos(x, y, z)), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_("Failed to spawn Elite Kidnapper"));
        return 0;
    }

    private static int spawnArcher(CommandContext<CommandSourceStack> context,
            ServerPlayer targetPlayer) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();

        double x, y, z;
        if (targetPlayer != null) {
            x = targetPlayer.m_20185_();
            y = targetPlayer.m_20186_();
            z = targetPlayer.m_20189_();
        } else {
            if (!(source.m_81373_() instanceof ServerPlayer player)) {
                source.m_81352_(Component.m_237113_("Must specify a player or be a player"));
                return 0;
            }
            x = player.m_20185_();
            y = player.m_20186_();
            z = player.m_20189_();
        }

        // Same sequence as spawnKidnapper; only the entity type taken from ModEntities and the
        // message texts differ.
        EntityKidnapperArcher archer = ModEntities.KIDNAPPER_ARCHER.get().m_20615_(level);
        if (archer != null) {
            archer.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360f, 0f);
            archer.m_6518_(level, level.m_6436_(archer.m_20183_()),
                MobSpawnType.COMMAND, null, null);
            level.m_7967_(archer);
            source.m_288197_(() -> Component.m_237113_("§aSpawned Archer Kidnapper at " + formatPos(x, y, z)), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_("Failed to spawn Archer Kidnapper"));
        return 0;
    }

    private static int spawnDamsel(CommandContext<CommandSourceStack> context,
            ServerPlayer targetPlayer) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();

        double x, y, z;
        if (targetPlayer != null) {
            x = targetPlayer.m_20185_();
            y = targetPlayer.m_20186_();
            z = targetPlayer.m_20189_();
        } else {
            if (!(source.m_81373_() instanceof ServerPlayer player)) {
                source.m_81352_(Component.m_237113_("Must specify a player or be a player"));
                return 0;
            }
            x = player.m_20185_();
            y = player.m_20186_();
            z = player.m_20189_();
        }

        // Same sequence again with the damsel entity type. Damsels spawned here are the only
        // entities the restraint commands can later find.
        EntityDamsel damsel = ModEntities.DAMSEL.get().m_20615_(level);
        if (damsel != null) {
            damsel.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360f, 0f);
            damsel.m_6518_(level, level.m_6436_(damsel.m_20183_()),
                MobSpawnType.COMMAND, null, null);
            level.m_7967_(damsel);
            source.m_288197_(() -> Component.m_237113_("§aSpawned Damsel at " + formatPos(x, y, z)), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_("Failed to spawn Damsel"));
        return 0;
    }

    private static int killNPCs(CommandContext<CommandSourceStack> context,
            int radius) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // A source that is not a player gives an empty Optional, and the handler returns 0 without
        // touching the level.
        var playerOpt = CommandHelper.getPlayerOrFail(source);
        if (playerOpt.isEmpty()) return 0;
        ServerPlayer player = playerOpt.get();

        ServerLevel level = player.m_284548_();
        int killed = 0;

        // The search box is the player's m_20191_ box passed through m_82400_ with the radius. The
        // radius is 10 from the bare "kill" branch, or 1 to 100 when given. The predicate accepts
        // exactly the four mod entity types, so other players and unrelated mobs in range are left
        // alone.
        List<LivingEntity> entities = level.m_6443_(
            LivingEntity.class,
            player.m_20191_().m_82400_(radius),
            e -> e instanceof EntityDamsel
                || e instanceof EntityKidnapper
                || e instanceof EntityKidnapperElite
                || e instanceof EntityKidnapperArcher
        );

        // Each listed entity gets m_146870_ and is counted, so killed always ends equal to the
        // list size. For example, two damsels and one archer in range give a result of 3, and an
        // empty area gives 0.
        for (LivingEntity entity : entities) {
            entity.m_146870_();
            killed++;
        }

        // killed is reassigned inside the loop, so the message lambda needs this final copy.
        final int finalKilled = killed;
        source.m_288197_(() -> Component.m_237113_("§aKilled " + finalKilled + " mod NPCs in radius " + radius), true);
        return killed;
    }

    // ========== HELPERS ==========

    private static String formatPos(double x, double y, double z) {
        // Prints one decimal per axis: (12.345, 64.0, -7.96) becomes "(12.3, 64.0, -8.0)".
        // String.format uses the default locale here, so the decimal separator follows that
        // locale.
        return String.format("(%.1f, %.1f, %.1f)", x, y, z);
    }

    /**
     * Searches only for EntityDamsel instances in the executing entity's box passed through
     * m_82400_ with 10, and picks the one whose m_20280_ to the source is smallest. A source with
     * no entity, such as the console, gets null. When two damsels are equally close, Stream.min
     * keeps the one that comes first in the list.
     */
    private static I_Kidnapped findNearestNPC(CommandContext<CommandSourceStack> context) {
        Entity source = context.getSource().m_81373_();
        if (source == null) return null;

        AABB searchBox = source.m_20191_().m_82400_(10);
        List<EntityDamsel> npcs = source.m_9236_().m_45976_(EntityDamsel.class, searchBox);

        // An empty list returns at once; past this point the stream always has at least one
        // element, so orElse never supplies the null.
        if (npcs.isEmpty()) return null;

        return npcs.stream()
            .min((a, b) -> Double.compare(a.m_20280_(source), b.m_20280_(source)))
            .orElse(null);
    }

    // ========== BONDAGE COMMANDS ==========

    private static int tieNPC(CommandContext<CommandSourceStack> context) {
        // Each restraint handler uses the same pattern: locate the target, reject it when the
        // matching state query already reports true, otherwise put on a new stack of a default
        // variant. A rejected call returns 0 and changes nothing; this one checks isRenmeVio and
        // puts on BindVariant.ROPES.
        I_Kidnapped npc = findNearestNPC(context);
        if (npc == null) {
            context.getSource().m_81352_(Component.m_237113_("No mod NPC found within 10 blocks"));
            return 0;
        }
        if (npc.isRenmeVio()) {
            context.getSource().m_81352_(Component.m_237113_("NPC is already tied up"));
            return 0;
        }
        npc.putBindOn(new ItemStack(ModItems.getBind(
            BindVariant.ROPES)));
        context.getSource().m_288197_(() -> Component.m_237113_("§aTied up " + npc.getKidnappedName()), true);
        return 1;
    }

    private static int gagNPC(CommandContext<CommandSourceStack> context) {
        I_Kidnapped npc = findNearestNPC(context);
        if (npc == null) {
            context.getSource().m_81352_(Component.m_237113_("No mod NPC found within 10 blocks"));
            return 0;
        }
        // Because this check comes first, the command never calls putGagOn on an NPC that already
        // reports a gag, so an existing gag is not replaced. Otherwise a new CLOTH_GAG stack is
        // used.
        if (npc.isGagged()) {
            context.getSource().m_81352_(Component.m_237113_("NPC is already gagged"));
            return 0;
        }
        npc.putGagOn(new ItemStack(ModItems.getGag(
            GagVariant.CLOTH_GAG)));
        context.getSource().m_288197_(() -> Component.m_237113_("§aGagged " + npc.getKidnappedName()), true);
        return 1;
    }

    private static int blindfoldNPC(CommandContext<CommandSourceStack> context) {
        I_Kidnapped npc = findNearestNPC(context);
        if (npc == null) {
            context.getSource().m_81352_(Component.m_237113_("No mod NPC found within 10 blocks"));
            return 0;
        }
        // Same guard for blindfolds; an unblindfolded target receives a new
        // BlindfoldVariant.CLASSIC stack.
        if (npc.isBlindfolded()) {
            context.getSource().m_81352_(Component.m_237113_("NPC is already blindfolded"));
            return 0;
        }
        npc.putBlindfoldOn(new ItemStack(ModItems.getBlindfold(
            BlindfoldVariant.CLASSIC)));
        context.getSource().m_288197_(() -> Component.m_237113_("§aBlindfolded " + npc.getKidnappedName()), true);
        return 1;
    }

    private static int collarNPC(CommandContext<CommandSourceStack> context) {
        I_Kidnapped npc = findNearestNPC(context);
        if (npc == null) {
            context.getSource().m_81352_(Component.m_237113_("No mod NPC found within 10 blocks"));
            return 0;
        }
        if (npc.hasCollar()) {
            context.getSource().m_81352_(Component.m_237113_("NPC already has a collar"));
            return 0;
        }
        // Unlike the other restraint handlers, the collar stack comes straight from the
        // CLASSIC_COLLAR registry entry rather than a variant lookup.
        npc.putCollarOn(new ItemStack(ModItems.CLASSIC_COLLAR.get()));
        context.getSource().m_288197_(() -> Component.m_237113_("§aCollared " + npc.getKidnappedName()), true);
        return 1;
    }

    private static int untieNPC(CommandContext<CommandSourceStack> context) {
        I_Kidnapped npc = findNearestNPC(context);
        if (npc == null) {
            context.getSource().m_81352_(Component.m_237113_("No mod NPC found within 10 blocks"));
            return 0;
        }
        // untie has no state check in front of it: it is called with true on whatever NPC was
        // found, so the command reports success and returns 1 even when nothing was on the target.
        npc.untie(true);
        context.getSource().m_288197_(() -> Component.m_237113_("§aUntied " + npc.getKidnappedName()), true);
        return 1;
    }

    private static int fullBondageNPC(CommandContext<CommandSourceStack> context) {
        I_Kidnapped npc = findNearestNPC(context);
        if (npc == null) {
            context.getSource().m_81352_(Component.m_237113_("No mod NPC found within 10 blocks"));
            return 0;
        }

        // Apply full bondage if it's a damsel
        if (npc instanceof EntityDamsel damsel) {
            // Every slot gets a new stack, applied in one call rather than through the separate
            // put*On methods, so no isRenmeVio/isGagged-style checks are made first.
            damsel.applyBondage(
                new ItemStack(ModItems.getBind(
                    BindVariant.ROPES)),
                new ItemStack(ModItems.getGag(
                    GagVariant.CLOTH_GAG)),
                new ItemStack(ModItems.getBlindfold(
                    BlindfoldVariant.CLASSIC)),
                new ItemStack(ModItems.getEarplugs(
                    EarplugsVariant.CLASSIC)),
                new ItemStack(ModItems.CLASSIC_COLLAR.get()),
                ItemStack.f_41583_
            );
        }

        // The success message and the result of 1 come after the damsel branch and are sent
        // whichever way that branch went.
        context.getSource().m_288197_(() -> Component.m_237113_("§aFully restrained " + npc.getKidnappedName()), true);
        return 1;
    }

    private static int showNPCState(CommandContext<CommandSourceStack> context) {
        I_Kidnapped npc = findNearestNPC(context);
        if (npc == null) {
            context.getSource().m_81352_(Component.m_237113_("No mod NPC found within 10 blocks"));
            return 0;
        }

        final CommandSourceStack source = context.getSource();
        // Every status line passes false as the second argument of m_288197_, while the action
        // handlers pass true. The header uses getKidnappedName from the same target the flags
        // below describe.
        source.m_288197_(() -> Component.m_237113_("§6=== NPC State: " + npc.getKidnappedName() + " ==="), false);

        // Variant id and arm type exist only on EntityDamsel, so they appear only when the target
        // is one. They are printed between the header and the shared I_Kidnapped flags.
        if (npc instanceof EntityDamsel damsel) {
            source.m_288197_(() -> Component.m_237113_("§eVariant: §f" + damsel.getVariantId()), false);
            source.m_288197_(() -> Component.m_237113_("§eSlim Arms: " + (damsel.hasSlimArms() ? "§aYes" : "§7No")), false);
        }

        // The six flag lines read the I_Kidnapped queries in a fixed order. Each one prints a
        // coloured Yes or No from a single boolean, for example isRenmeVio for "Tied Up" and
        // isCaptive for "Is Captive".
        source.m_288197_(() -> Component.m_237113_("§eTied Up: " + (npc.isRenmeVio() ? "§aYes" : "§7No")), false);
        source.m_288197_(() -> Component.m_237113_("§eGagged: " + (npc.isGagged() ? "§aYes" : "§7No")), false);
        source.m_288197_(() -> Component.m_237113_("§eBlindfolded: " + (npc.isBlindfolded() ? "§aYes" : "§7No")), false);
        source.m_288197_(() -> Component.m_237113_("§eHas Collar: " + (npc.hasCollar() ? "§aYes" : "§7No")), false);
        source.m_288197_(() -> Component.m_237113_("§eHas Earplugs: " + (npc.hasEarplugs() ? "§aYes" : "§7No")), false);
        source.m_288197_(() -> Component.m_237113_("§eIs Captive: " + (npc.isCaptive() ? "§aYes" : "§7No")), false);

        // Returns 1 as soon as any NPC was found, whatever its flags say; only a failed search
        // gives 0.
        return 1;
    }
}
