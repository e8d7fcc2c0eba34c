package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.entities.EntityDamsel;

import net.minecraft.nbt.CompoundTag;

/**
 * Data serializer component for EntityDamsel.
 *
 * Handles NBT save/load aggregation by delegating to all component managers.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Aggregate save from all components</li>
 *   <li>Aggregate load from all components</li>
 *   <li>Centralized data serialization lifecycle</li>
 * </ul>
 *
 * @see EntityDamsel
 */
public class DamselDataSerializer {

    private final EntityDamsel entity;

    // ================================================================
    // CONSTRUCTOR
    // ================================================================

    /**
     * Create a new DamselDataSerializer.
     *
     * @param entity The parent EntityDamsel
     */
    public DamselDataSerializer(EntityDamsel entity) {
        this.entity = entity;
    }

    // ================================================================
    // COMPOSITE SAVE/LOAD
    // ================================================================

    /**
     * Save all component data to NBT.
     * Delegates to all component managers to save their respective data.
     *
     * @param tag The CompoundTag to save to
     */
    public void save(CompoundTag tag) {
        // Each manager saves its own data to the tag
        entity.getAppearance().saveToTag(tag);
        // All managers write into one flat tag, so their key names must not collide.
        entity.getInventoryManager().saveToTag(tag);
        entity.getBondageManager().saveToTag(tag);
        entity.getPersonalitySystem().saveToTag(tag);
        entity.getRewardTracker().save(tag);
    }

    /**
     * Load all component data from NBT.
     * Delegates to all component managers to load their respective data.
     *
     * @param tag The CompoundTag to load from
     */
    public void load(CompoundTag tag) {
        // Each manager loads its own data from the tag
        entity.getAppearance().loadFromTag(tag);
        // Loads in the same order as save. Each manager reads back only the keys it wrote, from
        // the same shared tag.
        entity.getInventoryManager().loadFromTag(tag);
        entity.getBondageManager().loadFromTag(tag);
        entity.getPersonalitySystem().loadFromTag(tag);
        entity.getRewardTracker().load(tag);
    }
}
