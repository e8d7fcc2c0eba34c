/*
 * Drives the labor cycle for each IMPRISONED prisoner of the camp this maid manages, reading and
 * changing the records PrisonerManager keeps for the level. Every 100th call of m_8037_ makes one
 * pass. The pass moves prisoners whose rest has run out from RESTING to IDLE, then handles every
 * IDLE prisoner in the same pass. A paid ransom leads to releasePaidPrisoner, and an unpaid one
 * leads to assignTask, which builds a fresh task through createRandomTask. Offline prisoners are
 * logged and left as they are, so a later pass looks at them again.
 */
package com.renmevio.remake.entities.ai.maid.goals;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.labor.LaborTaskGenerator;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.RansomRecord;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

/**
 * Task assignment goal for imprisoned prisoners in the maid's camp.
 *
 * For each IMPRISONED prisoner:
 * 1. RESTING → IDLE once the configured rest time has elapsed
 * 2. In IDLE phase, release the prisoner if the ransom is paid and they are online
 * 3. Otherwise generate a task via LaborTaskGenerator, call PrisonerManager.assignTask()
 *    and send a task notification
 */
public class MaidAssignTaskGoal extends Goal {

    /**
     * The maid whose freed state, master trader and camp gate this goal. Her UUID is recorded as
     * the assigner of each task, and her block is where paid prisoners are placed on release.
     */
    private final EntityMaid maid;
    /**
     * Counts calls since the last pass. It is reset to 0 on reaching CHECK_INTERVAL_TICKS, so work
     * runs once per 100 calls.
     */
    private int tickCounter = 0;
    private static final int CHECK_INTERVAL_TICKS = 100; // Check every 5 seconds
    /**
     * Passed to manager.release. At 20 ticks per second, 6000 ticks is 300 seconds.
     */
    private static final long GRACE_PERIOD_TICKS = 6000L; // 5 minute grace period after release

    public MaidAssignTaskGoal(EntityMaid maid) {
        this.maid = maid;
        // An empty flag set means this goal claims no control of the maid, so it never competes
        // with goals that claim movement or looking.
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    /**
     * Both the start and continue checks use this. The maid must be neither freed nor flagged by
     * isRenmeVio, and she must have a master trader UUID. The camp UUID is checked later, once per
     * pass.
     */
    @Override
    public boolean m_8036_() {
        // Only runs for NPC maids (not freed, not tied up)
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }
        // Only runs if this maid manages a camp
        return maid.getMasterTraderUUID() != null;
    }

