package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.RenmeVioSounds;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * AI Goal: Guards cell areas when prisoners are present.
 *
 * Context-driven goal: activates when prisoners are in cells, deactivates when
 * cells are empty.
 *
 * BEHAVIOR:
 * - Gets nearby cells via getNearbyCellsWithPrisoners()
 * - Patrols random points 3-6 blocks around the assigned cell
 * - Looks at prisoners while standing at a patrol point
 * - Random spank attempts with a 30-120 sec cooldown (with paddle)
 * - Detects escapes within detection radius (10 blocks) every second
 * - Guards for 30-60 seconds per session
 * - At most 2 guards per cell (load balancing)
 *
 * State transitions:
 * - Sets KidnapperState.GUARD when started
 * - Resets to IDLE when guarding stops
 */
public class KidnapperGuardGoal extends Goal {

    private final EntityKidnapper kidnapper;

    // =========================================================================
    // CONFIGURATION
    // =========================================================================

    /** Distance within which escaped prisoners are noticed */
    private static final double VISUAL_DETECTION_RADIUS = 10.0;

    /** Patrol radius within cell - guards stay this close to assigned cell */
    private static final double PATROL_RADIUS = 6.0;

    /** Minimum guard duration in ticks (30 seconds) */
    private static final int MIN_GUARD_DURATION = 600;

    /** Maximum guard duration in ticks (60 seconds) */
    private static final int MAX_GUARD_DURATION = 1200;

    /** Interval between escape checks (1 second) */
    private static final int ESCAPE_CHECK_INTERVAL = 20;

    /** Interval between patrol waypoint recalculation (4 seconds) */
    private static final int PATROL_WAYPOINT_INTERVAL = 80;

    /** Maximum number of guards per cell (load balancing) */
    private static final int MAX_GUARDS_PER_CELL = 2;

    // =========================================================================
    // STATE
    // =========================================================================

    /** The cell this guard is currently assigned to patrol */
    private @Nullable CellDataV2 guardedCell;

    /** Current waypoint within the cell for patrol movement */
    private @Nullable BlockPos currentWaypoint;

    /** Ticks spent on current guard assignment */
    private int guardTicks;

    /** Target guard duration for this session in ticks */
    private int guardDuration;

    /** Counter for escape check interval */
    private int escapeCheckCounter;

    /** Counter for patrol waypoint interval */
    private int waypointCounter;

    /** Ticks remaining until the next spank may happen (30-120 sec) */
    private int spankCooldown;

    /** Main-hand stack held before the paddle was equipped, restored on the next goal tick */
    private @Nullable ItemStack heldBeforeSpank;

    /** Minimum spank cooldown in ticks (30 seconds) */
    private static final int SPANK_COOLDOWN_MIN = 600;

    /** Maximum spank cooldown in ticks (120 seconds) */
    private static final int SPANK_COOLDOWN_MAX = 2400;

