package com.renmevio.remake.network.cell;

import com.renmevio.remake.blocks.BlockCellCore;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet client → serveur : Actions sur une cellule V2.
 *
 * Flow pour RELEASE:
 * 1. Serveur: Vérifie que le joueur possède la cellule
 * 2. Serveur: Dé-assigne le prisonnier
 * 3. Serveur: Envoie un message système au joueur
 *
 * Flow pour TRANSFER:
 * 1. Serveur: Vérifie possession des deux cellules
 * 2. Serveur: Dé-assigne de la source, assigne à la cible
 */
public class PacketCellAction {

    public enum Action {
        RELEASE, // Libérer un prisonnier (seulement si owner ou op)
        TRANSFER, // Transférer un prisonnier vers une autre cellule
        // (les deux cellules doivent pouvoir être gérées par le joueur)
        TELEPORT, // Téléporter un prisonnier dans la cellule
        DELETE_CELL, // Supprimer une cellule + détruire le Core block + libérer tous les prisonniers
    }

    private final Action action;
    private final UUID cellId;
    private final UUID prisonerId; // Requis pour RELEASE, TRANSFER, TELEPORT
    private final UUID targetCellId; // Requis pour TRANSFER

    public PacketCellAction(
        Action action,
        UUID cellId,
        UUID prisonerId,
        UUID targetCellId
    ) {
        this.action = action;
        this.cellId = cellId;
        this.prisonerId = prisonerId;
        this.targetCellId = targetCellId;
    }

    /**
     * Wire layout is action, then the always-present cellId, then prisonerId and targetCellId,
     * each preceded by a presence flag. cellId must therefore be non-null when sending. decode
     * reads the fields in this exact order.
     */
    public static void encode(PacketCellAction msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130077_(msg.cellId);
        buf.writeBoolean(msg.prisonerId != null);
        if (msg.prisonerId != null) {
            buf.m_130077_(msg.prisonerId);
        }
        buf.writeBoolean(msg.targetCellId != null);
        if (msg.targetCellId != null) {
            buf.m_130077_(msg.targetCellId);
        }
    }

    public static PacketCellAction decode(FriendlyByteBuf buf) {
        Action action = buf.m_130066_(Action.class);
        UUID cellId = buf.m_130259_();
        // An absent prisonerId or targetCellId decodes as null. Each handler checks for the IDs it
        // needs.
        UUID prisonerId = buf.readBoolean() ? buf.m_130259_() : null;
        UUID targetCellId = buf.readBoolean() ? buf.m_130259_() : null;
        return new PacketCellAction(action, cellId, prisonerId, targetCellId);
    }

