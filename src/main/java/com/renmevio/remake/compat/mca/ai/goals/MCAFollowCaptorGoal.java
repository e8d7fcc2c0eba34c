package com.renmevio.remake.compat.mca.ai.goals;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI Goal pour les villageois tenus en laisse (suivent leur ravisseur)
 *
 * <p>Cette goal force le villageois à suivre l'entité qui le tient en laisse.
 * Le villageois sera téléporté si le chemin échoue et que la distance devient trop grande.</p>
 */
public class MCAFollowCaptorGoal extends Goal {

	private final Mob mob;
	private final double speedModifier;

	/** Distance d'arrêt: arrête de se déplacer en dessous de ça */
	private final float stopDistance;

	/** Distance de départ: commence à suivre si plus loin que ça */
	private final float startDistance;

	private LivingEntity captor;
	private int timeToRecalcPath;
	private static final int PATH_RECALC_INTERVAL = 10;

	/**
	 * Crée une goal de suivi du ravisseur
	 *
	 * @param mob Le villageois qui doit suivre
	 * @param speedModifier Vitesse de déplacement
	 * @param startDistance Commence à suivre si plus loin que cette distance
	 * @param stopDistance Arrête de suivre si plus près que cette distance
	 */
	public MCAFollowCaptorGoal(
		Mob mob,
		double speedModifier,
		float startDistance,
		float stopDistance
	) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		this.startDistance = startDistance;
		this.stopDistance = stopDistance;

		// Claims MOVE and LOOK, so other movement and look goals are held off while following.
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	// =========================================================================
	// Conditions de la Goal
	// =========================================================================

	@Override
	public boolean m_8036_() {
		if (!mob.m_21523_()) {
			return false;
		}

		Entity holder = mob.m_21524_();
		if (holder instanceof LivingEntity living) {
			double distance = mob.m_20280_(holder);

			// Starts only beyond startDistance and keeps going until within stopDistance. For
			// example, with start 6 and stop 2 it begins past 6 blocks and halts inside 2.
			if (distance < startDistance * startDistance) {
				return false;
			}

			// Only a living holder can start this goal. Any other leash holder is ignored.
			this.captor = living;
			return true;
		}

		return false;
	}

	@Override
	public boolean m_8045_() {
		if (!mob.m_21523_()) {
			return false;
		}

		// captor is set at start and not re-read from the leash holder while the goal runs.
		if (captor != null && captor.m_6084_()) {
			double distance = mob.m_20280_(captor);
			return distance > stopDistance * stopDistance;
		}

		return false;
	}

	@Override
	public void m_8056_() {
		// Zero makes the first tick retry the path at once.
		this.timeToRecalcPath = 0;
		mob.m_21573_().m_5624_(captor, speedModifier);
	}

	@Override
	public void m_8041_() {
		this.captor = null;
		mob.m_21573_().m_26573_();
	}

	@Override
	public void m_8037_() {
		mob.m_21563_().m_24960_(
			captor,
			10.0F,
			mob.m_8132_()
		);

		if (--timeToRecalcPath <= 0) {
			timeToRecalcPath = PATH_RECALC_INTERVAL;

			// Teleports only when pathing fails and the squared distance exceeds 256, which means
			// beyond 16 blocks.
			if (!mob.m_21573_().m_5624_(captor, speedModifier)) {
				double distance = mob.m_20280_(captor);

				// Téléportation de secours si trop loin
				if (distance > 256.0) {
					// Lands within 1 block of the captor on x and z, at the captor's height.
					double x =
						captor.m_20185_() +
						(mob.m_217043_().m_188500_() - 0.5) * 2.0;
					double y = captor.m_20186_();
					double z =
						captor.m_20189_() +
						(mob.m_217043_().m_188500_() - 0.5) * 2.0;
					mob.m_6021_(x, y, z);
				}
			}
		}
	}
}
