package com.renmevio.remake.minigame;

import java.util.Random;
import java.util.UUID;

/**
 * State tracking for a continuous struggle mini-game.
 *
 * <p>KEY DIFFERENCES from quick struggle (2s):
 * <ul>
 *   <li>Direction changes regularly (every 3-5 seconds)</li>
 *   <li>Resistance decreases continuously while holding direction</li>
 *   <li>Progression is linear based on time held!</li>
 *   <li>Needs real resistance (progresses until fully freed)</li>
 *   <li>1 in 10 chance of shock per check during struggle (1-second stun)</li>
 *   <li>Both kidnappers notified when struggle is active</li>
 * </ul>
 *
 * <p>CORRECT MECHANIC:
 * <ol>
 *   <li>Player starts struggle (initial direction assigned)</li>
 *   <li>If player holds the CORRECT direction, resistance decreases</li>
 *   <li>Direction changes every 3-5 seconds (player must adapt)</li>
 *   <li>1 in 10 chance of shock per check during struggle (1 second stun)</li>
 *   <li>When resistance reaches 0, player is FREE</li>
 *   <li>Both kidnappers receive particles/effects during struggle</li>
 * </ol>
 *
 * <p>CRITICAL: This class is NOT thread-safe!
 * All access must be from the SERVER THREAD.
 */
public class ContinuousStruggleMiniGameState {

    // =========================================================================
    // CONSTANTS
    // =========================================================================

    /** Minimum time between direction changes (3 seconds = 60 ticks) */
    private static final int DIRECTION_CHANGE_MIN_TICKS = 60;

    /** Maximum time between direction changes (5 seconds = 100 ticks) */
    private static final int DIRECTION_CHANGE_MAX_TICKS = 100;

    /** Interval between shock checks (ticks) */
    private static final int SHOCK_CHECK_INTERVAL_TICKS = 100; // Check every 5 seconds

    /** Shock chance in percent on each check (10%) */
    private static final int SHOCK_PROBABILITY = 10;

    /** Default number of ticks to remove 1 resistance point (1 second) */
    private static final int DEFAULT_TICKS_PER_RESISTANCE = 20;

    /** Duration of shock stun effect in ticks (1 second) */
    private static final int SHOCK_STUN_TICKS = 20;

    /** Interval for kidnapper notifications during active struggle (ticks) */
    private static final int KIDNAPPER_NOTIFY_INTERVAL_TICKS = 40; // Every 2 seconds

    /** Interval for struggle sounds for kidnapper (ticks) */
    private static final int STRUGGLE_SOUND_INTERVAL_TICKS = 30; // Every 1.5 seconds

    /** Session timeout in milliseconds (10 minutes) */
    private static final long SESSION_TIMEOUT_MS = 600_000L;

    // =========================================================================
    // STATE DATA
    // =========================================================================

    public enum Direction {
        /**
         * The indices 0-3 are the values that updateHeldDirection compares against and
         * getCurrentDirectionIndex reports, so reordering them changes which client input counts
         * as correct.
         */
        UP(0),
        LEFT(1),
        DOWN(2),
        RIGHT(3);

        private final int index;

        Direction(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Any index outside 0-3 maps to UP rather than throwing, so a bad value still yields a
         * direction.
         */
        public static Direction fromIndex(int index) {
            return switch (index) {
                case 0 -> UP;
                case 1 -> LEFT;
                case 2 -> DOWN;
                case 3 -> RIGHT;
                default -> UP;
            };
        }

        /**
         * Get a random direction.
         */
        public static Direction random(Random random) {
            // nextInt(4) returns 0-3, so each of the four directions is equally likely.
            return fromIndex(random.nextInt(4));
        }
    }

    /**
     * ESCAPED and CANCELLED are terminal, and tick does nothing in them. SHOCKED always returns to
     * ACTIVE once its stun countdown runs out.
     */
    public enum State {
        /** Session is active, struggle in progress */
        ACTIVE,
        /** Session is in shock stun (temporary pause) */
        SHOCKED,
        /** Session complete - player escaped! */
        ESCAPED,
        /** Session was cancelled */
        CANCELLED
    }

