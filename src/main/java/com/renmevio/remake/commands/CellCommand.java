/*
 * Builds the operator-only /cell command tree and the /cellmanager command, and runs each
 * subcommand against the per-level CellRegistryV2. The wand-based subcommands (name, info, delete)
 * first get a cell id from an ItemAdminWand in the player's hands through getSelectedCellFromWand.
 * They then look that id up in the registry and fail with 0 if either step comes up empty. Listing
 * and info output go through formatCellInfo and displayCellInfo, which turn owner and prisoner
 * UUIDs into names only for players who are online. resetspawns scans loaded chunks for spawn
 * markers rather than reading the registry, and /cellmanager packs cells into a
 * PacketOpenCellManager sent to the caller's client.
 */
package com.renmevio.remake.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellOwnerType;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.items.ItemAdminWand;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketOpenCellManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Command for managing cells.
 *
 * <p>This command provides listing, info, naming, and deletion of cells.</p>
 *
 * <p>Commands:</p>
 * <ul>
 *   <li>/cell name &lt;name&gt; - Name the currently selected cell</li>
 *   <li>/cell list - List all registered cells</li>
 *   <li>/cell list &lt;player&gt; - List cells owned by a player</li>
 *   <li>/cell info - Info about selected cell (via wand)</li>
 *   <li>/cell info &lt;name&gt; - Info about a named cell</li>
 *   <li>/cell delete - Delete the selected cell (via wand)</li>
 *   <li>/cell resetspawns [radius] - Reset has_spawned on all spawn markers in radius</li>
 *   <li>/cellmanager - Open the Cell Manager (any player: own cells; an op: every cell, operator mode)</li>
 * </ul>
 */
public class CellCommand {

    /**
     * Create the /cell command builder.
     *
     * @return LiteralArgumentBuilder for cell command
     */
    public static LiteralArgumentBuilder<CommandSourceStack>
        createCellCommand() {
        // The REQUIRES_OP check sits on the root literal, so every subcommand below inherits it.
        // Brigadier enforces the resetspawns radius range of 1 to 500 while parsing, and the bare
        // form falls back to 100. Name arguments use word(), so a cell name cannot contain spaces.
        return Commands.literal("cell")
            .requires(CommandHelper.REQUIRES_OP)
            .then(
                Commands.literal("name").then(
                    Commands.argument(
                        "name",
                        StringArgumentType.word()
                    ).executes(CellCommand::setName)
                )
            )
            .then(
                Commands.literal("list")
                    .executes(CellCommand::listAll)
                    .then(
                        Commands.argument(
                            "owner",
                            EntityArgument.player()
                        ).executes(CellCommand::listByOwner)
                    )
            )
            .then(
                Commands.literal("info")
                    .executes(CellCommand::infoSelected)
                    .then(
                        Commands.argument(
                            "name",
                            StringArgumentType.word()
                        ).executes(CellCommand::infoByName)
                    )
            )
            .then(Commands.literal("delete").executes(CellCommand::deleteSelected))
            .then(
                Commands.literal("resetspawns")
                    .executes((ctx) -> resetSpawns(ctx, 100))
                    .then(
                        Commands.argument(
                            "radius",
                            IntegerArgumentType.integer(1, 500)
                        ).executes((ctx) -> resetSpawns(ctx,
                            IntegerArgumentType.getInteger(
                                ctx,
                                "radius"
                            )
                        ))
                    )
            );
    }

    /**
     * Create the /cellmanager command builder (no op check: a cell owner manages their own cells).
     */
    public static LiteralArgumentBuilder<CommandSourceStack> createCellManagerCommand() {
        // No requires() check is set here, so any player can run it; which cells are shown is
        // narrowed inside openCellManager instead.
        return Commands.literal("cellmanager").executes(CellCommand::openCellManager);
    }

