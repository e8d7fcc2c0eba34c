package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Go home command goal for personality system.
 *
 * <p>Features:
 * <ul>
 *   <li>GO_HOME command: NPC navigates to home position</li>
 *   <li>NPC stays at home position when reached</li>
 * </ul>
 *
 * <p>When a player issues GO_HOME to an NPC, this goal takes over and:
 * <ol>
 *   <li>Calculates a navigation target outside any enclosing building structure</li>
 *   <li>Navigates the NPC to that position via pathfinding</li>
 *   <li>Teleports the NPC to the precise home spot once close enough</li>
 *   <li>After being at home for 40 ticks (2 seconds), switches to IDLE command</li>
 * </ol>
 */
public class NpcGoHomeGoal extends Goal {

	// =========================================================================
	// FIELDS
	// =========================================================================

	private final EntityDamsel npc;

	/** Current target position for navigation */
	private BlockPos targetPos;

	/** The actual home position we're trying to get back to */
	private BlockPos actualHomePos;

	/** Time spent at home position (ticks) */
	private int ticksAtHome;

	/** Distance considered "close enough" to target */
	private static final int ARRIVAL_DISTANCE = 2;

	/** Ticks at home before switching to idle (40 ticks = 2 seconds) */
	private static final int COMPLETION_TICKS = 40;

	// =========================================================================
	// CONSTRUCTOR
	// =========================================================================

	public NpcGoHomeGoal(EntityDamsel npc) {
		this.npc = npc;
		this.m_7021_(EnumSet.of(Flag.MOVE));
	}

	// =========================================================================
	// GOAL CONDITIONS
	// =========================================================================

	@Override
	public boolean m_8036_() {
		PersonalityState state = npc.getPersonalityState();
		if (state == null) return false;

		// Must be executing GO_HOME command
		if (state.getActiveCommand() != NpcCommand.GO_HOME) {
			return false;
		}

		// Must have a valid home position
		if (!state.hasHome()) {
			// No home set, cancel command
			state.clearCommand();
			// The check clears the command as a side effect when there is no home, so the NPC does
			// not stay in GO_HOME.
			return false;
		}

		// Store the actual home position for teleport
		this.actualHomePos = state.getHomePos();

		// Get navigation target (outside any building structure)
		this.targetPos = NpcGoalHelper.getHomeNavigationTarget(npc);

		return true;
	}

	@Override
	public boolean m_8045_() {
		PersonalityState state = npc.getPersonalityState();
		if (state == null) return false;

		// Keep going until command is cleared
		return state.getActiveCommand() == NpcCommand.GO_HOME;
	}

	// =========================================================================
	// LIFECYCLE
	// =========================================================================

	@Override
	public void m_8056_() {
		ticksAtHome = 0;

		// Start navigation to target
		if (targetPos != null) {
			npc
				.m_21573_()
				.m_26519_(
					targetPos.m_123341_() + 0.5,
					targetPos.m_123342_(),
					targetPos.m_123343_() + 0.5,
					1.0D
				);
		}
	}

	@Override
	public void m_8037_() {
		if (targetPos == null) return;

		// Check arrival (uses squared distance)
		double distance = npc.m_20275_(
			targetPos.m_123341_() + 0.5,
			targetPos.m_123342_(),
			targetPos.m_123343_() + 0.5
		);

		// ARRIVAL_DISTANCE = 2, so use 4.0 as squared threshold
		if (distance < ARRIVAL_DISTANCE * ARRIVAL_DISTANCE) {
			// Counts consecutive ticks within 2 blocks of targetPos. Leaving the radius resets it.
			ticksAtHome++;

			// Stop moving
			npc.m_21573_().m_26573_();

			// Teleport to precise home spot once close enough
			if (
				actualHomePos != null &&
				!targetPos.equals(actualHomePos) &&
				ticksAtHome == 1
			) {
				NpcGoalHelper.teleportTo(npc, actualHomePos);
				targetPos = actualHomePos;
			}

			// Complete after being at home for a while
			if (ticksAtHome >= COMPLETION_TICKS) {
				PersonalityState state = npc.getPersonalityState();
				if (state != null) {
					// After this the command is no longer GO_HOME, so the continue check fails and
					// the stop step moves the NPC outside the cell.
					state.clearCommand();
					state.setActiveCommand(
						NpcCommand.IDLE,
						null,
						actualHomePos
					);
				}
			}
		} else {
			// Not at target yet - check if navigation stopped unexpectedly
			ticksAtHome = 0;

			// Re-path if navigation was cancelled
			if (npc.m_21573_().m_26571_()) {
				npc
					.m_21573_()
					.m_26519_(
						targetPos.m_123341_() + 0.5,
						targetPos.m_123342_(),
						targetPos.m_123343_() + 0.5,
						1.0D
					);
			}
		}
	}

	@Override
	public void m_8041_() {
		// Ensure NPC is outside any building before restoring free will
		NpcGoalHelper.ensureOutsideCell(npc);
		npc.m_21573_().m_26573_();
	}
}