    /**
     * Types of state updates for batching.
     * Used by update result to indicate what changed.
     */
    public enum UpdateType {
        /** Struggle session started */
        START,
        /** Target direction has changed */
        DIRECTION_CHANGE,
        /** Resistance value has changed */
        RESISTANCE_UPDATE,
        /** Shock triggered, player is stunned */
        SHOCK,
        /** Player successfully escaped (resistance = 0) */
        ESCAPE,
        /** Session ended (cancelled or completed) */
        END
    }

    /** Unique session identifier */
    private final UUID sessionId;

    /** Player UUID */
    private final UUID playerId;

    /** Session creation timestamp */
    private final long createdAt;

    /** Current target direction */
    private Direction currentDirection;

    /** Current resistance level (decreases while struggling) */
    private int currentResistance;

    /** Maximum resistance level (initial) */
    private final int maxResistance;

    /**
     * Accumulated partial progress (0.0 to 1.0).
     * When this reaches 1.0, 1 resistance point is removed.
     * This enables non-linear scaling for higher struggle levels.
     */
    private float accumulatedProgress;

    /** Game tick when last direction change occurred */
    private long lastDirectionChangeTick;

    /** Game tick when last shock check occurred */
    private long lastShockCheckTick;

    /** Game tick when last kidnapper notification was sent */
    private long lastKidnapperNotifyTick;

    /** Game tick when last struggle sound was played */
    private long lastStruggleSoundTick;

    /** Ticks until next direction change */
    private int ticksUntilDirectionChange;

    /** Current state */
    private State state;

    /** Ticks remaining in shock stun */
    private int shockStunTicksRemaining;

    /** Whether player is currently holding the correct direction */
    private boolean isHoldingCorrectKey;

    /** Client-reported held direction (for server-authoritative checking) */
    private int heldDirection;

    /** Whether this is a lock-struggle (can be interrupted by shock) */
    private boolean isLocked;

    /** Target slot for accessory struggle (null = bondage struggle) */
    private Integer targetSlot;

    /** How much progress per tick when holding correct direction (1/ticksPerResistance) */
    private final float resistancePerTick;

    /** Random number generator */
    private final Random random = new Random();

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    /**
     * Create a new continuous struggle session for a player.
     * Uses default ticks per resistance point (20 = 1 second).
     *
     * @param playerId Player UUID
     * @param startingResistance Starting resistance level
     * @param isLocked Whether this is a lock-struggle (for shock mechanic)
     */
    public ContinuousStruggleMiniGameState(UUID playerId, int startingResistance, boolean isLocked) {
        this(playerId, startingResistance, isLocked, null, DEFAULT_TICKS_PER_RESISTANCE); // Default: 20 ticks per resistance
    }

    /**
     * Create a new continuous struggle session with target slot.
     * Uses default ticks per resistance point (20 = 1 second).
     *
     * @param playerId Player UUID
     * @param startingResistance Starting resistance level
     * @param isLocked Whether this is a lock-struggle (for shock mechanic)
     * @param targetSlot Target slot for accessory struggle (null = bondage)
     */
    public ContinuousStruggleMiniGameState(UUID playerId, int startingResistance, boolean isLocked, Integer targetSlot) {
        this(playerId, startingResistance, isLocked, targetSlot, DEFAULT_TICKS_PER_RESISTANCE); // Default: 20 ticks per resistance
    }

