/*
 * Moves one prisoner at a time out of their cell and into labor. The start check scans the camp's
 * IMPRISONED prisoners for the first one in PENDING_EXTRACTION with a registered cell, and stores
 * that prisoner and the cell's delivery or spawn point. m_8056_ resets the counters and marks the
 * maid EXTRACTING_PRISONER. Each m_8037_ call walks her toward that point, teleporting her if she
 * stops moving, and once she is within 4 blocks it runs performExtraction and then m_8041_.
 * m_8041_ clears the target and sets the maid back to IDLE.
 */
package com.renmevio.remake.entities.ai.maid.goals;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.entities.ai.maid.MaidState;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.BondageService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.KidnapperAIHelper;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Extract prisoner from cell state: navigate to cell, teleport out on reach.
 *
 * Finds prisoners in PENDING_EXTRACTION phase within the same camp,
 * navigates the maid to their cell, then teleports the prisoner
 * to the maid's position when within reach distance.
 */
public class MaidExtractGoal extends Goal {

    /**
     * Reach is the straight-line distance from the maid to the centre of the target block. For
     * example, 3.9 triggers extraction and 4.1 keeps her walking.
     */
    private static final double CELL_REACH_DISTANCE = 4.0;
    /**
     * Counted in m_8037_ calls. m_8045_ stops continuing at 600, and m_8037_ itself ends the goal
     * once the count exceeds 600.
     */
    private static final int MAX_DURATION_TICKS = 600; // 30 sec fallback timeout
    /**
     * The number of consecutive calls without the maid leaving the small area around
     * lastProgressPos before she is teleported.
     */
    private static final int STUCK_TELEPORT_TICKS = 200; // 10 sec stuck → teleport to cell

    private final EntityMaid maid;
    /**
     * Set by the start check and cleared in m_8041_. m_8045_ returns false once it is null, which
     * ends the run.
     */
    private UUID targetPrisonerId;
    /**
     * This is the cell's delivery or spawn point, not necessarily the cell block itself. The
     * distance check, pathing and stuck teleport all aim at it.
     */
    private BlockPos targetCellPos;
    private int ticksActive;
    /**
     * Forces a path on the first call even when ticksActive is not a multiple of 20.
     */
    private boolean navigationStarted;
    private int stuckTicks;
    /**
     * The anchor the stuck counter measures from. Null means the next call records a new anchor.
     */
    private BlockPos lastProgressPos;