    /**
     * Open the Cell Manager on the sender's client, with the cells listed as PacketRequestCellList lists its options.
     * A cell without a spawn point is shown at its core.
     */
    private static int openCellManager(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException for non-player sources such as the
        // console, and Brigadier reports it as a command error.
        ServerPlayer player = context.getSource().getPlayerOrException();
        CellRegistryV2 registry = CellRegistryV2.get(player.serverLevel());
        // This one check decides both which cells are listed and the operator flag that travels in
        // the packet.
        boolean op = player.m_20310_(2);
        List<PacketOpenCellManager.CellSyncData> cells = new ArrayList<>();
        // With op true every registered cell is sent; otherwise only the cells getCellsByOwner
        // returns for the sender's UUID. A player with none gets an empty list, and the packet is
        // still sent.
        for (CellDataV2 cell : op ? registry.getAllCells() : registry.getCellsByOwner(player.getUUID())) {
            List<PacketOpenCellManager.PrisonerInfo> prisoners = new ArrayList<>();
            for (UUID id : cell.getPrisonerIds()) {
                // Each prisoner UUID is paired with a display name from nameOf, so an offline
                // prisoner appears as a UUID prefix.
                prisoners.add(new PacketOpenCellManager.PrisonerInfo(id, nameOf(player, id)));
            }
            // An unnamed cell gets a label from the first 8 characters of its UUID string; an id
            // beginning 3f2a9c01-... becomes "Cell 3f2a9c01".
            String name = cell.getName() != null ? cell.getName() : "Cell " + cell.getId().toString().substring(0, 8);
            // The spawn point takes precedence over the core position as the location shown for
            // the cell.
            BlockPos at = cell.getSpawnPoint() != null ? cell.getSpawnPoint() : cell.getCorePos();
            // Each entry also flags whether the sender owns the cell, which matters in operator
            // mode where other players' cells are mixed in. The owner's name is resolved only when
            // the cell has an owner id and is null otherwise.
            cells.add(new PacketOpenCellManager.CellSyncData(cell.getId(), name, at, cell.getPrisonerCount(), 4, prisoners,
                cell.isOwnedBy(player.getUUID()), cell.getOwnerId() != null ? nameOf(player, cell.getOwnerId()) : null));
        }
        // Sent only to the calling player, with the op flag alongside the list so the client knows
        // which mode it was opened in.
        ModNetwork.sendToPlayer(new PacketOpenCellManager(cells, op), player);
        return 1;
    }

    /** An online player's name, else the first 8 characters of the UUID. */
    private static String nameOf(ServerPlayer player, UUID id) {
        // Only the server's online player list is consulted here.
        ServerPlayer p = player.getServer().getPlayerList().getPlayer(id);
        // Fallback example: an offline id 3f2a9c01-... yields "3f2a9c01".
        return p != null ? p.getName().getString() : id.toString().substring(0, 8);
    }

    /**
     * Set/change the name of the currently selected cell.
     *
     * @param context Command context
     * @return 1 on success, 0 on failure
     */
    private static int setName(CommandContext<CommandSourceStack> context)
        throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // word() parsing stops at whitespace, so the stored name is always a single token.
        String name = StringArgumentType.getString(context, "name");

