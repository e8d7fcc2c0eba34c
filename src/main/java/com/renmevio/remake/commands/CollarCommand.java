/*
 * Builds the operator-only /collar command tree and the handlers that act on the collar a target
 * player is wearing. Each handler resolves its player arguments and fetches the collar through the
 * player's bind state. If no collar is worn, it stops with an error. Otherwise it passes the stack
 * to ItemCollar methods that read or change it. The cell subcommands also look cells up in the
 * registry obtained from the sender's level: setcell looks them up by name, while tocell and info
 * use the stored ID. Handlers return 1 on success and 0 on every failure path, and most failures
 * tell the sender why.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Command for collar management: /collar
 *
 * Subcommands:
 * - claim <player>                           : Claim ownership of player's collar
 * - unclaim <player>                         : Release ownership of player's collar
 * - rename <player> <name>                   : Set collar nickname
 * - addowner <target> <owner>                : Add another owner to collar
 * - removeowner <target> <owner>             : Remove an owner from collar
 * - setcell <player> <cellname>              : Assign cell to collar
 * - tocell <player>                          : Teleport player to their collar's assigned cell
 * - info <player>                            : Show collar information
 *
 * @see PlayerBindState
 * @see CommandHelper
 */
public class CollarCommand {

    /**
     * Register the collar command tree with the dispatcher.
     *
     * @param dispatcher Command dispatcher to register with
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers the whole tree in one call, so the subcommands are reachable only as children
        // of the root built below.
        dispatcher.register(createCollarCommand());
    }

    /**
     * Create the complete collar command tree.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createCollarCommand() {
        // The permission predicate is on the root literal, so every subcommand below inherits the
        // level-2 requirement without repeating it. Argument types matter here: rename's name is
        // greedy, so it keeps spaces, while setcell's cellname is a single word.
        return Commands.m_82127_("collar")
                .requires(CommandHelper.REQUIRES_OP)

                // /collar claim <player>
                .then(
                        Commands.m_82127_("claim").then(
                                Commands.m_82129_("player", EntityArgument.m_91466_()).executes(
                                        CollarCommand::claim
                                )
                        )
                )

                // /collar unclaim <player>
                .then(
                        Commands.m_82127_("unclaim").then(
                                Commands.m_82129_("player", EntityArgument.m_91466_()).executes(
                                        CollarCommand::unclaim
                                )
                        )
                )

                // /collar rename <player> <name>
                .then(
                        Commands.m_82127_("rename").then(
                                Commands.m_82129_("player", EntityArgument.m_91466_()).then(
                                        Commands.m_82129_(
                                                "name",
                                                StringArgumentType.greedyString()
                                        ).executes(CollarCommand::rename)
                                )
                        )
                )

                // /collar addowner <target> <owner>
                .then(
                        Commands.m_82127_("addowner").then(
                                Commands.m_82129_(
                                        "target",
                                        EntityArgument.m_91466_()
                                ).then(
                                        Commands.m_82129_("owner", EntityArgument.m_91466_()).executes(
                                                CollarCommand::addOwner
                                        )
                                )
                        )
                )

                // /collar removeowner <target> <owner>
                .then(
                        Commands.m_82127_("removeowner").then(
                                Commands.m_82129_(
                                        "target",
                                        EntityArgument.m_91466_()
                                ).then(
                                        Commands.m_82129_("owner", EntityArgument.m_91466_()).executes(
                                                CollarCommand::removeOwner
                                        )
                                )
                                )
                )

                // /collar setcell <player> <cellname>
                .then(
                        Commands.m_82127_("setcell").then(
                                Commands.m_82129_("player", EntityArgument.m_91466_()).then(
                                        Commands.m_82129_(
                                                "cellname",
                                                StringArgumentType.word()
                                        ).executes(CollarCommand::setCell)
                                )
                        )
                )

                // /collar tocell <player>
                .then(
                        Commands.m_82127_("tocell").then(
                                Commands.m_82129_("player", EntityArgument.m_91466_()).executes(
                                        CollarCommand::teleportToCell
                                )
                        )
                )

                // /collar info <player>
                .then(
                        Commands.m_82127_("info").then(
                                Commands.m_82129_("player", EntityArgument.m_91466_()).executes(
                                        CollarCommand::info
                                )
                                )
                );
    }

    // === Helper: Get player's collar from PlayerBindState ===

    /**
     * Get the collar from a player's bind state.
     *
     * @param player Target player
     * @return Collar ItemStack or ItemStack.EMPTY
     */
    private static ItemStack getPlayerCollar(ServerPlayer player) {
        // Retrieve bind state from player
        PlayerBindState bindState = PlayerBindState.getInstance(player);

        // If bind state exists and has a collar, return it
        if (bindState != null && bindState.hasCollar()) {
            // Handlers pass this stack unchanged to the ItemCollar methods that read or change it.
            return bindState.getCurrentCollar();
        }

        // Returning the empty stack rather than null lets each caller use one emptiness check to
        // cover two cases: a missing bind state and a bind state with no collar.
        return ItemStack.f_41583_;
    }