    public static void handle(
        PacketCellAction msg,
        Supplier<NetworkEvent.Context> ctx
    ) {
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;

                // Rate limiting
                if (
                    !com.renmevio.remake.network.PacketRateLimiter.allowPacket(
                        sender,
                        "action"
                    )
                ) {
                    return;
                }

                // The cell is looked up in the registry for the sender's current level.
                var registry = CellRegistryV2.get(
                    sender.m_284548_()
                );
                // For every action, cellId names the cell being acted on. For TRANSFER it is the
                // source cell.
                var cell = registry.getCell(msg.cellId);

                if (cell == null) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCellAction] Cell not found: {}",
                        msg.cellId
                    );
                    return;
                }

                // Check cell ownership (owner or op)
                if (
                    !cell.canPlayerManage(
                        sender.m_20148_(),
                        sender.m_20310_(2)
                    )
                ) {
                    // This gate runs before the switch. Every handler may assume the sender can
                    // manage `cell`, and only TRANSFER has to check a second cell.
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCellAction] Player is not cell owner"
                    );
                    return;
                }

                // There is no default branch. Each Action constant has its own case.
                switch (msg.action) {
                    case RELEASE -> {
                        handleRelease(sender, registry, cell, msg.prisonerId);
                    }
                    case TRANSFER -> {
                        handleTransfer(
                            sender,
                            registry,
                            cell,
                            msg.prisonerId,
                            msg.targetCellId
                        );
                    }
                    case TELEPORT -> {
                        handleTeleport(sender, registry, cell, msg.prisonerId);
                    }
                    case DELETE_CELL -> {
                        handleDeleteCell(sender, registry, cell);
                    }
                }
            });
        ctx.get().setPacketHandled(true);
    }

    // =========================================================================
    // ACTION HANDLERS
    // =========================================================================

    /**
     * Libérer un prisonnier de la cellule.
     */
    private static void handleRelease(
        ServerPlayer sender,
        CellRegistryV2 registry,
        CellDataV2 cell,
        UUID prisonerId
    ) {
        // A missing prisoner ID aborts with only a debug log; the player gets no message.
        if (prisonerId == null) {
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] No prisoner ID for RELEASE"
            );
            return;
        }

        // Only prisoners of this cell can be released. Managing one cell gives no power over
        // prisoners held in another.
        if (!cell.hasPrisoner(prisonerId)) {
            RenmeVioMod.LOGGER.debug("[PacketCellAction] Prisoner not in cell");
            return;
        }

        // Dé-assigner le prisonnier
        registry.releasePrisoner(
            cell.getId(),
            prisonerId,
            sender.m_20194_()
        );

        // Trouver le nom du prisonnier pour le log
        String prisonerName = getPrisonerName(sender, prisonerId);

        // Message système
        SystemMessageManager.sendToPlayer(
            sender,
            SystemMessageManager.MessageCategory.PRISONER_RELEASED,
            prisonerName
        );

        // The cell id is logged as its first 8 characters, the same short form used for names
        // elsewhere.
        RenmeVioMod.LOGGER.info(
            "[PacketCellAction] {} released {} from cell {}",
            sender.m_7755_().getString(),
            prisonerName,
            cell.getId().toString().substring(0, 8)
        );
    }

    /**
     * Transférer un prisonnier vers une autre cellule.
     */
    private static void handleTransfer(
        ServerPlayer sender,
        CellRegistryV2 registry,
        CellDataV2 sourceCell,
        UUID prisonerId,
        UUID targetCellId
    ) {
        // Both IDs are required. Either one missing aborts before any lookup.
        if (prisonerId == null || targetCellId == null) {
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] Missing IDs for TRANSFER"
            );
            return;
        }

        // Vérifier que l'entité est un prisonnier dans la source
        if (!sourceCell.hasPrisoner(prisonerId)) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Entity is not a prisoner in the source cell"
            );
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] TRANSFER denied: entity {} is not prisoner in cell {}",
                prisonerId.toString().substring(0, 8),
                sourceCell.getId().toString().substring(0, 8)
            );
            return;
        }

        // Source ownership was checked in handle. The target cell gets its own lookup and manage
        // check below.
        var targetCell = registry.getCell(targetCellId);

        if (targetCell == null) {
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] Target cell not found"
            );
            return;
        }

        // Vérifier ownership de la cellule cible
        if (
            !targetCell.canPlayerManage(
                sender.m_20148_(),
                sender.m_20310_(2)
            )
        ) {
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] Player doesn't own target cell"
            );
            return;
        }

        // Vérifier que la cellule cible a de la place
        if (targetCell.isFull()) {
            // The full check happens before the source release, so a full target never starts the
            // release-and-rollback path.
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Target cell is full"
            );
            return;
        }

        // Release from source cell via registry
        registry.releasePrisoner(
            sourceCell.getId(),
            prisonerId,
            sender.m_20194_()
        );

        // Assign to target cell via registry
        boolean assigned = registry.assignPrisoner(
            targetCellId,
            prisonerId
        );
        // The release from the source has already happened. Re-assigning to the source keeps the
        // prisoner from being left with no cell.
        if (!assigned) {
            // Rollback: re-assign to source cell if target assignment failed
            registry.assignPrisoner(sourceCell.getId(), prisonerId);
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Failed to transfer prisoner - cell assignment failed"
            );
            RenmeVioMod.LOGGER.error(
                "[PacketCellAction] Failed to assign prisoner {} to target cell {}",
                prisonerId,
                targetCellId
            );
            return;
        }

        // The name is resolved after the assignment succeeds. If the entity is not found, the
        // 8-character UUID prefix is used.
        String prisonerName = getPrisonerName(sender, prisonerId);
        SystemMessageManager.sendToPlayer(
            sender,
            SystemMessageManager.MessageCategory.INFO,
            prisonerName + " transferred to " + targetCell.getName()
        );

        RenmeVioMod.LOGGER.info(
            "[PacketCellAction] {} transferred {} from cell {} to cell {}",
            sender.m_7755_().getString(),
            prisonerName,
            sourceCell.getId().toString().substring(0, 8),
            targetCellId.toString().substring(0, 8)
        );
    }

    /**
     * Téléporter un prisonnier dans la cellule.
     */
    private static void handleTeleport(
        ServerPlayer sender,
        CellRegistryV2 registry,
        CellDataV2 cell,
        UUID prisonerId
    ) {
        if (prisonerId == null) {
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] No prisoner ID for TELEPORT"
            );
            return;
        }

        // Vérifier que l'entité est un prisonnier dans la cellule
        if (!cell.hasPrisoner(prisonerId)) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Entity is not a prisoner in this cell"
            );
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] TELEPORT denied: entity {} is not prisoner in cell {}",
                prisonerId.toString().substring(0, 8),
                cell.getId().toString().substring(0, 8)
            );
            return;
        }

        // A found prisoner is moved to the centre of the core block's column at the core's Y. A
        // core at (10, 64, -3) gives (10.5, 64, -2.5).
        var prisoner = findEntity(sender, prisonerId);

        // This covers offline players and entities outside the search box in the sender's level.
        // Cell membership itself was confirmed above.
        if (prisoner == null) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Prisoner not found or offline"
            );
            return;
        }

        // Téléporter au centre de la cellule
        prisoner.m_6021_(
            cell.getCorePos().m_123341_() + 0.5,
            cell.getCorePos().m_123342_(),
            cell.getCorePos().m_123343_() + 0.5
        );

        SystemMessageManager.sendToPlayer(
            sender,
            SystemMessageManager.MessageCategory.INFO,
            prisoner.m_7755_().getString() + " teleported to cell"
        );

        RenmeVioMod.LOGGER.info(
            "[PacketCellAction] {} teleported {} to cell {}",
            sender.m_7755_().getString(),
            prisoner.m_7755_().getString(),
            cell.getId().toString().substring(0, 8)
        );
    }

    /**
     * Supprimer une cellule et détruire son Core block.
     *
     * Gate d'ownership: canPlayerManage() already passed in handle(),
     * which checks owner OR op. No additional check needed here.
     *
     * Ordre des operations:
     * 1. Release all prisoners
     * 2. Destroy the Cell Core block (if still present)
     * 3. Remove the cell from the registry
     */
    private static void handleDeleteCell(
        ServerPlayer sender,
        CellRegistryV2 registry,
        CellDataV2 cell
    ) {
        // The name is captured before the cell is removed, so the final log can still use it.
        UUID cellId = cell.getId();
        String cellName =
            cell.getName() != null
                ? cell.getName()
                : cellId.toString().substring(0, 8);
        ServerLevel level = sender.m_284548_();

        // 1. Release all prisoners
        for (UUID prisonerId : cell.getPrisonerIds()) {
            // Prisoners are released first, while the cell still exists in the registry under
            // cellId.
            registry.releasePrisoner(
                cellId,
                prisonerId,
                sender.m_20194_()
            );
        }

        // 2. Destroy the Cell Core block (only if it is still a cell core block)
        BlockPos corePos = cell.getCorePos();
        BlockState state = level.m_8055_(corePos);
        // The block is destroyed only if the core position still holds a BlockCellCore. Whatever
        // else stands there is left in place.
        if (state.m_60734_() instanceof BlockCellCore) {
            level.m_46961_(corePos, false); // no drop
            RenmeVioMod.LOGGER.debug(
                "[PacketCellAction] Destroyed Cell Core at {}",
                corePos.m_123344_()
            );
        }

        // 3. Remove the cell
        registry.removeCell(cellId);

        // 4. Success feedback
        SystemMessageManager.sendToPlayer(
            sender,
            SystemMessageManager.MessageCategory.CELL_DELETED
        );

        // If getName() is null, this logs the 8-character UUID prefix computed above.
        RenmeVioMod.LOGGER.info(
            "[PacketCellAction] {} deleted cell {}",
            sender.m_7755_().getString(),
            cellName
        );
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    /**
     * Obtenir le nom d'un prisonnier par son UUID.
     */
    private static String getPrisonerName(
        ServerPlayer sender,
        UUID prisonerId
    ) {
        // If the entity is not found, the first 8 characters of the UUID are used, e.g.
        // "123e4567".
        LivingEntity entity = findEntity(sender, prisonerId);
        return entity != null
            ? entity.m_7755_().getString()
            : prisonerId.toString().substring(0, 8);
    }

    /**
     * Find une entité living par son UUID.
     */
    private static LivingEntity findEntity(
        ServerPlayer sender,
        UUID entityId
    ) {
        // Player first
        var player = sender.m_20194_().m_6846_().m_11259_(
            entityId
        );
        // Online players are resolved first, independent of distance or level.
        if (player != null) return player;

        // Fallback: search nearby
        final int SEARCH_RADIUS = 200;
        // The cube extends 200 in each direction from the sender, 400 per side, in the sender's
        // level only.
        var searchBox = new net.minecraft.world.phys.AABB(
            sender.m_20185_() - SEARCH_RADIUS,
            sender.m_20186_() - SEARCH_RADIUS,
            sender.m_20189_() - SEARCH_RADIUS,
            sender.m_20185_() + SEARCH_RADIUS,
            sender.m_20186_() + SEARCH_RADIUS,
            sender.m_20189_() + SEARCH_RADIUS
        );
        for (LivingEntity entity : sender
            .m_284548_()
            .m_6443_(
                LivingEntity.class,
                searchBox,
                e -> e.m_20148_().equals(entityId)
            )) {
            // The predicate already matches the UUID, so the first result is the entity.
            return entity;
        }
        return null;
    }
}