    /**
     * Create a new continuous struggle session with custom ticks per resistance.
     * Fewer ticks per resistance point means faster progress.
     *
     * @param playerId Player UUID
     * @param startingResistance Starting resistance level
     * @param isLocked Whether this is a lock-struggle (for shock mechanic)
     * @param targetSlot Target slot for accessory struggle (null = bondage)
     * @param ticksPerResistance Number of ticks to remove 1 resistance point
     */
    public ContinuousStruggleMiniGameState(UUID playerId, int startingResistance,
                                            boolean isLocked, Integer targetSlot,
                                            int ticksPerResistance) {
        this.sessionId = UUID.randomUUID();
        this.playerId = playerId;
        // Wall-clock time, used only by isExpired. Game ticks drive everything else.
        this.createdAt = System.currentTimeMillis();

        // Calculate resistance per tick from ticks per resistance
        // Higher struggle levels = fewer ticks per resistance = faster progress
        this.resistancePerTick = 1.0f / Math.max(1, ticksPerResistance);

        // Initialize resistance
        this.currentResistance = startingResistance;
        // Fixed for the session. Progress percentage is measured against it. With a start of 0,
        // getProgressPercentage reports 0.
        this.maxResistance = startingResistance;

        // Initialize state
        this.isLocked = isLocked;
        this.targetSlot = targetSlot;
        this.currentDirection = Direction.random(random);
        this.accumulatedProgress = 0.0f;
        // The throttle stamps start at 0, and lastStruggleSoundTick also defaults to 0. The first
        // shock check can run once currentTick reaches 100, the first notify at 40 and the first
        // sound at 30.
        this.lastDirectionChangeTick = 0;
        this.lastShockCheckTick = 0;
        this.lastKidnapperNotifyTick = 0;
        // The first change comes after 60 to 100 ticks, the same range as every later change.
        this.ticksUntilDirectionChange = randomDirectionChangeInterval();
        this.state = State.ACTIVE;
        this.shockStunTicksRemaining = 0;
        this.isHoldingCorrectKey = false;
        // -1 means no direction has been reported yet, so no input can match.
        this.heldDirection = -1;
    }

    // =========================================================================
    // ACCESSORS
    // =========================================================================

