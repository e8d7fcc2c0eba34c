package com.renmevio.remake.prison.service;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.ConfiscatedInventoryRegistry;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Service for prisoner lifecycle operations.
 *
 * <p>It coordinates the lifecycle operations that span multiple registries/managers:
 * <ul>
 *   <li>{@link PrisonerManager} - player lifecycle (FREE -> CAPTURED -> IMPRISONED -> WORKING)</li>
 *   <li>{@link I_Kidnapped} capability - entity bondage state</li>
 *   <li>{@link I_Kidnapper} capability - captor tracking</li>
 *   <li>{@link CellRegistryV2} - cell occupancy</li>
 *   <li>{@link CollarRegistry} - collar ownership</li>
 * </ul>
 *
 * <p>Multi-step operations roll back on failure where possible.
 *
 * @see PrisonerManager
 * @see PrisonerRecord
 */
public class PrisonerService {

    // ==================== SINGLETON ====================

    private static final PrisonerService INSTANCE = new PrisonerService();

    /**
     * The single instance holds no per-level data. All state comes from the registries of the
     * level passed to each call.
     */
    public static PrisonerService get() {
        return INSTANCE;
    }

    private PrisonerService() {}

    // ==================== ESCAPE CONFIGURATION ====================

    /** Maximum distance from cell core before escape (in blocks) */
    public static final double CELL_ESCAPE_DISTANCE = 20.0;

    /** Maximum distance from camp while working before escape (in blocks) */
    public static final double WORK_ESCAPE_DISTANCE = 100.0;

    /** Offline timeout before escape (30 minutes) */
    public static final long OFFLINE_TIMEOUT_TICKS = 36000L;

    /** Work task timeout (10 minutes) - force return to camp (safety) */
    public static final long WORK_TIMEOUT_TICKS = 12000L;

    /** Cell return timeout (5 minutes) - escape if didn't reach cell */
    public static final long RETURN_TIMEOUT_TICKS = 6000L;

    /** Pending return timeout (2.5 minutes) - force teleport to cell */
    public static final long PENDING_RETURN_TIMEOUT_TICKS = 3000L;

    // ==================== TICK CHECK INTERVALS ====================

    /** Tick check interval (every 5 seconds = 100 ticks) */
    public static final int CHECK_INTERVAL_TICKS = 100;

    // ==================== CAPTURE OPERATIONS ====================

