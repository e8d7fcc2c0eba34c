package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.dialogue.EntityDialogueManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Context the personality cluster needs from its host entity.
 *
 * <ul>
 *   <li>Read-only state: {@link #level}, {@link #getTickCount},
 *       {@link #isLeashed}, {@link #getDeltaMovement}, {@link #hasCollar},
 *       {@link #getCurrentCollar}, {@link #getUUID}, {@link #blockPosition}</li>
 *   <li>Sub-host references: {@link #getBondageManager},
 *       {@link #getInventoryManager}, {@link #getAppearance}</li>
 *   <li>NPC actions + helpers: {@link #stopNavigation},
 *       {@link #getLeashHolder}, {@link #talkToPlayersInRadius},
 *       {@link #talkTo}</li>
 * </ul>
 */
public interface IPersonalityTickContext {

    /** The mob's level. */
    Level level();

    // ========== Control ==========

    /** Tick counter for {@code tickCount % N} throttles in {@code updateRestModifiers}. */
    int getTickCount();

    /** Whether the mob is currently attached to a leash. */
    boolean isLeashed();

    /** Current world velocity. */
    Vec3 getDeltaMovement();

    // ========== Bondage / collar ==========

    /** Whether the damsel currently has a collar equipped. */
    boolean hasCollar();

    /** The collar ItemStack currently equipped. */
    ItemStack getCurrentCollar();

    // ========== Sub-host accessors ==========

    /** Bondage cluster. */
    DamselBondageManager getBondageManager();

    /** Inventory cluster. */
    DamselInventoryManager getInventoryManager();

    /** Appearance cluster. */
    DamselAppearance getAppearance();

    // ========== Identity / position ==========

    /** Stable entity UUID. */
    UUID getUUID();

    /** Block position. */
    BlockPos blockPosition();

    // ========== NPC actions ==========

    /** Stops pathfinding. */
    void stopNavigation();

    /** Current leash holder. */
    Entity getLeashHolder();

    // ========== Dialogue broadcast ==========

    /** Broadcast to nearby players around the damsel. */
    void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int radius);

    /** Direct dialogue to a specific player. */
    void talkTo(Player player, String dialogueId);
}
