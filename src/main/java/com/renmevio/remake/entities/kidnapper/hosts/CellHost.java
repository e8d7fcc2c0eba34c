/*
 * Implements ICellHost by forwarding world, position, structure link, navigation, state changes,
 * dialogue and name to one EntityKidnapper. Cell code can use it to look up the entity's
 * associated structure, steer it with the navigation object and switch its KidnapperState. The
 * host keeps nothing between calls.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.entities.kidnapper.components.ICellHost;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/**
 * Host for ICellHost.
 */
public class CellHost implements ICellHost {

    private final EntityKidnapper entity;

    public CellHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    @Override
    public Level level() {
        return entity.m_9236_();
    }

    @Override
    public BlockPos blockPosition() {
        return entity.m_20183_();
    }

    @Override
    @Nullable
    public UUID getAssociatedStructure() {
        // May be null. Callers must check before using the id to find the structure.
        return entity.getAssociatedStructure();
    }

    @Override
    public PathNavigation getNavigation() {
        // The same PathNavigation that AIHost and TargetHost return through m_21573_, so paths set
        // here can be replaced by those callers and the other way round.
        return entity.m_21573_();
    }

    @Override
    public void setCurrentState(KidnapperState state) {
        // Only a setter is exposed on this interface, so cell code can change the state but must
        // use another host to read it.
        entity.setCurrentState(state);
    }

    @Override
    public void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int radius) {
        entity.talkToPlayersInRadius(category, radius);
    }

    @Override
    public String getDamselName() {
        return entity.getDamselName();
    }
}
