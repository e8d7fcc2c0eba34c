/*
 * Handles a client request to set or clear the cell linked to the collar worn by a nearby entity.
 * encode and decode carry the target id, then a boolean flag and the cell id only when the flag is
 * true. handle runs on the server queue and checks, in order: rate limit, target lookup through
 * findEntity, range, collar presence and type, collar ownership or permission level 2, and then,
 * when assigning only, that the cell exists and is owned by the sender. It then writes the cell id
 * onto the collar stack, updates a damsel's personality state, resyncs a player target and
 * confirms to the sender. Every rejection returns with only a debug log and no message to the
 * sender.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet client → serveur : Assigner/retirer une cellule à un collier.
 *
 * Le serveur vérifie l'ownership (collier owner + cellule owner, ou op),
 * appelle collar.setCellId(stack, cellId), met à jour l'état de
 * personnalité d'une damsel et envoie un message système de confirmation.
 *
 * Le cellId nullable permet aussi de RETIRER la cellule (cellId = null).
 */
public class PacketAssignCellToCollar {

    /**
     * Looked up first among players of the sender's level, then among living entities in a box
     * around the sender.
     */
    private final UUID targetEntityUUID; // Entité avec le collier (maid, prisonnier)
    /**
     * A null value turns the request into a clear, and handle then skips every cell lookup and
     * cell ownership check.
     */
    private final UUID cellId; // null = retirer la cellule

    public PacketAssignCellToCollar(UUID targetEntityUUID, UUID cellId) {
        this.targetEntityUUID = targetEntityUUID;
        this.cellId = cellId;
    }

