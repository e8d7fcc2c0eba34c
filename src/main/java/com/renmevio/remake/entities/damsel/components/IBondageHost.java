package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.personality.PersonalityState;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Narrow host contract for DamselBondageManager.
 *
 * Provides the entity state and actions the bondage manager needs without
 * coupling to the full EntityDamsel class.
 */
public interface IBondageHost {

    // ── Personality ───────────────────────────────────────────────────────

    /**
     * The damsel's personality state.
     */
    PersonalityState getPersonalityState();

    // ── Inventory ────────────────────────────────────────────────────────

    /**
     * The entity's inventory manager.
     */
    DamselInventoryManager getInventory();

    // ── Actions ──────────────────────────────────────────────────────────

    /**
     * Drops an ItemStack near the entity.
     */
    void dropItemStack(ItemStack stack);

    /** Plays a sound at the entity's position. */
    void playSound(SoundEvent sound);

    /**
     * Sets the entity's health.
     */
    void setHealth(float health);

    /**
     * Removes the entity.
     */
    void remove(Entity.RemovalReason reason);

    // ── Other inputs ─────────────────────────────────────────────────────

    Level level();

    /**
     * Integer block coordinates only. This contract offers the bondage manager no finer position.
     */
    BlockPos blockPosition();

    /**
     * Entity UUID.
     */
    UUID getUUID();

    /** Display name used in chat messages. */
    String getDamselName();

    // ── Dialogue broadcast ───────────────────────────────────────────────

    /**
     * Broadcasts a category-driven line to nearby players within the radius.
     */
    void talkToPlayersInRadius(
        EntityDialogueManager.DialogueCategory category,
        int radius
    );
}