    /** Spank chance per tick (1 in SPANK_CHANCE) */
    private static final int SPANK_CHANCE = 200;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    /**
     * Creates a new KidnapperGuardGoal.
     *
     * MUTEX FLAGS: MOVE + LOOK (guards need to move and look but not take other
     * actions)
     */
    public KidnapperGuardGoal(EntityKidnapper kidnapper) {
        // Leaving out TARGET lets targeting goals run alongside this one. Once a target is set,
        // the continue check ends the guard session.
        this.kidnapper = kidnapper;
        // No TARGET flag
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    // =========================================================================
    // GOAL CONDITIONS
    // =========================================================================

    /** Interval between guard goal canUse() checks (2 seconds) */
    private static final int CAN_USE_CHECK_INTERVAL = 40;
    /** Next tick at which canUse() will do the full scan */
    private int nextCanUseCheckTick = 0;

    /**
     * Checks if this guard can start guarding.
     *
     * Throttled full scan interval, lightweight pre-checks every tick.
     * Requires:
     * - Kidnapper is not tied, has no captives, no target
     * - Is not a hunter or in ALERT/WAITING state
     * - Not throttled (full scan runs every CAN_USE_CHECK_INTERVAL ticks)
     * - getNearbyCellsWithPrisoners() returns cells
     * - At least one cell needs a guard
     */
    @Override
    public boolean m_8036_() {
        // Lightweight pre-checks (every tick)
        if (kidnapper.isRenmeVio())
            return false;
        // These cheap checks run on every call, before the throttle. A kidnapper that becomes busy
        // is turned away without waiting for the next full scan.
        if (kidnapper.hasCaptives())
            return false;
        if (kidnapper.m_5448_() != null)
            return false;
        if (kidnapper.isHunter())
            return false;
        if (kidnapper.getCurrentState() == KidnapperState.ALERT)
            return false;
        if (kidnapper.isWaitingForJobToBeCompleted())
            return false;
        if (kidnapper.isGetOutState()) {
            return false;
        }

        // Throttle full scan
        int currentTick = kidnapper.f_19797_;
        // nextCanUseCheckTick starts at 0, so the first call after spawning always runs the full
        // scan.
        if (currentTick < nextCanUseCheckTick)
            return false;
        // The next slot is booked before scanning, so a scan that finds nothing still waits the
        // full 40 ticks before trying again.
        nextCanUseCheckTick = currentTick + CAN_USE_CHECK_INTERVAL;

        // Heavy path: scan for occupied cells
        List<CellDataV2> occupiedCells = kidnapper.getNearbyCellsWithPrisoners();
        if (occupiedCells.isEmpty()) {
            return false;
        }

        // Select a cell that needs guarding (load balancing)
        guardedCell = selectCellNeedingGuard(occupiedCells);
        // The chosen cell is stored here as a side effect. Starting the goal and picking the first
        // patrol point both depend on it being set. A null result leaves the field null and the
        // goal does not start.
        return guardedCell != null;
    }

    /**
     * Checks if the guard should continue guarding.
     *
     * Continues if:
     * - A valid cell exists with prisoners
     * - Guard duration not exceeded
     * - Kidnapper still not tied, no captives, no target, not in ALERT
     */
    @Override
    public boolean m_8045_() {
        // Stop guarding if kidnapper is tied
        if (kidnapper.isRenmeVio())
            return false;

        // Stop if holding captives
        if (kidnapper.hasCaptives())
            return false;

        // Stop if target acquired
        if (kidnapper.m_5448_() != null)
            return false;

        // Stop if entering ALERT state
        if (kidnapper.getCurrentState() == KidnapperState.ALERT)
            return false;

        if (kidnapper.isGetOutState()) {
            return false;
        }

        // guardDuration is only set when the goal starts. After a session ends, the goal can start
        // again only through a new scan and a new cell choice.
        if (guardTicks >= guardDuration)
            return false;

        // Keep guarding only while the cell is still occupied
        if (guardedCell != null && guardedCell.isOccupied()) {
            // The session ends as soon as the cell is no longer occupied, even if time remains.
            return true;
        }
        return false;
    }

    // =========================================================================
    // START / STOP
    // =========================================================================

    /**
     * Called when goal starts. Initializes timers and calculates guard duration.
     */
    @Override
    public void m_8056_() {
        // All counters restart each session. The spank cooldown is also re-rolled, so no spank
        // happens in the first 600 ticks of a session.
        guardTicks = 0;
        escapeCheckCounter = 0;
        waypointCounter = 0;

        // Random spank cooldown (30-120 sec = 600-2400 ticks)
        spankCooldown = SPANK_COOLDOWN_MIN + kidnapper.m_217043_().m_188503_(SPANK_COOLDOWN_MAX - SPANK_COOLDOWN_MIN);

        // Random guard duration (30-60 sec = 600-1200 ticks)
        guardDuration = MIN_GUARD_DURATION
                + kidnapper.m_217043_().m_188503_(MAX_GUARD_DURATION - MIN_GUARD_DURATION);

        // Calculate initial waypoint
        currentWaypoint = calculateRandomPatrolPoint();

        // Set state to GUARD
        kidnapper.setCurrentState(KidnapperState.GUARD);

        // Ticks are shown as whole seconds using integer division, for example 1199 ticks is
        // logged as 59.
        RenmeVioMod.LOGGER.debug("[KidnapperGuardGoal] {} started guarding cell for {}s",
                kidnapper.getDamselName(), guardDuration / 20);
    }

    /**
     * Called when goal stops. Resets state to IDLE.
     */
    @Override
    public void m_8041_() {
        // Only GUARD is reset. An ALERT set by onEscapeDetected must survive this stop, because
        // that ALERT is what ends the goal.
        if (kidnapper.getCurrentState() == KidnapperState.GUARD) {
            kidnapper.setCurrentState(KidnapperState.IDLE);
        }
        restoreHeldItem();
        // Clearing the cell forces the next start to pick a cell again through load balancing.
        guardedCell = null;
        currentWaypoint = null;
        kidnapper.m_21573_().m_26573_();
    }

    // =========================================================================
    // MAIN TICK
    // =========================================================================

    /**
     * Main tick logic for guard behavior.
     *
     * 1. Increment timers
     * 2. Recalculate patrol waypoint every 4 sec
     * 3. Move toward the current waypoint
     * 4. At the waypoint, look at a random prisoner
     * 5. At the waypoint, random spank attempt (30-120 sec cooldown)
     * 6. Escape check every 1 sec
     */
    @Override
    public void m_8037_() {
        // Put back the item that was held before the last spank
        restoreHeldItem();

        // Every counter advances on each tick, whether or not the guard has reached a waypoint.
        // spankCooldown never goes below 0.
        guardTicks++;
        escapeCheckCounter++;
        waypointCounter++;
        if (spankCooldown > 0)
            spankCooldown--;

        // Recalculate patrol waypoint every PATROL_WAYPOINT_INTERVAL
        if (waypointCounter >= PATROL_WAYPOINT_INTERVAL) {
            // The waypoint is replaced every 80 ticks even if it was never reached.
            waypointCounter = 0;
            currentWaypoint = calculateRandomPatrolPoint();
        }

        // Move toward current waypoint
        if (currentWaypoint != null) {
            // The +0.5 aims at the block centre. The result is a squared distance.
            double distSq = kidnapper.m_20275_(
                    currentWaypoint.m_123341_() + 0.5, currentWaypoint.m_123342_(), currentWaypoint.m_123343_() + 0.5);

            // 4.0 is 2 squared, so "arrived" means within 2 blocks.
            if (distSq > 4.0) { // > 2 blocks away
                // Navigate toward waypoint
                if (guardTicks % 20 == 0) { // Re-path every second
                    // guardTicks is 1 on the first tick, so the first path request goes out on
                    // tick 20. The guard stands still for about a second at the start of each
                    // session.
                    kidnapper.m_21573_().m_26519_(currentWaypoint.m_123341_() + 0.5, currentWaypoint.m_123342_(),
                            currentWaypoint.m_123343_() + 0.5, 0.6); // Slow patrol speed
                }
            } else {
                // At waypoint - look around and idle
                lookAtPrisoners();
                // Spanks are only tried while standing at a waypoint. Waypoints lie 3 to 6 blocks
                // from the core, so the prisoner must also be near that spot to be within 3
                // blocks.
                tryRandomSpank();
            }
        }

        // Escape check every second
        if (escapeCheckCounter >= ESCAPE_CHECK_INTERVAL) {
            // The escape check runs whether the guard is walking or standing.
            escapeCheckCounter = 0;
            checkForEscapes();
        }
    }

    // =========================================================================
    // LOAD BALANCING
    // =========================================================================

    /**
     * Selects a cell from the list that needs a guard. Load balancing: cells
     * with MAX_GUARDS_PER_CELL guards are skipped.
     *
     * @param cells List of cells with prisoners
     * @return Cell needing a guard, prioritizing least guarded, or null if none
     *         available
     */
    private @Nullable CellDataV2 selectCellNeedingGuard(List<CellDataV2> cells) {
        // On a non-server level no cell is chosen, so the goal never starts there.
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        CellDataV2 bestCell = null;
        // Starting at MAX_VALUE means any cell that is not full beats the initial value.
        double bestScore = Double.MAX_VALUE;

        for (CellDataV2 cell : cells) {
            // Count how many other guards are assigned to this cell
            int guardCount = countGuardsForCell(serverLevel, cell);

            // Skip if cell already has enough guards
            if (guardCount >= MAX_GUARDS_PER_CELL) {
                // If every cell is full, the method returns null and this kidnapper does not
                // guard.
                continue;
            }

            // Score based on distance and guard count (lower = better)
            double distSq = kidnapper.m_20183_().m_123331_(cell.getCorePos());
            // Squared distance plus 1000 per existing guard. For example, an unguarded cell 20
            // blocks away scores 400, while a cell 10 blocks away with one guard scores 100 + 1000
            // = 1100, so the farther empty cell wins. One guard weighs about as much as 31.6
            // blocks of distance.
            double score = distSq + (guardCount * 1000); // Heavy penalty for already-guarded cells

            // The comparison is strict, so on a tie the earlier cell in the list is kept.
            if (score < bestScore) {
                bestScore = score;
                bestCell = cell;
            }
        }

        return bestCell;
    }

    /**
     * Counts how many guards are assigned to a specific cell.
     */
    private int countGuardsForCell(ServerLevel level, CellDataV2 cell) {
        // Any kidnapper in GUARD state within 10 blocks of the core counts, whichever cell it
        // chose. Only kidnappers inside a box 30 blocks around this kidnapper are searched, so
        // guards outside that box are not seen.
        BlockPos cellPos = cell.getCorePos();
        int count = 0;

        // Get all nearby kidnappers
        for (EntityKidnapper other : level.m_45976_(
                EntityKidnapper.class, kidnapper.m_20191_().m_82400_(30.0))) {
            // This excludes this kidnapper itself from its own count.
            if (other == kidnapper)
                continue;

            // Check if other is guarding near this cell
            if (other.getCurrentState() == KidnapperState.GUARD) {
                double distSq = other.m_20183_().m_123331_(cellPos);
                // 100 is 10 squared.
                if (distSq < 100.0) { // Within 10 blocks of cell
                    count++;
                }
            }
        }

        return count;
    }

    // =========================================================================
    // PATROL LOGIC
    // =========================================================================

    /**
     * Calculates a random patrol point within the assigned cell's radius.
     *
     * @return Random position within PATROL_RADIUS of the guarded cell
     */
    private @Nullable BlockPos calculateRandomPatrolPoint() {
        // With no cell, the guard's own position becomes the waypoint, so it stays where it is.
        if (guardedCell == null) {
            return kidnapper.m_20183_();
        }

        BlockPos center = guardedCell.getCorePos();

        // Random angle and distance
        double angle = kidnapper.m_217043_().m_188500_() * Math.PI * 2;
        // The distance falls between 3 and 6 blocks before rounding.
        double distance = 3.0 + kidnapper.m_217043_().m_188500_() * 3.0; // 3-6 blocks

        // The int cast rounds toward zero, so offsets can shrink. For example, a distance of 3.9
        // at 45 degrees gives about 2.76, which becomes 2 on each axis.
        int offsetX = (int) (Math.cos(angle) * distance);
        int offsetZ = (int) (Math.sin(angle) * distance);

        // The waypoint keeps the core's Y and is not checked for ground.
        return center.m_7918_(offsetX, 0, offsetZ);
    }

    // =========================================================================
    // MONITORING LOGIC
    // =========================================================================

    /**
     * Picks a random prisoner of the guarded cell and looks at them.
     */
    private void lookAtPrisoners() {
        if (guardedCell == null) {
            return;
        }

        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Get prisoners from the cell
        List<UUID> prisonerIds = guardedCell.getPrisonerIds();
        if (prisonerIds.isEmpty()) {
            return;
        }

        // Look at a random prisoner from the list
        UUID targetId = prisonerIds.get(kidnapper.m_217043_().m_188503_(prisonerIds.size()));
        // A prisoner who does not resolve to a player is skipped, and so is one who fails the next
        // check.
        Player prisoner = serverLevel.m_7654_().m_6846_().m_11259_(targetId);

        if (prisoner != null && prisoner.m_6084_()) {
            kidnapper.m_21563_().m_24960_(prisoner, 30.0f, 30.0f);

            // Occasional dialogue (roughly every 30 seconds of looking)
            if (guardTicks % 600 == 0 && kidnapper.m_217043_().m_188501_() < 0.5f) {
                // This only fires when the guard is standing at a waypoint on a tick that is an
                // exact multiple of 600, and then only half the time.
                DialogueBridge.talkTo(kidnapper, prisoner, "guard.watching");
            }
        }
    }

    /**
     * Tries a random spank on a nearby tied prisoner.
     *
     * Conditions:
     * - Spank cooldown elapsed
     * - Random chance (1 in 200 per tick = ~every 10 seconds statistically)
     * - Target is tied and within 3 blocks
     */
    private void tryRandomSpank() {
        // Check cooldowns
        if (spankCooldown > 0)
            return;
        // This is a 1 in 200 roll on each tick spent at a waypoint once the cooldown is over.
        if (kidnapper.m_217043_().m_188503_(SPANK_CHANCE) != 0)
            return;

        // Get prisoners from cell
        if (guardedCell == null)
            return;

        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        List<UUID> prisonerIds = guardedCell.getPrisonerIds();
        if (prisonerIds.isEmpty())
            return;

        // The prisoner is picked at random, not by nearness. If that prisoner fails the distance
        // or tied check, the cooldown is not reset and the roll repeats on later ticks.
        UUID targetId = prisonerIds.get(kidnapper.m_217043_().m_188503_(prisonerIds.size()));
        ServerPlayer prisoner = serverLevel.m_7654_().m_6846_().m_11259_(targetId);
        if (prisoner == null || !prisoner.m_6084_())
            return;

        // Check proximity
        double dist = kidnapper.m_20270_(prisoner);
        // This is the real distance, not squared: 3 blocks.
        if (dist > 3.0)
            return;

        // Check if tied
        var cap = KidnappedHelper.getKidnappedState(prisoner);
        if (cap == null || !cap.isRenmeVio())
            return;

        // Execute spank
        executeSpank(prisoner, serverLevel);

        // Reset cooldown (30-120 sec = 600-2400 ticks)
        spankCooldown = SPANK_COOLDOWN_MIN + kidnapper.m_217043_().m_188503_(SPANK_COOLDOWN_MAX - SPANK_COOLDOWN_MIN);
    }

    /**
     * Executes a spank animation and effects.
     */
    private void executeSpank(ServerPlayer prisoner, ServerLevel serverLevel) {
        // Equip paddle briefly for the spank
        if (heldBeforeSpank == null) {
            heldBeforeSpank = kidnapper.m_21205_().m_41777_();
        }
        // The previous main-hand stack is captured before the paddle replaces it. It is put back
        // on the next goal tick, or when the goal stops.
        kidnapper.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.PADDLE.get()));

