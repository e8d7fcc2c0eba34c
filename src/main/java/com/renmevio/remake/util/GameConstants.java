package com.renmevio.remake.util;

/**
 * Constants for the RenmeVio game mechanics.
 *
 * This class centralizes magic numbers used throughout the mod for:
 * - Improved code maintainability
 * - Better readability
 * - Single source of truth for balance values
 *
 * All constants are:
 * - Organized by category
 * - Marked as final for safety
 */
public final class GameConstants {

    // ===== Time Conversion =====

    /**
     * Minecraft runs at 20 ticks per second.
     * Use this constant for all tick/second conversions.
     */
    public static final int TICKS_PER_SECOND = 20;

    /**
     * Float version for division operations.
     * Use when converting from seconds to ticks with decimal precision.
     */
    public static final float TICKS_PER_SECOND_F = 20.0f;

    /**
     * The int and float constants here are compile-time constants, so other classes inline their
     * values and need recompiling when one changes. The derived tick values use integer division:
     * 20 / 2 = 10 and 20 / 4 = 5, while a rate of 30 would give 15 and 7. With the gag
     * critical-fail formula, a 20-character message gives 0.05 + 20 * 0.005 = 0.15, and a
     * 40-character message gives 0.25.
     */
    private GameConstants() {
        // Utility class - prevent instantiation
    }

    // ===== Shock Collar =====

    /**
     * Default damage dealt by shock collar attacks.
     */
    public static final float DEFAULT_SHOCK_DAMAGE = 3.0f;

    /**
     * Number of electric particles spawned per shock.
     */
    public static final int SHOCK_PARTICLE_COUNT = 20;

    /**
     * Height offset for shock particle spawn.
     */
    public static final double SHOCK_PARTICLE_Y_OFFSET = 1.0;

    /**
     * Spread of shock particles.
     */
    public static final double SHOCK_PARTICLE_X_SPREAD = 0.3;
    /**
     * The vertical spread is larger than the horizontal ones, so shock particles form a taller
     * column around the target.
     */
    public static final double SHOCK_PARTICLE_Y_SPREAD = 0.5;
    public static final double SHOCK_PARTICLE_Z_SPREAD = 0.3;

    /**
     * Speed of shock particles.
     */
    public static final double SHOCK_PARTICLE_SPEED = 0.1;

    /**
     * Volume and pitch for shock sound effect.
     */
    public static final float SHOCK_SOUND_VOLUME = 1.0f;
    public static final float SHOCK_SOUND_PITCH = 1.0f;

    // ===== Chloroform Effects =====

    /**
     * Effect amplifier for severe slowness in chloroforming state.
     */
    public static final int CHLOROFORM_SLOWDOWN_AMPLIFIER = 127;

    /**
     * Effect amplifier for mining fatigue in chloroforming state.
     * Mining Fatigue 127 = cannot break any blocks
     */
    public static final int CHLOROFORM_DIG_SLOWDOWN_AMPLIFIER = 127;

    /**
     * Effect amplifier for blindness in chloroforming state.
     * Blindness 127 = cannot see anything
     */
    public static final int CHLOROFORM_BLINDNESS_AMPLIFIER = 127;

    /**
     * Effect amplifier for jump prevention.
     * Prevents all jumping
     */
    public static final int CHLOROFORM_JUMP_AMPLIFIER = 150;

    /**
     * Minimum health threshold to release from chloroforming state.
     * 0.5 HP = quarter heart.
     */
    public static final float MIN_HEALTH_THRESHOLD = 0.5f;

    /**
     * Break speed multiplier for tied players.
     * 0.1f = 10% of normal speed
     */
    public static final float TIED_BREAK_SPEED_MULTIPLIER = 0.1f;

    // ===== Timing =====

    /**
     * How often to check shock collar triggers (in ticks).
     * 10 ticks = 0.5 seconds
     */
    public static final int SHOCK_COLLAR_CHECK_INTERVAL = TICKS_PER_SECOND / 2;

    /**
     * How often to check bind struggle movement (in ticks).
     * 5 ticks = 0.25 seconds (for responsive escape animations)
     */
    public static final int MOVEMENT_CHECK_INTERVAL = TICKS_PER_SECOND / 4;

    /**
     * How long the struggle attack animation takes (in ticks).
     * 80 ticks = 4 seconds
     */
    public static final int STRUGGLE_ANIMATION_DURATION_TICKS = TICKS_PER_SECOND * 4;

    // ===== Gag Behavior =====

    /**
     * Maximum message length before gag suffocation occurs (in characters).
     * Talking too much with a gag causes suffocation.
     */
    public static final int GAG_MAX_MESSAGE_LENGTH_BEFORE_SUFFOCATION = 40;

    /**
     * Duration of slowness applied when gag suffocation triggers (in ticks).
     * 2 seconds.
     */
    public static final int GAG_SUFFOCATION_SLOWNESS_DURATION =
        2 * TICKS_PER_SECOND;

    /**
     * Chance of critical fail (blindness) when talking with gag.
     * 30% chance
     */
    public static final float GAG_SUFFOCATION_BLINDNESS_CHANCE = 0.3f;

    /**
     * Duration of blindness from critical fail (in ticks).
     * 1 second
     */
    public static final int GAG_SUFFOCATION_BLINDNESS_DURATION =
        TICKS_PER_SECOND;

    /**
     * Base chance of critical fail when talking with gag.
     * Longer messages increase this chance.
     * Base: 5%
     */
    public static final float GAG_BASE_CRITICAL_FAIL_CHANCE = 0.05f;

    /**
     * Scaling factor for critical fail chance based on message length.
     * Formula: baseChance + (messageLength * factor)
     */
    public static final float GAG_LENGTH_CRITICAL_FACTOR = 0.005f;

    // ===== Merchant =====

    /**
     * Base chance of spawning sparkle particle per tick for merchant emote.
     */
    public static final float MERCHANT_SPARKLE_PARTICLE_CHANCE = 0.15f;

    /**
     * Particle spawn range around merchant (in blocks).
     */
    public static final double MERCHANT_PARTICLE_SPREAD_XZ = 0.6;
    /**
     * The vertical spread of 1.8 blocks is three times the horizontal 0.6.
     */
    public static final double MERCHANT_PARTICLE_SPREAD_Y = 1.8;
}
