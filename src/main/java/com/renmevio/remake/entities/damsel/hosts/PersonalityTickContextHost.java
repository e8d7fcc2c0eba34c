/*
 * Supplies personality tick code with an EntityDamsel's level, tick counter, leash, motion,
 * position and identity, as well as its bondage, inventory and appearance components. It also
 * provides ways to halt pathing and to speak to players. Every method reads or calls the wrapped
 * entity on demand, so values reflect the entity at the moment of the call and nothing is cached
 * between ticks. Collar queries go through the entity's bondage manager rather than being answered
 * by the entity itself.
 */
package com.renmevio.remake.entities.damsel.hosts;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.damsel.components.DamselAppearance;
import com.renmevio.remake.entities.damsel.components.DamselBondageManager;
import com.renmevio.remake.entities.damsel.components.DamselInventoryManager;
import com.renmevio.remake.entities.damsel.components.IPersonalityTickContext;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Host implementation bridging IPersonalityTickContext to EntityDamsel.
 *
 * @see IPersonalityTickContext
 */
public class PersonalityTickContextHost implements IPersonalityTickContext {

    /**
     * Final and set once in the constructor; the host has no other state.
     */
    private final EntityDamsel entity;

    /**
     * Create a host wrapping an EntityDamsel.
     *
     * @param entity The entity this host wraps
     */
    public PersonalityTickContextHost(EntityDamsel entity) {
        this.entity = entity;
    }

    // ==================== IPersonalityTickContext implementation ====================

    /** {@inheritDoc} */
    @Override
    public Level level() {
        return entity.m_9236_();
    }

    /** {@inheritDoc} */
    @Override
    public int getTickCount() {
        // Reads the entity's public f_19797_ field directly rather than calling a method.
        return entity.f_19797_;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLeashed() {
        return entity.m_21523_();
    }

    /** {@inheritDoc} */
    @Override
    public Vec3 getDeltaMovement() {
        return entity.m_20184_();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasCollar() {
        // Fetches the bondage manager again on each call and asks it, so this method and
        // getCurrentCollar answer exactly as getBondageManager() followed by the same call would;
        // no null guard is applied here.
        return entity.getBondageManager().hasCollar();
    }

    /** {@inheritDoc} */
    @Override
    public ItemStack getCurrentCollar() {
        return entity.getBondageManager().getCurrentCollar();
    }

    /** {@inheritDoc} */
    @Override
    public DamselBondageManager getBondageManager() {
        return entity.getBondageManager();
    }

    /** {@inheritDoc} */
    @Override
    public DamselInventoryManager getInventoryManager() {
        return entity.getInventoryManager();
    }

    /** {@inheritDoc} */
    @Override
    public DamselAppearance getAppearance() {
        return entity.getAppearance();
    }

    /** {@inheritDoc} */
    @Override
    public UUID getUUID() {
        return entity.m_20148_();
    }

    /** {@inheritDoc} */
    @Override
    public BlockPos blockPosition() {
        return entity.m_20183_();
    }

    /** {@inheritDoc} */
    @Override
    public void stopNavigation() {
        // Calls m_26573_ on the navigation object from m_21573_, so it acts on the entity's
        // current navigation rather than on one held by this host.
        entity.m_21573_().m_26573_();
    }

    /** {@inheritDoc} */
    @Override
    public Entity getLeashHolder() {
        return entity.m_21524_();
    }

    /** {@inheritDoc} */
    @Override
    public void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int radius) {
        entity.talkToPlayersInRadius(category, radius);
    }

    /** {@inheritDoc} */
    @Override
    public void talkTo(Player player, String message) {
        entity.talkTo(player, message);
    }
}
