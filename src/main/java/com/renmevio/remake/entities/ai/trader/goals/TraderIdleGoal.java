package com.renmevio.remake.entities.ai.trader.goals;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntitySlaveTrader;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Traders walk between camp cells and inspect them.
 *
 * Inspection fidgeting: walks to a random cell,
 * looks at it for a while, then walks back.
 *
 * Only keeps traders near their camp (max wander distance from camp center).
 *
 */
public class TraderIdleGoal extends Goal {

    /** Max distance a trader wanders from camp center */
    private static final double MAX_WANDER_DISTANCE = 20.0;

    /** How close to get when inspecting a cell */
    private static final double INSPECTION_DISTANCE = 3.0;

    /** Min ticks between inspection walks (30 seconds) */
    private static final int INSPECTION_INTERVAL_MIN = 600;

    /** Max ticks between inspection walks (60 seconds) */
    private static final int INSPECTION_INTERVAL_MAX = 1200;

    /** Max ticks to walk toward a cell before giving up */
    private static final int MAX_TRAVEL_TIME = 200; // 10 seconds

    private final EntitySlaveTrader trader;
    private final Random random = new Random();

    /**
     * Both are refreshed on every start check, and through m_8045_ on every tick.
     */
    private CampOwnership.CampData campData;
    private BlockPos campCenter;
    private int inspectionCooldown = 0;

    // Inspection state
    private CellDataV2 inspectionTarget = null;
    private int inspectionLookTime = 0;
    private int travelTime = 0;
    private boolean returningHome = false;

    public TraderIdleGoal(EntitySlaveTrader trader) {
        this.trader = trader;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Only for free traders with a camp
        if (trader.isRenmeVio()) return false;

        if (!(trader.m_9236_() instanceof ServerLevel level)) return false;

        // Must have camp
        UUID campId = trader.getCampUUID();
        if (campId == null) return false;

        CampOwnership ownership = CampOwnership.get(level);
        campData = ownership.getCamp(campId);

        if (campData == null || !campData.isAlive()) return false;

        campCenter = campData.getCenter();
        return campCenter != null;
    }

    @Override
    public void m_8037_() {
        if (!(trader.m_9236_() instanceof ServerLevel level)) return;

        // The cooldown runs in every branch, including inspecting and walking home, so a new
        // inspection can follow soon after returning.
        inspectionCooldown++;

        if (inspectionTarget != null) {
            tickInspection(level);
        } else if (returningHome) {
            tickReturningHome();
        } else {
            tickIdle(level);
        }
    }

    /**
     * Idle behavior: stay near camp, occasionally start inspection.
     */
    private void tickIdle(ServerLevel level) {
        // Check if we've wandered too far from camp
        if (campCenter != null) {
            double distance = trader.m_20183_().m_123331_(campCenter);
            // Squared distance against a squared limit: 20 blocks gives 400. While out of range, a
            // path home is reissued every idle tick.
            if (distance > MAX_WANDER_DISTANCE * MAX_WANDER_DISTANCE) {
                // Walk back to camp center
                trader.m_21573_().m_26519_(
                        campCenter.m_123341_() + 0.5,
                        campCenter.m_123342_(),
                        campCenter.m_123343_() + 0.5,
                        0.6);
            }
        }

        // Start inspection at random intervals
        if (inspectionCooldown >= INSPECTION_INTERVAL_MIN) {
            // The threshold is redrawn each tick in 600..1199. Since every tick is a fresh roll,
            // the chance of starting grows as the cooldown rises. The cooldown resets even if no
            // cell is found.
            int threshold = INSPECTION_INTERVAL_MIN
                    + random.nextInt(INSPECTION_INTERVAL_MAX - INSPECTION_INTERVAL_MIN);
            if (inspectionCooldown >= threshold) {
                maybeStartInspection(level);
                inspectionCooldown = 0;
            }
        }
    }

    /**
     * Pick a random cell to inspect.
     */
    private void maybeStartInspection(ServerLevel level) {
        UUID campId = trader.getCampUUID();
        if (campId == null) return;

        CellRegistryV2 registry = CellRegistryV2.get(level);
        List<CellDataV2> cells = registry.getCellsByCamp(campId);
        if (cells.isEmpty()) return;

        // Pick random cell
        inspectionTarget = cells.get(random.nextInt(cells.size()));
        inspectionLookTime = 0;
        travelTime = 0;

        RenmeVioMod.LOGGER.debug("[TraderIdleGoal] {} starting inspection", trader.getDamselName());
    }

    /**
     * Walk toward and inspect the target cell.
     */
    private void tickInspection(ServerLevel level) {
        if (inspectionTarget == null) return;

        // Get cell position (use spawn point if available, otherwise core pos)
        BlockPos targetPos = inspectionTarget.getSpawnPoint() != null
                ? inspectionTarget.getSpawnPoint()
                : inspectionTarget.getCorePos().m_7494_();

        // This is straight-line distance, not squared, so it is compared to 3.0 directly.
        double distance = trader.m_20182_().m_82554_(
                new Vec3(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5));

        if (distance <= INSPECTION_DISTANCE) {
            // Arrived - look around for a bit
            inspectionLookTime++;

            // Face the cell
            trader.m_21563_().m_24950_(
                    targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 1.0, targetPos.m_123343_() + 0.5,
                    30f, 30f);

            // Look for 2-3 seconds then return
            if (inspectionLookTime >= 40 + random.nextInt(20)) {
                completeInspection();
            }
        } else {
            // Walking toward target
            travelTime++;

            // A path is issued only when navigation has finished, so the current path is not reset
            // every tick.
            if (trader.m_21573_().m_26571_()) {
                trader.m_21573_().m_26519_(
                        targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5,
                        0.7);
            }

            // Give up if too long
            if (travelTime > MAX_TRAVEL_TIME) {
                RenmeVioMod.LOGGER.debug("[TraderIdleGoal] Inspection travel timeout");
                cancelInspection();
            }
        }
    }

    /**
     * Inspection complete - return to camp center.
     */
    private void completeInspection() {
        inspectionTarget = null;
        returningHome = true;
        RenmeVioMod.LOGGER.debug("[TraderIdleGoal] Inspection complete");
    }

    /**
     * Cancel inspection and return home.
     */
    private void cancelInspection() {
        inspectionTarget = null;
        returningHome = true;
    }

    /**
     * Walk back to camp center.
     */
    private void tickReturningHome() {
        if (campCenter == null) {
            returningHome = false;
            return;
        }

        double distance = trader.m_20182_().m_82554_(
                new Vec3(campCenter.m_123341_() + 0.5, campCenter.m_123342_(), campCenter.m_123343_() + 0.5));

        if (distance <= INSPECTION_DISTANCE) {
            returningHome = false;
            trader.m_21573_().m_26573_();
        } else if (trader.m_21573_().m_26571_()) {
            trader.m_21573_().m_26519_(
                    campCenter.m_123341_() + 0.5, campCenter.m_123342_(), campCenter.m_123343_() + 0.5,
                    0.6);
        }
    }

    @Override
    public boolean m_8045_() {
        // Uses the same check as start, so becoming tied up or the camp dying ends the goal.
        return m_8036_();
    }

    @Override
    public void m_8041_() {
        // Clearing returningHome means an interrupted walk home does not resume on the next start.
        inspectionTarget = null;
        returningHome = false;
        trader.m_21573_().m_26573_();
    }
}
