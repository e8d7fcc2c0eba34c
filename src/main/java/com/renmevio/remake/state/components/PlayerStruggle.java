package com.renmevio.remake.state.components;

import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;
import com.renmevio.remake.state.struggle.StruggleBinds;
import com.renmevio.remake.state.struggle.StruggleCollar;

import net.minecraft.world.entity.player.Player;

/**
 * Component: PlayerStruggle - Manages struggle mechanics.
 *
 * Responsibilities:
 * - Struggle actions
 * - Tightening bonds
 * - Struggle cooldown management
 * - Stop struggling logic
 */
public class PlayerStruggle {

	private final IPlayerBindStateHost host;
	private final PlayerBindState state; // Need reference to state for struggle operations
	private final StruggleBinds struggleBindState;
	private final StruggleCollar struggleCollarState;

	public PlayerStruggle(IPlayerBindStateHost host) {
		this.host = host;
		// The host must be a PlayerBindState; any other implementation makes this constructor
		// throw ClassCastException.
		this.state = (PlayerBindState) host; // Cast to access state methods
		this.struggleBindState = new StruggleBinds();
		this.struggleCollarState = new StruggleCollar();
	}

	/**
	 * Make the player struggle.
	 * Delegates to StruggleBinds and StruggleCollar state machines.
	 */
	public synchronized void struggle() {
		// The bind machine runs before the collar machine on every call, and both receive the same
		// state.
		if (struggleBindState != null) {
			struggleBindState.struggle(state);
		}
		if (struggleCollarState != null) {
			struggleCollarState.struggle(state);
		}
	}

	/**
	 * Tighten the bonds on the player.
	 * Restores struggle resistance.
	 *
	 * @param tightener The player tightening the bonds
	 */
	public synchronized void tighten(Player tightener) {
		if (struggleBindState != null) {
			struggleBindState.tighten(tightener, state);
		}
		if (struggleCollarState != null) {
			struggleCollarState.tighten(tightener, state);
		}
	}

	/**
	 * Get the bind struggle state machine.
	 * Needed for cooldown checking and external control.
	 *
	 * @return The StruggleBinds instance
	 */
	public StruggleBinds getStruggleBinds() {
		return struggleBindState;
	}

	/**
	 * Set struggle cooldown for bind struggles externally.
	 *
	 * @param seconds Cooldown duration in seconds
	 */
	public void setStruggleCooldown(int seconds) {
		// The timer is built from the level, so without a player and level the call does nothing
		// and no cooldown is set.
		if (struggleBindState != null && host.getPlayer() != null && host.getLevel() != null) {
			struggleBindState.setExternalCooldown(seconds, host.getLevel());
		}
	}

	/**
	 * Check if struggle cooldown is currently active.
	 *
	 * @return true if player cannot start a new struggle (still on cooldown)
	 */
	public boolean isStruggleCooldownActive() {
		return struggleBindState != null && struggleBindState.isCooldownActive();
	}

	/**
	 * Get remaining struggle cooldown in seconds.
	 *
	 * @return seconds remaining, or 0 if no cooldown active
	 */
	public int getStruggleCooldownRemaining() {
		return struggleBindState != null ? struggleBindState.getRemainingCooldownSeconds() : 0;
	}

	/**
	 * Determines if a player should stop struggling based on time limit.
	 *
	 * <p>
	 * Struggle has a maximum duration.
	 * </p>
	 *
	 * @param currentTick Current game time in ticks
	 * @return true if struggle time exceeded, false otherwise
	 */
	public boolean shouldStopStruggling(long currentTick) {
		// A player who is not struggling is never told to stop; the start tick only has meaning
		// while struggling.
		if (!host.isStruggling()) {
			return false;
		}

		long elapsed = currentTick - host.getStruggleStartTick();
		// 80 ticks is 4 seconds at 20 ticks per second; a struggle started at tick 1000 must stop
		// from tick 1080 on.
		return elapsed >= 80L; // 4 seconds max
	}
}