    /**
     * Capture an entity.
     *
     * <p>Transitions prisoner from FREE to CAPTURED state.
     * Updates the I_Kidnapped capability and links the captor.
     *
     * <header>Pre-requisites</header>
     * <ul>
     *   <li>Captive is not already captured (PrisonerState.FREE)</li>
     *   <li>Captive has I_Kidnapped capability</li>
     *   <li>Captor has I_Kidnapper capability</li>
     * </ul>
     *
     * @param level The server level
     * @param captive The captured entity
     * @param captor The captor
     * @return true if capture successful
     */
    public boolean capture(ServerLevel level, LivingEntity captive, I_Kidnapper captor) {
        UUID captiveId = captive.m_20148_();
        PrisonerManager manager = PrisonerManager.get(level);
        long gameTime = level.m_46467_();

        // 1. Transition in PrisonerManager
        if (!manager.capture(captiveId, captor.getEntity().m_20148_(), gameTime)) {
            // Log lines show only the first 8 characters of each UUID.
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] capture() failed PrisonerManager transition for {}",
                captiveId.toString().substring(0, 8)
            );
            return false;
        }

        // 2. Link captor through the I_Kidnapped capability
        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(captive);
        // The manager already holds CAPTURED at this point, so each failure from here on undoes it
        // with escape() before returning false.
        if (kidnappedState == null) {
            // Rollback PrisonerManager change
            manager.escape(captiveId, gameTime, "capture rollback: no kidnapped state");
            return false;
        }

        // For EntityDamsel, use forceCapturedBy()
        boolean leashed;
        // Damsels are leashed through forceCapturedBy(); every other entity goes through the
        // capability's getCapturedBy(). The same split is repeated in extract and transfer.
        if (captive instanceof com.renmevio.remake.entities.EntityDamsel damsel) {
            leashed = damsel.forceCapturedBy(captor);
        } else {
            leashed = kidnappedState.getCapturedBy(captor);
        }

        if (!leashed) {
            // Rollback PrisonerManager change
            manager.escape(captiveId, gameTime, "capture rollback: leash failed");
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] capture() leash failed for {}, rolled back",
                captiveId.toString().substring(0, 8)
            );
            return false;
        }

        RenmeVioMod.LOGGER.info(
            "[PrisonerService] Captured {} by {}",
            captive.m_7755_().getString(), captor.getEntity().m_7755_().getString()
        );
        return true;
    }

    // ==================== IMPRISONMENT OPERATIONS ====================

    /**
     * Imprison a captured prisoner in a cell.
     *
     * <p>This method handles the complete imprisonment orchestration:
     * <ol>
     *   <li>Validate cell and assign prisoner in the cell registry</li>
     *   <li>Ensure prisoner is CAPTURED (capture if FREE)</li>
     *   <li>Transition to IMPRISONED state</li>
     *   <li>Free from kidnapped state and from captor</li>
     *   <li>Assign cell to personality state</li>
     * </ol>
     *
     * <header>Error Handling</header>
     * On failure, the operation attempts to rollback to a consistent state.
     *
     * @param level The server level
     * @param captive The captive entity
     * @param captor The captor
     * @param campId The camp ID (may be null)
     * @param cell The target cell
     * @return true if imprisonment successful
     */
    public boolean imprison(ServerLevel level, LivingEntity captive, I_Kidnapper captor,
                           UUID campId, CellDataV2 cell) {
        // The null check comes before any registry access, so a null cell changes nothing.
        if (cell == null) {
            RenmeVioMod.LOGGER.warn("[PrisonerService] imprison() called with null cell");
            return false;
        }

        UUID captiveId = captive.m_20148_();
        PrisonerManager manager = PrisonerManager.get(level);
        CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
        long gameTime = level.m_46467_();

        // Step 1: Assign prisoner to cell in registry
        boolean assigned = cellRegistry.assignPrisoner(cell.getId(), captiveId);
        // The cell is assigned first because nothing else has changed yet. A refusal, such as a
        // full or unknown cell, can therefore return without any rollback.
        if (!assigned) {
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] imprison() cell assignment failed for {}",
                captiveId.toString().substring(0, 8)
            );
            return false;
        }

        // Step 2: Ensure captive is in CAPTURED state (capture if FREE)
        boolean defenseCaptured = false;
        // The record is used without a null check, so getRecord must return a record even for an
        // id the manager has not seen.
        PrisonerRecord record = manager.getRecord(captiveId);
        // The flag records whether this call made the capture itself, so the rollback at Step 3
        // undoes only a capture done here and never one made earlier by the caller. The result of
        // capture() is not checked; if it fails, the imprison transition below is expected to fail
        // and roll back.
        if (record.getState() == PrisonerState.FREE) {
            RenmeVioMod.LOGGER.info("[PrisonerService] {} is FREE, capturing before imprison",
                captive.m_7755_().getString());
            manager.capture(captiveId, captor.getEntity().m_20148_(), gameTime);
            defenseCaptured = true;
        }

        // Step 3: Transition to IMPRISONED
        boolean imprisoned = manager.imprison(captiveId, campId, cell.getId(), gameTime);
        // The rollback releases the cell taken in Step 1, and it escapes only if this call did the
        // capture.
        if (!imprisoned) {
            // Rollback
            cellRegistry.releasePrisoner(cell.getId(), captiveId, level.m_7654_());
            if (defenseCaptured) {
                manager.escape(captiveId, gameTime, "imprison_rollback");
            }
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] imprison() PrisonerManager transition failed for {} (state={})",
                captiveId.toString().substring(0, 8), manager.getState(captiveId)
            );
            return false;
        }

        // Step 4: Free the entity from its captor; the cell takes over control
        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(captive);
        // Steps 4 and 5 cannot fail the call. Once the IMPRISONED transition has succeeded, a
        // missing capability or personality state is simply skipped and true is returned.
        if (kidnappedState != null) {
            kidnappedState.free(false);
            captor.removeCaptive(kidnappedState, false);
        }

        // Step 5: Assign cell to personality state
        if (captive instanceof EntityDamsel damsel) {
            com.renmevio.remake.personality.PersonalityState pState = damsel.getPersonalityState();
            if (pState != null) {
                pState.assignCell(cell.getId(), cell, damsel.m_20148_());
            }
        }

        RenmeVioMod.LOGGER.info(
            "[PrisonerService] Imprisoned {} in cell {} (camp={})",
            captive.m_7755_().getString(),
            cell.getId().toString().substring(0, 8),
            campId != null ? campId.toString().substring(0, 8) : "null"
        );
        return true;
    }

    // ==================== EXTRACTION OPERATIONS ====================

    /**
     * Extract a prisoner from their cell.
     *
     * <p>For players, transitions from IMPRISONED to CAPTURED state.
     * Rolls back the cell assignment if the new captor cannot take the captive.
     *
     * @param level The server level
     * @param captive The captive entity being extracted
     * @param newCaptor The new captor taking over
     * @param cell The cell to extract from
     * @return true if extraction successful
     */
    public boolean extractFromCell(ServerLevel level, LivingEntity captive,
                                   I_Kidnapper newCaptor, CellDataV2 cell) {
        UUID captiveId = captive.m_20148_();
        PrisonerManager manager = PrisonerManager.get(level);
        CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
        long gameTime = level.m_46467_();

        // Only players go through the PrisonerManager transition
        boolean isPlayer = captive instanceof Player;
        // Only players have a PrisonerManager transition here. Other captives only change their
        // cell registry entry and their leash.
        if (isPlayer) {
            if (!manager.extract(captiveId, gameTime)) {
                RenmeVioMod.LOGGER.warn(
                    "[PrisonerService] extractFromCell() PrisonerManager transition failed for {}",
                    captiveId.toString().substring(0, 8)
                );
                return false;
            }
        }

        // Remove from cell registry
        cellRegistry.releasePrisoner(cell.getId(), captiveId, level.m_7654_());

        // Get kidnapped state capability
        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(captive);
        // The cell was already released above, so both failure paths restore the manager state
        // first and then re-assign the cell. Non-players only need the cell re-assigned.
        if (kidnappedState == null) {
            // Rollback for players
            if (isPlayer) {
                manager.returnToCell(captiveId, cell.getId(), gameTime);
            }
            cellRegistry.assignPrisoner(cell.getId(), captiveId);
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] extractFromCell() no kidnapped state for {}, rolled back",
                captiveId.toString().substring(0, 8)
            );
            return false;
        }

        // For EntityDamsel, use forceCapturedBy()
        boolean leashed;
        if (captive instanceof com.renmevio.remake.entities.EntityDamsel damsel) {
            leashed = damsel.forceCapturedBy(newCaptor);
        } else {
            leashed = kidnappedState.getCapturedBy(newCaptor);
        }

        if (!leashed) {
            // Rollback for players
            if (isPlayer) {
                manager.returnToCell(captiveId, cell.getId(), gameTime);
            }
            cellRegistry.assignPrisoner(cell.getId(), captiveId);
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] extractFromCell() leash failed for {}, rolled back",
                captiveId.toString().substring(0, 8)
            );
            return false;
        }

        RenmeVioMod.LOGGER.info(
            "[PrisonerService] Extracted {} from cell {} by {}",
            captive.m_7755_().getString(),
            cell.getId().toString().substring(0, 8),
            newCaptor.getEntity().m_7755_().getString()
        );
        return true;
    }

    /**
     * Return a prisoner to their cell.
     *
     * <p>Transitions from CAPTURED/WORKING back to IMPRISONED state.
     *
     * @param level The server level
     * @param captive The captive entity
     * @param currentCaptor The current captor (may be null)
     * @param cell The cell to return to
     * @return true if return successful
     */
    public boolean returnToCell(ServerLevel level, LivingEntity captive,
                                @Nullable I_Kidnapper currentCaptor, CellDataV2 cell) {
        UUID captiveId = captive.m_20148_();
        PrisonerManager manager = PrisonerManager.get(level);
        CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
        long gameTime = level.m_46467_();

        // Remove from current captor's captive list
        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(captive);
        // The leash is freed only if the entity is currently a captive. removeCaptive is still
        // called on any given captor, so its captive list is cleared either way.
        if (kidnappedState != null && kidnappedState.isCaptive()) {
            // The cell takes over the captivity
            kidnappedState.free(false);
        }
        if (currentCaptor != null && kidnappedState != null) {
            currentCaptor.removeCaptive(kidnappedState, false);
        }

        // Only manage PrisonerManager state for players
        if (captive instanceof Player) {
            boolean returned = manager.returnToCell(captiveId, cell.getId(), gameTime);
            if (!returned) {
                // FAILSAFE: Force state transition to IMPRISONED if normal transition failed,
                // so a player in a cell is not left unrecognized as imprisoned.
                PrisonerRecord record = manager.getRecord(captiveId);
                PrisonerState currentState = record.getState();
                RenmeVioMod.LOGGER.warn(
                    "[PrisonerService] returnToCell() transition failed for {} (state={}). Force-repairing.",
                    captiveId.toString().substring(0, 8), currentState
                );
                // If FREE, capture first so imprison starts from CAPTURED.
                if (currentState == PrisonerState.FREE) {
                    // capture() needs a captor id. When there is no current captor, the captive's
                    // own id is used so that the FREE -> CAPTURED -> IMPRISONED chain can still
                    // run.
                    UUID captorId = (currentCaptor != null)
                            ? currentCaptor.getEntity().m_20148_()
                            : captiveId;
                    manager.capture(captiveId, captorId, gameTime);
                    // Now imprison from CAPTURED
                    UUID campId = record.getCampId(); // Preserve campId from record if available
                    manager.imprison(captiveId, campId, cell.getId(), gameTime);
                }
                // If CAPTURED, transition to IMPRISONED directly
                else if (currentState == PrisonerState.CAPTURED) {
                    UUID campId = record.getCampId();
                    manager.imprison(captiveId, campId, cell.getId(), gameTime);
                }
            }
        }

        // Re-register in cell registry (always)
        cellRegistry.assignPrisoner(cell.getId(), captiveId);

        RenmeVioMod.LOGGER.info(
            "[PrisonerService] Returned {} to cell {}",
            captive.m_7755_().getString(),
            cell.getId().toString().substring(0, 8)
        );
        // This method always returns true. That holds even when the failsafe transitions failed or
        // the player was in a state other than FREE or CAPTURED, which the failsafe leaves
        // untouched.
        return true;
    }

    // ==================== CAPTIVE TRANSFER ====================

    /**
     * Transfer a captive from one captor to another.
     *
     * <p>For EntityDamsel, forceCapturedBy() is used instead of getCapturedBy().
     * If the new captor cannot take the captive, the old captor is re-linked.
     *
     * @param level The server level
     * @param captive The captive entity
     * @param oldCaptor The current captor (will lose the captive)
     * @param newCaptor The new captor (will gain the captive)
     * @return true if transfer successful
     */
    public boolean transferCaptive(ServerLevel level, LivingEntity captive,
                                   I_Kidnapper oldCaptor, I_Kidnapper newCaptor) {
        // Get the kidnapped state capability
        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(captive);
        // The check comes before the old captor is touched, so a missing capability leaves the
        // existing captor link intact.
        if (kidnappedState == null) {
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] transferCaptive() no kidnapped state for {}",
                captive.m_7755_().getString()
            );
            return false;
        }

        // Remove from old captor
        oldCaptor.removeCaptive(kidnappedState, false);

        // Free from old captor completely before re-leashing to new captor
        kidnappedState.free(false);

        // For EntityDamsel, use forceCapturedBy()
        boolean leashed;
        if (captive instanceof com.renmevio.remake.entities.EntityDamsel damsel) {
            leashed = damsel.forceCapturedBy(newCaptor);
        } else {
            leashed = kidnappedState.getCapturedBy(newCaptor);
        }

        if (!leashed) {
            RenmeVioMod.LOGGER.warn(
                "[PrisonerService] transferCaptive() re-leash to new captor failed, attempting rollback"
            );
            // Rollback: try to re-leash with old captor using appropriate method
            if (captive instanceof com.renmevio.remake.entities.EntityDamsel damsel) {
                // The result of the rollback re-leash is not checked, and false is returned either
                // way. If the old captor also refuses, the captive is left free.
                damsel.forceCapturedBy(oldCaptor);
            } else {
                kidnappedState.getCapturedBy(oldCaptor);
            }
            return false;
        }

        RenmeVioMod.LOGGER.info(
            "[PrisonerService] Transferred {} from {} to {}",
            captive.m_7755_().getString(),
            oldCaptor.getEntity().m_7755_().getString(),
            newCaptor.getEntity().m_7755_().getString()
        );
        return true;
    }

    // ==================== ESCAPE OPERATIONS ====================

    /**
     * Handle player escape from prison.
     *
     * <p>Called when a player escapes due to:
     * <ul>
     *   <li>Moving too far from cell or camp</li>
     *   <li>Offline too long (timeout)</li>
     *   <li>Collar removed</li>
     *   <li>Other escape conditions</li>
     * </ul>
     *
     * <p>Actions:
     * <ol>
     *   <li>Transition prisoner state via PrisonerManager</li>
     *   <li>Remove from cell registry</li>
     *   <li>Despawn stationed guard entity if exists</li>
     *   <li>Confiscated inventory is NOT returned on escape (stays in camp chest)</li>
     *   <li>Free player from restraints (if online)</li>
     * </ol>
     *
     * @param serverLevel The server level
     * @param playerId The player's UUID
     * @param reason The escape reason for logging
     * @return true if escape handled successfully
     */
    public boolean escape(net.minecraft.server.level.ServerLevel serverLevel, java.util.UUID playerId, String reason) {
        long currentTime = serverLevel.m_46467_();
        PrisonerManager manager = PrisonerManager.get(serverLevel);
        CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);

        RenmeVioMod.LOGGER.info("[PrisonerService] Processing escape for {} - reason: {}",
            playerId.toString().substring(0, 8), reason);

        // Get labor record before state change (need guard ID for despawn)
        LaborRecord laborBeforeEscape = manager.getLaborRecord(playerId);
        // The labor record is dereferenced without a null check, so getLaborRecord must return a
        // record for any player id passed in.
        java.util.UUID guardId = laborBeforeEscape.getGuardId();

        // 1. Transition state
        boolean stateChanged = manager.escape(playerId, currentTime, reason);
        // An invalid transition returns before anything else is touched. The cell entries, the
        // guard and the restraints all stay as they were.
        if (!stateChanged) {
            RenmeVioMod.LOGGER.warn("[PrisonerService] Failed to change state for {} - invalid transition",
                playerId.toString().substring(0, 8));
            return false;
        }

        // 2. Remove from cell registry
        int cellsCleared = cellRegistry.releasePrisonerFromAllCells(playerId);
        // Every cell holding this player is cleared, not only the one in the prisoner record. Zero
        // is a normal result.
        if (cellsCleared > 0) {
            RenmeVioMod.LOGGER.debug("[PrisonerService] Cleared {} from {} cells",
                playerId.toString().substring(0, 8), cellsCleared);
        }

        // 3. Despawn stationed guard
        if (guardId != null) {
            net.minecraft.world.entity.Entity guardEntity = serverLevel.m_8791_(guardId);
            if (guardEntity != null) {
                guardEntity.m_146870_();
                RenmeVioMod.LOGGER.debug("[PrisonerService] Despawned guard {} during escape",
                    guardId.toString().substring(0, 8));
            }
        }

        // 4. Free player from restraints (confiscated inventory stays in the camp chest)
        net.minecraft.server.MinecraftServer server = serverLevel.m_7654_();
        net.minecraft.server.level.ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player != null) {
            // Free from restraints so player can move
            com.renmevio.remake.state.I_Kidnapped cap =
                    com.renmevio.remake.util.KidnappedHelper.getKidnappedState(player);
            if (cap != null) {
                cap.free(false);
                RenmeVioMod.LOGGER.info("[PrisonerService] Freed {} from restraints (inventory remains in camp chest)",
                    player.m_7755_().getString());
            }
            com.renmevio.remake.events.PlayerStateEventHandler.syncLaborState(player);
            // Confiscated inventory is intentionally not restored on escape.
        } else {
            // Player is offline - restraints cleanup deferred
            RenmeVioMod.LOGGER.debug("[PrisonerService] Player {} offline - restraints cleanup deferred",
                playerId.toString().substring(0, 8));
        }

        RenmeVioMod.LOGGER.info("[PrisonerService] Escape complete for {} - items stay in camp chest",
            playerId.toString().substring(0, 8));
        return true;
    }

    // ==================== RELEASE OPERATIONS ====================

    /**
     * Handle player release from prison.
     *
     * <p>Actions:
     * <ol>
     *   <li>Transition PrisonerRecord to FREE state</li>
     *   <li>Apply grace period</li>
     *   <li>Remove from cell registry</li>
     *   <li>Return confiscated inventory if any</li>
     *   <li>Free player from restraints (if online)</li>
     * </ol>
     *
     * <p>Unlike escape, the confiscated inventory is returned.
     *
     * @param serverLevel The server level
     * @param playerId The player's UUID
     * @param gracePeriodTicks Grace period (can be 0 for immediate release)
     * @return true if release handled successfully
     */
    public boolean release(net.minecraft.server.level.ServerLevel serverLevel, java.util.UUID playerId, long gracePeriodTicks) {
        long currentTime = serverLevel.m_46467_();
        PrisonerManager manager = PrisonerManager.get(serverLevel);
        CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);
        ConfiscatedInventoryRegistry inventoryRegistry = ConfiscatedInventoryRegistry.get(serverLevel);

        RenmeVioMod.LOGGER.info("[PrisonerService] Processing release for {} - grace period: {} ticks",
            playerId.toString().substring(0, 8), gracePeriodTicks);

        // 1. Transition state to FREE with grace period
        boolean stateChanged = manager.release(playerId, currentTime, gracePeriodTicks);
        // As in escape(), a refused transition returns before the cells or the inventory are
        // touched. A grace period of 0 frees the player at once.
        if (!stateChanged) {
            RenmeVioMod.LOGGER.warn("[PrisonerService] Failed to change state for {} - invalid transition",
                playerId.toString().substring(0, 8));
            return false;
        }

        // 2. Remove from cell registry
        int cellsCleared = cellRegistry.releasePrisonerFromAllCells(playerId);
        if (cellsCleared > 0) {
            RenmeVioMod.LOGGER.debug("[PrisonerService] Cleared {} from {} cells",
                playerId.toString().substring(0, 8), cellsCleared);
        }

        // 3. Return confiscated inventory and free player from restraints
        net.minecraft.server.MinecraftServer server = serverLevel.m_7654_();
        net.minecraft.server.level.ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player != null) {
            // Return confiscated inventory if any
            if (inventoryRegistry.hasConfiscatedInventory(playerId)) {
                boolean restored = inventoryRegistry.restoreInventory(player);
                if (restored) {
                    RenmeVioMod.LOGGER.info("[PrisonerService] Restored confiscated inventory for {}",
                        player.m_7755_().getString());
                }
            }

            // Free from restraints so player can move
            com.renmevio.remake.state.I_Kidnapped cap =
                    com.renmevio.remake.util.KidnappedHelper.getKidnappedState(player);
            if (cap != null) {
                cap.free(false);
                RenmeVioMod.LOGGER.debug("[PrisonerService] Freed {} from restraints",
                    player.m_7755_().getString());
            }
            com.renmevio.remake.events.PlayerStateEventHandler.syncLaborState(player);
        } else {
            // Player is offline - inventory cleanup deferred
            RenmeVioMod.LOGGER.debug("[PrisonerService] Player {} offline - inventory cleanup deferred",
                playerId.toString().substring(0, 8));
        }

        RenmeVioMod.LOGGER.info("[PrisonerService] Release complete for {} - full cleanup done",
            playerId.toString().substring(0, 8));
        return true;
    }

    // ==================== TICK HANDLING ====================

    /** Whether the worker's labor guard is loaded and alive. */
    private static boolean hasLiveGuard(net.minecraft.server.level.ServerLevel level, LaborRecord labor) {
        if (labor.getGuardId() == null) return false;
        net.minecraft.world.entity.Entity guardEntity = level.m_8791_(labor.getGuardId());
        return guardEntity != null && guardEntity.m_6084_();
    }

    /**
     * Internal record for escape candidates.
     */
    private record EscapeCandidate(java.util.UUID playerId, String reason) {}

    /**
     * Check all prisoners for escape conditions and handle them.
     *
     * <p>Only runs every 100 ticks (5 seconds).
     *
     * @param server The Minecraft server
     * @param currentTime Current game time (used for interval check)
     */
    public void tick(net.minecraft.server.MinecraftServer server, long currentTime) {
        // Only run every CHECK_INTERVAL_TICKS
        if (currentTime % CHECK_INTERVAL_TICKS != 0) {
            // The check runs only when the time is an exact multiple of 100. For example, 12 300
            // runs and 12 301 to 12 399 skip. A caller that does not pass every tick value can
            // miss intervals entirely.
            return;
        }

        net.minecraft.server.level.ServerLevel level = server.m_129783_();
        PrisonerManager manager = PrisonerManager.get(level);
        CellRegistryV2 cells = CellRegistryV2.get(level);
        CollarRegistry collars = CollarRegistry.get(level);

        // Escapes are collected first and handled after the prisoner iteration
        List<EscapeCandidate> escapees = new ArrayList<>();

        // Escapes are only collected during this loop and are applied after it. This keeps
        // escape() from changing prisoner records while getAllPrisonerIds() is being walked.
        for (java.util.UUID playerId : manager.getAllPrisonerIds()) {
            PrisonerRecord record = manager.getRecord(playerId);
            PrisonerState state = record.getState();

            if (!state.isCaptive()) {
                continue;
            }

            // Offline players only escape after the offline timeout
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            long offlineTime = manager.getOfflineTime(playerId, player != null, currentTime);
            if (player == null) {
                // The clock here is the time since the last check that saw the prisoner online,
                // not the record's time in its current state.
                if (offlineTime > OFFLINE_TIMEOUT_TICKS) {
                    escapees.add(new EscapeCandidate(playerId, "offline timeout"));
                }
                continue;
            }

            // Collar check for captives (skipped while CAPTURED)
            if (state != PrisonerState.CAPTURED) {
                boolean hasCollarOwners = collars.hasOwners(playerId);
                if (!hasCollarOwners) {
                    // Re-sync the collar registry from the collar's NBT owners if possible
                    I_Kidnapped cap = KidnappedHelper.getKidnappedState(player);
                    ItemStack collar = cap != null
                            ? cap.getCurrentCollar() : ItemStack.f_41583_;
                    if (!collar.m_41619_() && collar.m_41720_() instanceof ItemCollar collarItem) {
                        java.util.List<java.util.UUID> nbtOwners =
                                collarItem.getOwners(collar);
                        if (!nbtOwners.isEmpty()) {
                            for (java.util.UUID ownerUUID : nbtOwners) {
                                collars.registerCollar(playerId, ownerUUID);
                            }
                            RenmeVioMod.LOGGER.info(
                                "[PrisonerService] Re-synced collar registry for {} - found {} owners in NBT",
                                playerId.toString().substring(0, 8), nbtOwners.size()
                            );
                            // After a successful re-sync, the prisoner skips the rest of this
                            // pass, including the cell and camp distance checks. Those checks run
                            // again at the next interval, 100 ticks later.
                            continue;
                        } else {
                            RenmeVioMod.LOGGER.warn(
                                "[PrisonerService] Collar check failed for {} (state={}): collarEquipped={}, collarItem={}",
                                playerId.toString().substring(0, 8), state,
                                !collar.m_41619_(),
                                collar.m_41619_() ? "none" : collar.m_41720_().toString()
                            );
                            escapees.add(new EscapeCandidate(playerId, "collar removed"));
                            continue;
                        }
                    } else {
                        RenmeVioMod.LOGGER.warn(
                            "[PrisonerService] Collar check failed for {} (state={}): collarEquipped={}, collarItem={}",
                            playerId.toString().substring(0, 8), state,
                            !collar.m_41619_(),
                            collar.m_41619_() ? "none" : collar.m_41720_().toString()
                        );
                        escapees.add(new EscapeCandidate(playerId, "collar removed"));
                        continue;
                    }
                }
            }

            // State-specific checks (cell distance, work timeout, etc.)
            switch (state) {
                case IMPRISONED -> {
                    UUID imprisonedCellId = record.getCellId();
                    if (imprisonedCellId != null) {
                        CellDataV2 imprisonedCell = cells.getCell(imprisonedCellId);
                        // The record still points at a cell that the registry no longer has. With
                        // no cell to measure from, the prisoner escapes.
                        if (imprisonedCell == null) {
                            // Cell was deleted while prisoner was assigned to it
                            escapees.add(new EscapeCandidate(playerId, "cell no longer exists"));
                            RenmeVioMod.LOGGER.warn(
                                "[PrisonerService] Prisoner {} has orphaned cellId {} - triggering escape",
                                playerId.toString().substring(0, 8),
                                imprisonedCellId.toString().substring(0, 8)
                            );
                            continue;
                        }

                        // Check distance from the cell core
                        double distance = Math.sqrt(player.m_20183_().m_123331_(imprisonedCell.getCorePos()));
                        if (distance > CELL_ESCAPE_DISTANCE) {
                            escapees.add(new EscapeCandidate(playerId,
                                String.format("too far from cell (%.1f blocks)", distance)));
                        }
                    }
                }

                case WORKING -> {
                    // Get labor record for task status
                    LaborRecord labor = manager.getLaborRecord(playerId);
                    long timeInPhase = labor.getTimeInPhase(currentTime);

                    // Work timeout - fail the task
                    if (labor.getPhase() == LaborRecord.WorkPhase.WORKING &&
                        timeInPhase > WORK_TIMEOUT_TICKS) {
                        // A work timeout (12 000 ticks, 10 minutes) only fails the task and does
                        // not add an escape.
                        labor.failTask(currentTime);
                        RenmeVioMod.LOGGER.info(
                            "[PrisonerService] {} work timeout - forcing return",
                            playerId.toString().substring(0, 8)
                        );
                        // No escape here
                    }
                    // Return timeout - player did not get back in time
                    else if (labor.getPhase() == LaborRecord.WorkPhase.RETURNING &&
                             timeInPhase > RETURN_TIMEOUT_TICKS) {
                        // RETURNING escapes after 6000 ticks (5 minutes). PENDING_RETURN instead
                        // force-teleports after 3000 ticks (2.5 minutes).
                        escapees.add(new EscapeCandidate(playerId, "return timeout"));
                    }
                    // Pending return timeout - force teleport player to cell
                    else if (labor.getPhase() == LaborRecord.WorkPhase.PENDING_RETURN &&
                             timeInPhase > PENDING_RETURN_TIMEOUT_TICKS) {
                        // Order matters here: teleport, restore bindings, move the state back to
                        // the cell, start rest, then despawn the guard. If the cell or cell id is
                        // missing, control falls through to the escape below.
                        PrisonerRecord rec = manager.getRecord(playerId);
                        UUID cellId = rec.getCellId();
                        if (cellId != null) {
                            CellDataV2 cell = cells.getCell(cellId);
                            if (cell != null) {
                                // Teleport to cell
                                BlockPos tpPos = cell.getSpawnPoint() != null
                                    ? cell.getSpawnPoint()
                                    : cell.getCorePos().m_7494_();
                                // The 0.5 offsets place the player at the centre of the block on x
                                // and z. The y value is used as is.
                                player.m_6021_(tpPos.m_123341_() + 0.5, tpPos.m_123342_(), tpPos.m_123343_() + 0.5);

                                // Restore bindings from labor snapshot
                                com.renmevio.remake.state.I_Kidnapped cap =
                                    com.renmevio.remake.util.KidnappedHelper.getKidnappedState(player);
                                if (cap != null) {
                                    net.minecraft.nbt.CompoundTag snapshot = labor.getBondageSnapshot();
                                    if (snapshot != null) {
                                        BondageService.get().restoreSnapshot(cap, snapshot);
                                    }
                                }

                                // Transition to cell using service
                                returnToCell(level, player, null, cell);

                                // Start rest period
                                labor.startRest(currentTime);
                                com.renmevio.remake.events.PlayerStateEventHandler.syncLaborState(player);

                                // Despawn guard
                                if (labor.getGuardId() != null) {
                                    net.minecraft.world.entity.Entity guardEntity =
                                        level.m_8791_(labor.getGuardId());
                                    if (guardEntity != null) {
                                        guardEntity.m_146870_();
                                    }
                                }

                                player.m_213846_(
                                    Component.m_237113_("You have been returned to your cell.")
                                        .m_130940_(ChatFormatting.GRAY));

                                RenmeVioMod.LOGGER.info(
                                    "[PrisonerService] Force-returned {} to cell (PENDING_RETURN timeout)",
                                    playerId.toString().substring(0, 8)
                                );
                                // This break leaves the switch and not the loop, so a successful
                                // force-return skips the escape candidate added just below. The
                                // loop still goes on to the next prisoner.
                                break; // Handled - don't escape
                            }
                        }
                        // Couldn't find cell - escape
                        escapees.add(new EscapeCandidate(playerId, "pending_return timeout, cell gone"));
                    }
                    // Camp check when no timeout applies
                    else {
                        // Guard alive - skip camp checks
                        if (hasLiveGuard(level, labor)) {
                            // A guard that is found and passes this check exempts the worker
                            // from the camp distance check entirely.
                            break;
                        }

                        // No live guard - check the camp
                        UUID campId = record.getCampId();
                        if (campId != null) {
                            List<CellDataV2> campCells = cells.getCellsByCamp(campId);
                            // A camp id with no cells left is treated as a missing camp, so the
                            // worker escapes instead of being measured.
                            if (campCells.isEmpty()) {
                                // Camp has no cells left while prisoner was working at it
                                escapees.add(new EscapeCandidate(playerId, "camp no longer exists"));
                                RenmeVioMod.LOGGER.warn(
                                    "[PrisonerService] Worker {} has orphaned campId {} with no cells - triggering escape",
                                    playerId.toString().substring(0, 8),
                                    campId.toString().substring(0, 8)
                                );
                            } else {
                                // The camp's position is taken from the core of the first cell
                                // returned for the camp. A different cell order changes the point
                                // distances are measured from.
                                BlockPos campCenter = campCells.get(0).getCorePos();
                                double distance = Math.sqrt(player.m_20183_().m_123331_(campCenter));
                                if (distance > WORK_ESCAPE_DISTANCE) {
                                    escapees.add(new EscapeCandidate(playerId,
                                        String.format("too far from camp (%.1f blocks)", distance)));
                                }
                            }
                        }
                    }
                }

                default -> {
                    // Other captive states have no state-specific checks
                }
            }
        }

        // Handle escapees
        for (EscapeCandidate candidate : escapees) {
            escape(level, candidate.playerId, candidate.reason);
        }
    }

    /**
     * Check if a specific player should escape based on their current state.
     *
     * <p>This is a convenience method for single-player checks.
     * For batch checks, use {@link #tick(net.minecraft.server.MinecraftServer, long)}.
     *
     * @param level The server level
     * @param player The player to check
     * @return Escape reason if should escape, null otherwise
     */
    @Nullable
    public String checkEscape(net.minecraft.server.level.ServerLevel level,
                              net.minecraft.server.level.ServerPlayer player) {
        PrisonerManager manager = PrisonerManager.get(level);
        CellRegistryV2 cells = CellRegistryV2.get(level);
        CollarRegistry collars = CollarRegistry.get(level);
        java.util.UUID playerId = player.m_20148_();
        PrisonerRecord record = manager.getRecord(playerId);
        PrisonerState state = record.getState();

        // Not captive - no escape check needed
        if (!state.isCaptive()) {
            return null;
        }

        // Collar check (skipped while CAPTURED, as in tick())
        if (state != PrisonerState.CAPTURED && !collars.hasOwners(playerId)) {
            return "collar removed";
        }

        // State-specific checks
        switch (state) {
            case IMPRISONED -> {
                java.util.UUID cellId = record.getCellId();
                if (cellId != null) {
                    CellDataV2 cell = cells.getCell(cellId);
                    // A missing cell produces no reason here, so the player does not escape.
                    // WORKING likewise has no timeout checks in this method; those exist
                    // only in tick().
                    if (cell != null) {
                        double distance = Math.sqrt(
                            player.m_20183_().m_123331_(cell.getCorePos())
                        );
                        if (distance > CELL_ESCAPE_DISTANCE) {
                            return String.format("too far from cell (%.1f blocks)", distance);
                        }
                    }
                }
            }
            case WORKING -> {
                // Guard alive - skip camp checks, as in tick()
                if (hasLiveGuard(level, manager.getLaborRecord(playerId))) {
                    break;
                }
                java.util.UUID campId = record.getCampId();
                if (campId != null) {
                    List<CellDataV2> campCells = cells.getCellsByCamp(campId);
                    if (!campCells.isEmpty()) {
                        BlockPos campCenter = campCells.get(0).getCorePos();
                        double distance = Math.sqrt(player.m_20183_().m_123331_(campCenter));
                        if (distance > WORK_ESCAPE_DISTANCE) {
                            return String.format("too far from camp (%.1f blocks)", distance);
                        }
                    }
                }
            }
            default -> {}
        }

        return null; // No escape
    }

    /**
     * Handle player movement.
     *
     * <p>Immediately checks if player should escape based on current position.
     *
     * @param player The moving player
     * @param level The server level
     */
    public void onPlayerMove(net.minecraft.server.level.ServerPlayer player, net.minecraft.server.level.ServerLevel level) {
        // This runs the full single-player check on every movement call, and escape() is applied
        // at once rather than at the next tick interval.
        String escapeReason = checkEscape(level, player);
        if (escapeReason != null) {
            escape(level, player.m_20148_(), escapeReason);
        }
    }
}
