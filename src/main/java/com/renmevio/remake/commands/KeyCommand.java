/*
 * Lets a player manage the collar key or master key held in their own main hand, storing every
 * setting in that stack's NBT tag. Each handler first requires a player sender and then a held
 * key. The changing subcommands also compare the stored owner UUID with the sender's. Ownership is
 * stored as a UUID plus a display name, and assignment as a target UUID plus a name. claim writes
 * the owner pair together and unclaim removes it together. info reads only the stored names and
 * the public flag.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.items.ModItems;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Command for key management: /key
 *
 * Subcommands:
 * - claim                    : Claim ownership of held key
 * - unclaim                  : Release ownership of held key
 * - assign <player>          : Assign held key to player
 * - public                   : Toggle public flag on held key
 * - info                     : Show key information
 *
 * @see CommandHelper
 */
public class KeyCommand {

    // NBT Keys for Collar Key
    private static final String TAG_OWNER = "Owner";
    /**
     * The Owner and Target keys hold UUIDs used for the checks. The two Name keys hold display
     * names captured at write time, which info prints without looking up any player.
     */
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_TARGET = "Target";
    private static final String TAG_TARGET_NAME = "TargetName";
    /**
     * When Public is absent it reads as false, so a fresh key counts as private until it is
     * toggled.
     */
    private static final String TAG_PUBLIC = "Public";

    /**
     * Register the key command tree with the dispatcher.
     *
     * @param dispatcher Command dispatcher to register with
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(createKeyCommand());
    }

    /**
     * Create the complete key command tree.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createKeyCommand() {
        // Unlike /collar, there is no requires predicate here. Each handler instead stops
        // non-player senders through getPlayerOrFail, which also sends the error.
        return Commands.m_82127_("key")

            // /key claim
            .then(
                Commands.m_82127_("claim").executes(KeyCommand::claim)
            )

            // /key unclaim
            .then(
                Commands.m_82127_("unclaim").executes(KeyCommand::unclaim)
            )

            // /key assign <player>
            .then(
                Commands.m_82127_("assign").then(
                    Commands.m_82129_("player", EntityArgument.m_91466_()).executes(
                        KeyCommand::assign
                    )
                )
            )

            // /key public
            .then(
                Commands.m_82127_("public").executes(KeyCommand::togglePublic)
            )

            // /key info
            .then(
                Commands.m_82127_("info").executes(KeyCommand::info)
            );
    }

    // === Helper: Get held key ===

    /**
     * Get collar key or master key held in main hand.
     *
     * @param player Target player
     * @return Key ItemStack or ItemStack.EMPTY
     */
    private static ItemStack getHeldKey(ServerPlayer player) {
        // Only the main hand is checked, so a key in the off hand is not found.
        ItemStack held = player.m_21205_();

        if (
            held.m_150930_(ModItems.COLLAR_KEY.get()) ||
            held.m_150930_(ModItems.MASTER_KEY.get())
        ) {
            // The held stack itself is returned, so the handlers' tag writes change the item in
            // the player's hand.
            return held;
        }

        return ItemStack.f_41583_;
    }

    // === Subcommand: Claim ===

    private static int claim(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(
            source
        );
        if (playerOpt.isEmpty()) return 0;
        ServerPlayer player = playerOpt.get();

        ItemStack key = getHeldKey(player);
        if (key.m_41619_()) {
            source.m_81352_(Component.m_237113_("You must hold a collar key"));
            return 0;
        }

        // Claim key
        CompoundTag tag = key.m_41784_();
        // Claiming is refused only when a different UUID is stored. An unclaimed key, or one
        // already claimed by this sender, passes, and claiming again rewrites the stored name.
        if (
            tag.m_128403_(TAG_OWNER) &&
            !tag.m_128342_(TAG_OWNER).equals(player.m_20148_())
        ) {
            source.m_81352_(
                Component.m_237113_("This key is already claimed by someone else")
            );
            return 0;
        }

        tag.m_128362_(TAG_OWNER, player.m_20148_());
        tag.m_128359_(TAG_OWNER_NAME, player.m_7755_().getString());

        source.m_288197_(() -> Component.m_237113_("§aYou have claimed this key"), false);

        return 1;
    }

    // === Subcommand: Unclaim ===