        // Only a player has hands to hold the wand, so any other source ends in the "Must be a
        // player" failure.
        if (source.getEntity() instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            CellRegistryV2 registry = CellRegistryV2.get(level);

            // Get selected cell from admin wand
            UUID selectedCellId = getSelectedCellFromWand(player);
            if (selectedCellId == null) {
                source.sendFailure(
                    Component.literal(
                        "No cell selected. Use the Admin Wand on a Cell Core first."
                    )
                );
                return 0;
            }

            // A wand not held by the player who deleted a cell keeps that cell's id, so the
            // registry lookup is checked separately from the wand lookup.
            CellDataV2 cell = registry.getCell(selectedCellId);
            if (cell == null) {
                source.sendFailure(
                    Component.literal("Selected cell no longer exists")
                );
                return 0;
            }

            // Check if cell name already exists for a different cell
            CellDataV2 existingCell = registry.getCellByName(name);
            // A name match on the same id is allowed, so giving a cell the name it already has
            // succeeds instead of reporting a clash.
            if (existingCell != null && !existingCell.getId().equals(selectedCellId)) {
                source.sendFailure(
                    Component.literal("Cell name '" + name + "' already exists")
                );
                return 0;
            }

            // Update cell name
            cell.setName(name);

            // Update index: remove from old owner if needed, add to new owner
            UUID oldOwnerId = cell.isCampOwned() ? cell.getOwnerId() : null;
            // Naming hands the cell to the calling player, so the previous owner has to be read
            // before these writes. Only a camp-owned cell passes its previous owner on to the
            // index update; otherwise null is passed.
            cell.setOwnerId(player.getUUID());
            cell.setOwnerType(CellOwnerType.PLAYER);

            // updateCampIndex receives the cell, which now shows the player as owner, together
            // with the old camp owner or null.
            registry.updateCampIndex(cell, oldOwnerId);
            // The registry is marked dirty once, after the name and owner changes are all in
            // place.
            registry.setDirty();

            // Passing true also broadcasts the message to other operators, as delete and
            // resetspawns do; list and info output goes only to the sender.
            source.sendSuccess(
                () -> Component.literal(
                    "Named cell '" + name + "' and linked to you"
                ),
                true
            );
            return 1;
        } else {
            source.sendFailure(Component.literal("Must be a player"));
            return 0;
        }
    }

    /**
     * List all registered cells.
     *
     * @param context Command context
     * @return 1 on success
     */
    private static int listAll(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        CellRegistryV2 registry = CellRegistryV2.get(level);

        // This is every cell in the registry of the source's level, whoever owns it.
        Collection<CellDataV2> cells = registry.getAllCells();

        // An empty registry still returns 1, with a notice in place of the header.
        if (cells.isEmpty()) {
            source.sendSuccess(
                () -> Component.literal("No cells registered"),
                false
            );
            return 1;
        }

        source.sendSuccess(
            () ->
                Component.literal("=== Cells (" + cells.size() + ") ==="),
            false
        );

        for (CellDataV2 cell : cells) {
            // The line is formatted before the lambda is created, so each message carries its own
            // cell's text.
            String info = formatCellInfo(cell, level);
            source.sendSuccess(() -> Component.literal(info), false);
        }

        return 1;
    }

    /**
     * List cells owned by a specific player.
     *
     * @param context Command context
     * @return 1 on success
     */
    private static int listByOwner(
        CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // EntityArgument.player() resolves only online players, so an offline owner's cells cannot
        // be listed this way.
        ServerPlayer owner = EntityArgument.getPlayer(context, "owner");
        ServerLevel level = source.getLevel();
        CellRegistryV2 registry = CellRegistryV2.get(level);

        // The lookup uses the registry of the source's level, not that of the owner's level.
        List<CellDataV2> cells = registry.getCellsByOwner(owner.getUUID());

        if (cells.isEmpty()) {
            source.sendSuccess(
                () -> Component.literal(
                    owner.getName().getString() + " has no cells"
                ),
                false
            );
            return 1;
        }

        source.sendSuccess(
            () ->
                Component.literal(
                    "=== Cells owned by " +
                    owner.getName().getString() +
                    " (" +
                    cells.size() +
                    ") ==="
                ),
            false
        );

        for (CellDataV2 cell : cells) {
            String info = formatCellInfo(cell, level);
            source.sendSuccess(() -> Component.literal(info), false);
        }

        return 1;
    }

    /**
     * Get info about the currently selected cell (via admin wand).
     *
     * @param context Command context
     * @return 1 on success, 0 on failure
     */
    private static int infoSelected(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (source.getEntity() instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            CellRegistryV2 registry = CellRegistryV2.get(level);

            // This uses the same wand-then-registry lookup as setName and fails with 0 at either
            // step.
            UUID selectedCellId = getSelectedCellFromWand(player);
            if (selectedCellId == null) {
                source.sendFailure(
                    Component.literal(
                        "No cell selected. Use the Admin Wand on a Cell Core first."
                    )
                );
                return 0;
            }

            CellDataV2 cell = registry.getCell(selectedCellId);
            if (cell == null) {
                source.sendFailure(
                    Component.literal("Selected cell no longer exists")
                );
                return 0;
            }

            displayCellInfo(source, cell, level);
            return 1;
        } else {
            source.sendFailure(Component.literal("Must be a player"));
            return 0;
        }
    }

    /**
     * Get info about a cell by name.
     *
     * @param context Command context
     * @return 1 on success, 0 on failure
     */
    private static int infoByName(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String name = StringArgumentType.getString(context, "name");
        ServerLevel level = source.getLevel();
        // Unlike the wand variant, this works from any source, including the console, because it
        // only needs a level.
        CellRegistryV2 registry = CellRegistryV2.get(level);

        // The lookup uses the exact name as typed; a miss returns 0 with a failure message.
        CellDataV2 cell = registry.getCellByName(name);
        if (cell == null) {
            source.sendFailure(
                Component.literal("Cell '" + name + "' not found")
            );
            return 0;
        }

        displayCellInfo(source, cell, level);
        return 1;
    }

    /**
     * Delete the currently selected cell.
     *
     * @param context Command context
     * @return 1 on success, 0 on failure
     */
    private static int deleteSelected(
        CommandContext<CommandSourceStack> context
    ) {
        CommandSourceStack source = context.getSource();

        if (source.getEntity() instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            CellRegistryV2 registry = CellRegistryV2.get(level);

            UUID selectedCellId = getSelectedCellFromWand(player);
            if (selectedCellId == null) {
                source.sendFailure(
                    Component.literal(
                        "No cell selected. Use the Admin Wand on a Cell Core first."
                    )
                );
                return 0;
            }

            CellDataV2 cell = registry.getCell(selectedCellId);
            if (cell == null) {
                source.sendFailure(
                    Component.literal("Selected cell no longer exists")
                );
                return 0;
            }

            // The display name is taken before the cell is removed, falling back to the first 8
            // UUID characters plus "...".
            String cellName =
                cell.getName() != null
                    ? cell.getName()
                    : cell.getId().toString().substring(0, 8) + "...";

            registry.removeCell(selectedCellId);

            // Clear active cell from wand
            ItemStack mainHand = player.getMainHandItem();
            // Both hands are cleared because getSelectedCellFromWand may have taken the id from
            // either. A wand in each hand is cleared whichever one supplied the id, while wands
            // elsewhere in the inventory keep theirs.
            if (mainHand.getItem() instanceof ItemAdminWand) {
                ItemAdminWand.setActiveCellId(mainHand, null);
            }
            ItemStack offHand = player.getOffhandItem();
            if (offHand.getItem() instanceof ItemAdminWand) {
                ItemAdminWand.setActiveCellId(offHand, null);
            }

            source.sendSuccess(
                () -> Component.literal("Deleted cell '" + cellName + "'"),
                true
            );
            return 1;
        } else {
            source.sendFailure(Component.literal("Must be a player"));
            return 0;
        }
    }

    /**
     * Reset has_spawned on all spawn markers within radius.
     *
     * @param context Command context
     * @param radius  Search radius in blocks
     * @return 1 on success
     */
    private static int resetSpawns(
        CommandContext<CommandSourceStack> context,
        int radius
    ) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();

        // The scan is centred on the command source's position, rounded down to a block.
        BlockPos center = BlockPos.containing(source.getPosition());
        int resetCount = 0;
        int spawnMarkerCount = 0;

        // Scan the loaded chunks around the center
        int chunkRadius = (radius + 15) >> 4; // Convert blocks to chunks
        // chunkRadius adds 15 before shifting so that a partial chunk counts. For example, radius
        // 100 gives (100+15)>>4 = 7, so 7 chunks on each side of the centre chunk are visited, a
        // 15 by 15 grid.
        int centerChunkX = center.getX() >> 4;
        // The arithmetic shift floors negative values too, so block x = -1 lands in chunk -1, not
        // chunk 0.
        int centerChunkZ = center.getZ() >> 4;

        for (int cx = centerChunkX - chunkRadius; cx <= centerChunkX + chunkRadius; cx++) {
            for (int cz = centerChunkZ - chunkRadius; cz <= centerChunkZ + chunkRadius; cz++) {
                // getChunkNow returns only chunks that are already loaded and null otherwise, so
                // the command does not load terrain. Markers in unloaded chunks are neither
                // counted nor reset.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;

                // Check all block entities in the chunk
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof MarkerBlockEntity marker) {
                        BlockPos pos = be.getBlockPos();
                        // Comparing the squared distance with the squared radius avoids a square
                        // root and makes the range a sphere that includes Y. With radius 100, a
                        // marker offset by (60, 0, 80) has distSq 3600 + 6400 = 10000 and is
                        // included; one at (60, 0, 81) gives 10161 and is not.
                        double distSq = center.distSqr(pos);
                        if (distSq <= radius * (long) radius
                            && marker.isSpawnMarker()) {
                            // spawnMarkerCount counts every spawn marker in range; resetCount
                            // counts only the markers whose has-spawned flag was set and then
                            // cleared.
                            spawnMarkerCount++;
                            if (marker.hasSpawned()) {
                                marker.resetHasSpawned();
                                resetCount++;
                            }
                        }
                    }
                }
            }
        }

        // Send results
        final int finalResetCount = resetCount;
        // The counts are copied into final locals because the message lambda cannot capture the
        // counters changed in the loop.
        final int finalSpawnMarkerCount = spawnMarkerCount;
        source.sendSuccess(
            () ->
                Component.literal(
                    "Reset " +
                    finalResetCount +
                    " spawn markers (found " +
                    finalSpawnMarkerCount +
                    " total spawn markers in " +
                    radius +
                    " block radius)"
                ),
            true
        );

        // The follow-up hint goes only to the sender, and only when at least one marker was reset.
        if (resetCount > 0) {
            source.sendSuccess(
                () ->
                    Component.literal(
                        "You can now save the structure - NPCs will spawn when it's placed."
                    ),
                false
            );
        }

        return 1;
    }

    // ================================================================
    // HELPERS
    // ================================================================

    private static UUID getSelectedCellFromWand(ServerPlayer player) {
        // The main hand wins: its id is returned if set, but a main-hand wand with no active cell
        // falls through to the off hand. An off-hand wand's id is returned even if it is null, and
        // null also comes back when neither hand holds a wand.
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.getItem() instanceof ItemAdminWand) {
            UUID cellId = ItemAdminWand.getActiveCellId(mainHand);
            if (cellId != null) return cellId;
        }

        ItemStack offHand = player.getOffhandItem();
        if (offHand.getItem() instanceof ItemAdminWand) {
            return ItemAdminWand.getActiveCellId(offHand);
        }

        return null;
    }

    /**
     * Builds one indented summary line such as "  cellname @ 10, 64, -3 (PlayerName) [2
     * prisoners]". An unnamed cell shows its UUID prefix plus "...", an owned cell whose owner is
     * offline shows "(offline)" and an ownerless cell shows "(world)". The prisoner part appears
     * only when the cell is occupied, and the level is used only to reach the player list.
     */
    private static String formatCellInfo(CellDataV2 cell, ServerLevel level) {
        StringBuilder sb = new StringBuilder();

        if (cell.getName() != null) {
            sb.append("  ").append(cell.getName());
        } else {
            sb.append("  ")
                .append(cell.getId().toString().substring(0, 8))
                .append("...");
        }

        sb.append(" @ ").append(cell.getCorePos().toShortString());

        if (cell.hasOwner()) {
            ServerPlayer owner = level.getServer()
                .getPlayerList()
                .getPlayer(cell.getOwnerId());
            if (owner != null) {
                sb.append(" (").append(owner.getName().getString()).append(")");
            } else {
                sb.append(" (offline)");
            }
        } else {
            sb.append(" (world)");
        }

        if (cell.isOccupied()) {
            sb.append(" [")
                .append(cell.getPrisonerCount())
                .append(" prisoners]");
        }

        return sb.toString();
    }

    /**
     * Sends a multi-line report to the source only, with one sendSuccess per line. ID, state, core
     * position, owner, block counts and prisoner lines always appear. Spawn point, breach, bed,
     * anchor and door lines are skipped when that data is absent or empty.
     */
    private static void displayCellInfo(
        CommandSourceStack source,
        CellDataV2 cell,
        ServerLevel level
    ) {
        String nameDisplay = cell.getName() != null ? cell.getName() : "(unnamed)";

        source.sendSuccess(
            () ->
                Component.literal("=== Cell: " + nameDisplay + " ==="),
            false
        );
        source.sendSuccess(
            () ->
                Component.literal("ID: " + cell.getId().toString()),
            false
        );
        source.sendSuccess(
            () -> Component.literal("State: " + cell.getState()),
            false
        );
        source.sendSuccess(
            () ->
                Component.literal(
                    "Core Position: " + cell.getCorePos().toShortString()
                ),
            false
        );

        if (cell.getSpawnPoint() != null) {
            source.sendSuccess(
                () -> Component.literal(
                    "Spawn Point: " + cell.getSpawnPoint().toShortString()
                ),
                false
            );
        }

        if (cell.hasOwner()) {
            ServerPlayer owner = level.getServer()
                .getPlayerList()
                .getPlayer(cell.getOwnerId());
            String ownerName =
                owner != null ? owner.getName().getString() : "(offline)";
            // An online owner shows the owner's name followed by the first 8 UUID characters and
            // "..."; an offline owner shows "(offline)" before the same prefix.
            source.sendSuccess(
                () -> Component.literal(
                    "Owner: " + ownerName + " (" + cell.getOwnerId().toString().substring(0, 8) + "...)"
                ),
                false
            );
        } else {
            source.sendSuccess(
                () -> Component.literal("Owner: (world-generated)"),
                false
            );
        }

        source.sendSuccess(
            () ->
                Component.literal(
                    "Interior blocks: " + cell.getInteriorBlocks().size()
                ),
            false
        );
        source.sendSuccess(
            () ->
                Component.literal(
                    "Wall blocks: " + cell.getWallBlocks().size()
                ),
            false
        );

        // getBreachPercentage is multiplied by 100 and printed to one decimal place, so 0.125
        // becomes "12.5%".
        if (!cell.getBreachedPositions().isEmpty()) {
            source.sendSuccess(
                () -> Component.literal(
                    "Breaches: " +
                    cell.getBreachedPositions().size() +
                    " (" +
                    String.format("%.1f", cell.getBreachPercentage() * 100) +
                    "%)"
                ),
                false
            );
        }

        if (!cell.getBeds().isEmpty()) {
            source.sendSuccess(
                () ->
                    Component.literal("Beds: " + cell.getBeds().size()),
                false
            );
        }

        if (!cell.getAnchors().isEmpty()) {
            source.sendSuccess(
                () -> Component.literal(
                    "Anchors: " + cell.getAnchors().size()
                ),
                false
            );
        }

        if (!cell.getDoors().isEmpty()) {
            source.sendSuccess(
                () ->
                    Component.literal("Doors: " + cell.getDoors().size()),
                false
            );
        }

        // The count is printed against a fixed 4, the same number openCellManager puts in each
        // CellSyncData, rather than a value read from the cell.
        source.sendSuccess(
            () ->
                Component.literal(
                    "Prisoners: " +
                    cell.getPrisonerCount() +
                    "/4"
                ),
            false
        );

        // Each prisoner gets a line of its own and is named only when online.
        for (UUID prisonerId : cell.getPrisonerIds()) {
            ServerPlayer prisoner = level
                .getServer()
                .getPlayerList()
                .getPlayer(prisonerId);
            String prisonerName =
                prisoner != null ? prisoner.getName().getString() : "(offline)";
            source.sendSuccess(
                () -> Component.literal("  - " + prisonerName),
                false
            );
        }
    }
}
