package com.renmevio.remake.state.hosts;

import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.state.PlayerCaptorManager;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Abstraction interface for PlayerBindState dependencies.
 *
 * Provides access to host services and data without coupling to concrete implementations.
 *
 * Responsibilities:
 * - Provide access to Player entity and level
 * - Provide access to capability dependencies
 * - Abstract side-specific behavior (client vs server)
 */
public interface IPlayerBindStateHost {

	// ========== PLAYER ACCESS ==========

	/**
	 * Get the Player entity, or null if not available.
	 *
	 * @return Player instance or null
	 */
	Player getPlayer();

	/**
	 * Get the player's UUID.
	 *
	 * @return UUID
	 */
	UUID getPlayerUUID();

	/**
	 * Get the Level (world), or null if not available.
	 *
	 * @return Level instance or null
	 */
	Level getLevel();

	/**
	 * Check if this is running on the client side.
	 *
	 * @return true if client, false if server
	 */
	boolean isClientSide();

	// ========== CAPABILITY ACCESS ==========

	/**
	 * Get the I_Kidnapped capability (player is prisoner).
	 *
	 * @return I_Kidnapped instance
	 */
	I_Kidnapped getKidnapped();

	/**
	 * Check if the player is currently online/connected.
	 *
	 * USAGE: Check before sending packets or network operations.
	 *
	 * @return true if player is online/connected, false otherwise
	 */
	boolean isOnline();

	/**
	 * Set the online/connected status of the player.
	 *
	 * @param online true if online/connected, false otherwise
	 */
	void setOnline(boolean online);

	/**
	 * Synchronize clothes configuration to-/from the player.
	 */
	void syncClothesConfig();

	/**
	 * Synchronize captivity/enslavement data to-/from the player.
	 */
	void syncEnslavement();

	/**
	 * Get the current captor (kidnapper) of this entity.
	 *
	 * @return The captor, or null if not being captured
	 */
	I_Kidnapper getCaptor();

	/**
	 * Set the current captor.
	 *
	 * @param captor Who is doing the capturing
	 */
	void setCaptor(I_Kidnapper captor);

	// ========== CAPTOR MANAGER ==========

	/**
	 * Get the PlayerCaptorManager instance.
	 *
	 * @return PlayerCaptorManager instance, or null if not available
	 */
	PlayerCaptorManager getCaptorManager();

	// ========== BONDAGE STATE QUERIES ==========

	/**
	 * Check if the player/entity is currently tied up with bind equipped.
	 *
	 * @return true if bind is equipped, false otherwise
	 */
	boolean isRenmeVio();

	/**
	 * Check if the player/entity has a collar equipped.
	 *
	 * @return true if collar is equipped, false otherwise
	 */
	boolean hasCollar();

	// ========== STRUGGLE STATE (setter side) ==========

	/**
	 * Set the struggling state.
	 * @param struggling Whether the entity is struggling
	 * @param tick Current tick (for timeout tracking if applicable)
	 */
	void setStruggling(boolean struggling, long tick);

	/**
	 * Set the struggling state on the client side only.
	 * @param struggling Whether the entity is struggling
	 */
	void setStrugglingClient(boolean struggling);

	// ========== STRUGGLE STATE (queries side) ==========

	/**
	 * Check if the entity is currently struggling.
	 *
	 * @return true if struggling
	 */
	boolean isStruggling();

	/**
	 * Get the tick when the current struggle started.
	 *
	 * @return Tick number
	 *
	 * @see #isStruggling()
	 */
	long getStruggleStartTick();
}
