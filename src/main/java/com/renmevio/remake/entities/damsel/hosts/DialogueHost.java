package com.renmevio.remake.entities.damsel.hosts;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.damsel.components.IDialogueHost;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Host implementation bridging IDialogueHost to EntityDamsel.
 *
 * @see IDialogueHost
 */
public class DialogueHost implements IDialogueHost {

    private final EntityDamsel entity;

    /**
     * Create a host wrapping an EntityDamsel.
     *
     * @param entity The entity this host wraps
     */
    public DialogueHost(EntityDamsel entity) {
        this.entity = entity;
    }

    // ==================== IDialogueHost implementation ====================

    /** {@inheritDoc} */
    @Override
    public Level level() {
        return entity.m_9236_();
    }

    /** {@inheritDoc} */
    @Override
    public AABB getBoundingBox() {
        return entity.m_20191_();
    }

    /** {@inheritDoc} */
    @Override
    public EntityDamsel getEntity() {
        return entity;
    }

    /** {@inheritDoc} */
    @Override
    public long getGameTime() {
        // World game time is shared by every entity in the level, unlike the per-entity tick
        // count, so timestamps compare across entities.
        return entity.m_9236_().m_46467_();
    }

    /** {@inheritDoc} */
    @Override
    public List<Player> findNearbyPlayers(double radius) {
        // The bounding box grows by radius on every side, so the search area is a box, not a
        // sphere. With radius 8, a player 8 blocks out on all three axes still counts, about 13.9
        // blocks away diagonally.
        return entity
            .m_9236_()
            .m_45976_(
                Player.class,
                entity.m_20191_().m_82400_(radius)
            );
    }
}
