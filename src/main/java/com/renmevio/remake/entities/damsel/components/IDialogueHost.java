package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.entities.EntityDamsel;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Narrow host contract for DamselDialogueSystem.
 *
 * Provides the entity accessors DamselDialogueSystem needs to select and
 * voice contextual dialogue.
 */
public interface IDialogueHost {

    // ── Level ─────────────────────────────────────────────────────────────

    Level level();

    // ── Bounding box (proximity queries) ──────────────────────────────────

    /** Bounding box for nearby-player search radius. */
    AABB getBoundingBox();

    // ── Entity ───────────────────────────────────────────────────────────

    /**
     * Returns the host entity.
     */
    EntityDamsel getEntity();

    // ── Time ─────────────────────────────────────────────────────────────

    /** Current game time. */
    long getGameTime();

    // ── Player lookup ────────────────────────────────────────────────────

    /**
     * Returns the players within {@code radius} blocks of the entity.
     */
    List<Player> findNearbyPlayers(double radius);
}
