package com.renmevio.remake.compat.mca.ai.goals;

import com.renmevio.remake.compat.mca.MCABondageManager;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.PanicGoal;

/**
 * MCA AI Goal - Panic
 *
 * <p>A villager with a kidnap state will panic and run around in random
 * directions. The goal is suspended when they are fully immobilized
 * (arms and legs bound) or collared.</p>
 *
 * <p>Uses vanilla PanicGoal pathfinding with additional conditions.</p>
 */
public class MCAPanicGoal extends PanicGoal {

	private final PathfinderMob mob;
	/**
	 * Counts down once per m_8036_ or m_8045_ call that reaches the cooldown check, not strictly
	 * once per tick.
	 */
	private int panicCooldown = 0;
	private static final int PANIC_DURATION = 60;

	/**
	 * Creates a panic goal
	 *
	 * @param mob The villager entity
	 * @param speedModifier Movement speed
	 */
	public MCAPanicGoal(PathfinderMob mob, double speedModifier) {
		super(mob, speedModifier);
		this.mob = mob;
	}

	/**
	 * Trigger a panic state
	 */
	public void triggerPanic() {
		// Forces 60 counts of panic with or without an attacker. The goal starts only when m_8036_
		// is next polled.
		this.panicCooldown = PANIC_DURATION;
	}

	// =========================================================================
	// Goal Condition Methods
	// =========================================================================

	@Override
	public boolean m_8036_() {
		// Only panic if the entity has a kidnap state
		I_Kidnapped state = MCABondageManager.getInstance().getKidnappedState(
			mob
		);
		if (state == null) {
			return false;
		}

		// Don't panic if fully immobilized (both arms and legs bound)
		if (state.hasArmsBound() && state.hasLegsBound()) {
			return false;
		}

		// Don't panic if they have a collar (submissive)
		if (state.hasCollar()) {
			return false;
		}

		// Check cooldown
		if (panicCooldown > 0) {
			panicCooldown--;
			// A triggered panic picks its random flee target as the parent does. Once the
			// cooldown is spent, the parent check decides.
			return m_25702_();
		}

		// Let parent determine if there's an attacker
		return super.m_8036_();
	}

	@Override
	public boolean m_8045_() {
		// Stop panic if fully immobilized or collared
		I_Kidnapped state = MCABondageManager.getInstance().getKidnappedState(
			mob
		);
		if (state == null) {
			return false;
		}

		if (state.hasArmsBound() && state.hasLegsBound()) {
			return false;
		}

		if (state.hasCollar()) {
			return false;
		}

		// Continue if in cooldown
		if (panicCooldown > 0) {
			panicCooldown--;
			return true;
		}

		return super.m_8045_();
	}

	@Override
	public void m_8056_() {
		super.m_8056_();
	}

	@Override
	public void m_8041_() {
		super.m_8041_();
		// Clearing here means a panic that stops early does not resume later.
		this.panicCooldown = 0;
	}
}
