package com.renmevio.remake.entities.ai;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

/**
 * WaypointNavigator - Utility class for navigating entities through waypoints.
 *
 * <p>Handles:</p>
 * <ul>
 *   <li>Path finding through multiple waypoints</li>
 *   <li>Distance checking to know when a waypoint is reached</li>
 * </ul>
 */
public class WaypointNavigator {

	private final Mob entity;
	private final List<BlockPos> waypoints;
	/**
	 * Runs from 0 to waypoints.size(); equal to size means every waypoint has been reached.
	 */
	private int currentIndex = 0;

	/** Distance threshold to consider waypoint reached (in blocks) */
	private static final double WAYPOINT_REACH_DISTANCE_SQ = 2.5 * 2.5; // 2.5 blocks squared

	/** Y-level tolerance for waypoint detection */
	private static final double WAYPOINT_Y_TOLERANCE = 2.0;

	/** Speed for navigation */
	private double speedModifier = 1.0;

	/**
	 * Creates a new WaypointNavigator.
	 *
	 * @param entity The entity to navigate
	 * @param waypoints List of waypoint positions
	 */
	public WaypointNavigator(Mob entity, List<BlockPos> waypoints) {
		this.entity = entity;
		// Copied so that later changes to the caller's list do not affect navigation.
		this.waypoints = new ArrayList<>(waypoints);
	}

	/**
	 * Creates a new WaypointNavigator with custom speed.
	 *
	 * @param entity The entity to navigate
	 * @param waypoints List of waypoint positions
	 * @param speedModifier Movement speed
	 */
	public WaypointNavigator(Mob entity, List<BlockPos> waypoints, double speedModifier) {
		this(entity, waypoints);
		this.speedModifier = speedModifier;
	}

	/**
	 * Checks if the navigator has any waypoints.
	 */
	public boolean hasWaypoints() {
		return !waypoints.isEmpty();
	}

	/**
	 * Checks if the navigator has completed all waypoints.
	 */
	public boolean isComplete() {
		// An empty list counts as complete from the start.
		return currentIndex >= waypoints.size();
	}

	/**
	 * Gets the current target waypoint.
	 */
	@Nullable
	public BlockPos getCurrentWaypoint() {
		if (isComplete()) {
			return null;
		}
		return waypoints.get(currentIndex);
	}

	/**
	 * Gets the current waypoint index.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Gets the total number of waypoints.
	 */
	public int getTotalWaypoints() {
		return waypoints.size();
	}

	/**
	 * Updates the navigator and advances to next waypoint if reached.
	 * Should be called every tick when navigation is active.
	 */
	public void tick() {
		if (isComplete()) {
			return;
		}

		BlockPos target = getCurrentWaypoint();
		if (target == null) {
			return;
		}

		// Check if reached current waypoint
		double dx = entity.m_20185_() - (target.m_123341_() + 0.5);
		double dz = entity.m_20189_() - (target.m_123343_() + 0.5);
		// Horizontal distance is measured to the block centre; vertical distance to the block's
		// bottom Y.
		double distXZSq = dx * dx + dz * dz;
		double distY = Math.abs(entity.m_20186_() - target.m_123342_());

		// Reached means within 2.5 blocks horizontally (6.25 squared) and less than 2 blocks
		// vertically; at most one waypoint advances per tick.
		if (distXZSq < WAYPOINT_REACH_DISTANCE_SQ && distY < WAYPOINT_Y_TOLERANCE) {
			// Reached waypoint, advance to next
			RenmeVioMod.LOGGER.debug("[WaypointNavigator] {} reached waypoint {}/{} at {}",
				entity.m_7755_().getString(),
				currentIndex + 1,
				waypoints.size(),
				target.m_123344_());
			// Does not path toward the next waypoint; the caller has to call
			// navigateToCurrentWaypoint.
			currentIndex++;
		}
	}

	/**
	 * Navigates to the current waypoint using PathNavigation.
	 * Call this when starting to navigate to a new waypoint.
	 *
	 * @return true if path was found, false otherwise
	 */
	public boolean navigateToCurrentWaypoint() {
		BlockPos target = getCurrentWaypoint();
		if (target == null) {
			return false;
		}

		// Aims at the same point tick measures against: the block centre horizontally, at the
		// block's Y.
		return entity.m_21573_().m_26519_(
			target.m_123341_() + 0.5,
			target.m_123342_(),
			target.m_123343_() + 0.5,
			speedModifier
		);
	}

	/**
	 * Resets the navigator to the first waypoint.
	 */
	public void reset() {
		currentIndex = 0;
	}

	/**
	 * Skips to a specific waypoint index.
	 *
	 * @param index The index to skip to
	 */
	public void skipTo(int index) {
		// An index past the end is clamped to size, which marks navigation complete.
		currentIndex = Math.min(index, waypoints.size());
	}

	/**
	 * Gets the speed modifier.
	 */
	public double getSpeedModifier() {
		return speedModifier;
	}

	/**
	 * Sets the speed modifier.
	 */
	public void setSpeedModifier(double speedModifier) {
		this.speedModifier = speedModifier;
	}

	/**
	 * Gets squared distance to current waypoint.
	 *
	 * @return Squared distance in blocks, or -1 if no current waypoint
	 */
	public double getDistanceToCurrentWaypoint() {
		BlockPos target = getCurrentWaypoint();
		if (target == null) {
			return -1;
		}
		// Squared distance including height, unlike the separate horizontal and vertical checks in
		// tick; -1 cannot clash with a real squared distance.
		return entity.m_20275_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
	}
}
