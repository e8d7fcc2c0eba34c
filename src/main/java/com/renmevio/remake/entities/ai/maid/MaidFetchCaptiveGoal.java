package com.renmevio.remake.entities.ai.maid;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.prison.service.PrisonerService;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Maid navigation goal for fetching a prisoner from a cell.
 *
 * <p>Flow:
 * <ol>
 *   <li>Maid walks to the cell's delivery point (or the cell core if none is set)</li>
 *   <li>Once close enough, the prisoner is extracted from the cell and teleported to the maid</li>
 *   <li>maid.transitionToDelivering() sets state to DELIVERING</li>
 * </ol>
 *
 * <p>Navigation target priority:
 * <ol>
 *   <li>Delivery point (if set) — walk directly to the exit</li>
 *   <li>Cell spawn point (fallback) — walk to cell center</li>
 * </ol>
 *
 * <p>Stuck detection: if maid doesn't move toward target for 200 ticks,
 * captures directly from cell (TP prisoner to maid). This is a fallback
 * for pathfinding failures, not the normal flow.
 */
public class MaidFetchCaptiveGoal extends Goal {

    private final EntityMaid maid;

    // ===== CONSTANTS =====
    private static final double DELIVERY_CAPTURE_DIST = 3.0;
    /**
     * Radius 8 applies when heading for the cell core instead of a delivery point, so the capture
     * triggers from further out than the 3-block delivery radius.
     */
    private static final double NO_DELIVERY_CAPTURE_DIST = 8.0;
    private static final int MAX_FETCH_TICKS = 1200;
    private static final int STUCK_CAPTURE_TICKS = 200; // stuck this long = capture directly

    // ===== STATE =====
    private BlockPos navigationTarget;   // where we're walking to (delivery point or cell)
    private boolean hasDeliveryPoint;     // true = navigating to delivery point
    private CellDataV2 targetCell;
    private BlockPos cellSpawnPoint;      // cell core position
    private LivingEntity captiveEntity;
    private int fetchTicks = 0;

    // Stuck detection
    private int stuckTicks = 0;
    private BlockPos lastProgressPos = null;

    public MaidFetchCaptiveGoal(EntityMaid maid) {
        this.maid = maid;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (maid.getMaidState() != MaidState.FETCHING) return false;
        if (maid.isRenmeVio()) return false;
        if (maid.hasCaptives()) return false;

        UUID captiveUUID = maid.getTargetCaptiveUUID();
        if (captiveUUID == null) return false;

        if (!(maid.m_9236_() instanceof ServerLevel serverLevel)) return false;

        CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
        CellDataV2 cell = registry.findCellByPrisoner(captiveUUID);
        // Ends the task here, not just returning false, so the same unknown captive is not looked
        // up again on every check.
        if (cell == null) {
            RenmeVioMod.LOGGER.warn("[MaidFetchCaptiveGoal] Captive {} not found in any cell",
                captiveUUID.toString().substring(0, 8));
            maid.completeTask();
            return false;
        }

        // The cell and target are stored before the captive entity is checked. If that check
        // fails, the task is completed and the stored values are not used.
        this.targetCell = cell;
        this.cellSpawnPoint = cell.getCorePos();

        // Prefer delivery point over cell spawn point
        BlockPos deliveryPos = cell.getDeliveryPoint();
        if (deliveryPos != null) {
            this.navigationTarget = deliveryPos;
            this.hasDeliveryPoint = true;
        } else {
            this.navigationTarget = cellSpawnPoint;
            this.hasDeliveryPoint = false;
        }

        Entity entity = serverLevel.m_8791_(captiveUUID);
        if (entity instanceof LivingEntity living && living.m_6084_()) {
            this.captiveEntity = living;
            return true;
        }

        maid.completeTask();
        return false;
    }

    @Override
    public boolean m_8045_() {
        if (maid.getMaidState() != MaidState.FETCHING) return false;
        if (maid.isRenmeVio()) return false;
        if (navigationTarget == null || captiveEntity == null) return false;
        if (!captiveEntity.m_6084_()) return false;
        // Strictly greater, so the timeout fires on tick 1201, about 60 seconds at 20 ticks per
        // second. fetchTicks only grows in the per-tick method.
        if (fetchTicks > MAX_FETCH_TICKS) {
            RenmeVioMod.LOGGER.warn("[MaidFetchCaptiveGoal] {} fetch timed out", maid.getDamselName());
            maid.completeTask();
            return false;
        }
        return true;
    }

