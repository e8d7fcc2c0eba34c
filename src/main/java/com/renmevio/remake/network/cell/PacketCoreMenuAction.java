/*
 * Handles buttons of the Core block menu: the packet carries the core's position and one Action.
 * handle runs on the server queue and stops silently unless the rate limiter under "core_menu"
 * allows it, a CellCoreBlockEntity with a cell id sits at that position, and that id is in
 * CellRegistryV2. The sender must also be allowed to manage the cell as owner or at permission
 * level 2, and only this failure is reported to the player. Each SET_ action starts a
 * CellSelectionManager session for the sender and sends a yellow prompt. RESCAN reruns the flood
 * fill from the core and rewrites the cell through handleRescan.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.CellSelectionManager;
import com.renmevio.remake.cells.FloodFillAlgorithm;
import com.renmevio.remake.cells.FloodFillResult;
import com.renmevio.remake.cells.SelectionMode;
import com.renmevio.remake.core.RenmeVioMod;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet client → serveur : Actions depuis le menu du Core block.
 *
 * Permet de set les points de cell (spawn, delivery, disguise)
 * et de rescan la cell depuis the Core Block menu.
 *
 * - SET_SPAWN: Active CellSelectionManager en mode SET_SPAWN
 * - SET_DELIVERY: Active CellSelectionManager en mode SET_DELIVERY
 * - SET_DISGUISE: Active CellSelectionManager en mode SET_DISGUISE
 * - RESCAN: Re-execute the flood fill depuis the Core position
 *
 * RESCAN execute directement le flood fill et met a jour la cell.
 */
public class PacketCoreMenuAction {

    /**
     * Actions possibles depuis le Core menu.
     */
    public enum Action {
        /** Active la selection du point de spawn */
        SET_SPAWN,
        /** Active la selection du point de delivery */
        SET_DELIVERY,
        /** Active la selection du point de disguise */
        SET_DISGUISE,
        /** Re-scanne la cell via flood fill */
        RESCAN,
    }

    /**
     * Comes from the client. The cell is resolved from the block entity at this position, never
     * from an id in the packet.
     */
    private final BlockPos corePos;
    /**
     * Written and read through the enum calls in encode and decode, so both sides must share the
     * same Action constants.
     */
    private final Action action;

    public PacketCoreMenuAction(BlockPos corePos, Action action) {
        this.corePos = corePos;
        this.action = action;
    }

