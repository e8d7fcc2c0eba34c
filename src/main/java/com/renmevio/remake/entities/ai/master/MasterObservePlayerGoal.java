package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaster;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * MasterObservePlayerGoal - Master watches pet from a distance.
 *
 * LOGIC:
 * =======
 * - Activates when Master is in OBSERVING state, or by low chance when FOLLOWING
 * - Master keeps looking at pet
 * - Transitions back to FOLLOWING after observation period
 * - Creates tension and surveillance feeling
 *
 * SMALL BAILOUT CONDITIONS:
 * =========================
 * - Not in OBSERVING state
 * - No pet assigned
 * - Pet is dead/offline
 * - Observation time expired
 */
public class MasterObservePlayerGoal extends Goal {

    private final EntityMaster master;

    // Timing
    private static final int OBSERVE_DURATION = 200;  // 10 seconds
    private static final float OBSERVE_CHANCE = 0.005f;  // 0.5% per tick when following

    // State
    private int observeTimer = 0;

    public MasterObservePlayerGoal(EntityMaster master) {
        this.master = master;
        // Claims only LOOK, so goals that need MOVE are not blocked while observing.
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!master.hasPet()) {
            return false;
        }

        MasterState state = master.getStateManager().getCurrentState();

        // Check if in OBSERVING state
        if (state == MasterState.OBSERVING) {
            return true;
        }

        // Low-chance trigger when FOLLOWING
        if (state == MasterState.FOLLOWING) {
            // There is no cooldown or engagement scaling here. At 0.005 per FOLLOWING tick, a
            // start comes about every 200 ticks on average.
            return master.m_217043_().m_188501_() < OBSERVE_CHANCE;
        }

        return false;
    }

    @Override
    public boolean m_8045_() {
        if (!master.hasPet()) {
            return false;
        }

        // Check pet still exists
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null || !pet.m_6084_()) {
            return false;
        }

        // Continue until timer expires or state changes
        return observeTimer < OBSERVE_DURATION &&
               master.getStateManager().getCurrentState() == MasterState.OBSERVING;
    }

    @Override
    public void m_8056_() {
        observeTimer = 0;
        // Setting OBSERVING here is what keeps the continue check true for a randomly triggered
        // run.
        master.setMasterState(MasterState.OBSERVING);

        RenmeVioMod.LOGGER.debug("[MasterObservePlayerGoal] {} started observing pet",
                master.getDamselName());
    }

    @Override
    public void m_8041_() {
        observeTimer = 0;

        // Return to FOLLOWING if we were in OBSERVING
        if (master.hasPet() && master.getStateManager().getCurrentState() == MasterState.OBSERVING) {
            master.setMasterState(MasterState.FOLLOWING);
        }

        RenmeVioMod.LOGGER.debug("[MasterObservePlayerGoal] {} stopped observing",
                master.getDamselName());
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) {
            return;
        }

        // Look at pet
        master.m_21563_().m_24960_(pet, 180.0f, 180.0f);

        // Don't move - just watch
        observeTimer++;
    }
}
