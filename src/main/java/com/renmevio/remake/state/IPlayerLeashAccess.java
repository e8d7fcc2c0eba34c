package com.renmevio.remake.state;

import com.renmevio.remake.entities.LeashProxyEntity;

import net.minecraft.world.entity.Entity;

/**
 * Leash access contract for players.
 */
public interface IPlayerLeashAccess {

    /**
     * Attach the leash to a holder.
     */
    void renmevio$attachLeash(Entity holder);

    /**
     * Detach the leash.
     */
    void renmevio$detachLeash();

    /**
     * Drop the leash.
     */
    void renmevio$dropLeash();

    /**
     * Is the player currently leashed?
     */
    boolean renmevio$isLeashed();

    /**
     * Get the leash holder, or null.
     */
    Entity renmevio$getLeashHolder();

    /**
     * Get the leash proxy entity, or null if not leashed.
     */
    LeashProxyEntity renmevio$getLeashProxy();

    /**
     * Per-tick leash update.
     */
    void renmevio$tickLeash();

    /**
     * Set extra slack on the leash.
     */
    void renmevio$setLeashSlack(double slack);

    /**
     * Get the current slack modifier.
     */
    double renmevio$getLeashSlack();
}