    @Override
    public void m_8037_() {
        // The counter runs before any other check. A pass whose level or camp is missing still
        // resets it, so the next attempt waits another full 100 calls.
        tickCounter++;
        if (tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        // Only a ServerLevel gives access to PrisonerManager data and the server player list used
        // below, so on any other level the pass does nothing.
        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        UUID campId = maid.getCampUUID();
        if (campId == null) {
            return;
        }

        PrisonerManager manager = PrisonerManager.get(level);
        long currentTime = level.m_46467_();
        // The config value is in seconds, and multiplying by 20 gives ticks. For example, 60
        // seconds becomes 1200 ticks, which is compared with getTimeInPhase below.
        long restTicks = (long) ModConfig.SERVER.laborRestSeconds.get() * 20L;

        // Get all IMPRISONED prisoners in this camp
        Set<UUID> prisoners = manager.getPrisonersInCampWithState(campId,
                PrisonerState.IMPRISONED);

        // Each prisoner is handled on their own. A continue for one offline prisoner does not stop
        // the loop for the rest.
        for (UUID prisonerId : prisoners) {
            LaborRecord labor = manager.getLaborRecord(prisonerId);
            LaborRecord.WorkPhase phase = labor.getPhase();

            // RESTING → IDLE (if rest expired)
            if (phase == LaborRecord.WorkPhase.RESTING) {
                // Example with restTicks 1200: an elapsed time of 1250 calls finishRest and
                // switches the local phase to IDLE, so the same pass goes straight on to the IDLE
                // branch. An elapsed time of 1100 leaves the prisoner RESTING until a later pass.
                long elapsed = labor.getTimeInPhase(currentTime);
                if (elapsed >= restTicks) {
                    labor.finishRest(currentTime);
                    phase = LaborRecord.WorkPhase.IDLE;
                    RenmeVioMod.LOGGER.info(
                            "[MaidAssignTaskGoal] {} RESTING→IDLE (rested {}s/{}s)",
                            prisonerId.toString().substring(0, 8),
                            elapsed / 20L,
                            restTicks / 20L);
                }
            }

            // IDLE → assign new task (or release if paid)
            if (phase == LaborRecord.WorkPhase.IDLE) {
                RansomRecord ransom = manager.getRansomRecord(prisonerId);

                // Safety: if no ransom record exists, create one as fallback
                if (ransom == null) {
                    // The fallback amount is computed with all three flags false. The record is
                    // read again after createRansom, so the code below works on what the manager
                    // actually stored.
                    int fallbackAmount = LaborTaskGenerator.calculateRansomAmount(
                            false, false, false);
                    manager.createRansom(prisonerId, fallbackAmount, currentTime);
                    ransom = manager.getRansomRecord(prisonerId);
                    RenmeVioMod.LOGGER.warn(
                            "[MaidAssignTaskGoal] Created fallback ransom ({}) for {} — MaidInitPrisonerGoal missed",
                            fallbackAmount, prisonerId.toString().substring(0, 8));
                }

                // A paid but offline prisoner gets no task and stays IDLE and IMPRISONED, so every
                // later pass logs them again until they are online.
                if (ransom.isPaid()) {
                    // Player is online and paid — release immediately
                    ServerPlayer paidPrisoner = level.m_7654_().m_6846_()
                            .m_11259_(prisonerId);
                    if (paidPrisoner != null) {
                        releasePaidPrisoner(level, paidPrisoner, manager, currentTime);
                    } else {
                        // Player offline — will be released on login
                        RenmeVioMod.LOGGER.info(
                                "[MaidAssignTaskGoal] {} ransom isPaid (paid={}/debt={}) but offline — will release on login",
                                prisonerId.toString().substring(0, 8),
                            ransom.getAmountPaid(),
                            ransom.getTotalDebt());
                    }
                } else {
                    // Player is online?
                    ServerPlayer prisoner = level.m_7654_().m_6846_()
                            .m_11259_(prisonerId);
                    // Tasks only go to online players, because the player object is needed for
                    // messages and the state sync. The offline prisoner stays IDLE and is retried
                    // on the next pass.
                    if (prisoner == null) {
                        RenmeVioMod.LOGGER.debug(
                                "[MaidAssignTaskGoal] {} is IDLE but offline — skipping",
                                prisonerId.toString().substring(0, 8));
                        continue;
                    }

                    RenmeVioMod.LOGGER.info(
                            "[MaidAssignTaskGoal] {} ready for assignment (phase={}, ransom={}/{}, online=true)",
                            prisonerId.toString().substring(0, 8),
                            phase,
                            ransom.getAmountPaid(),
                            ransom.getTotalDebt());

                    // Assign task
                    assignTask(manager, prisoner, campId, currentTime);
                }
            }
        }
    }

    /**
     * Builds a new task and hands it to manager.assignTask with the maid's UUID as assigner. Only
     * when the manager accepts does the player get the description and reward messages and the
     * labor state sync. On refusal, the phase and canAssignTask are logged, nothing is sent, and
     * the generated task is dropped. If the prisoner is still IDLE, the next pass tries again with
     * a new random task.
     */
    private void assignTask(PrisonerManager manager, ServerPlayer prisoner,
            UUID campId, long currentTime) {
        UUID prisonerId = prisoner.m_20148_();
        LaborTask task = createRandomTask(campId);

        if (!manager.assignTask(prisonerId, task, maid.m_20148_(), currentTime)) {
            LaborRecord failLabor = manager.getLaborRecord(prisonerId);
            RenmeVioMod.LOGGER.warn("[MaidAssignTaskGoal] manager.assignTask FAILED for {} (phase={}, canAssign={})",
                    prisonerId.toString().substring(0, 8),
                    failLabor.getPhase(),
                    failLabor.canAssignTask());
            return;
        }

        // Send notification
        prisoner.m_213846_(
                Component.m_237113_("Task assigned: " + task.getDescription())
                        .m_130940_(ChatFormatting.YELLOW));
        prisoner.m_213846_(
                Component.m_237113_("Reward: " + task.getValue()
                        + " emeralds toward your debt.")
                        .m_130940_(ChatFormatting.GRAY));
        // The sync runs only after the manager has accepted the task, so it reflects the newly
        // assigned state.
        com.renmevio.remake.events.PlayerStateEventHandler.syncLaborState(prisoner);
        RenmeVioMod.LOGGER.info("[MaidAssignTaskGoal] Assigned task '{}' to {}",
                task.getDescription(), prisoner.m_7755_().getString());
    }

    /**
     * Release a prisoner whose ransom has been paid.
     */
    private void releasePaidPrisoner(ServerLevel level, ServerPlayer prisoner,
            PrisonerManager manager, long currentTime) {
        // Undoes imprisonment in a fixed order. The guard is discarded and its ID cleared, the
        // cell ID is read, and the player is moved to the maid. Then the manager release with the
        // grace period and the sync run, followed by the cell release, removal from
        // CollarRegistry, and finally emptying the collar slot, untying and freeing.
        UUID prisonerId = prisoner.m_20148_();
        LaborRecord labor = manager.getLaborRecord(prisonerId);

        // Remove guard
        UUID guardId = labor.getGuardId();
        // A guard ID whose entity is not found in this level is still cleared, so the labor record
        // no longer points at it.
        if (guardId != null) {
            Entity guardEntity = level.m_8791_(guardId);
            if (guardEntity != null) {
                guardEntity.m_146870_();
            }
            labor.setGuardId(null);
        }

        // Get cell before release
        PrisonerRecord record = manager.getRecord(prisonerId);
        UUID cellId = record.getCellId();

        // Teleport prisoner to the maid's position
        BlockPos maidPos = maid.m_20183_();
        // Adding 0.5 to X and Z centres the player on the maid's block. For example, a maid at
        // (10, 64, -3) gives (10.5, 64, -2.5).
        prisoner.m_6021_(maidPos.m_123341_() + 0.5, maidPos.m_123342_(), maidPos.m_123343_() + 0.5);

        // Release from PrisonerManager with a grace period
        manager.release(prisonerId, currentTime, GRACE_PERIOD_TICKS);
        com.renmevio.remake.events.PlayerStateEventHandler.syncLaborState(prisoner);

        // Release from cell
        if (cellId != null) {
            // The cell registry is only touched when the record holds a cell ID; a prisoner
            // without one skips this step.
            CellRegistryV2.get(level).releasePrisoner(cellId, prisonerId, level.m_7654_());
        }

        // Unregister in CollarRegistry
        CollarRegistry.get(level).unregisterWearer(prisonerId);

        // Remove collar and bondage
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
        // Without a kidnapped state, the collar slot and bonds are left as they are, but the
        // freedom message below is still sent.
        if (cap != null) {
            ItemStack collar = cap.getCurrentCollar();
            // The slot is cleared only when the current collar is non-empty. untie and free run
            // either way once the capability exists.
            if (!collar.m_41619_()) {
                BondageInventoryHelper.setStackInSlot(prisoner, BondageItemType.COLLAR, ItemStack.f_41583_);
            }
            cap.untie(true);
            cap.free(false);
        }

        prisoner.m_213846_(
                Component.m_237113_("Your debt is paid. You are FREE!")
                        .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));

        RenmeVioMod.LOGGER.info(
                "[MaidAssignTaskGoal] Released {} — ransom paid (debt satisfied while in cell)",
                prisoner.m_7755_().getString());
    }

    private LaborTask createRandomTask(UUID campId) {
        // generateRandom would receive null off a server level. The only caller reaches this
        // method from m_8037_ after its ServerLevel check.
        ServerLevel level = maid.m_9236_() instanceof ServerLevel sl ? sl : null;
        LaborTask task = LaborTaskGenerator.generateRandom(level);
        // Each call produces a new task stamped with the camp it was generated for.
        task.setCampId(campId);
        return task;
    }

    @Override
    public boolean m_8045_() {
        // Continuing uses the same gate as starting, so the goal ends as soon as the maid is
        // freed, flagged, or loses her master trader.
        return m_8036_();
    }
}
