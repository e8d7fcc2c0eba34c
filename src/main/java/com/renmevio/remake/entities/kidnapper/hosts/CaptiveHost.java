/*
 * Implements ICaptiveHost by forwarding position, identity, state, dialogue, alerts, sight checks
 * and cell lookups to one EntityKidnapper. Captive code can use it to see an escaped captive
 * through hasLineOfSight and distanceTo, then raise an alert through broadcastAlert, while also
 * reaching the aggression system and alert manager directly. Unlike the narrower hosts, it can
 * write any typed entity data and hand back the entity itself, so its callers are not limited to
 * the listed methods. It keeps no state, and every call reflects the entity's present values.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.entities.kidnapper.components.ICaptiveHost;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAggressionSystem;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAlertManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Host for ICaptiveHost.
 */
public class CaptiveHost implements ICaptiveHost {

    private final EntityKidnapper entity;

    public CaptiveHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public UUID getUUID() {
        return entity.m_20148_();
    }

    @Override
    public Vec3 position() {
        // position gives the exact Vec3 from m_20182_, while blockPosition below gives the
        // BlockPos from m_20183_. Callers that need block-level comparisons should use the latter.
        return entity.m_20182_();
    }

    @Override
    public BlockPos blockPosition() {
        return entity.m_20183_();
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }

    @Override
    public <T> void setEntityData(EntityDataAccessor<T> accessor, T value) {
        // Generic over T, so any typed accessor can be written through m_135381_. The value type
        // is tied to the accessor at compile time.
        entity.m_20088_().m_135381_(accessor, value);
    }

    @Override
    public boolean isRenmeVio() {
        return entity.isRenmeVio();
    }

    @Override
    public KidnapperState getCurrentState() {
        return entity.getCurrentState();
    }

    @Override
    public void setCurrentState(KidnapperState state) {
        entity.setCurrentState(state);
    }

    @Override
    public void setGetOutState(boolean state) {
        entity.setGetOutState(state);
    }

    @Override
    public void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int radius) {
        entity.talkToPlayersInRadius(category, radius);
    }

    @Override
    public KidnapperAggressionSystem getAggressionSystem() {
        // Returns the entity's KidnapperAggressionSystem instance, not a copy built here, so
        // changes made through it act on the entity's own system.
        return entity.getAggressionSystem();
    }

    @Override
    public KidnapperAlertManager getAlertManager() {
        return entity.getAlertManager();
    }

    @Override
    public void broadcastAlert(LivingEntity escapedCaptive) {
        // The escaped captive is passed on unchanged; how far the alert spreads is decided by the
        // entity.
        entity.broadcastAlert(escapedCaptive);
    }

    @Override
    public boolean hasLineOfSight(LivingEntity living) {
        // Forwards to m_142582_ with the given entity, so the result depends on the world at the
        // moment of the call.
        return entity.m_142582_(living);
    }

    @Override
    public float distanceTo(LivingEntity living) {
        // The distance comes from m_20270_ as a float and is not cached, so it changes as either
        // entity moves.
        return entity.m_20270_(living);
    }

    @Override
    @Nullable
    public CellDataV2 findCellContainingPrisoner(UUID prisonerId) {
        // The prisoner id goes through unchanged, and a null result must be handled by the caller.
        return entity.findCellContainingPrisoner(prisonerId);
    }

    @Override
    public LivingEntity asLivingEntity() {
        // Returns the wrapped entity itself, typed as LivingEntity, which lets callers go beyond
        // the methods this interface lists.
        return entity;
    }
}