    public UUID getSessionId() {
        return sessionId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public Direction getCurrentDirection() {
        return currentDirection;
    }

    /**
     * Get current direction as index (0=UP, 1=LEFT, 2=DOWN, 3=RIGHT).
     */
    public int getCurrentDirectionIndex() {
        return currentDirection.getIndex();
    }

    public int getCurrentResistance() {
        return currentResistance;
    }

    public int getMaxResistance() {
        return maxResistance;
    }

    public float getProgressPercentage() {
        // Guards against dividing by zero. Example: max 10, current 4 gives 1 - 0.4 = 0.6.
        if (maxResistance == 0) return 0f;
        return 1f - ((float) currentResistance / (float) maxResistance);
    }

    public State getState() {
        return state;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Get target slot for accessory struggle.
     * @return Slot index, or null for bondage struggle
     */
    public Integer getTargetSlot() {
        return targetSlot;
    }

    /**
     * Check if this is an accessory struggle (vs bondage).
     * @return true if struggling against an accessory
     */
    public boolean isAccessoryStruggle() {
        return targetSlot != null;
    }

    public boolean isActive() {
        return state == State.ACTIVE;
    }

    public boolean isShocked() {
        return state == State.SHOCKED;
    }

    public boolean isComplete() {
        // SHOCKED is not complete, so the session stays alive through a stun.
        return state == State.ESCAPED || state == State.CANCELLED;
    }

    /**
     * Counts wall-clock milliseconds, independent of tick rate. tick never checks this, so the
     * caller has to.
     */
    public boolean isExpired() {
        // 10 minutes timeout (longer than quick struggle)
        return System.currentTimeMillis() - createdAt > SESSION_TIMEOUT_MS;
    }

    public boolean isHoldingCorrectKey() {
        return isHoldingCorrectKey;
    }

    /**
     * Get the direction last reported by the client.
     *
     * @return Direction index (0-3) or -1 if none reported yet
     */
    public int getHeldDirection() {
        return heldDirection;
    }

    // =========================================================================
    // DIRECTION CHECKING
    // =========================================================================

    /**
     * Attempt to update the direction the player is holding.
     *
     * @param direction Direction index (0=UP, 1=LEFT, 2=DOWN, 3=RIGHT)
     * @param isHolding Whether the player is actively holding this direction
     */
    public void updateHeldDirection(int direction, boolean isHolding) {
        // The reported direction is stored even when not held. The hold flag is true only when
        // held and equal to the target at the time of the report. That is why a direction change
        // or a shock clears it until the next report.
        this.heldDirection = direction;
        // Compare with our target direction
        this.isHoldingCorrectKey = isHolding && direction == currentDirection.getIndex();
    }

    // =========================================================================
    // TICK PROCESSING
    // =========================================================================

    /**
     * Result of a tick update.
     *
     * <p>This enum indicates what happened during the tick and what
     * the caller should do (send updates to client, etc.).
     *
     * <p>Batching strategy:
     * <ul>
     *   <li>NO_CHANGE - No update needed</li>
     *   <li>DIRECTION_CHANGE - Send direction packet to client</li>
     *   <li>RESISTANCE_UPDATE - Send resistance packet to client</li>
     *   <li>SHOCK_START - Send shock started packet to client</li>
     *   <li>SHOCK_END - Send shock ended packet to client</li>
     *   <li>ESCAPED - Send escape packet, session complete</li>
     * </ul>
     */
    public enum TickResult {
        /** No change to current state */
        NO_CHANGE,

        /** Direction has changed - send new direction to client */
        DIRECTION_CHANGE,

        /** Resistance has decreased - send resistance update to client */
        RESISTANCE_UPDATE,

        /** Shock triggered - player is now stunned */
        SHOCK_START,

        /** Shock ended - player can struggle again */
        SHOCK_END,

        /** Player escaped! Resistance reached 0 */
        ESCAPED,

        /** Should notify kidnappers of active struggle (particles/effects) */
        KIDNAPPER_NOTIFY
    }

    /**
     * Process a game tick.
     *
     * @param currentTick Current game tick (for time-based updates)
     * @return Result indicating what happened (or NO_CHANGE)
     */
    public TickResult tick(long currentTick) {
        // Skip processing if complete or shocked
        if (isComplete()) {
            // Complete sessions never change again, whatever tick is passed.
            return TickResult.NO_CHANGE;
        }

        if (state == State.SHOCKED) {
            // Handle shock stun countdown
            shockStunTicksRemaining--;
            // With SHOCK_STUN_TICKS = 20, SHOCK_END comes on the 20th tick after the shock. The
            // direction timer and progress stay frozen throughout.
            if (shockStunTicksRemaining <= 0) {
                state = State.ACTIVE;
                return TickResult.SHOCK_END;
            }
            return TickResult.NO_CHANGE;
        }

        // ACTIVE state logic
        boolean needsUpdate = false;
        // Only one result is returned per tick. ESCAPED beats DIRECTION_CHANGE, which beats
        // RESISTANCE_UPDATE, so a resistance drop on a direction-change tick is not reported
        // separately.
        TickResult result = TickResult.NO_CHANGE;

        // Check for direction change
        ticksUntilDirectionChange--;
        // The change runs before progress accumulates. It clears the hold flag, so the tick that
        // switches direction adds no progress.
        if (ticksUntilDirectionChange <= 0) {
            changeDirection(currentTick);
            result = TickResult.DIRECTION_CHANGE;
        }

        // If holding correct direction, accumulate progress
        if (isHoldingCorrectKey) {
            // Example: 20 ticks per resistance gives 0.05 per tick, about 20 held ticks per point.
            // A ticksPerResistance of 0 or less was clamped to 1, giving one point per tick.
            accumulatedProgress += resistancePerTick;

            // When progress reaches 1.0, remove the whole points accumulated
            if (accumulatedProgress >= 1.0f) {
                // The cast keeps only whole points, and the fraction carries over to later ticks.
                // Since resistancePerTick is at most 1, at most one point drops per tick.
                int resistanceReduced = (int) accumulatedProgress;
                accumulatedProgress -= resistanceReduced;
                // Clamped so resistance never goes below 0.
                currentResistance = Math.max(0, currentResistance - resistanceReduced);
                if (result == TickResult.NO_CHANGE) {
                    result = TickResult.RESISTANCE_UPDATE;
                }

                // Check for escape
                if (currentResistance <= 0) {
                    // Escape ends the session at once. No further tick, shock or notify applies.
                    state = State.ESCAPED;
                    return TickResult.ESCAPED;
                }
            }
        }

        return result;
    }

    /**
     * Check if a shock should trigger (1 in 10 chance per check).
     * Checks are made at most once every 5 seconds during active struggle.
     *
     * @param currentTick Current game tick
     * @return true if shock should trigger
     */
    public boolean shouldTriggerShock(long currentTick) {
        // Shock checks run only while ACTIVE, so a stun cannot roll another shock.
        if (state != State.ACTIVE) {
            return false;
        }

        // Check interval (once every 5 seconds)
        if (currentTick - lastShockCheckTick < SHOCK_CHECK_INTERVAL_TICKS) {
            // The stamp advances only when a roll actually happens, so a check runs at most once
            // every 100 ticks.
            return false;
        }
        lastShockCheckTick = currentTick;

        // nextInt(100) < 10 is true for 10 of 100 values, a 10% chance.
        return random.nextInt(100) < SHOCK_PROBABILITY;
    }

    /**
     * Apply shock to this session.
     * Player is stunned for 1 second.
     */
    public void triggerShock() {
        // Does nothing unless ACTIVE, so a shock cannot restart a running stun or revive a
        // finished session.
        if (state != State.ACTIVE) {
            return;
        }
        state = State.SHOCKED;
        shockStunTicksRemaining = SHOCK_STUN_TICKS;
        isHoldingCorrectKey = false; // Reset hold state
    }

    /**
     * Check if we should notify kidnappers of active struggle.
     * Call this to determine if particles/effects should be sent.
     *
     * @param currentTick Current game tick
     * @return true if kidnappers should be notified
     */
    public boolean shouldNotifyKidnappers(long currentTick) {
        // Kidnapper effects fire only while progress is being made. The stamp updates only when
        // true is returned, giving at most one notify per 40 ticks.
        if (state != State.ACTIVE || !isHoldingCorrectKey) {
            return false;
        }

        if (currentTick - lastKidnapperNotifyTick < KIDNAPPER_NOTIFY_INTERVAL_TICKS) {
            return false;
        }

        lastKidnapperNotifyTick = currentTick;
        return true;
    }

    /**
     * Check if struggle sound should play for kidnapper.
     *
     * @param currentTick Current game tick
     * @return true if struggle sound should play
     */
    public boolean shouldPlayStruggleSound(long currentTick) {
        // Same throttle pattern as the notify check, at most one sound per 30 ticks.
        if (state != State.ACTIVE || !isHoldingCorrectKey) {
            return false;
        }

        if (currentTick - lastStruggleSoundTick < STRUGGLE_SOUND_INTERVAL_TICKS) {
            return false;
        }

        lastStruggleSoundTick = currentTick;
        return true;
    }

    /**
     * Cancel this session.
     */
    public void cancel() {
        // Overwrites any state, including ESCAPED.
        this.state = State.CANCELLED;
    }

    // =========================================================================
    // INTERNAL HELPERS
    // =========================================================================

    private void changeDirection(long currentTick) {
        // Pick a NEW direction (must be different from current)
        Direction newDirection;
        // Ends because three of the four draws differ from the current direction, about 4/3 draws
        // on average.
        do {
            newDirection = Direction.random(random);
        } while (newDirection == currentDirection);

        this.currentDirection = newDirection;
        this.lastDirectionChangeTick = currentTick;
        this.ticksUntilDirectionChange = randomDirectionChangeInterval();
        // The hold flag was computed against the old direction. Clearing it keeps a stale key from
        // continuing to drain resistance.
        this.isHoldingCorrectKey = false; // Reset hold state on direction change
    }

    private int randomDirectionChangeInterval() {
        // 60 + nextInt(41) gives 60 to 100 ticks inclusive.
        return DIRECTION_CHANGE_MIN_TICKS + random.nextInt(DIRECTION_CHANGE_MAX_TICKS - DIRECTION_CHANGE_MIN_TICKS + 1);
    }

    // =========================================================================
    // DEBUGGING
    // =========================================================================

    @Override
    public String toString() {
        // A UUID string is 36 characters, so the first 8 are always available.
        return String.format(
            "ContinuousStruggleMiniGameState{session=%s, player=%s, dir=%s, resistance=%d/%d, state=%s}",
            sessionId.toString().substring(0, 8),
            playerId.toString().substring(0, 8),
            currentDirection,
            currentResistance,
            maxResistance,
            state
        );
    }
}