    // === Subcommand: Claim ===

    private static int claim(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Resolving the player argument can throw CommandSyntaxException, which the method
        // declares and leaves for the dispatcher to handle.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        // Every handler has this guard. An empty stack is reported using the target's name and
        // returns 0 with nothing changed.
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Claim ownership (add source as owner)
        if (
            source.m_81373_() instanceof
                ServerPlayer executor &&
            collar.m_41720_() instanceof
                ItemCollar collarItem
        ) {
            // Both patterns must match. The sender has to be a player, because that player becomes
            // the owner, and the worn item has to be an ItemCollar. A console or command-block
            // sender falls through to the failure branch even when a collar exists. Unlike
            // addOwner, the owner added here is always the sender rather than an argument.
            collarItem.addOwner(collar, executor);
            // The changing subcommands pass true with their success message, while info passes
            // false for each of its read-only lines.
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§aClaimed " +
                            target.m_7755_().getString() +
                            "'s collar"
                    ),
                true
            );
        } else {
            source.m_81352_(Component.m_237113_("Failed to claim collar"));
            return 0;
        }

        return 1;
    }

    // === Subcommand: Unclaim ===

    private static int unclaim(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Remove ownership (remove source from owners)
        if (
            source.m_81373_() instanceof
                ServerPlayer executor &&
            collar.m_41720_() instanceof
                ItemCollar collarItem
        ) {
            // Removal is keyed by the sender's UUID, so this asks to drop only the sender's
            // ownership and never names another owner.
            collarItem.removeOwner(collar, executor.m_20148_());
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§aRemoved your ownership from " +
                            target.m_7755_().getString() +
                            "'s collar"
                    ),
                true
            );
        } else {
            source.m_81352_(Component.m_237113_("Failed to unclaim collar"));
            return 0;
        }

        return 1;
    }

    // === Subcommand: Rename ===

    private static int rename(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        // The greedy argument takes everything after the player, spaces included. For example,
        // /collar rename @p Good Boy yields the name Good Boy.
        String name = StringArgumentType.getString(context, "name");

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Rename collar
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            // The name is not checked for emptiness here. info later shows a null or empty
            // nickname as None.
            collarItem.setNickname(collar, name);
            source.m_288197_(
                () -> Component.m_237113_("§aSet collar nickname to '" + name + "'"),
                true
            );
            return 1;
        }

        // Reached when the worn item is not an ItemCollar. Unlike claim, no error message is sent;
        // the command only returns 0.
        return 0;
    }

    // === Subcommand: Add Owner ===

    private static int addOwner(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target = EntityArgument.m_91474_(context, "target");
        // These are two independent player arguments: target is the player whose collar changes,
        // and owner is the player added. Both may resolve to the same player.
        ServerPlayer owner = EntityArgument.m_91474_(context, "owner");

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Add owner
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            // The owner comes from the argument, not the sender, so this subcommand works from a
            // console as well, unlike claim.
            collarItem.addOwner(collar, owner);
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§aAdded " +
                            owner.m_7755_().getString() +
                            " as owner of " +
                            target.m_7755_().getString() +
                            "'s collar"
                    ),
                true
            );
            return 1;
        }

        return 0;
    }

    // === Subcommand: Remove Owner ===

    private static int removeOwner(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target = EntityArgument.m_91474_(context, "target");
        ServerPlayer owner = EntityArgument.m_91474_(context, "owner");

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Remove owner
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            // Only the owner argument's UUID is passed on, matching the way unclaim removes by
            // UUID.
            collarItem.removeOwner(collar, owner.m_20148_());
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§aRemoved " +
                        owner.m_7755_().getString() + " as owner of " +
                        target.m_7755_().getString() + "'s collar"
                    ),
                true
            );
            return 1;
        }

        return 0;
    }

    // === Subcommand: Set Cell ===

    private static int setCell(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        // word() ends at the first space, so a cell name containing spaces cannot be entered here.
        // getCellByName receives this single token as typed.
        String cellName = StringArgumentType.getString(
            context,
            "cellname"
        );

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Find cell by name
        ServerLevel serverLevel = source.m_81372_();
        // The registry is obtained from the sender's level, not from the target player's level.
        CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);
        CellDataV2 cell = cellRegistry.getCellByName(
            cellName
        );

        // This is checked before the collar is touched, so an unknown name leaves any earlier
        // assignment unchanged.
        if (cell == null) {
            source.m_81352_(Component.m_237113_("Cell '" + cellName + "' not found"));
            return 0;
        }

        // Assign cell to collar
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            // Only the cell's ID is stored on the collar. tocell and info look it up again each
            // time and handle a lookup that returns null.
            collarItem.setCellId(collar, cell.getId());
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§aAssigned cell '" +
                            cellName +
                            "' to " +
                            target.m_7755_().getString() +
                            "'s collar"
                    ),
                true
            );
            return 1;
        }

        return 0;
    }

    // === Subcommand: Teleport to Cell ===

    private static int teleportToCell(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Get assigned cell ID
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            // Checked before getCellId, so a collar without a cell gets its own message instead of
            // a registry lookup.
            if (!collarItem.hasCellAssigned(collar)) {
                source.m_81352_(Component.m_237113_("No cell assigned to collar"));
                return 0;
            }

            UUID cellId = collarItem.getCellId(collar);
            ServerLevel serverLevel = source.m_81372_();
            CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);
            // A stored ID can point to a cell this registry no longer returns. That case is
            // reported below instead of teleporting.
            CellDataV2 cell = cellRegistry.getCell(cellId);

            if (cell == null) {
                source.m_81352_(Component.m_237113_(
                    "Assigned cell no longer exists"
                ));
                return 0;
            }

            // Use the cell spawn point, or the block above the core
            BlockPos targetPos =
                cell.getSpawnPoint() != null
                    ? cell.getSpawnPoint()
                    : cell.getCorePos().m_7494_();

            // Teleport player
            Position position = new Position(targetPos, serverLevel.m_46472_());
            // The destination is the spawn point when one is set, otherwise the block above the
            // core. For example, a core at 10, 64, -5 with no spawn point sends the player to 10,
            // 65, -5. The dimension comes from the sender's level, the same level whose registry
            // provided the cell.
            TeleportHelper.teleportEntity(target, position);

            // The message prints the core position, not targetPos, so it can differ from where the
            // player actually lands.
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§aTeleported " +
                            target.m_7755_().getString() +
                            " to cell at " +
                            cell.getCorePos().m_123344_()
                    ),
                true
            );
            return 1;
        }

        return 0;
    }

    // === Subcommand: Info ===

    private static int info(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");

        // Get the player's collar
        ItemStack collar = getPlayerCollar(target);
        if (collar.m_41619_()) {
            source.m_81352_(
                Component.m_237113_(
                    target.m_7755_().getString() +
                        " does not have a collar"
                )
            );
            return 0;
        }

        // Display collar info
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§6=== Collar Info for " +
                            target.m_7755_().getString() +
                            " ==="
                    ),
                false
            );

            // Nickname
            String nickname = collarItem.getNickname(collar);
            // Each value is read into a local before its message lambda. The supplier can only
            // capture effectively final variables, and the value is fixed at this point.
            source.m_288197_(
                () ->
                    Component.m_237113_(
                        "§7Nickname: §f" + (nickname == null || nickname.isEmpty() ? "None" : nickname)
                    ),
                false
            );

            // Owners - simplified
            boolean hasOwner = collarItem.hasOwner(collar);
            // Only whether any owner exists is shown; the owner list itself is not read here.
            source.m_288197_(
                () -> Component.m_237113_("§7Has Owner: §f" + hasOwner), false);

            // Assigned cell
            UUID cellId = collarItem.getCellId(collar);
            // There are three outcomes: no stored ID prints None, an ID with no matching cell
            // prints (deleted), and a found cell prints its name and core position.
            if (cellId != null) {
                ServerLevel serverLevel = source.m_81372_();
                CellRegistryV2 cellRegistry =
                    CellRegistryV2.get(serverLevel);
                CellDataV2 cell = cellRegistry.getCell(cellId);
                if (cell != null) {
                    // Unnamed cells fall back to the first eight characters of the UUID string.
                    // For example, an ID beginning 123e4567-e89b shows as 123e4567... Because a
                    // UUID string is always 36 characters, the substring always fits.
                    String cellDisplay =
                        cell.getName() != null
                            ? cell.getName()
                            : cellId.toString().substring(0, 8) + "...";
                    source.m_288197_(
                        () ->
                            Component.m_237113_(
                                "§7Assigned Cell: §a" +
                                    cellDisplay +
                                    " §7@ " +
                                    cell.getCorePos().m_123344_()
                            ),
                        false
                    );
                } else {
                    source.m_288197_(
                        () ->
                            Component.m_237113_("§7Assigned Cell: §c(deleted)"),
                        false
                    );
                }
            } else {
                source.m_288197_(
                    () -> Component.m_237113_("§7Assigned Cell: §fNone"),
                    false
                );
            }

            // Lock state
            boolean isLocked = collarItem.isLocked(collar);
            // The lock state is only displayed; no subcommand in this tree changes it.
            source.m_288197_(
                () -> Component.m_237113_("§7Locked: §f" + isLocked),
                false
            );
            return 1;
        }

        return 0;
    }
}
