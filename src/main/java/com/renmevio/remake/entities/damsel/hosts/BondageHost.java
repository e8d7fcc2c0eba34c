/*
 * Lets bondage logic act on an EntityDamsel through IBondageHost: locate it, set its health,
 * remove it, play sounds, drop items, speak to nearby players, and reach its personality state and
 * inventory. Each method forwards directly to the entity, and the host holds only the final entity
 * reference.
 */
package com.renmevio.remake.entities.damsel.hosts;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.damsel.components.DamselInventoryManager;
import com.renmevio.remake.entities.damsel.components.DamselPersonalitySystem;
import com.renmevio.remake.entities.damsel.components.IBondageHost;
import com.renmevio.remake.personality.PersonalityState;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Host implementation bridging IBondageHost to EntityDamsel.
 *
 * <p>Generic methods delegate to vanilla Mob methods.
 */
public class BondageHost implements IBondageHost {

    private final EntityDamsel entity;

    public BondageHost(EntityDamsel entity) {
        this.entity = entity;
    }

    // ==================== Vanilla Mob delegation ====================

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public BlockPos blockPosition() {
        return entity.m_20183_();
    }

    @Override
    public UUID getUUID() {
        return entity.m_20148_();
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }

    @Override
    public void setHealth(float health) {
        entity.m_21153_(health);
    }

    /**
     * Takes the removal reason from the caller and passes it on untouched.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        entity.m_142687_(reason);
    }

    @Override
    public void playSound(SoundEvent sound) {
        // Both float arguments are fixed at 1.0F, so callers of this host cannot change them.
        entity.m_5496_(sound, 1.0F, 1.0F);
    }

    @Override
    public void dropItemStack(ItemStack stack) {
        entity.m_19983_(stack);
    }

    @Override
    public void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int radius) {
        entity.talkToPlayersInRadius(category, radius);
    }

    // ==================== DamselEntity-specific accessors ====================

    @Override
    public PersonalityState getPersonalityState() {
        // Unlike the other getters, this one guards against a missing personality system: when
        // there is none it returns null instead of throwing, so callers must null-check the
        // result.
        DamselPersonalitySystem personalitySystem = entity.getPersonalitySystem();
        return personalitySystem != null ? personalitySystem.getPersonalityState() : null;
    }

    @Override
    public DamselInventoryManager getInventory() {
        // The interface's getInventory maps onto the entity's getInventoryManager.
        return entity.getInventoryManager();
    }
}
