package com.renmevio.remake.entities.damsel.components;

import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Narrow host contract for DamselAISystem.
 *
 * Provides the entity state the AI system reads and mutates (physics,
 * identity, randomness, leash, bondage, personality) without coupling
 * to the full EntityDamsel class.
 */
public interface IAIHost {

    // ── Level / Identity ──────────────────────────────────────────────────

    Level level();

    /** Entity UUID. */
    UUID getUUID();

    /** Display name used in chat messages. */
    String getDamselName();

    // ── Random ────────────────────────────────────────────────────────────

    /** Entity's random source for AI behavior decisions. */
    RandomSource getRandom();

    // ── Physics / Position ────────────────────────────────────────────────

    /** Entity bounding box. */
    AABB getBoundingBox();

    /** True when the entity is attached to a leash. */
    boolean isLeashed();

    /** The entity holding the leash, or null if not leashed. */
    Entity getLeashHolder();

    /**
     * Current motion vector. Pair it with setDeltaMovement, which replaces the vector rather than
     * adding to it.
     */
    Vec3 getDeltaMovement();

    void setDeltaMovement(Vec3 motion);

    /** Max step-up height. */
    float maxUpStep();

    /**
     * Overwrites the step-up height that maxUpStep reports; callers changing it temporarily must
     * restore the old value themselves.
     */
    void setMaxUpStep(float height);

    /** Teleports the entity instantly to the given position. */
    void teleportTo(double x, double y, double z);

    /** Distance to the given entity. */
    float distanceTo(net.minecraft.world.entity.Entity other);

    /**
     * Exact world coordinates, as opposed to the integer bounds given by getBoundingBox.
     */
    double getX();

    double getY();

    double getZ();

    // ── Sub-system handles ────────────────────────────────────────────────

    /** Bondage sub-system. */
    DamselBondageManager getBondageManager();

    /** Personality sub-system. */
    DamselPersonalitySystem getPersonalitySystem();

    // ── Convenience predicates ───────────────────────────────────────────

    /** True when the damsel is tied up. */
    boolean isRenmeVio();

    /** True when the damsel is gagged. */
    boolean isGagged();

    /** True when the damsel is captive. */
    boolean isCaptive();
}