    @Override
    public void m_8056_() {
        // Stuck state is reset here rather than on stop, so each run starts with an empty anchor.
        fetchTicks = 0;
        stuckTicks = 0;
        lastProgressPos = null;
        RenmeVioMod.LOGGER.info("[MaidFetchCaptiveGoal] {} starting fetch — {} at {}",
            maid.getDamselName(),
            hasDeliveryPoint ? "delivery point" : "cell approach",
            navigationTarget != null ? navigationTarget.m_123344_() : "unknown");
    }

    @Override
    public void m_8041_() {
        this.navigationTarget = null;
        this.cellSpawnPoint = null;
        this.targetCell = null;
        this.captiveEntity = null;
        this.fetchTicks = 0;

        maid.m_21573_().m_26573_();

        // Resets to IDLE only if the state is still FETCHING, so a DELIVERING state set by
        // capturePrisoner survives the goal stopping.
        if (maid.getMaidState() == MaidState.FETCHING) {
            maid.setMaidState(MaidState.IDLE);
        }
    }

    @Override
    public void m_8037_() {
        if (navigationTarget == null || captiveEntity == null) return;
        fetchTicks++;

        // Look at navigation target
        maid.m_21563_().m_24946_(
            navigationTarget.m_123341_() + 0.5,
            navigationTarget.m_123342_() + 1,
            navigationTarget.m_123343_() + 0.5);

        // Distance is taken to the block centre at floor height, while the look target above is
        // one block higher.
        double distToTarget = maid.m_20182_().m_82554_(
            new Vec3(navigationTarget.m_123341_() + 0.5,
                     navigationTarget.m_123342_(),
                     navigationTarget.m_123343_() + 0.5));

        double captureDistance = hasDeliveryPoint ? DELIVERY_CAPTURE_DIST : NO_DELIVERY_CAPTURE_DIST;

        // ===== CLOSE ENOUGH — capture the prisoner =====
        if (distToTarget <= captureDistance) {
            capturePrisoner();
            return;
        }

        // ===== MOVE TOWARD TARGET =====
        if (fetchTicks % 20 == 0) {
            maid.m_21573_().m_26519_(
                navigationTarget.m_123341_() + 0.5,
                navigationTarget.m_123342_(),
                navigationTarget.m_123343_() + 0.5,
                1.0);
        }

        // ===== STUCK DETECTION =====
        // If maid hasn't moved 2+ blocks for STUCK_CAPTURE_TICKS, give up and just capture
        BlockPos currentPos = maid.m_20183_();
        // Progress means moving at least 2 from the last anchor position. The anchor moves only on
        // progress, so slow drift of under 2 still adds up toward the stuck limit.
        if (lastProgressPos != null && currentPos.m_123333_(lastProgressPos) < 2) {
            stuckTicks++;
        } else {
            lastProgressPos = currentPos;
            stuckTicks = 0;
        }

        // 200 ticks is logged as 200 / 20 = 10 seconds. The prisoner is then pulled to the maid
        // wherever she stands.
        if (stuckTicks >= STUCK_CAPTURE_TICKS) {
            RenmeVioMod.LOGGER.info("[MaidFetchCaptiveGoal] {} stuck for {}s — capturing directly (TP prisoner to maid)",
                maid.getDamselName(), STUCK_CAPTURE_TICKS / 20);
            capturePrisoner();
        }
    }

    /**
     * Capture prisoner directly from the cell. Used when maid arrives at the
     * target or gets stuck (TP-based recovery).
     */
    private void capturePrisoner() {
        // Both may be null after the goal has stopped, so this returns without acting.
        if (captiveEntity == null || targetCell == null) return;
        if (!(maid.m_9236_() instanceof ServerLevel serverLevel)) return;

        // The teleport and the DELIVERING transition happen only when extraction succeeds. Any
        // failure ends the task.
        boolean extracted = PrisonerService.get().extractFromCell(serverLevel, captiveEntity, maid, targetCell);

        if (extracted) {
            // TP prisoner to maid's position
            captiveEntity.m_6021_(maid.m_20185_(), maid.m_20186_(), maid.m_20189_());

            RenmeVioMod.LOGGER.info("[MaidFetchCaptiveGoal] {} fetched {} from cell",
                maid.getDamselName(),
                captiveEntity.m_7755_().getString());

            maid.transitionToDelivering();
        } else {
            RenmeVioMod.LOGGER.warn("[MaidFetchCaptiveGoal] {} extraction failed for {}",
                maid.getDamselName(), captiveEntity.m_7755_().getString());
            maid.completeTask();
        }
    }
}
