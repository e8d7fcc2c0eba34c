package com.renmevio.remake.events;

import com.renmevio.remake.blocks.BlockCellCore;
import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.CellSelectionManager;
import com.renmevio.remake.cells.CellState;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * V2 Cell System Event Handler.
 *
 * <p>Handles cell-related events:</p>
 * <ul>
 *   <li>Selection mode clicks (setting spawn/delivery/disguise)</li>
 *   <li>Block breaking for breach detection</li>
 *   <li>Block placing for breach repair</li>
 *   <li>Door right-click for locked door protection</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CellV2EventHandler {

    /**
     * Handle right-click events for selection mode.
     * When a player is in selection mode, the next right-click sets the target.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.m_20148_();
        BlockPos clickedPos = event.getPos();
        ServerLevel level = player.m_284548_();

        // Check if player is in selection mode
        CellSelectionManager.SelectionContext selection = CellSelectionManager.getSelection(playerId);
        // Selection mode takes precedence over door control: while a selection is pending, any
        // right-click is consumed, including on doors the player could not otherwise open.
        if (selection != null) {
            // Cancel the original event to prevent normal door/block interaction
            event.setCanceled(true);

            handleSelectionClick(player, level, clickedPos, selection);
            return;
        }

        // Handle door control - prevent non-owners from opening doors
        handleDoorControl(event, player, level, clickedPos);
    }

    /**
     * Handle block break events for breach detection, after any handler that cancels the break (then skipped).
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();

        // Check if this is a cell wall block
        CellRegistryV2 registry = CellRegistryV2.get(level);
        // Only blocks registered as a cell's wall count; breaking anything else, including
        // interior blocks, records no breach.
        java.util.UUID cellId = registry.getCellIdAtWall(pos);

        if (cellId == null) {
            return; // Not a wall of any cell
        }

        CellDataV2 cell = registry.getCell(cellId);
        if (cell == null) {
            return;
        }

        Player breaker = event.getPlayer();
        // The Cell Core block itself should not be breakable by prisoners
        net.minecraft.world.level.block.state.BlockState brokenState = level.m_8055_(pos);
        // Only prisoners of this cell are stopped from breaking its core; anyone else breaking it
        // falls through and is recorded as a breach like any other wall block.
        if (brokenState.m_60734_() instanceof com.renmevio.remake.blocks.BlockCellCore
                && cell.hasPrisoner(breaker.m_20148_())) {
            event.setCanceled(true);
            breaker.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.cant_break_core")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true
            );
            return;
        }

        // Record the breach
        registry.addBreach(cellId, pos);

        // Update cell state based on breach level
        float breachPct = cell.getBreachPercentage();
        // Thresholds: above 30% breached moves the cell straight to COMPROMISED, even from INTACT.
        // For example, 0.35 is logged as 35, and the int cast truncates 0.349 to 34. At or below
        // 30% only an INTACT cell becomes BREACHED, and a COMPROMISED cell is never lowered here.
        // The percentage is read after addBreach, so it includes this block.
        if (breachPct > 0.3F && cell.getState() != CellState.COMPROMISED) {
            cell.setState(CellState.COMPROMISED);
            RenmeVioMod.LOGGER.info("[CellV2EventHandler] Cell {} COMPROMISED ({}% breached)",
                cellId.toString().substring(0, 8), (int)(breachPct * 100));
        } else if (cell.getState() == CellState.INTACT) {
            cell.setState(CellState.BREACHED);
            RenmeVioMod.LOGGER.info("[CellV2EventHandler] Cell {} BREACHED at {}",
                cellId.toString().substring(0, 8), pos.m_123344_());
        }

        // Notify cell owner (if different from breaker)
        if (cell.getOwnerId() != null && !cell.isOwnedBy(breaker.m_20148_())) {
            // The message goes out only if the owner is online; an offline owner gets nothing from
            // this handler.
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(cell.getOwnerId());
            if (owner != null) {
                String cellName = cell.getName() != null ? cell.getName() :
                    "Cell " + cellId.toString().substring(0, 8);
                com.renmevio.remake.core.SystemMessageManager.sendToPlayer(owner,
                    com.renmevio.remake.core.SystemMessageManager.MessageCategory.CELL_BREACH);
            }
        }
    }

    /**
     * Handle block place events for breach repair detection.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();

        // Check if this placement repairs a breach
        CellRegistryV2 registry = CellRegistryV2.get(level);
        // Only positions recorded as breaches count; placing a block elsewhere on the wall changes
        // nothing.
        java.util.UUID cellId = registry.getCellIdAtBreach(pos);

        if (cellId == null) {
            return; // Not a breach position
        }

        CellDataV2 cell = registry.getCell(cellId);
        if (cell == null) {
            return;
        }

        // Check if the placed block is solid (not air, water, etc.)
        BlockState placedState = event.getPlacedBlock();
        // A placement that fails this check leaves the breach recorded and the cell state
        // unchanged.
        if (!placedState.m_280296_()) {
            return; // Block doesn't fully repair the breach
        }

        // Repair the breach
        registry.repairBreach(cellId, pos);
        RenmeVioMod.LOGGER.debug("[CellV2EventHandler] Breach repaired at {} in cell {}",
            pos.m_123344_(), cellId.toString().substring(0, 8));

        // If all breaches repaired, update cell state
        if (cell.getBreachedPositions().isEmpty() && cell.getState() == CellState.BREACHED) {
            cell.setState(CellState.INTACT);

            // Notify cell owner
            if (cell.getOwnerId() != null) {
                ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(cell.getOwnerId());
                if (owner != null) {
                    owner.m_5661_(
                        net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.breach_repaired")
                            .m_130940_(net.minecraft.ChatFormatting.GREEN),
                        true
                    );
                }
            }

            RenmeVioMod.LOGGER.info("[CellV2EventHandler] Cell {} fully repaired → INTACT",
                cellId.toString().substring(0, 8));
        }
    }

    /**
     * Handle player tick for selection mode timeout and cancellation.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.m_20148_();

        // Check if in selection mode
        if (!CellSelectionManager.isInSelectionMode(playerId)) {
            return;
        }

        // Cancel on sneaking (player can always cancel by sneaking)
        if (player.m_6144_()) {
            CellSelectionManager.clearSelection(playerId);
            player.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.selection.cancelled")
                    .m_130940_(net.minecraft.ChatFormatting.YELLOW),
                true
            );
            return;
        }

        // Cancel on timeout or movement
        if (CellSelectionManager.shouldCancel(playerId, player.m_20183_())) {
            CellSelectionManager.clearSelection(playerId);
            player.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.selection.cancelled")
                    .m_130940_(net.minecraft.ChatFormatting.YELLOW),
                true
            );
        }
    }

    /**
     * Handle a right-click during selection mode.
     */
    private static void handleSelectionClick(ServerPlayer player, ServerLevel level,
                                              BlockPos clickedPos, CellSelectionManager.SelectionContext selection) {
        CellRegistryV2 registry = CellRegistryV2.get(level);
        // A selection whose cell no longer exists is dropped without a message, and the click is
        // still consumed.
        CellDataV2 cell = registry.getCell(selection.cellId);

        if (cell == null) {
            CellSelectionManager.clearSelection(player.m_20148_());
            return;
        }

        switch (selection.mode) {
            case SET_SPAWN -> handleSetSpawn(player, level, clickedPos, cell, selection);
            case SET_DELIVERY -> handleSetDelivery(player, level, clickedPos, cell, selection);
            case SET_DISGUISE -> handleSetDisguise(player, level, clickedPos, cell, selection);
            default -> {}
        }
    }

    private static void handleSetSpawn(ServerPlayer player, ServerLevel level,
                                        BlockPos clickedPos, CellDataV2 cell,
                                        CellSelectionManager.SelectionContext selection) {
        // The clicked block must be inside the cell or part of its wall
        boolean isInterior = cell.isContainedInCell(clickedPos);
        boolean isWall = cell.isWallBlock(clickedPos);

        if (!isInterior && !isWall) {
            player.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.not_inside_cell")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true
            );
            return;
        }

        // When clicking a wall block (e.g. the floor), spawn one block above it
        BlockPos actualSpawn = isWall ? clickedPos.m_7494_() : clickedPos;

        // The position above a wall block must still be inside the cell
        if (isWall && !cell.isContainedInCell(actualSpawn)) {
            player.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.not_inside_cell")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true
            );
            return;
        }

        // The core block entity and the cell data are updated separately; if no core is found at
        // corePos, only the cell data changes.
        BlockEntity be = level.m_7702_(selection.corePos);
        if (be instanceof CellCoreBlockEntity core) {
            core.setSpawnPoint(actualSpawn);
        }

        cell.setSpawnPoint(actualSpawn);

        // The selection is cleared only on success; a rejected click leaves it active, so the
        // player can try another block.
        CellSelectionManager.clearSelection(player.m_20148_());
        player.m_5661_(
            net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.spawn_set")
                .m_130940_(net.minecraft.ChatFormatting.GREEN),
            true
        );
    }

    private static void handleSetDelivery(ServerPlayer player, ServerLevel level,
                                           BlockPos clickedPos, CellDataV2 cell,
                                           CellSelectionManager.SelectionContext selection) {
        // The delivery port must be OUTSIDE the cell
        if (cell.isContainedInCell(clickedPos)) {
            player.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.must_be_outside")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true
            );
            return;
        }

        BlockEntity be = level.m_7702_(selection.corePos);
        if (be instanceof CellCoreBlockEntity core) {
            core.setDeliveryPoint(clickedPos);
        }

        cell.setDeliveryPoint(clickedPos);

        CellSelectionManager.clearSelection(player.m_20148_());
        player.m_5661_(
            net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.delivery_set")
                .m_130940_(net.minecraft.ChatFormatting.GREEN),
            true
        );
    }

    private static void handleSetDisguise(ServerPlayer player, ServerLevel level,
                                           BlockPos clickedPos, CellDataV2 cell,
                                           CellSelectionManager.SelectionContext selection) {
        BlockState clickedState = level.m_8055_(clickedPos);

        // Must be a solid block
        if (!clickedState.m_280296_()) {
            player.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.must_be_solid")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true
            );
            return;
        }

        BlockEntity be = level.m_7702_(selection.corePos);
        if (be instanceof CellCoreBlockEntity core) {
            // Unlike spawn and delivery, the disguise is stored only on the core block entity, not
            // in the cell data.
            core.setDisguiseState(clickedState);
        }

        CellSelectionManager.clearSelection(player.m_20148_());

        // Show what block was selected
        String blockName = clickedState.m_60734_().m_49954_().getString();
        player.m_5661_(
            net.minecraft.network.chat.Component.m_237110_("msg.renmevio.cell_core.disguise_set", new Object[]{blockName})
                .m_130940_(net.minecraft.ChatFormatting.GREEN),
            true
        );
    }

    /**
     * Handle right-click on doors/redstone to check cell access.
     * Only players who can manage the cell may use its doors and linked redstone;
     * other blocks work as usual.
     */
    private static void handleDoorControl(PlayerInteractEvent.RightClickBlock event,
                                           ServerPlayer player, ServerLevel level,
                                           BlockPos clickedPos) {
        CellRegistryV2 registry = CellRegistryV2.get(level);

        // Check if the clicked block is connected to a cell
        CellDataV2 cellByWall = registry.getCellByWall(clickedPos);
        CellDataV2 cellByInterior = registry.getCellContaining(clickedPos);

        // Check the wall cell first (most common case)
        CellDataV2 cell = null;
        boolean isDoor = false;
        boolean isRedstone = false;

        // A block that is both a door and linked redstone of the wall cell sets both flags; either
        // one is enough to gate it.
        if (cellByWall != null) {
            if (cellByWall.getDoors().contains(clickedPos)) {
                cell = cellByWall;
                isDoor = true;
            }
            if (cellByWall.getLinkedRedstone().contains(clickedPos)) {
                cell = cellByWall;
                isRedstone = true;
            }
        }

        // Check interior cell if nothing matched on the wall
        if (cellByInterior != null && !isDoor && !isRedstone) {
            if (cellByInterior.getLinkedRedstone().contains(clickedPos)) {
                cell = cellByInterior;
                isRedstone = true;
            }
        }

        // If no cell connection found, allow access normally
        if (cell == null || (!isDoor && !isRedstone)) {
            return;
        }

        // Check if this player can manage the cell
        if (cell.canPlayerManage(player.m_20148_(), player.m_20310_(2))) {
            return; // Managers can always access
        }

        // Cancel access for everyone else
        event.setCanceled(true);
        player.m_5661_(
            net.minecraft.network.chat.Component.m_237115_("msg.renmevio.cell_core.door_locked")
                .m_130940_(net.minecraft.ChatFormatting.RED),
            true
        );
    }
}