    private static int unclaim(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(
            source
        );
        if (playerOpt.isEmpty()) return 0;
        ServerPlayer player = playerOpt.get();

        ItemStack key = getHeldKey(player);
        if (key.m_41619_()) {
            source.m_81352_(Component.m_237113_("You must hold a collar key"));
            return 0;
        }

        // unclaim key
        CompoundTag tag = key.m_41784_();
        // Two separate checks give two different messages: one for a key with no owner, one for a
        // key owned by someone else.
        if (!tag.m_128403_(TAG_OWNER)) {
            source.m_81352_(Component.m_237113_("This key is not claimed"));
            return 0;
        }

        if (!tag.m_128342_(TAG_OWNER).equals(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You do not own this key"));
            return 0;
        }

        // Both owner keys are removed together, so info shows Not claimed again. Target and Public
        // are left as they are.
        tag.m_128473_(TAG_OWNER);
        tag.m_128473_(TAG_OWNER_NAME);

        source.m_288197_(() -> Component.m_237113_("§aYou have unclaimed this key"), false);

        return 1;
    }

    // === Subcommand: Assign ===

    private static int assign(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(
            source
        );
        if (playerOpt.isEmpty()) return 0;
        ServerPlayer player = playerOpt.get();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        ItemStack key = getHeldKey(player);
        if (key.m_41619_()) {
            source.m_81352_(Component.m_237113_("You must hold a collar key"));
            return 0;
        }

        // Check if owner
        CompoundTag tag = key.m_41784_();
        // This is the same test as claim: an unclaimed key passes, so the holder can assign it
        // without claiming it first.
        if (
            tag.m_128403_(TAG_OWNER) &&
            !tag.m_128342_(TAG_OWNER).equals(player.m_20148_())
        ) {
            source.m_81352_(Component.m_237113_("You do not own this key"));
            return 0;
        }

        // Assign key
        tag.m_128362_(TAG_TARGET, target.m_20148_());
        // Assigning again overwrites the previous target UUID and name. The target can also be the
        // sender.
        tag.m_128359_(TAG_TARGET_NAME, target.m_7755_().getString());

        source.m_288197_(() -> Component.m_237113_("§aAssigned key to " +
                target.m_7755_().getString()), false);

        return 1;
    }

    // === Subcommand: Public ===

    private static int togglePublic(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(
            source
        );
        if (playerOpt.isEmpty()) return 0;
        ServerPlayer player = playerOpt.get();

        ItemStack key = getHeldKey(player);
        if (key.m_41619_()) {
            source.m_81352_(Component.m_237113_("You must hold a collar key"));
            return 0;
        }

        // Check if owner
        CompoundTag tag = key.m_41784_();
        if (
            tag.m_128403_(TAG_OWNER) &&
            !tag.m_128342_(TAG_OWNER).equals(player.m_20148_())
        ) {
            source.m_81352_(Component.m_237113_("You do not own this key"));
            return 0;
        }

        // Toggle public
        boolean isPublic = !tag.m_128471_(TAG_PUBLIC);
        // Flips the stored flag: absent or false becomes true, and true becomes false. So the
        // first use on a fresh key makes it public.
        tag.m_128379_(TAG_PUBLIC, isPublic);

        source.m_288197_(() -> Component.m_237113_("§aKey is now " + (isPublic
                        ? "public"
                        : "private")), false);

        return 1;
    }

    // === Subcommand: Info ===

    private static int info(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Optional<ServerPlayer> playerOpt = CommandHelper.getPlayerOrFail(
            source
        );
        if (playerOpt.isEmpty()) return 0;
        ServerPlayer player = playerOpt.get();

        ItemStack key = getHeldKey(player);
        if (key.m_41619_()) {
            source.m_81352_(Component.m_237113_("You must hold a collar key"));
            return 0;
        }

        // info changes nothing on the stack; it only reads the stored name and flag keys.
        CompoundTag tag = key.m_41784_();
        source.m_288197_(() -> Component.m_237113_("§6=== Key Info ==="), false);

        // A missing name reads as an empty string, which prints as Not claimed. The stored owner
        // UUID is not consulted here.
        String ownerName = tag.m_128461_(TAG_OWNER_NAME);
        source.m_288197_(() -> Component.m_237113_("§7Owner: §f" + (ownerName.isEmpty() ? "Not claimed" : ownerName)), false);

        String targetName = tag.m_128461_(TAG_TARGET_NAME);
        source.m_288197_(() -> Component.m_237113_("§7Assigned to: §f" + (targetName.isEmpty() ? "Not assigned" : targetName)), false);

        boolean isPublic = tag.m_128471_(TAG_PUBLIC);
        source.m_288197_(() -> Component.m_237113_("§7Public: §f" + (isPublic ? "Yes" : "No")), false);

        return 1;
    }
}
