package com.renmevio.remake.personality;

import javax.annotation.Nullable;

/**
 * Commands that can be given to a captor or companion.
 *
 * <p><b>Command Types:</b>
 * <ul>
 *   <li><b>INSTANT</b>: One-time actions (FETCH, SIT, KNEEL, COME, GO_HOME)</li>
 *   <li><b>CONTINUOUS</b>: Movement states (FOLLOW, STAY, IDLE)</li>
 *   <li><b>JOB</b>: Active jobs with periodic AI logic (FARM, COOK, TRANSFER, etc.)</li>
 * </ul>
 */
public enum NpcCommand {
    // =========================================================================
    // NONE - Default state (no specific command)
    // =========================================================================
    NONE(CommandType.INSTANT, 1.00f),

    // =========================================================================
    // MOVEMENT AND UTILITY
    // =========================================================================

    /** Follow the player at a configurable distance */
    FOLLOW(CommandType.CONTINUOUS, 0.75f),

    /** Stay at current position, don't follow or move */
    STAY(CommandType.CONTINUOUS, 0.80f),

    /** Walk to player and stop (one-time instruction) */
    COME(CommandType.INSTANT, 0.75f),

    /** Stand freely — no follow, no action */
    IDLE(CommandType.CONTINUOUS, 0.90f),

    /** Go to assigned home position */
    GO_HOME(CommandType.INSTANT, 0.85f),

    /** Sit immediately */
    SIT(CommandType.INSTANT, 0.70f),

    /** Kneel immediately */
    KNEEL(CommandType.INSTANT, 0.60f),

    // =========================================================================
    // JOB - Active jobs with periodic AI logic (FETCH is instant)
    // =========================================================================

    /** Ring patrol around a center position */
    PATROL(CommandType.JOB, 0.65f),

    /** Guard a position, attack threats */
    GUARD(CommandType.JOB, 0.60f),

    /** Go to position, find item, bring back */
    FETCH(CommandType.INSTANT, 0.55f),

    /** Go to position, collect items, store them */
    COLLECT(CommandType.JOB, 0.50f),

    /** Plant and harvest crops in work area */
    FARM(CommandType.JOB, 0.55f),

    /** Cook food in work area */
    COOK(CommandType.JOB, 0.50f),

    /** Transfer items between containers */
    TRANSFER(CommandType.JOB, 0.60f),

    /** Shear nearby sheep */
    SHEAR(CommandType.JOB, 0.55f),

    /** Mine ores in work area */
    MINE(CommandType.JOB, 0.50f),

    /** Breed nearby animals */
    BREED(CommandType.JOB, 0.60f),

    /** Fish with fishing rod at work area */
    FISH(CommandType.JOB, 0.65f),

    /** Sort items in work area containers */
    SORT(CommandType.JOB, 0.60f);

    // =========================================================================
    // COMMAND TYPE ENUM
    // =========================================================================

    /**
     * Classification of commands by behavior.
     */
    public enum CommandType {
        /** Instant one-time action (COME, GO_HOME, SIT, KNEEL) */
        INSTANT,
        /** Persistent movement state (FOLLOW, STAY, IDLE) */
        CONTINUOUS,
        /** Active workload with periodic logic (FARM, GUARD, etc.) */
        JOB
    }

    // =========================================================================
    // FOLLOW DISTANCE ENUM
    // =========================================================================

    /**
     * Follow distance presets for FOLLOW command.
     *
     * <p>Each level controls how closely the NPC follows the player:
     * <ul>
     *   <li>FAR: starts following at 6 blocks, min distance 2, 2 XP every 1200 ticks</li>
     *   <li>CLOSE: starts following at 4 blocks, min distance 1.5, 2 XP every 1000 ticks</li>
     *   <li>HEEL: starts following at 2 blocks, min distance 0.8, 3 XP every 800 ticks</li>
     * </ul>
     */
    public enum FollowDistance {
        /** Far distance: following 6+ blocks away */
        FAR(2.0, 6.0, 10, 1200, 2, false),

        /** Close distance: follows within 4 blocks */
        CLOSE(1.5, 4.0, 8, 1000, 2, false),

        /** Heel distance: closest following, stays behind player */
        HEEL(0.8, 2.0, 5, 800, 3, true);

