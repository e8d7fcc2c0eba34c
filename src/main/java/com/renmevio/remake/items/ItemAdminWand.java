/*
 * Admin wand item whose right-click and left-click handlers branch on the clicked block, the sneak
 * state and a waypoint-mode flag kept in the stack's tag data. Structure markers are placed,
 * inspected or removed one block above the clicked block, and their type is picked by cycling a
 * type stored on the stack. Right-clicking a Cell Core flood-fills from it and updates or creates
 * its cell in CellRegistryV2. Waypoint mode first records the core's cell ID on the stack, then
 * collects positions into a "Waypoints" list, and must be saved before it is exited, because
 * exiting erases both the list and the ID.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.blocks.BlockCellCore;
import com.renmevio.remake.blocks.BlockMarker;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;
import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.FloodFillAlgorithm;
import com.renmevio.remake.cells.FloodFillResult;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.core.SystemMessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Admin wand for structure marker placement and Cell Core management.
 *
 * <p>Item actions (on solid blocks):
 * <ul>
 *   <li>Left-click: Place structure marker at block+1</li>
 *   <li>Shift+Left-click: Remove structure marker</li>
 *   <li>Left-click on marker: Show marker info</li>
 *   <li>Right-click on block: Cycle structure marker type</li>
 *   <li>Right-click air: Cycle structure marker type</li>
 *   <li>Shift+Right-click air: Exit waypoint mode / delete selected cell</li>
 * </ul>
 *
 * <p>Cell Core actions:
 * <ul>
 *   <li>Right-click on Cell Core: Rescan cell (keeps the existing cell ID, or creates a new cell)</li>
 *   <li>Shift+Right-click on Cell Core: Enter waypoint mode, or show cell info if no cell is linked</li>
 *   <li>Shift+Right-click on Cell Core (second time in waypoint mode): Save waypoints</li>
 * </ul>
 *
 * <p>Waypoint mode actions:
 * <ul>
 *   <li>Left-click: Add waypoint</li>
 *   <li>Shift+Left-click: Remove last waypoint</li>
 *   <li>Shift+Right-click on Cell Core: Save waypoints + exit mode</li>
 *   <li>Shift+Right-click air: Cancel waypoint mode (discard changes)</li>
 * </ul>
 *
 * @see CellDataV2
 * @see CellRegistryV2
 * @see BlockMarker
 * @see BlockCellCore
 */
public class ItemAdminWand extends Item {

    /**
     * Tag keys for per-stack state, so each wand copy keeps its own selected cell, marker type and
     * mode; the waypoint list uses the literal key "Waypoints".
     */
    private static final String TAG_ACTIVE_CELL_ID = "ActiveCellId";
    private static final String TAG_CURRENT_TYPE = "CurrentType";
    private static final String TAG_WAYPOINT_MODE = "WaypointMode";

    public ItemAdminWand() {
        super(new Item.Properties().m_41487_(1));
    }

    // ========== ACTIVE CELL STATE ==========

