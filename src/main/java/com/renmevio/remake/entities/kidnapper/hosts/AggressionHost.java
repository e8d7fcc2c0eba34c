/*
 * Implements IAggressionHost by forwarding the world lookup, the damsel name and radius dialogue
 * to one EntityKidnapper. It holds no state of its own, so every call reflects the entity's
 * current values.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.kidnapper.components.IAggressionHost;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/**
 * Host for IAggressionHost.
 */
public class AggressionHost implements IAggressionHost {

    private final EntityKidnapper entity;

    public AggressionHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    @Nullable
    public Level level() {
        // Unlike the level methods on the other hosts, this one is marked nullable, so code
        // written against IAggressionHost must handle a null world.
        return entity.m_9236_();
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }

    @Override
    public void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int radius) {
        // The category and radius go to the entity unchanged; the host does not check the radius.
        entity.talkToPlayersInRadius(category, radius);
    }
}
