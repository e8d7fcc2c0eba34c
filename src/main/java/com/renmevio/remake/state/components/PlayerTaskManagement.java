package com.renmevio.remake.state.components;

import com.renmevio.remake.tasks.PlayerStateTask;
import com.renmevio.remake.tasks.TimedInteractTask;
import com.renmevio.remake.tasks.TyingTask;
import com.renmevio.remake.tasks.UntyingTask;

/**
 * Component: PlayerTaskManagement - Manages current tasks (tying, untying, feeding).
 *
 * Responsibilities:
 * - Track current tying task
 * - Track current untying task
 * - Track feeding task
 * - Store client-side task state for rendering
 * - Track restrained state for force-look system
 */
public class PlayerTaskManagement {

	// Server-side tasks
	private TyingTask currentTyingTask;
	/**
	 * Server tasks and their client render copies are held in separate fields; setting one never
	 * updates the other.
	 */
	private UntyingTask currentUntyingTask;

	// Client-side task state (for rendering)
	private PlayerStateTask clientTyingTask;
	private PlayerStateTask clientUntyingTask;

	// Feeding state
	private TimedInteractTask currentFeedingTask;
	/**
	 * Feeding follows the same split: a TimedInteractTask on the server side and a PlayerStateTask
	 * for client rendering.
	 */
	private PlayerStateTask clientFeedingTask;

	// Restrained state for force-look
	private PlayerStateTask restrainedState;

	// ========== TYING TASK ==========

	public TyingTask getCurrentTyingTask() {
		return currentTyingTask;
	}

	/**
	 * The previous task is simply overwritten, with no check that it finished; pass null to clear
	 * it.
	 */
	public void setCurrentTyingTask(TyingTask task) {
		this.currentTyingTask = task;
	}

	// ========== UNTYING TASK ==========

	public UntyingTask getCurrentUntyingTask() {
		return currentUntyingTask;
	}

	public void setCurrentUntyingTask(UntyingTask task) {
		this.currentUntyingTask = task;
	}

	// ========== CLIENT TASK STATE ==========

	public PlayerStateTask getClientTyingTask() {
		return clientTyingTask;
	}

	/**
	 * Client fields are only stored and returned here; nothing in this class reads them to drive
	 * logic.
	 */
	public void setClientTyingTask(PlayerStateTask task) {
		this.clientTyingTask = task;
	}

	public PlayerStateTask getClientUntyingTask() {
		return clientUntyingTask;
	}

	public void setClientUntyingTask(PlayerStateTask task) {
		this.clientUntyingTask = task;
	}

	// ========== FEEDING TASK ==========

	public TimedInteractTask getCurrentFeedingTask() {
		return currentFeedingTask;
	}

	public void setCurrentFeedingTask(TimedInteractTask task) {
		this.currentFeedingTask = task;
	}

	public PlayerStateTask getClientFeedingTask() {
		return clientFeedingTask;
	}

	public void setClientFeedingTask(PlayerStateTask task) {
		this.clientFeedingTask = task;
	}

	// ========== RESTRAINED STATE (for force-look) ==========

	/**
	 * Get the current restrained state (if any).
	 * Used for force-look system to determine if player must look at captor.
	 *
	 * @return PlayerStateTask with restrained info, or null if not restrained for force-look
	 */
	public PlayerStateTask getRestrainedState() {
		return restrainedState;
	}

	/**
	 * Set restrained state for force-look.
	 *
	 * @param state PlayerStateTask with captor info, or null to clear
	 */
	public void setRestrainedState(PlayerStateTask state) {
		this.restrainedState = state;
	}
}
