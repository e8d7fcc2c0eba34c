package com.renmevio.remake.compat.mca.ai.goals;

import com.renmevio.remake.compat.mca.MCABondageManager;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI Goal pour les villageois restraints (renmevio=true)
 *
 * <p>Cette goal force le villageois à rester sur place.
 * Le villageois ne peut pas bouger quand il est attaché,
 * ce qui correspond à une vraie restriction de liberté.</p>
 */
public class MCAStayGoal extends Goal {

	private final Mob mob;

	public MCAStayGoal(Mob mob) {
		this.mob = mob;

		// Claims MOVE and JUMP, so movement and jumping goals are held off while tied.
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
	}

	// =========================================================================
	// Conditions de la Goal
	// =========================================================================

	@Override
	public boolean m_8036_() {
		I_Kidnapped state = MCABondageManager.getInstance().getKidnappedState(mob);
		if (state == null) {
			return false;
		}

		return state.isRenmeVio();
	}

	@Override
	public boolean m_8045_() {
		// Stays active exactly as long as the entity is tied up.
		return m_8036_();
	}

	@Override
	public void m_8056_() {
		mob.m_21573_().m_26573_();
	}

	@Override
	public void m_8037_() {
		// Cancels any path set by another source since the last tick.
		if (!mob.m_21573_().m_26571_()) {
			mob.m_21573_().m_26573_();
		}

		// Only the y component of the velocity is kept, so the mob can still fall.
		mob.m_20256_(mob.m_20184_().m_82542_(0.0, 1.0, 0.0));
	}

	@Override
	public void m_8041_() {
		// Rien à nettoyer
	}
}
