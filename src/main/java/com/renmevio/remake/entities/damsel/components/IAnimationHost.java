package com.renmevio.remake.entities.damsel.components;

import net.minecraft.world.level.Level;

/**
 * Narrow host contract for DamselAnimationSystem.
 *
 * Provides body rotation, dog-pose detection and the synced pose flags
 * (sitting, kneeling, struggling) the animation system reads and writes.
 */
public interface IAnimationHost {

    // ── Level ─────────────────────────────────────────────────────────────

    Level level();

    // ── yBodyRot mirror ──────────────────────────────────────────────────

    float getYBodyRot();

    /**
     * The O accessors hold the previous body rotation. Writing both current and previous to the
     * same value avoids any blend between two angles.
     */
    void setYBodyRot(float yBodyRot);

    float getYBodyRotO();

    void setYBodyRotO(float yBodyRotO);

    // ── Collar detect — dog-pose ─────────────────────────────────────────

    /**
     * Whether the damsel should use the dog pose.
     */
    boolean isDogPose();

    // ── Animation-state — boolean writes ─────────────────────────────────
    // Each setter writes the corresponding synced pose flag.

    void setSittingToData(boolean sitting);

    /**
     * Setters write the synced flags; read them back only through the FromData accessors below.
     */
    void setKneelingToData(boolean kneeling);

    void setStrugglingToData(boolean struggling);

    // ── Read-only flag accessors ─────────────────────────────────────────

    /** True if damsel is currently seated. */
    boolean isSittingFromData();

    /** True if damsel is currently kneeling. */
    boolean isKneelingFromData();

    /** True while struggling. */
    boolean isStrugglingFromData();
}
