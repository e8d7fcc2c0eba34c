package com.renmevio.remake.compat.mca.ai.goals;

import com.renmevio.remake.compat.mca.MCABondageManager;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * MCA AI Goal - Flee from nearby threats
 *
 * <p>When a villager has a kidnap state but no collar, they will try
 * to run away from nearby entities of the given class (potential kidnappers).
 * Uses DefaultRandomPos for pathfinding away from threats.</p>
 */
public class MCAFleeGoal extends Goal {

	private final PathfinderMob mob;
	private final Class<? extends LivingEntity> fleeFromClass;
	private final float maxDistance;
	private final double walkSpeedModifier;
	private final double sprintSpeedModifier;

	private LivingEntity fleeTarget;
	private int pathRecalcDelay;

	private static final int PATH_RECALC_INTERVAL = 10;

	/**
	 * Creates a flee goal
	 *
	 * @param mob The villager entity
	 * @param fleeFromClass Class of entities to flee from
	 * @param maxDistance Maximum distance to consider threats
	 * @param walkSpeed Normal movement speed
	 * @param sprintSpeed Speed when threat is very close
	 */
	public MCAFleeGoal(
		PathfinderMob mob,
		Class<? extends LivingEntity> fleeFromClass,
		float maxDistance,
		double walkSpeed,
		double sprintSpeed
	) {
		this.mob = mob;
		this.fleeFromClass = fleeFromClass;
		this.maxDistance = maxDistance;
		this.walkSpeedModifier = walkSpeed;
		this.sprintSpeedModifier = sprintSpeed;

		// Only MOVE is claimed, so goals using other flags can keep running while fleeing.
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
	}

	// =========================================================================
	// Goal Condition Methods
	// =========================================================================

	@Override
	public boolean m_8036_() {
		// Only flee if entity has a kidnap state
		I_Kidnapped state = MCABondageManager.getInstance().getKidnappedState(
			mob
		);
		if (state == null) {
			return false;
		}

		// Collar overrides flee
		if (state.hasCollar()) {
			return false;
		}

		// Find nearest threat
		fleeTarget = findNearestThreat();
		// fleeTarget is kept even if no flee position is found below. m_8056_ and navigateAway
		// rely on it being set.
		if (fleeTarget == null) {
			return false;
		}

		// Check if there's a valid position to run to
		Vec3 fleePos = DefaultRandomPos.m_148407_(
			mob,
			16, // horizontal distance
			7, // vertical distance
			fleeTarget.m_20182_()
		);

		// This search only checks that a position exists and then discards it. navigateAway
		// repeats the same 16/7 search.
		return fleePos != null;
	}

	/**
	 * Find the nearest entity to flee from
	 */
	private LivingEntity findNearestThreat() {
		// Growing the box by maxDistance gives a quick prefilter. The predicate then drops the box
		// corners, so only entities within maxDistance remain.
		AABB searchBox = mob.m_20191_().m_82400_(maxDistance);
		List<? extends LivingEntity> threats = mob
			.m_9236_()
			.m_6443_(fleeFromClass, searchBox, e ->
				e != mob &&
				e.m_6084_() &&
				mob.m_20270_(e) <= maxDistance
			);

		if (threats.isEmpty()) {
			return null;
		}

		// Return closest threat
		LivingEntity closest = null;
		double closestDist = Double.MAX_VALUE;
		// When two entities are equally close, the first in list order wins.
		for (LivingEntity entity : threats) {
			double dist = mob.m_20280_(entity);
			if (dist < closestDist) {
				closestDist = dist;
				closest = entity;
			}
		}
		return closest;
	}

	@Override
	public boolean m_8045_() {
		// Stop if entity is collared (calmed down)
		I_Kidnapped state = MCABondageManager.getInstance().getKidnappedState(
			mob
		);
		if (state != null && state.hasCollar()) {
			return false;
		}

		// Stop if no threat or threat too far
		if (fleeTarget == null || !fleeTarget.m_6084_()) {
			return false;
		}

		// This is compared against maxDistance squared, so maxDistance is in blocks. For example,
		// 8 gives 64.
		return fleeTarget.m_20280_(mob) < maxDistance * maxDistance;
	}

	@Override
	public void m_8056_() {
		// Zero makes the first m_8037_ tick drop to -1 and recompute at once.
		pathRecalcDelay = 0;
		navigateAway();
	}

	@Override
	public void m_8041_() {
		fleeTarget = null;
		mob.m_21573_().m_26573_();
	}

	@Override
	public void m_8037_() {
		if (fleeTarget == null) {
			return;
		}

		// Recalculate path periodically
		if (--pathRecalcDelay <= 0) {
			// Rescans every 10 ticks. A newly found threat replaces fleeTarget; if none is found,
			// the old target is kept.
			pathRecalcDelay = PATH_RECALC_INTERVAL;

			// Check for new threats
			LivingEntity newThreat = findNearestThreat();
			if (newThreat != null) {
				fleeTarget = newThreat;
			}

			navigateAway();
		}

		// Adjust speed based on how close the threat is
		double distSqr = mob.m_20280_(fleeTarget);
		// Sprints within 4 blocks, otherwise walks. This runs every tick, so it overrides the walk
		// speed that navigateAway passes in.
		double sprintThreshold = 16.0; // 4 blocks squared

		if (distSqr < sprintThreshold) {
			mob.m_21573_().m_26517_(sprintSpeedModifier);
		} else {
			mob.m_21573_().m_26517_(walkSpeedModifier);
		}
	}

	/**
	 * Navigate to a position away from the threat
	 */
	private void navigateAway() {
		Vec3 fleePos = DefaultRandomPos.m_148407_(
			mob,
			16,
			7,
			fleeTarget.m_20182_()
		);

		if (fleePos != null) {
			mob.m_21573_().m_26519_(
				fleePos.f_82479_,
				fleePos.f_82480_,
				fleePos.f_82481_,
				walkSpeedModifier
			);
		} else {
			// Fallback: just run in the opposite direction
			Vec3 awayDir = mob
				.m_20182_()
				.m_82546_(fleeTarget.m_20182_())
				.m_82541_();
			// The fallback goes 8 blocks straight away from the threat.
			Vec3 fallbackPos = mob.m_20182_().m_82549_(awayDir.m_82490_(8.0));

			// Y is the mob's own height, not fallbackPos's.
			mob
				.m_21573_()
				.m_26519_(
					fallbackPos.f_82479_,
					mob.m_20186_(),
					fallbackPos.f_82481_,
					walkSpeedModifier
				);
		}
	}
}
