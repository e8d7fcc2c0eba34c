package com.renmevio.remake.events;

import com.renmevio.remake.capability.BondageEquipmentProvider;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.labor.PacketSyncLaborProgress;
import com.renmevio.remake.network.sync.PacketSyncBindState;
import com.renmevio.remake.network.sync.PacketSyncInventory;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.state.PlayerBindState;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler for player state management.
 * Handles login/logout synchronization and death state transitions.
 */
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class PlayerStateEventHandler {

    /**
     * Track UUIDs of players who died while captive or in labor.
     * On respawn, these players will receive the escape message.
     */
    private static final Set<UUID> pendingDeathEscapeMessage =
        ConcurrentHashMap.newKeySet();

    /**
     * When a player logs in, reset the bind state connection flags,
     * restore a saved pole leash or captor, and send the current
     * inventory, bind state and labor state to the player.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state != null) {
            // Login and respawn both reset the connection flags the same way.
            state.resetNewConnection(player);
        }

        // Restore pole leash if saved
        restorePoleLeashIfNeeded(player);

        // Restore captor/captive state from saved UUID
        restoreCaptorIfNeeded(player);

        // Send current inventory to the player
        PacketSyncInventory invPacket = PacketSyncInventory.fromPlayer(player);
        // Packets are built after the leash and captor restore, so the client gets the restored
        // state. A null packet sends nothing.
        if (invPacket != null) {
            ModNetwork.sendToPlayer(invPacket, player);
        }

        // Send bind state to the player
        PacketSyncBindState statePacket =
            PacketSyncBindState.fromPlayer(player);
        if (statePacket != null) {
            ModNetwork.sendToPlayer(statePacket, player);
        }

        // Restore labor state and HUD on login
        syncLaborState(player);
    }

    /**
     * Restore leash to a pole if the player had one before logout.
     * This allows players to reconnect and still be leashed to the same pole.
     */
    private static void restorePoleLeashIfNeeded(ServerPlayer player) {
        player
            .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
            .ifPresent(cap -> {
                // Every path below clears the saved leash, so each saved leash gets one restore
                // attempt.
                if (!cap.wasLeashedToPole()) {
                    return; // Was not leashed to pole
                }

                // Was leashed to a pole - try to restore
                BlockPos polePos = cap.getSavedPolePosition();
                ResourceKey<Level> poleDimension =
                    cap.getSavedPoleDimension();

                // An incomplete save can't be restored and is dropped.
                if (polePos == null || poleDimension == null) {
                    cap.clearSavedPoleLeash();
                    return;
                }

                // Check if player is in the same dimension
                if (
                    !player.m_9236_().m_46472_().equals(poleDimension)
                ) {
                    // Player is in different dimension - clear the saved leash
                    // (can't restore across dimensions)
                    RenmeVioMod.LOGGER.info(
                        "[Lifecycle] {} reconnected but is in different dimension. Clearing saved pole leash.",
                        player.m_7755_().getString()
                    );
                    // The knot is only searched in the player's current level, so a leash saved in
                    // another dimension is given up.
                    cap.clearSavedPoleLeash();
                    return;
                }

                // Find the fence knot at the saved position
                ServerLevel level = player.m_284548_();
                Block pole = level.m_8055_(polePos).m_60734_();
                LeashFenceKnotEntity fenceKnot =
                    pole instanceof FenceBlock || pole instanceof WallBlock
                        ? LeashFenceKnotEntity.m_31844_(
                            level,
                            polePos
                        )
                        : null;

                // No fence at the saved position means the pole is gone; the leash is not
                // recreated.
                if (fenceKnot == null) {
                    // Pole no longer exists - clear saved leash
                    RenmeVioMod.LOGGER.info(
                        "[Lifecycle] {} reconnected but pole at {} no longer exists.",
                        player.m_7755_().getString(),
                        polePos
                    );
                    cap.clearSavedPoleLeash();
                    return;
                }

                // Re-attach player to the pole
                if (
                    player instanceof IPlayerLeashAccess leashAccess
                ) {
                    // A player without IPlayerLeashAccess is not re-leashed, yet the saved leash
                    // is still cleared below.
                    leashAccess.renmevio$attachLeash(fenceKnot);
                    RenmeVioMod.LOGGER.info(
                        "[Lifecycle] {} reconnected. Restored leash to pole at {}.",
                        player.m_7755_().getString(),
                        polePos
                    );
                }

                // Clear saved leash data now that it's restored
                cap.clearSavedPoleLeash();
            });
    }

    /**
     * Restore captor/captive state if player had a captor when logging out.
     * Finds the entity by UUID and re-creates the captivity relationship.
     *
     * <p>Only works if:
     * <ul>
     *   <li>Captor entity still exists in the player's current level</li>
     *   <li>Captor implements I_Kidnapper</li>
     *   <li>Player is still tied up</li>
     * </ul>
     * </p>
     */
    private static void restoreCaptorIfNeeded(ServerPlayer player) {
        player
            .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
            .ifPresent(cap -> {
                // Like the pole leash, every path below clears the saved captor, so each save gets
                // one attempt.
                if (!cap.hasSavedCaptor()) {
                    return; // No saved captor
                }

                UUID captorUUID = cap.getSavedCaptorUUID();
                if (captorUUID == null) {
                    cap.clearSavedCaptor();
                    return;
                }

                // Find the captor entity in the player's current level
                ServerLevel level = player.m_284548_();
                // Only the current level is searched. A captor in another dimension or an unloaded
                // chunk counts as gone and the save is dropped.
                Entity captorEntity = level.m_8791_(captorUUID);

                if (captorEntity == null) {
                    // Captor no longer exists - clear saved captor
                    RenmeVioMod.LOGGER.info(
                        "[Lifecycle] {} reconnected but captor {} no longer exists. Clearing captivity.",
                        player.m_7755_().getString(),
                        captorUUID.toString().substring(0, 8)
                    );
                    cap.clearSavedCaptor();
                    return;
                }

                // Captor must be a living entity
                if (
                    !(captorEntity instanceof LivingEntity)
                ) {
                    RenmeVioMod.LOGGER.info(
                        "[Lifecycle] {} reconnected but captor is not a LivingEntity. Clearing captivity.",
                        player.m_7755_().getString()
                    );
                    cap.clearSavedCaptor();
                    return;
                }

                // The captor must be both a LivingEntity and an I_Kidnapper; failing either clears
                // the save.
                I_Kidnapper captor = null;
                if (
                    captorEntity instanceof I_Kidnapper kidnapper
                ) {
                    captor = kidnapper;
                } else {
                    // Entity doesn't implement I_Kidnapper - clear saved state
                    RenmeVioMod.LOGGER.info(
                        "[Lifecycle] {} reconnected but captor {} does not implement I_Kidnapper. Clearing captivity.",
                        player.m_7755_().getString(),
                        captorUUID.toString().substring(0, 8)
                    );
                    cap.clearSavedCaptor();
                    return;
                }

                // Restore captivity only if the player is still tied up
                PlayerBindState state = PlayerBindState.getInstance(player);
                // Captivity is only restored for a player who is still tied up. A missing bind
                // state counts as not tied up.
                if (state != null && state.isRenmeVio()) {
                    boolean success = state.getCapturedBy(captor);
                    if (success) {
                        RenmeVioMod.LOGGER.info(
                            "[Lifecycle] {} reconnected. Restored captivity to {}.",
                            player.m_7755_().getString(),
                            captorEntity.m_7755_().getString()
                        );
                    } else {
                        RenmeVioMod.LOGGER.warn(
                            "[Lifecycle] {} reconnected but failed to restore captivity to {}.",
                            player.m_7755_().getString(),
                            captorEntity.m_7755_().getString()
                        );
                    }
                    // The save is cleared on both success and failure; a failed restore is not
                    // retried.
                    cap.clearSavedCaptor();
                    return;
                }

                RenmeVioMod.LOGGER.info(
                    "[Lifecycle] {} reconnected but is no longer tied up. Clearing saved captor.",
                    player.m_7755_().getString()
                );
                cap.clearSavedCaptor();
            });
    }

    /**
     * When a player logs out, clear their instance from cache
     * and their item restriction cooldowns.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(
        PlayerEvent.PlayerLoggedOutEvent event
    ) {
        // This runs at normal priority, after PlayerLifecycleHandler's HIGH logout handler has
        // used the cached state.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Clear cached instance on logout (not saved to Player NBT)
        PlayerBindState.removeInstance(player.m_20148_(), false);
        // Clear item restriction cooldowns
        com.renmevio.remake.events.BondageItemRestrictionHandler.clearCooldowns(
            player.m_20148_()
        );
    }

    /**
     * When a player dies, they transition to FREE state.
     *
     * Death while imprisoned or with a labor task triggers escape:
     * labor tools are removed and an escape message is shown after respawn.
     * Otherwise any active protection is cleared.
     * The player is also released from all cells.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PrisonerManager prisonerManager = PrisonerManager.get(
            player.m_284548_()
        );
        PrisonerRecord prisonerRecord = prisonerManager.getRecord(
            player.m_20148_()
        );
        LaborRecord laborRecord = prisonerManager.getLaborRecord(
            player.m_20148_()
        );

        // Imprisonment or an open labor task is enough to count death as escape. The labor HUD
        // sync needs both.
        if (prisonerRecord.isImprisoned() || laborRecord.hasTask()) {
            // Remove labor tools from inventory before escaping
            removeLaborToolsOnDeath(player);

            // Use canonical escape path
            long gameTime = player.m_284548_().m_46467_();
            com.renmevio.remake.prison.service.PrisonerService.get().escape(
                player.m_284548_(),
                player.m_20148_(),
                "death"
            );

            // Mark for escape message on respawn
            pendingDeathEscapeMessage.add(player.m_20148_());

            // The message is only queued here. It is delivered to the respawned player by
            // onPlayerRespawn.
            RenmeVioMod.LOGGER.debug(
                "[PlayerStateEventHandler] Transitioned {} to FREE state on death",
                player.m_7755_().getString()
            );
        } else {
            // Clear any remaining protection on death
            if (
                prisonerRecord.isProtected(player.m_284548_().m_46467_())
            ) {
                // An expiry of 0 ends protection that is still active at the current game time.
                prisonerRecord.setProtectionExpiry(0L);
            }
        }

        // Reset captivity state on death
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state != null) {
            // Captivity is reset after the prison records are read.
            state.onDeathKidnapped(player.m_9236_());
        }

        // Release player from all cells
        CellRegistryV2 cellRegistry = CellRegistryV2.get(
            player.f_8924_
        );
        if (cellRegistry != null) {
            // Cells are released on every death, escape or not.
            int released = cellRegistry.releasePrisonerFromAllCells(player.m_20148_());
            if (released > 0) {
                RenmeVioMod.LOGGER.debug(
                    "[PlayerStateEventHandler] Released {} from {} cell(s) on death",
                    player.m_7755_().getString(),
                    released
                );
            }
        }
    }

    /**
     * After respawn, send state updates to the player.
     * Also delivers the escape message if the player escaped captivity by dying.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        // Reset connection flags after respawn
        PlayerBindState state = PlayerBindState.getInstance(newPlayer);
        if (state != null) {
            state.resetNewConnection(newPlayer);
        }

        // Sync inventory and bind state to the client
        PacketSyncInventory invPacket =
            PacketSyncInventory.fromPlayer(newPlayer);
        if (invPacket != null) {
            ModNetwork.sendToPlayer(invPacket, newPlayer);
        }

        PacketSyncBindState statePacket =
            PacketSyncBindState.fromPlayer(newPlayer);
        if (statePacket != null) {
            ModNetwork.sendToPlayer(statePacket, newPlayer);
        }

        // Sync labor state to client on respawn
        syncLaborState(newPlayer);

        // Deliver escape message if player escaped captivity via death
        if (pendingDeathEscapeMessage.remove(newPlayer.m_20148_())) {
            // remove returns true only for a queued UUID and takes it out, so the message is shown
            // at most once per such death.
            newPlayer.m_213846_(
                Component.m_237113_(
                    "You died and escaped captivity. Your items remain in the camp chest."
                ).m_130940_(ChatFormatting.YELLOW)
            );
        }
    }

    /**
     * Sync labor state from PrisonerManager to the client.
     *
     * <p>Called on player login and respawn, when a maid assigns a task, and when a task ends (returned, failed,
     * released, escaped). Sends the current labor task state
     * (or empty state if no active labor) to the client.</p>
     *
     * @param player The player to sync labor state for
     */
    public static void syncLaborState(ServerPlayer player) {
        PrisonerManager prisonerManager = PrisonerManager.get(
            player.m_284548_()
        );
        PrisonerRecord prisonerRecord = prisonerManager.getRecord(
            player.m_20148_()
        );
        LaborRecord laborRecord = prisonerManager.getLaborRecord(
            player.m_20148_()
        );

        // Both conditions are required. Any other case sends the empty packet and clears the HUD,
        // so a packet is always sent.
        if (prisonerRecord.isImprisoned() && laborRecord.hasTask()) {
            LaborTask task = laborRecord.getTask();
            ModNetwork.sendToPlayer(
                new PacketSyncLaborProgress(
                    task.getDescription(),
                    task.getProgress(),
                    task.getQuota(),
                    task.getValue()
                ),
                player
            );
            RenmeVioMod.LOGGER.debug(
                "[PlayerStateEventHandler] Synced labor HUD for {}: {}/{} {}",
                player.m_7755_().getString(),
                task.getProgress(),
                task.getQuota(),
                task.getDescription()
            );
        } else {
            // No active labor - clear the HUD
            ModNetwork.sendToPlayer(new PacketSyncLaborProgress(), player);
            RenmeVioMod.LOGGER.debug(
                "[PlayerStateEventHandler] Cleared labor HUD for {}",
                player.m_7755_().getString()
            );
        }
    }

    /**
     * Remove all tagged labor tools from player's inventory.
     * Called on death.
     */
    private static void removeLaborToolsOnDeath(ServerPlayer player) {
        var inventory = player.m_150109_();
        int removedCount = 0;

        // Every slot up to the container size is checked, not just the hotbar.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41782_()) {
                CompoundTag tag = stack.m_41783_();
                // Only stacks whose tag has LaborTool set to true are taken; a missing key reads
                // false.
                if (tag != null && tag.m_128471_("LaborTool")) {
                    // The slot is emptied in place rather than dropped, so the tool does not stay
                    // in the dead player's items.
                    inventory.m_6836_(i, ItemStack.f_41583_);
                    removedCount++;
                }
            }
        }

        if (removedCount > 0) {
            RenmeVioMod.LOGGER.debug(
                "[PlayerStateEventHandler] Removed {} labor tools from {} before death",
                removedCount,
                player.m_7755_().getString()
            );
        }
    }
}
