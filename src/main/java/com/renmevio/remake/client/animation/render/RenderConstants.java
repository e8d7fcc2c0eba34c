package com.renmevio.remake.client.animation.render;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Centralized rendering constants for bind/chair pose systems.
 */
@OnlyIn(Dist.CLIENT)
public final class RenderConstants {

    /**
     * Holds only static constants and is never instantiated. Worked: speeds are the fraction of
     * the remaining angle closed per render call, so at 0.15 ten calls close 1-0.85^10 ≈ 80%.
     * Limits scale max yaw, giving 60*0.85 = 51° and 90*0.85 = 76.5°, and the snap release is
     * 90*0.7 = 63°. The Y offset of -0.375 is 6/16 of a block.
     */
    private RenderConstants() {}

    // ==================== DOG POSE ROTATION & INERTIA ====================

    /** Body rotation speed for Dog pose (higher = more responsive). */
    public static final float DOG_ROT_SPEED_MOVING = 0.15f;

    /** Body rotation speed for Dog pose at rest. */
    public static final float DOG_ROT_SPEED_STATIONARY = 0.12f;

    /** Target interpolation speed while moving. */
    public static final float DOG_TARGET_SPEED_MOVING = 0.2f;

    /** Target interpolation speed while stationary. */
    public static final float DOG_TARGET_SPEED_STATIONARY = 0.3f;

    // ==================== HEAD LIMIT DETECTION ====================

    /** Head yaw limit while moving (degrees). */
    public static final float HEAD_MAX_YAW_MOVING = 60.0f;

    /** Head yaw limit at rest (degrees). */
    public static final float HEAD_MAX_YAW_STATIONARY = 90.0f;

    /** Fraction of max yaw at which the head is considered at-limit. */
    public static final float HEAD_AT_LIMIT_RATIO = 0.85f;

    /** Fraction of max yaw used for snap-release angle. */
    public static final float HEAD_SNAP_RELEASE_RATIO = 0.7f;

    // ==================== DOG + PET-BED SHARED OFFSETS ====================

    /**
     * Y translation applied to the player model when in DOG or HUMAN_CHAIR
     * pose (6 pixels). Also used by PetBedRenderHandler.
     */
    public static final double DOG_AND_PETBED_Y_OFFSET = -0.375;

    // ==================== DAMSEL-BIND TRANSLATION OFFSETS ====================

    /** Damsel sit offset. */
    public static final float DAMSEL_SIT_OFFSET = -10.0f;

    /** Damsel kneel offset. */
    public static final float DAMSEL_KNEEL_OFFSET = -5.0f;

    /** Damsel dog offset. */
    public static final float DAMSEL_DOG_OFFSET = -7.0f;
}