        // Play slap sound
        RenmeVioSounds.playSlapSound(prisoner);

        // Spawn particles
        serverLevel.m_8767_(
                ParticleTypes.f_123762_,
                prisoner.m_20185_(), prisoner.m_20186_() + 0.5, prisoner.m_20189_(),
                5, 0.2, 0.1, 0.2, 0.02);

        // Play swing animation
        kidnapper.m_6674_(InteractionHand.MAIN_HAND);

        // Look at target
        kidnapper.m_21563_().m_24960_(prisoner, 30.0f, 30.0f);

        RenmeVioMod.LOGGER.debug("[KidnapperGuardGoal] {} spanked prisoner {}",
                kidnapper.getDamselName(), prisoner.m_7755_().getString());

        // Previous item is restored on the next goal tick
    }

    /**
     * Restores the main-hand item held before the paddle was equipped, if any.
     */
    private void restoreHeldItem() {
        if (heldBeforeSpank != null) {
            kidnapper.m_21008_(InteractionHand.MAIN_HAND, heldBeforeSpank);
            heldBeforeSpank = null;
        }
    }

    // =========================================================================
    // ESCAPE DETECTION
    // =========================================================================

    /**
     * Checks for escaped prisoners within detection radius of the guard.
     *
     * If any prisoner is outside their cell but within detection radius,
     * triggers ALERT state.
     */
    private void checkForEscapes() {
        // Only the guarded cell's prisoners are checked. The method stops after the first escape
        // it finds.
        if (guardedCell == null) {
            return;
        }

        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Check all prisoners in this cell
        for (UUID prisonerId : guardedCell.getPrisonerIds()) {
            // Prisoners who do not resolve to a player are ignored.
            Player prisoner = serverLevel.m_7654_().m_6846_().m_11259_(prisonerId);
            if (prisoner == null || !prisoner.m_6084_()) {
                continue;
            }

            // Use PrisonerManager for authoritative prisoner state
            PrisonerManager manager = PrisonerManager.get(serverLevel);
            PrisonerState prisonerState = manager.getState(prisonerId);

            // Skip if working, protected or free - they may be outside
            if (prisonerState == PrisonerState.WORKING || prisonerState == PrisonerState.PROTECTED
                    || prisonerState == PrisonerState.FREE) {
                // Working, protected and free prisoners may legitimately be outside the cell.
                continue;
            }

            // Also skip if work phase is not IDLE
            LaborRecord.WorkPhase workPhase = manager.getWorkPhase(prisonerId);
            // Any labor phase other than IDLE also counts as allowed to be outside.
            if (workPhase != LaborRecord.WorkPhase.IDLE) {
                continue;
            }

            // Check distance from kidnapper (within detection radius)
            double distance = kidnapper.m_20270_(prisoner);
            // The radius is measured from the guard, not from the cell, so an escapee more than 10
            // blocks from the guard goes unnoticed.
            if (distance > VISUAL_DETECTION_RADIUS) {
                continue;
            }

            // Check if prisoner is outside the cell
            BlockPos prisonerPos = prisoner.m_20183_();
            if (!kidnapper.isInsideCell(prisonerPos, guardedCell)) {
                // Escape detected!
                onEscapeDetected(prisoner);
                // Setting ALERT makes the continue check fail. The stop handler then leaves ALERT
                // in place.
                return;
            }
        }
    }

    /**
     * Called when an escape is detected.
     *
     * Sets ALERT state to trigger pursuit behavior.
     *
     * @param escapee The escaped prisoner
     */
    private void onEscapeDetected(LivingEntity escapee) {
        RenmeVioMod.LOGGER.info("[KidnapperGuardGoal] {} detected escape! {} is outside cell",
                kidnapper.getDamselName(), escapee.m_7755_().getString());

        // Alert dialogue
        if (escapee instanceof Player player) {
            DialogueBridge.talkTo(kidnapper, player, "guard.escape_detected");
        }

        // Both branches set the alert target, switch to ALERT and broadcast. A tied escapee is
        // also made the direct target.
        var cap = KidnappedHelper.getKidnappedState(escapee);
        if (cap != null && cap.isRenmeVio()) {
            // Still tied - target them directly and raise the alert
            kidnapper.m_6710_(escapee);
            kidnapper.setAlertTarget(escapee);
            kidnapper.setCurrentState(KidnapperState.ALERT);
            kidnapper.broadcastAlert(escapee);
        } else {
            // Not tied - go to ALERT to re-capture
            kidnapper.setAlertTarget(escapee);
            kidnapper.setCurrentState(KidnapperState.ALERT);
            kidnapper.broadcastAlert(escapee);
        }
        // The escape is recorded, so the prisoner is no longer protected and can be recaptured
        PrisonerService.get().escape((ServerLevel) kidnapper.m_9236_(), escapee.m_20148_(), "guard saw escape");
    }

    // =========================================================================
    // REQUIRES UPDATE TO TICK
    // =========================================================================

    @Override
    public boolean m_183429_() {
        // Ticked at the normal goal rate
        return false;
    }
}