    public static void encode(PacketAssignCellToCollar msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetEntityUUID);
        // The presence flag lets a null cell id travel. decode reads it before deciding whether a
        // second id follows, so the write order here must match decode exactly.
        buf.writeBoolean(msg.cellId != null); // nullable
        if (msg.cellId != null) {
            buf.m_130077_(msg.cellId);
        }
    }

    public static PacketAssignCellToCollar decode(FriendlyByteBuf buf) {
        UUID targetUUID = buf.m_130259_();
        // Example: the buffer holds the target id and then false, so cellId stays null and the
        // request clears the collar.
        UUID cellId = buf.readBoolean() ? buf.m_130259_() : null;
        return new PacketAssignCellToCollar(targetUUID, cellId);
    }

    public static void handle(
        PacketAssignCellToCollar msg,
        Supplier<NetworkEvent.Context> ctx
    ) {
        // Work is queued so the world and registry are touched from the server's work queue. The
        // packet is marked handled right after queueing, before this lambda runs.
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // Without a sender there is no player to check ownership or range against, so the
                // packet is dropped.
                if (sender == null) return;

                // Rate limiting
                if (
                    !com.renmevio.remake.network.PacketRateLimiter.allowPacket(
                        sender,
                        "action"
                    )
                ) {
                    // The limiter key "action" is also used by PacketCellAction.
                    return;
                }

                // 1. Trouver l'entité cible
                LivingEntity target = findEntity(sender, msg.targetEntityUUID);

                // No player with this id in the sender's level, and no living entity inside the
                // 64.0 search box.
                if (target == null) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketAssignCellToCollar] Target not found: {}",
                        msg.targetEntityUUID
                    );
                    return;
                }

                // 2. Vérifier portée
                if (sender.m_20270_(target) > 10.0) {
                    // The range limit of 10.0 is stricter than the 64.0 search box, so an entity
                    // found 30 blocks away still stops here.
                    RenmeVioMod.LOGGER.debug(
                        "[PacketAssignCellToCollar] Target too far"
                    );
                    return;
                }

                // 3. Récupérer le collier et vérifier ownership
                I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
                // A null state and a missing collar are treated alike: nothing is changed.
                if (state == null || !state.hasCollar()) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketAssignCellToCollar] Target has no collar"
                    );
                    return;
                }

                ItemStack collarStack = state.getCurrentCollar();
                var ciItem =
                    collarStack.m_41720_();
                // Only ItemCollar provides the isOwner and setCellId calls used below, so any
                // other item in the collar slot aborts.
                if (
                    !(ciItem instanceof ItemCollar)
                ) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketAssignCellToCollar] Invalid collar item"
                    );
                    return;
                }
                // Ownership is checked on this worn stack, so only its owner, or a sender at
                // permission level 2, gets past the next check.
                ItemCollar collar = (ItemCollar) ciItem;

                // Sender must be collar owner or op
                if (
                    !collar.isOwner(collarStack, sender) &&
                    !sender.m_20310_(2)
                ) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketAssignCellToCollar] Sender is not collar owner"
                    );
                    return;
                }

                // 4. Vérifier que la cellule existe et appartient au sender (si assignation, pas retrait)
                CellDataV2 cell = null;
                // Only an assignment touches the registry. A clear goes straight to setCellId.
                if (msg.cellId != null) {
                    var registry = CellRegistryV2.get(
                        sender.m_284548_()
                    );
                    cell = registry.getCell(msg.cellId);
                    if (cell == null) {
                        RenmeVioMod.LOGGER.debug(
                            "[PacketAssignCellToCollar] Cell not found"
                        );
                        return;
                    }
                    // Ownership is tested by the sender's UUID, and permission level 2 again
                    // bypasses it, as for the collar.
                    if (
                        !cell.isOwnedBy(sender.m_20148_()) &&
                        !sender.m_20310_(2)
                    ) {
                        RenmeVioMod.LOGGER.debug(
                            "[PacketAssignCellToCollar] Sender doesn't own the cell"
                        );
                        return;
                    }
                }

                // 5. Assigner/retirer la cellule du collier
                collar.setCellId(collarStack, msg.cellId);

                // 6. Mettre à jour l'état de personnalité si c'est une maid
                if (target instanceof EntityDamsel damsel) {
                    PersonalityState pState = damsel.getPersonalityState();
                    // A damsel without a personality state still gets the collar change; only this
                    // update is skipped.
                    if (pState != null) {
                        // cell is never null while cellId is set, because a missing cell returned
                        // earlier. The else branch therefore runs only for a clear.
                        if (msg.cellId != null && cell != null) {
                            pState.assignCell(
                                msg.cellId,
                                cell,
                                damsel.m_20148_()
                            );
                        } else {
                            pState.unassignCell();
                        }
                    }
                }

                // Sync target player (if applicable)
                if (target instanceof ServerPlayer targetPlayer) {
                    // Only player targets get a sync call. Damsels and other entities do not.
                    SyncManager.syncAll(targetPlayer);
                }

                // 8. Message système de confirmation
                if (msg.cellId != null) {
                    // Fallback example: a cell with no name whose id string begins "3f2a9c1d-…" is
                    // shown as '3f2a9c1d'.
                    String cellName =
                        cell != null && cell.getName() != null
                            ? cell.getName()
                            : msg.cellId.toString().substring(0, 8);
                    SystemMessageManager.sendToPlayer(
                        sender,
                        SystemMessageManager.MessageCategory.INFO,
                        "Cell '" + cellName + "' assigned to collar"
                    );
                } else {
                    SystemMessageManager.sendToPlayer(
                        sender,
                        SystemMessageManager.MessageCategory.INFO,
                        "Cell cleared from collar"
                    );
                }

                // Logged at info level for every completed change, unlike the debug logs of the
                // rejections.
                RenmeVioMod.LOGGER.info(
                    "[PacketAssignCellToCollar] {} {} cell on {}'s collar",
                    sender.m_7755_().getString(),
                    msg.cellId != null ? "assigned" : "cleared",
                    target.m_7755_().getString()
                );
            });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Trouver une entité par UUID (player ou living entity autour du sender).
     */
    private static LivingEntity findEntity(
        ServerPlayer sender,
        UUID entityId
    ) {
        // Player?
        var player = sender.m_9236_().m_46003_(entityId);
        // A player match is returned without any distance test here; handle's 10.0 check filters
        // it afterwards.
        if (player != null) return player;

        // Living entity (maid, prisonnier)
        var searchBox = sender
            .m_20191_()
            .m_82400_(64.0);
        // Linear scan of living entities in a box built from the sender's bounding box with 64.0.
        for (LivingEntity entity : sender
            .m_9236_()
            .m_45976_(LivingEntity.class, searchBox)) {
            // The first entity whose UUID matches is returned.
            if (entity.m_20148_().equals(entityId)) return entity;
        }
        // null makes handle log "Target not found" and stop.
        return null;
    }
}