        /**
         * Fields match the constructor order. For example, HEEL has minDistance 0.8, startDistance
         * 2.0, pathRecalcInterval 5, xpInterval 800, xpAmount 3 and followBehind true. Every
         * preset keeps startDistance above minDistance. The XP rate at HEEL is 3 per 800 ticks,
         * about 2.25 times FAR's 2 per 1200.
         */
        public final double minDistance;
        public final double startDistance;
        public final int pathRecalcInterval;
        public final int xpInterval;
        public final int xpAmount;
        public final boolean followBehind;

        FollowDistance(double minDistance, double startDistance, int pathRecalcInterval, int xpInterval, int xpAmount, boolean followBehind) {
            this.minDistance = minDistance;
            this.startDistance = startDistance;
            this.pathRecalcInterval = pathRecalcInterval;
            this.xpInterval = xpInterval;
            this.xpAmount = xpAmount;
            this.followBehind = followBehind;
        }

        /**
         * Get translation key for this follow distance.
         */
        public String getTranslationKey() {
            return "command.follow.distance." + name().toLowerCase();
        }
    }

    // =========================================================================
    // INSTANCE FIELDS
    // =========================================================================

    /** The type classification of this command */
    public final CommandType type;

    /** Base success rate for this command (0.0 to 1.0). */
    public final float baseSuccessChance;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    NpcCommand(CommandType type, float baseSuccessChance) {
        // Across the constants, baseSuccessChance runs from 0.50 to 1.00, and only NONE has 1.00.
        this.type = type;
        this.baseSuccessChance = baseSuccessChance;
    }

    // =========================================================================
    // METHODS
    // =========================================================================

    /**
     * Check if this command requires a work position to be set.
     */
    public boolean requiresPosition() {
        // This set differs from the JOB type. MINE is a JOB but is not listed here, and FETCH is
        // not listed either. When adding a command, keep this list, isWorkCommand and the type
        // argument in step by hand.
        return (
            this == PATROL ||
            this == GUARD ||
            this == COLLECT ||
            this == FARM ||
            this == COOK ||
            this == TRANSFER ||
            this == SHEAR ||
            this == BREED ||
            this == FISH ||
            this == SORT
        );
    }

    /**
     * Check if this is a work/job command.
     */
    public boolean isWorkCommand() {
        // This is narrower than isActiveJob. It leaves out PATROL, GUARD, COLLECT and MINE even
        // though they have the JOB type.
        return (
            this == FARM ||
            this == COOK ||
            this == TRANSFER ||
            this == SHEAR ||
            this == BREED ||
            this == FISH ||
            this == SORT
        );
    }

    /**
     * Check if this command is an active JOB that requires periodic AI logic.
     */
    public boolean isActiveJob() {
        // The result follows the type field, so FETCH is not an active job even though it sits in
        // the job section.
        return this.type == CommandType.JOB;
    }

    /**
     * Check if this command requires an entity target (for pathfinding/actions).
     */
    public boolean requiresEntityTarget() {
        return this == FETCH;
    }

    /**
     * Get XP reward for completing this command.
     *
     * <p>XP values by command type:
     * <ul>
     *   <li>INSTANT commands: 2 XP</li>
     *   <li>CONTINUOUS commands: 2 XP</li>
     *   <li>JOB commands: 5 XP</li>
     * </ul>
     *
     * @return Base XP value for this command
     */
    public int getCompletionXP() {
        // This switch expression must cover every CommandType, so adding a type fails to compile
        // until a case is added. FETCH earns 2 XP here because it is INSTANT.
        return switch (type) {
            case INSTANT -> 2;
            case CONTINUOUS -> 2;
            case JOB -> 5;
        };
    }

    /**
     * Get the translation key for this command's display name.
     */
    public String getTranslationKey() {
        // For example, GO_HOME gives "command.go_home".
        return "command." + name().toLowerCase();
    }

    /**
     * Get command from string (for NBT loading).
     */
    public static NpcCommand fromString(@Nullable String name) {
        // A null or empty name loads as NONE.
        if (name == null || name.isEmpty()) {
            return NONE;
        }
        try {
            // The case of the stored name does not matter: "farm" and "FARM" both give FARM.
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            // Unknown names load as NONE instead of throwing.
            return NONE;
        }
    }
}