    @Nullable
    public static UUID getActiveCellId(ItemStack stack) {
        // Returns null when the stack has no tag data or no stored cell ID, so callers must
        // null-check before touching the registry.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(TAG_ACTIVE_CELL_ID)) {
            return stack.m_41783_().m_128342_(TAG_ACTIVE_CELL_ID);
        }
        return null;
    }

    /**
     * A null ID removes the key rather than storing anything, and does nothing on a stack that has
     * no tag data yet.
     */
    public static void setActiveCellId(ItemStack stack, @Nullable UUID cellId) {
        if (cellId != null) {
            stack.m_41784_().m_128362_(TAG_ACTIVE_CELL_ID, cellId);
        } else if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(TAG_ACTIVE_CELL_ID);
        }
    }

    /**
     * With no type stored yet, a fresh wand reports ENTRANCE, and the first cycle moves on from
     * there.
     */
    public static MarkerType getCurrentType(ItemStack stack) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_(TAG_CURRENT_TYPE)) {
            return MarkerType.fromString(stack.m_41783_().m_128461_(TAG_CURRENT_TYPE));
        }
        return MarkerType.ENTRANCE; // Default structure marker
    }

    /**
     * Stores the serialized name, which getCurrentType turns back into a type through
     * MarkerType.fromString.
     */
    public static void setCurrentType(ItemStack stack, MarkerType type) {
        stack.m_41784_().m_128359_(TAG_CURRENT_TYPE, type.getSerializedName());
    }

    // ========== WAYPOINT MODE (stored on ItemStack, not cell) ==========

    public static boolean isInWaypointMode(ItemStack stack) {
        // A missing key or missing tag data both read as false, so a new wand starts outside
        // waypoint mode.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TAG_WAYPOINT_MODE);
    }

    /**
     * Records the cell to edit and starts an empty waypoint list, so leftovers from an earlier
     * cancelled session are not saved to the wrong cell.
     */
    private static void enterWaypointMode(ItemStack stack, UUID cellId) {
        stack.m_41784_().m_128379_(TAG_WAYPOINT_MODE, true);
        setActiveCellId(stack, cellId);
        // Clear any previous waypoints being edited
        stack.m_41783_().m_128473_("Waypoints");
    }

    /**
     * Clears the mode flag, the pending waypoints and the active cell ID together; saveWaypoints
     * has to run before this because it reads the active cell ID and the list.
     */
    private static void exitWaypointMode(ItemStack stack) {
        if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(TAG_WAYPOINT_MODE);
            stack.m_41783_().m_128473_("Waypoints");
            setActiveCellId(stack, null);
        }
    }

    /**
     * Appends one position and writes the list back under "Waypoints", so the first call creates
     * the list. For example, clicking the block at 10,64,-3 stores X=10, Y=65, Z=-3, since the
     * caller passes the position above.
     */
    private static void addWaypointToStack(ItemStack stack, BlockPos pos) {
        CompoundTag tag = stack.m_41784_();
        ListTag list;
        if (tag.m_128441_("Waypoints")) {
            list = tag.m_128437_("Waypoints", 10);
        } else {
            list = new ListTag();
        }
        CompoundTag wp = new CompoundTag();
        wp.m_128405_("X", pos.m_123341_());
        wp.m_128405_("Y", pos.m_123342_());
        wp.m_128405_("Z", pos.m_123343_());
        list.add(wp);
        tag.m_128365_("Waypoints", list);
    }

    /**
     * Rebuilds positions in insertion order from the stored X, Y and Z ints, and returns an empty
     * list when nothing has been recorded.
     */
    private static List<BlockPos> getWaypointsFromStack(ItemStack stack) {
        List<BlockPos> result = new ArrayList<>();
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Waypoints")) {
            ListTag list = stack.m_41783_().m_128437_("Waypoints", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag wp = list.m_128728_(i);
                result.add(new BlockPos(wp.m_128451_("X"), wp.m_128451_("Y"), wp.m_128451_("Z")));
            }
        }
        return result;
    }

    /**
     * Removes only the most recent entry; with no list or an empty list it does nothing, and the
     * caller reports the count that is left.
     */
    private static void removeLastWaypointFromStack(ItemStack stack) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Waypoints")) {
            ListTag list = stack.m_41783_().m_128437_("Waypoints", 10);
            if (!list.isEmpty()) {
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * With no active cell ID it returns without a message. Otherwise it replaces the cell's
     * waypoints with the stack's list, so saving an empty list clears the cell's path.
     */
    private void saveWaypoints(ItemStack stack, Player player, ServerLevel level) {
        UUID cellId = getActiveCellId(stack);
        if (cellId == null)
            return;

        CellRegistryV2 registry = CellRegistryV2.get(level);
        CellDataV2 cell = registry.getCell(cellId);
        if (cell == null) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR, "Cell not found");
            return;
        }

        List<BlockPos> waypoints = getWaypointsFromStack(stack);
        cell.setPathWaypoints(waypoints);
        // Marks the registry as changed so the new waypoints are persisted with it.
        registry.m_77762_();

        // Shows only the first 8 characters of the UUID to keep the chat line short.
        SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                waypoints.size() + " waypoints saved to cell "
                        + cellId.toString().substring(0, 8));
    }

    // ========== USE ON BLOCK ==========

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Right-click on a block: Cell Cores get the cell actions and every other block cycles the
        // marker type.
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_();

        // Use contexts can come without a player, and every branch below needs one for messages
        // and the sneak state.
        if (player == null)
            return InteractionResult.PASS;

        // Check if we're right-clicking a Cell Core
        BlockState clickedState = level.m_8055_(pos);

        // All cell work runs on the server only; the client just gets the matching result so the
        // swing happens on both sides.
        if (clickedState.m_60734_() instanceof BlockCellCore) {
            if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
                // Sneaking splits the Cell Core action: sneaking saves or enters waypoint mode,
                // and a plain click rescans.
                if (player.m_6144_()) {
                    // Shift+RC on Cell Core
                    if (isInWaypointMode(stack)) {
                        // Save waypoints and exit mode
                        saveWaypoints(stack, player, serverLevel);
                        // Runs after the save, since exiting erases the ID and waypoints that the
                        // save reads.
                        exitWaypointMode(stack);
                    } else {
                        // Enter waypoint mode for this cell
                        BlockEntity be = level.m_7702_(pos);
                        // Waypoint mode needs a linked cell; a core without one falls back to the
                        // info message, which tells the player to scan first.
                        if (be instanceof CellCoreBlockEntity coreBE
                                && coreBE.getCellId() != null) {
                            enterWaypointMode(stack, coreBE.getCellId());
                            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                                    "Waypoint mode: click blocks to add waypoints, Shift+RC Cell Core to save");
                        } else {
                            showCellCoreInfo(player, serverLevel, pos);
                        }
                    }
                } else {
                    // Plain RC on Cell Core → rescan
                    rescanCellCore(player, serverLevel, pos);
                }
            }
            // Success on both sides, so a Cell Core click never falls through to cycling the
            // marker type.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Default: cycle marker type
        return cycleMarkerType(stack, player, level);
    }

    // ========== USE IN AIR ==========

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-click in air: sneaking cancels waypoint editing or deletes the selected cell, and
        // a plain click cycles the marker type.
        ItemStack stack = player.m_21120_(hand);

        if (player.m_6144_()) {
            // Shift+RC air: exit waypoint mode or delete cell
            if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
                // Cancelling throws away the waypoints collected so far without writing them to
                // the cell.
                if (isInWaypointMode(stack)) {
                    exitWaypointMode(stack);
                    SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.WARNING,
                            "Waypoint edit cancelled");
                } else {
                    // Delete selected cell
                    deleteSelectedCell(stack, player, serverLevel);
                }
            }
        } else {
            // RC air: cycle marker type
            cycleMarkerType(stack, player, level);
        }

        // Always returns a success holder, even when the server side did nothing, as with a sneak
        // click that finds no selected cell.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    // ========== CELL CORE ACTIONS ==========

    /**
     * Rescan a Cell Core's cell, or create a new cell if none is linked.
     */
    private void rescanCellCore(Player player, ServerLevel level, BlockPos corePos) {
        // Does nothing silently if the block at the position has no Cell Core entity.
        BlockEntity be = level.m_7702_(corePos);
        if (!(be instanceof CellCoreBlockEntity coreBE))
            return;

        // Flood-fills from the core's position; a failed fill leaves both the registry and the
        // core unchanged.
        FloodFillResult result = FloodFillAlgorithm.tryFill(level, corePos);

        if (!result.isSuccess()) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR,
                    "Rescan failed: " + (result.getErrorKey() != null ? result.getErrorKey() : "unknown error"));
            return;
        }

        CellRegistryV2 registry = CellRegistryV2.get(level);
        // The core's stored ID decides the path: it is rescanned in place when the registry knows
        // it, and replaced by a new cell when it is missing or stale.
        UUID cellId = coreBE.getCellId();

        if (cellId != null) {
            CellDataV2 existing = registry.getCell(cellId);
            if (existing != null) {
                // Existing cell: rescan in place
                registry.rescanCell(cellId, result);
                // Update core block metadata
                if (result.getInteriorFace() != null) {
                    // The interior face is only updated when the fill found one, so an earlier
                    // value is kept otherwise.
                    coreBE.setInteriorFace(result.getInteriorFace());
                }
                SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                        "Cell rescanned: " + result.getInterior().size() + " interior, "
                        + result.getWalls().size() + " walls, "
                        + result.getBeds().size() + " beds, "
                        + result.getAnchors().size() + " anchors, "
                        + result.getDoors().size() + " doors");
                // Returning here keeps an existing cell from also being created again below.
                return;
            }
            // Cell ID exists on block but not in registry — fall through to create new
        }

        // No existing cell or stale ID — create new
        CellDataV2 newCell = registry.createCell(corePos, result, null);
        // Links the core to the new cell's ID, which overwrites any stale ID, so later clicks take
        // the rescan path.
        coreBE.setCellId(newCell.getId());
        if (result.getInteriorFace() != null) {
            coreBE.setInteriorFace(result.getInteriorFace());
        }
        SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                "New cell created: " + result.getInterior().size() + " interior, "
                + result.getWalls().size() + " walls");
    }

    /**
     * Show cell information: ID, name, state, volume, walls, beds, anchors, doors, prisoners, owner.
     */
    private void showCellCoreInfo(Player player, ServerLevel level, BlockPos corePos) {
        // Reports the first problem it finds (no core entity, no linked cell, cell not in the
        // registry) and stops there.
        BlockEntity be = level.m_7702_(corePos);
        if (!(be instanceof CellCoreBlockEntity coreBE))
            return;

        UUID cellId = coreBE.getCellId();
        if (cellId == null) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.WARNING,
                    "Cell Core has no linked cell (right-click to scan)");
            return;
        }

        CellRegistryV2 registry = CellRegistryV2.get(level);
        CellDataV2 cell = registry.getCell(cellId);
        if (cell == null) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.WARNING,
                    "Cell " + cellId.toString().substring(0, 8) + "... not found in registry");
            return;
        }

        // Build detailed info
        StringBuilder info = new StringBuilder();
        // Builds one multi-line message; name, breach count and owner lines appear only when there
        // is data for them.
        info.append("--- Cell Info ---\n");
        info.append("ID: ").append(cellId.toString().substring(0, 8)).append("...\n");
        if (cell.getName() != null) {
            info.append("Name: ").append(cell.getName()).append("\n");
        }
        info.append("State: ").append(cell.getState().getSerializedName()).append("\n");
        info.append("Volume: ").append(cell.getInteriorBlocks().size()).append(" blocks\n");
        info.append("Walls: ").append(cell.getWallBlocks().size());
        // With 20 wall blocks and 3 breached positions the line reads "Walls: 20 (3 breached)";
        // with none breached only "Walls: 20" is shown.
        if (!cell.getBreachedPositions().isEmpty()) {
            info.append(" (").append(cell.getBreachedPositions().size()).append(" breached)");
        }
        info.append("\n");
        info.append("Beds: ").append(cell.getBeds().size())
                .append(", Anchors: ").append(cell.getAnchors().size())
                .append(", Doors: ").append(cell.getDoors().size()).append("\n");
        // The prisoner line always shows the count against a fixed 4, for example "2/4".
        info.append("Prisoners: ").append(cell.getPrisonerCount()).append("/4\n");
        if (cell.getOwnerId() != null) {
            info.append("Owner: ")
                    .append(cell.getOwnerId().toString().substring(0, 8))
                    .append("... (").append(cell.getOwnerType().getSerializedName()).append(")");
        } else {
            info.append("Owner: none");
        }

        SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO, info.toString());
    }

    // ========== STRUCTURE MARKER MANAGEMENT ==========

    /**
     * Called when left-clicking to attack.
     */
    @Override
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        // Every branch below returns true so the clicked block is never broken by the wand; the
        // order of the checks sets which left-click action wins.
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);

        // If we're attacking a marker - show marker info (only if NOT in waypoint mode)
        if (state.m_60734_() instanceof BlockMarker && !isInWaypointMode(stack)) {
            if (!level.f_46443_) {
                showMarkerInfo(stack, player, level, pos);
            }
            return true; // Block the break
        }

        // If in waypoint mode, Left-click/Shift+Left-click = add/remove waypoint
        if (isInWaypointMode(stack)) {
            if (!level.f_46443_) {
                if (player.m_6144_()) {
                    // Shift+Left-click = remove last waypoint
                    removeLastWaypointFromStack(stack);
                    // The count is read back after the removal, so removing from an empty list
                    // reports 0 remaining.
                    int remaining = getWaypointsFromStack(stack).size();
                    SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                            "Last waypoint removed (" + remaining + " remaining)");
                } else {
                    // Left-click = add waypoint at the position above clicked block
                    BlockPos waypointPos = pos.m_7494_();
                    addWaypointToStack(stack, waypointPos);
                    int count = getWaypointsFromStack(stack).size();
                    SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                            "Waypoint " + count + " added at " + waypointPos.m_123344_());
                }
            }
            return true; // Block the break
        }

        // If Shift+Left-clicking on any block - try to remove structure marker above
        if (player.m_6144_()) {
            if (!level.f_46443_) {
                // The cast holds because the check above ensures a server-side level.
                removeStructureMarker(stack, player, (ServerLevel) level, pos);
            }
            return true; // Block the break
        }

        // Left-click = place marker at position above clicked block
        if (!level.f_46443_) {
            placeStructureMarker(stack, player, (ServerLevel) level, pos);
        }
        return true; // Block the break (we handle placement)
    }

    /**
     * Place a structure marker at position above the clicked block.
     */
    private void placeStructureMarker(ItemStack stack, Player player, ServerLevel level, BlockPos pos) {
        // The marker goes one block above the clicked block, and its type is the one currently
        // selected on the wand.
        MarkerType type = getCurrentType(stack);
        BlockPos markerPos = pos.m_7494_();

        // Check if there's already something at this position
        BlockState currentState = level.m_8055_(markerPos);
        // Only air or an existing marker can be replaced, so left-clicking a marker's base block
        // again places a new marker over the old one.
        if (!currentState.m_60795_() && !(currentState.m_60734_() instanceof BlockMarker)) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR,
                    "Cannot place marker - block is occupied");
            return;
        }

        // Place the marker block
        level.m_7731_(markerPos, ModBlocks.MARKER.get().m_49966_(), 3);

        BlockEntity be = level.m_7702_(markerPos);
        // The type is set and the player told only when the new marker's block entity is found.
        if (be instanceof MarkerBlockEntity marker) {
            marker.setMarkerType(type);

            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                    type.name() + " marker placed at " + markerPos.m_123344_());
        }
    }

    /**
     * Show information about a marker.
     */
    private void showMarkerInfo(ItemStack stack, Player player, Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof MarkerBlockEntity marker) {
            MarkerType type = marker.getMarkerType();
            UUID cellId = marker.getCellId();

            if (cellId != null) {
                // Cell marker
                SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                        "Cell marker: " + type.name() + " (Cell: " + cellId.toString().substring(0, 8) + "...)");
            } else {
                // Structure marker
                SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                        "Structure marker: " + type.name() + " (no cell)");
            }
        }
    }

    /**
     * Remove structure marker above the clicked block.
     */
    private void removeStructureMarker(ItemStack stack, Player player, ServerLevel level, BlockPos pos) {
        // Like placement, removal works on the block above the clicked one, so players click the
        // supporting block rather than the marker.
        BlockPos markerPos = pos.m_7494_();
        BlockState state = level.m_8055_(markerPos);

        if (!(state.m_60734_() instanceof BlockMarker)) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.WARNING,
                    "No marker above this position");
            return;
        }

        BlockEntity be = level.m_7702_(markerPos);
        if (be instanceof MarkerBlockEntity marker) {
            UUID cellId = marker.getCellId();

            // Only allow removing structure markers (no cell)
            // Cell markers should be managed by Cell Wand
            if (cellId == null) {
                // Structure marker - remove it
                level.m_46961_(markerPos, false);
                SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                        "Structure marker removed");
            } else {
                SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR,
                        "This is a cell marker - use Cell Wand to manage cells");
            }
        }
    }

    /**
     * Cycle to the next structure marker type.
     */
    private InteractionResult cycleMarkerType(ItemStack stack, Player player, Level level) {
        // Server-side only, so the stored type changes once and one chat message is sent; the
        // client just gets the matching result.
        if (!level.f_46443_) {
            MarkerType current = getCurrentType(stack);
            // The next type comes from MarkerType.nextStructureType.
            MarkerType next = current.nextStructureType();
            setCurrentType(stack, next);

            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                    "Structure marker: " + next.name());
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Delete the currently selected cell.
     */
    private void deleteSelectedCell(ItemStack stack, Player player, ServerLevel level) {
        // Needs a cell ID stored on the stack; in this class only entering waypoint mode sets one,
        // and every exit clears it.
        UUID cellId = getActiveCellId(stack);
        if (cellId == null) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR, "No cell selected");
            return;
        }

        CellRegistryV2 registry = CellRegistryV2.get(level);
        CellDataV2 cell = registry.getCell(cellId);

        if (cell == null) {
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.ERROR, "Cell not found");
            // Clears the stale ID so the next attempt reports "No cell selected" instead of
            // searching again.
            setActiveCellId(stack, null);
            return;
        }

        // Remove the spawn point marker block
        BlockPos spawnPoint = cell.getSpawnPoint();
        BlockState state = level.m_8055_(spawnPoint);
        // The spawn-point block is removed only if it is still a marker, so any other block placed
        // there is left alone.
        if (state.m_60734_() instanceof BlockMarker) {
            level.m_46961_(spawnPoint, false);
        }

        // Note: We don't unregister the cell from registry yet
        setActiveCellId(stack, null);

        SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO, "Cell deleted");
    }

    /**
     * The switch expression has no default, so it must list every MarkerType constant and stops
     * compiling if one is added; some types share a color, such as DELIVERY and PATROL.
     */
    private ChatFormatting getTypeColor(MarkerType type) {
        return switch (type) {
            case WALL -> ChatFormatting.BLUE;
            case ANCHOR -> ChatFormatting.RED;
            case BED -> ChatFormatting.LIGHT_PURPLE;
            case DOOR -> ChatFormatting.AQUA;
            case DELIVERY -> ChatFormatting.YELLOW;
            case ENTRANCE -> ChatFormatting.GREEN;
            case PATROL -> ChatFormatting.YELLOW;
            case LOOT -> ChatFormatting.GOLD;
            case SPAWNER -> ChatFormatting.DARK_RED;
            case TRADER_SPAWN -> ChatFormatting.LIGHT_PURPLE;
            case MAID_SPAWN -> ChatFormatting.LIGHT_PURPLE;
            case MERCHANT_SPAWN -> ChatFormatting.AQUA;
        };
    }

    // ========== TOOLTIP ==========

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Lines are added in a fixed order: title, summary, current type in its color, then the
        // controls.
        tooltip.add(
                Component.m_237113_("ADMIN WAND").m_130944_(ChatFormatting.LIGHT_PURPLE,
                        ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_("Structure markers + Cell Core management")
                .m_130940_(ChatFormatting.GRAY));

        // Shows the type that the next left-click will place.
        MarkerType type = getCurrentType(stack);
        tooltip.add(Component.m_237113_("Type: " + type.name())
                .m_130940_(getTypeColor(type)));

        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("Left-click: Place marker")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Shift+Left-click: Remove marker")
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Left-click on marker: Show info")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Right-click: Cycle type")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Right-click Cell Core: Rescan cell")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Shift+Right-click Cell Core: Cell info / Waypoint mode")
                .m_130940_(ChatFormatting.AQUA));

        // Show waypoint mode status
        if (isInWaypointMode(stack)) {
            // The live count of unsaved waypoints appears only while waypoint mode is on.
            int count = getWaypointsFromStack(stack).size();
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("WAYPOINT MODE (" + count + " points)")
                    .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // Always glowing
    }
}
