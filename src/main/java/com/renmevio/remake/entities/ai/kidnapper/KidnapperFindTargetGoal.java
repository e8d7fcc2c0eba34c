package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.entities.EntityKidnapper;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI Goal: Find targets TO TIE UP.
 *
 * Does not search while waiting for a job to be completed, so an assigned
 * job is not abandoned to chase another player.
 */
public class KidnapperFindTargetGoal extends Goal {

    private final EntityKidnapper kidnapper;
    private final int searchRadius;
    private LivingEntity foundTarget;
    private int cooldown;

    public KidnapperFindTargetGoal(EntityKidnapper kidnapper, int searchRadius) {
        this.kidnapper = kidnapper;
        this.searchRadius = searchRadius;
        this.cooldown = 0;
        // This uses only the TARGET flag, so it runs alongside movement and look goals.
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        // Cooldown check (20 ticks = 1 second)
        if (cooldown > 0) {
            // The cooldown is set only after a search finds nothing; the other early returns leave
            // it at 0, so the next call checks again.
            cooldown--;
            return false;
        }

        // Cannot attack if already has captives
        if (kidnapper.hasCaptives()) {
            return false;
        }

        // An existing target blocks a new search, even one set by another goal.
        if (kidnapper.m_5448_() != null) {
            return false;
        }

        // Cannot attack if tied (prisoner)
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Cannot start a NEW target search while WAITING for job completion
        if (kidnapper.isWaitingForJobToBeCompleted()) {
            return false;
        }

        // Find closest target matching criteria
        foundTarget = kidnapper.getClosestSuitableTarget(searchRadius);

        if (foundTarget != null) {
            return true;
        }

        // No target found - set cooldown before next search
        cooldown = 20; // 1 second
        return false;
    }

    @Override
    public boolean m_8045_() {
        if (foundTarget == null) {
            return false;
        }

        // Stop if became tied (captured by someone else)
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Stop if now has captives
        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Stop if waiting for job completion
        if (kidnapper.isWaitingForJobToBeCompleted()) {
            return false;
        }

        // Stop if target is no longer suitable
        if (!kidnapper.isSuitableTarget(foundTarget)) {
            // This is re-tested on every continue check. The target set at start is cleared here
            // so a new search can run.
            if (kidnapper.m_5448_() == foundTarget) {
                kidnapper.m_6710_(null);
            }
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        kidnapper.m_6710_(foundTarget);
    }

    @Override
    public void m_8041_() {
        foundTarget = null;
    }

    @Override
    public void m_8037_() {
        if (foundTarget != null) {
            // 30 and 30 cap how far the head turns toward the target in one tick.
            kidnapper.m_21563_().m_24960_(foundTarget, 30.0F, 30.0F);
        }
    }
}