    /**
     * Position first, then action; decode must read them in this order.
     */
    public static void encode(PacketCoreMenuAction msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.corePos);
        buf.m_130068_(msg.action);
    }

    /**
     * Java evaluates arguments left to right, so the position is read before the action, matching
     * encode.
     */
    public static PacketCoreMenuAction decode(FriendlyByteBuf buf) {
        return new PacketCoreMenuAction(
            buf.m_130135_(),
            buf.m_130066_(
                Action.class
            )
        );
    }

    public static void handle(
        PacketCoreMenuAction msg,
        Supplier<NetworkEvent.Context> ctx
    ) {
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // No sender means no player to check ownership for or to message, so the packet is
                // dropped.
                if (sender == null) return;

                // Rate limiting
                if (
                    !com.renmevio.remake.network.PacketRateLimiter.allowPacket(
                        sender,
                        "core_menu"
                    )
                ) {
                    // The limiter uses its own "core_menu" key rather than "action". A rejected
                    // packet ends without feedback.
                    return;
                }

                // The same level is used for the block entity lookup, the registry and any rescan.
                var level = sender.m_284548_();

                // Valider le Core block
                BlockEntity be = level.m_7702_(msg.corePos);
                // Any other block entity at the position, or none, ends the handler silently.
                if (
                    !(be instanceof
                        CellCoreBlockEntity coreTile)
                ) return;
                // A core with no linked cell has nothing to act on.
                if (coreTile.getCellId() == null) return;

                // Verifier que le joueur possede la cell
                var registry = CellRegistryV2.get(level);
                // The id stored on the core block entity is used. If the registry has no entry for
                // it, the handler returns at the next line.
                var cell = registry.getCell(
                    coreTile.getCellId()
                );
                if (cell == null) return;
                if (
                    !cell.canPlayerManage(
                        sender.m_20148_(),
                        sender.m_20310_(2)
                    )
                ) {
                    // The single rejection shown to the player, sent as a translation key with the
                    // flag set to true.
                    sender.m_5661_(
                        net.minecraft.network.chat.Component
                            .m_237115_(
                                "msg.renmevio.cell_core.not_owner"
                            ),
                        true
                    );
                    return;
                }

                // The three SET_ cases differ only in SelectionMode and message key. None of them
                // changes the cell in this packet.
                switch (msg.action) {
                    // The session records the sender's UUID, the mode, the core position, the cell
                    // id and the sender's current block position.
                    case SET_SPAWN -> {
                        // Active le mode selection SET_SPAWN
                        CellSelectionManager.startSelection(
                            sender.m_20148_(),
                            SelectionMode.SET_SPAWN,
                            msg.corePos,
                            cell.getId(),
                            sender.m_20183_()
                        );
                        // Yellow prompt asking the player to pick the spawn point.
                        sender.m_5661_(
                            net.minecraft.network.chat.Component
                                .m_237115_(
                                    "msg.renmevio.cell_core.selection.spawn"
                                )
                                .m_130940_(
                                    net.minecraft.ChatFormatting.YELLOW
                                ),
                            true
                        );
                    }
                    // Same flow as SET_SPAWN with the delivery mode and key.
                    case SET_DELIVERY -> {
                        // Active le mode selection SET_DELIVERY
                        CellSelectionManager.startSelection(
                            sender.m_20148_(),
                            SelectionMode.SET_DELIVERY,
                            msg.corePos,
                            cell.getId(),
                            sender.m_20183_()
                        );
                        sender.m_5661_(
                            net.minecraft.network.chat.Component
                                .m_237115_(
                                    "msg.renmevio.cell_core.selection.delivery"
                                )
                                .m_130940_(
                                    net.minecraft.ChatFormatting.YELLOW
                                ),
                            true
                        );
                    }
                    // Same flow with the disguise mode. handleRescan has no matching restore step
                    // for a disguise point.
                    case SET_DISGUISE -> {
                        // Active le mode selection SET_DISGUISE
                        CellSelectionManager.startSelection(
                            sender.m_20148_(),
                            SelectionMode.SET_DISGUISE,
                            msg.corePos,
                            cell.getId(),
                            sender.m_20183_()
                        );
                        sender.m_5661_(
                            net.minecraft.network.chat.Component
                                .m_237115_(
                                    "msg.renmevio.cell_core.selection.disguise"
                                )
                                .m_130940_(
                                    net.minecraft.ChatFormatting.YELLOW
                                ),
                            true
                        );
                    }
                    // The only action that changes the cell immediately, using the core block
                    // entity and level already validated above.
                    case RESCAN -> {
                        handleRescan(
                            sender,
                            registry,
                            cell,
                            coreTile,
                            level,
                            msg.corePos
                        );
                    }
                }
            });
        // Marked handled right after queueing, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Execute un rescan de la cell via flood fill.
     *
     * Lance le flood fill depuis the Core position et met a jour le cell.
     */
    private static void handleRescan(
        ServerPlayer sender,
        CellRegistryV2 registry,
        CellDataV2 cell,
        CellCoreBlockEntity coreTile,
        ServerLevel level,
        BlockPos corePos
    ) {
        // The fill starts from the core's own position.
        FloodFillResult result = FloodFillAlgorithm.tryFill(
            level,
            corePos
        );

        // On failure the registry and the cell stay unchanged, and the player only sees the
        // translated error.
        if (result.isSuccess()) {
            // The cell is rewritten from the new fill result before the points below are applied
            // on top of it.
            registry.rescanCell(cell.getId(), result);

            // Restaurer les points de spawn/delivery depuis the Core block entity
            if (coreTile.getSpawnPoint() != null) {
                // Set after rescanCell, so a spawn point stored on the block entity is the final
                // value. A null one leaves whatever rescanCell produced.
                cell.setSpawnPoint(
                    coreTile.getSpawnPoint()
                );
            }
            // Only spawn and delivery are taken from the block entity after a rescan.
            if (coreTile.getDeliveryPoint() != null) {
                cell.setDeliveryPoint(
                    coreTile.getDeliveryPoint()
                );
            }

            // The message receives the counts of interior and wall positions. For example, a fill
            // of 120 interior and 80 wall positions passes 120 and 80, in green.
            sender.m_5661_(
                net.minecraft.network.chat.Component
                    .m_237110_(
                        "msg.renmevio.cell_core.rescan_success",
                        new Object[] {
                            result.getInterior().size(),
                            result.getWalls().size(),
                        }
                    )
                    .m_130940_(
                        net.minecraft.ChatFormatting.GREEN
                    ),
                true
            );

            // The log shortens the cell id to its first 8 characters.
            RenmeVioMod.LOGGER.info(
                "[PacketCoreMenuAction] {} rescanned cell {} ({} interior, {} walls)",
                sender.m_7755_().getString(),
                cell.getId().toString().substring(0, 8),
                result.getInterior().size(),
                result.getWalls().size()
            );
        } else {
            // The error key is wrapped as a translatable component so it is translated inside the
            // red failure message.
            sender.m_5661_(
                net.minecraft.network.chat.Component
                    .m_237110_(
                        "msg.renmevio.cell_core.rescan_fail",
                        new Object[] {
                            net.minecraft.network.chat.Component.m_237115_(result.getErrorKey()),
                        }
                    )
                    .m_130940_(
                        net.minecraft.ChatFormatting.RED
                    ),
                true
            );
        }
    }
}