    public MaidExtractGoal(EntityMaid maid) {
        this.maid = maid;
        // Claiming MOVE keeps other goals that claim it from steering the maid while she walks to
        // the cell.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Counts start checks. Every 200th one sets diag, so the reasons for being blocked are logged
     * without flooding the log.
     */
    private int diagCounter = 0;

    @Override
    public boolean m_8036_() {
        // Log diagnostics only every 200th check
        boolean diag = (++diagCounter % 200 == 0);

        if (maid.isFreed() || maid.isRenmeVio()) {
            if (diag) RenmeVioMod.LOGGER.warn("[MaidExtractGoal] BLOCKED: freed={} renmeVio={}", maid.isFreed(), maid.isRenmeVio());
            return false;
        }
        if (maid.getMasterTraderUUID() == null) {
            if (diag) RenmeVioMod.LOGGER.warn("[MaidExtractGoal] BLOCKED: getMasterTraderUUID()=null");
            return false;
        }
        // A maid already in a busy state does not start an extraction.
        if (maid.getMaidState().isBusy()) {
            if (diag) RenmeVioMod.LOGGER.warn("[MaidExtractGoal] BLOCKED: maidState={} (isBusy=true)", maid.getMaidState());
            return false;
        }

        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        UUID campId = maid.getCampUUID();
        if (campId == null) {
            return false;
        }

        PrisonerManager manager = PrisonerManager.get(level);
        Set<UUID> prisoners = manager.getPrisonersInCampWithState(
                campId, PrisonerState.IMPRISONED);

        // Returns on the first match, so when several prisoners are pending, each run handles only
        // one. A pending prisoner with no cell ID, or whose cell is not registered, is passed
        // over.
        for (UUID prisonerId : prisoners) {
            LaborRecord labor = manager.getLaborRecord(prisonerId);
            if (labor.getPhase() == LaborRecord.WorkPhase.PENDING_EXTRACTION) {
                // Get the cell position
                PrisonerRecord record = manager.getRecord(prisonerId);
                UUID cellId = record.getCellId();
                if (cellId != null) {
                    CellDataV2 cell = CellRegistryV2.get(level).getCell(cellId);
                    if (cell != null) {
                        this.targetPrisonerId = prisonerId;
                        this.targetCellPos = KidnapperAIHelper.getDeliveryOrSpawnPoint(cell, level);
                        return true;
                    }
                }
            }
        }

        // Diagnostic: why no prisoners?
        if (diag) {
            // Only online prisoners have their state and phase logged. An empty camp gets its own
            // message, while a camp holding only offline prisoners logs nothing.
            Set<UUID> allPrisoners = manager.getPrisonersInCamp(campId);
            boolean hasPlayers = false;
            for (UUID pid : allPrisoners) {
                if (level.m_7654_().m_6846_().m_11259_(pid) != null) {
                    hasPlayers = true;
                    PrisonerRecord rec = manager.getRecord(pid);
                    LaborRecord lab = manager.getLaborRecord(pid);
                    RenmeVioMod.LOGGER.warn("[MaidExtractGoal] BLOCKED: Player {} state={}, phase={} (need IMPRISONED+PENDING_EXTRACTION)",
                            pid.toString().substring(0, 8), rec.getState(), lab.getPhase());
                }
            }
            if (!hasPlayers && allPrisoners.isEmpty()) {
                RenmeVioMod.LOGGER.warn("[MaidExtractGoal] BLOCKED: No prisoners found in camp {}", campId.toString().substring(0, 8));
            }
        }

        return false;
    }

    @Override
    public void m_8056_() {
        // All per-run state is reset here, because the same goal object is reused for each
        // extraction.
        this.ticksActive = 0;
        this.navigationStarted = false;
        this.stuckTicks = 0;
        this.lastProgressPos = null;
        maid.setMaidState(MaidState.EXTRACTING_PRISONER);
        RenmeVioMod.LOGGER.debug("[MaidExtractGoal] {} starting extraction of {}",
                maid.getDamselName(),
                targetPrisonerId != null ? targetPrisonerId.toString().substring(0, 8) : "null");
    }

    @Override
    public void m_8037_() {
        // ticksActive also counts calls that return early off a server level, so the timeout keeps
        // advancing.
        ticksActive++;

        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Timeout fallback
        if (ticksActive > MAX_DURATION_TICKS) {
            RenmeVioMod.LOGGER.warn("[MaidExtractGoal] Extraction timed out");
            // m_8041_ clears targetPrisonerId, so m_8045_ then returns false and the run ends.
            m_8041_();
            return;
        }

        if (targetCellPos == null) {
            return;
        }

        // Check distance to cell
        double distance = maid.m_20182_().m_82554_(
                new Vec3(targetCellPos.m_123341_() + 0.5, targetCellPos.m_123342_(),
                        targetCellPos.m_123343_() + 0.5));

        // Extraction is attempted once, and the target is then cleared whether or not
        // performExtraction succeeded. A failed attempt is only retried if a later start check
        // still finds the prisoner pending.
        if (distance <= CELL_REACH_DISTANCE) {
            // In range -- perform extraction
            performExtraction(level);
            m_8041_();
            return;
        }

        // Move toward cell
        if (!navigationStarted || ticksActive % 20 == 0) {
            maid.m_21573_().m_26519_(
                    targetCellPos.m_123341_() + 0.5,
                    targetCellPos.m_123342_(),
                    targetCellPos.m_123343_() + 0.5,
                    1.0);
            navigationStarted = true;
        }

        // Stuck fallback: teleport maid to cell if not moving for 10s (200 ticks)
        BlockPos currentPos = maid.m_20183_();
        // A value below 2 from m_123333_ against the anchor counts as a stuck call; a larger move
        // sets a new anchor and zeroes the count.
        if (lastProgressPos != null && currentPos.m_123333_(lastProgressPos) < 2) {
            stuckTicks++;
        } else {
            lastProgressPos = currentPos;
            stuckTicks = 0;
        }

        // After 200 stuck calls the maid is placed one block above the centre of the target block.
        // The anchor is cleared so that counting starts again from her new spot.
        if (stuckTicks >= STUCK_TELEPORT_TICKS) {
            RenmeVioMod.LOGGER.info("[MaidExtractGoal] {} stuck for {}s, teleporting to cell",
                    maid.getDamselName(), STUCK_TELEPORT_TICKS / 20);
            maid.m_6021_(
                    targetCellPos.m_123341_() + 0.5,
                    targetCellPos.m_123342_() + 1,
                    targetCellPos.m_123343_() + 0.5);
            stuckTicks = 0;
            lastProgressPos = null;
        }
    }

    /**
     * Checks that the prisoner is online, a task exists and a kidnapped state exists, returning
     * with nothing changed if any is missing. The prisoner is then extracted, their bondage is
     * saved and removed, they are equipped and teleported, work starts, the cell is released and a
     * guard is spawned.
     */
    private void performExtraction(ServerLevel level) {
        if (targetPrisonerId == null) {
            return;
        }

        ServerPlayer prisoner = level.m_7654_().m_6846_()
                .m_11259_(targetPrisonerId);
        if (prisoner == null) {
            RenmeVioMod.LOGGER.warn("[MaidExtractGoal] Prisoner offline during extraction");
            return;
        }

        PrisonerManager manager = PrisonerManager.get(level);
        LaborRecord labor = manager.getLaborRecord(targetPrisonerId);
        LaborTask task = labor.getTask();
        if (task == null) {
            RenmeVioMod.LOGGER.warn("[MaidExtractGoal] No task assigned during extraction");
            return;
        }

        // 1. Save bondage, remove from entity
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
        if (cap == null) return;

        long currentTime = level.m_46467_();

        // Asked first, so a refused extraction (he is out already) leaves bondage, items and place as they are
        if (!manager.extract(targetPrisonerId, currentTime)) {
            RenmeVioMod.LOGGER.warn("[MaidExtractGoal] manager.extract() FAILED for {} — aborting extraction",
                    targetPrisonerId.toString().substring(0, 8));
            return;
        }

        // Save bondage snapshot to LaborRecord before removal
        CompoundTag bondageSnapshot = BondageService.get().saveSnapshot(cap);
        labor.setBondageSnapshot(bondageSnapshot);
        BondageService.get().removeForLabor(cap);

        // 2. Give equipment to prisoner
        task.giveEquipment(prisoner);

        // 3. Teleport prisoner to maid's position
        BlockPos maidPos = maid.m_20183_();
        Position teleportTarget = new Position(maidPos.m_7494_(), level.m_46472_());
        TeleportHelper.teleportEntity(prisoner, teleportTarget);
        RenmeVioMod.LOGGER.debug("[MaidExtractGoal] Teleported {} to maid at {}",
                prisoner.m_7755_().getString(), maidPos.m_123344_());

        // 4. Get cell (the transition keeps it on the record)
        UUID cellId = null;
        PrisonerRecord record = manager.getRecord(targetPrisonerId);
        if (record != null) {
            cellId = record.getCellId();
        }

        // 5. Work timing and the activity position start only after the manager accepts the
        // extraction. The recorded position is the prisoner's block after the teleport.
        labor.startWorking(currentTime);
        labor.updateActivity(currentTime,
                prisoner.m_20183_().m_123341_(),
                prisoner.m_20183_().m_123342_(),
                prisoner.m_20183_().m_123343_());

        // 6. Release from cell
        if (cellId != null) {
            CellRegistryV2.get(level).releasePrisoner(cellId, targetPrisonerId, level.m_7654_());
        }

        // 7. Spawn guard if not already spawned
        if (labor.getGuardId() == null) {
            spawnGuard(level, prisoner, labor, currentTime);
        }

        // 8. Notify prisoner
        prisoner.m_213846_(
                Component.m_237113_("You have been extracted for labor. Complete your task: "
                        + task.getDescription())
                        .m_130940_(ChatFormatting.YELLOW));

        RenmeVioMod.LOGGER.info("[MaidExtractGoal] Extracted {} for task '{}'",
                prisoner.m_7755_().getString(), task.getDescription());
    }

    /**
     * Links the guard both ways. The guard stores the prisoner, camp and maid IDs, and its UUID
     * goes into labor.setGuardId, which releasePaidPrisoner in the assignment goal later reads in
     * order to discard it.
     */
    private void spawnGuard(ServerLevel level, ServerPlayer prisoner,
            LaborRecord labor, long currentTime) {
        EntityLaborGuard guard = new EntityLaborGuard(
                ModEntities.LABOR_GUARD.get(), level);
        // Spawn at maid's position with collision check
        BlockPos maidPos = maid.m_20183_();
        BlockPos safePos = findSafeSpawnPos(level, maidPos);
        guard.m_6034_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
        guard.setPrisonerUUID(prisoner.m_20148_());
        guard.setCampId(maid.getCampUUID());
        guard.setSpawnerMaidId(maid.m_20148_());

        // The guard's ID is stored on the labor record only after the entity has been added to the
        // level.
        level.m_7967_(guard);
        labor.setGuardId(guard.m_20148_());

        RenmeVioMod.LOGGER.info("[MaidExtractGoal] Spawned guard {} for prisoner {}",
                guard.m_20148_().toString().substring(0, 8),
                prisoner.m_7755_().getString());
    }

    /**
     * Find a safe spawn position: solid ground below, feet and head clear.
     * Checks maid's position first, then 1-block orthogonal, then 2-block,
     * each up to 2 blocks higher.
     * Falls back to maid position if none found.
     */
    private BlockPos findSafeSpawnPos(ServerLevel level, BlockPos center) {
        // Try center first
        if (isSafeForSpawn(level, center)) {
            return center;
        }
        // Try 1- and 2-block orthogonal offsets
        int[][] offsets = {{1, 0}, {-1, 0}, {0, 1}, {0, -1},
                           {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        // Candidates are tried offset by offset, with the height rising from 0 to 2 within each
        // offset: for example (1,0,0), (1,1,0), (1,2,0), then (-1,0,0). The first one that passes
        // wins, out of at most 24 after the centre.
        for (int[] off : offsets) {
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos candidate = center.m_7918_(off[0], dy, off[1]);
                if (isSafeForSpawn(level, candidate)) {
                    return candidate;
                }
            }
        }
        // Fallback to maid position
        return center;
    }

    /**
     * Check if position is safe for entity spawn:
     * - Solid ground below (feet - 1)
     * - Feet position neither solid nor liquid
     * - Head position neither solid nor liquid
     */
    private boolean isSafeForSpawn(ServerLevel level, BlockPos pos) {
        // Three blocks are read per candidate: the one below it, the feet block and the block
        // above the feet.
        BlockState below = level.m_8055_(pos.m_7495_());
        BlockState atFeet = level.m_8055_(pos);
        BlockState atHead = level.m_8055_(pos.m_7494_());

        return below.m_280296_()
                && !atFeet.m_280296_()
                && !atFeet.m_278721_()
                && !atHead.m_280296_()
                && !atHead.m_278721_();
    }

    @Override
    public boolean m_8045_() {
        // Continues only while a target is set, the maid is not freed or flagged, and fewer than
        // 600 calls have run. Unlike the start check, it does not recheck the master trader, the
        // busy state or the prisoner's phase.
        if (targetPrisonerId == null) {
            return false;
        }
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }
        return ticksActive < MAX_DURATION_TICKS;
    }

    @Override
    public void m_8041_() {
        // m_8037_ also calls this directly after an extraction or a timeout. Counters are not
        // reset here, because m_8056_ resets them at the next start.
        maid.m_21573_().m_26573_();
        maid.setMaidState(MaidState.IDLE);
        this.targetPrisonerId = null;
        this.targetCellPos = null;
        this.navigationStarted = false;
        RenmeVioMod.LOGGER.debug("[MaidExtractGoal] Stopped");
    }
}
