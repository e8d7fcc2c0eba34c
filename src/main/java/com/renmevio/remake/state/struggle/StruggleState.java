package com.renmevio.remake.state.struggle;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.GameConstants;
import com.renmevio.remake.util.ModGameRules;
import com.renmevio.remake.util.time.Timer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

/**
 * Base class for struggle mechanics for different player states.
 *
 * <p>This abstract class implements the Template Method pattern to provide
 * a consistent struggle mechanic while allowing subclasses to customize
 * specific behaviors for different states (tied up, gagged, blindfolded, etc.).
 *
 * <p>All configurable values are read from GameRules via {@link ModGameRules}:
 * <ul>
 *   <li>Struggle enabled - Master toggle</li>
 *   <li>Struggle timer - Cooldown between attempts (ticks)</li>
 *   <li>Struggle probability - Success chance (percent)</li>
 *   <li>Struggle min decrease - Min resistance reduction</li>
 *   <li>Struggle max decrease - Max resistance reduction</li>
 * </ul>
 *
 * <p>Subclasses must implement:
 * <ul>
 *   <li>{@link #getResistanceState(PlayerBindState)} - Get current resistance</li>
 *   <li>{@link #setResistanceState(PlayerBindState, int)} - Set resistance value</li>
 *   <li>{@link #canStruggle(PlayerBindState)} - Check if struggling is possible</li>
 *   <li>{@link #successAction(PlayerBindState)} - Handle successful struggle</li>
 * </ul>
 *
 * <p>NOTE: This class is server-side only (uses GameRules).
 *
 * @see StruggleCollar
 */
public abstract class StruggleState {

    /**
     * Timer tracking cooldown between struggle attempts.
     *
     * <p>Marked volatile for visibility across threads; written inside the
     * synchronized {@link #struggle(PlayerBindState)} method.
     */
    protected volatile Timer struggleCooldownTimer;

    /**
     * Attempt to struggle to reduce resistance for this state.
     *
     * <p>This method is synchronized so concurrent attempts cannot interleave.</p>
     *
     * <p>The struggle process:
     * <ol>
     *   <li>Check if struggling is enabled in GameRules</li>
     *   <li>Check if struggling is possible for this state</li>
     *   <li>Check cooldown timer (prevents spam)</li>
     *   <li>Run the pre-struggle hook</li>
     *   <li>Roll probability to determine success</li>
     *   <li>On success: reduce resistance by random amount</li>
     *   <li>On failure: show failure message</li>
     *   <li>Set cooldown timer</li>
     * </ol>
     * </p>
     *
     * @param state The player bind state
     */
    public synchronized void struggle(PlayerBindState state) {
        // Nothing happens without a player and a level, because GameRules, the random source and
        // the tick time all come from the level.
        Player player = state.getPlayer();
        if (player == null || player.m_9236_() == null) return;

        GameRules gameRules = player.m_9236_().m_46469_();

        // Check if struggle is enabled in GameRules
        if (!ModGameRules.isStruggleEnabled(gameRules)) {
            return;
        }

        // Check if struggling is possible for this state
        if (!canStruggle(state)) {
            return;
        }

        // Check cooldown timer - struggle must not be on cooldown
        if (struggleCooldownTimer != null && !struggleCooldownTimer.isExpired()) {
            RenmeVioMod.LOGGER.debug(
                "[STRUGGLE] Cooldown not expired yet - ignoring struggle attempt"
            );
            return;
        }

        // Start struggle state for animation if not already struggling
        if (!state.isStruggling()) {
            state.setStruggling(true, player.m_9236_().m_46467_());
            // Sync struggle state to client for arm animation
            SyncManager.syncStruggleState(player);
        }

        // Optional pre-struggle action (e.g., shock collar notification)
        if (!onAttempt(state)) {
            // Attempt was blocked by the hook
            return;
        }
        // Get success chance (percent) from GameRules
        int probability = ModGameRules.getProbabilityStruggle(gameRules);

        // Roll for success (1 to 100)
        boolean success = 1 + player.m_217043_().m_188503_(100) <= probability;

        // The roll draws 1 to 100 and succeeds when it is at most probability. A probability of 0
        // never succeeds, 100 or more always succeeds, and 30 succeeds on 30 of 100 outcomes.
        if (success) {
            // Get current resistance
            int currentResistance = getResistanceState(state);

            // Calculate random decrease from GameRules min/max
            int min = ModGameRules.getStruggleMinDecrease(gameRules);
            int max = ModGameRules.getStruggleMaxDecrease(gameRules);
            // The decrease is uniform over min..max inclusive. For example, min 2 and max 5 gives
            // 2 plus a draw from 0..3, so 2 to 5. The range holds only while max is at least min.
            int decrease = min + player.m_217043_().m_188503_((max - min) + 1);

            // Clamped so resistance never goes negative. Current 3 with a decrease of 5 stores 0.
            int newResistance = Math.max(0, currentResistance - decrease);
            setResistanceState(state, newResistance);

            // Notify success
            notifySuccess(player, newResistance);

            // Check if fully freed
            if (newResistance <= 0) {
                // The success message with the new resistance is sent first. successAction then
                // runs only on the attempt that reaches 0.
                RenmeVioMod.LOGGER.debug(
                    "[STRUGGLE] {} broke free! (resistance reached 0)",
                    player.m_7755_().getString()
                );

                // Execute success action (unequip item, free limb, etc.)
                successAction(state);
            }
        } else {
            // Notify failure
            notifyFailure(player);
        }

        // Start cooldown timer from GameRules (ticks converted to seconds)
        int cooldownTicks = ModGameRules.getStruggleTimer(gameRules);
        // Reached only after the hook allowed the attempt; a blocked attempt sets no cooldown.
        // Integer division truncates, so 50 ticks gives 2 seconds and anything under 20 ticks
        // gives 0.
        this.struggleCooldownTimer = new Timer(
            cooldownTicks / GameConstants.TICKS_PER_SECOND,
            player.m_9236_()
        );
    }

    /**
     * Get the message category for struggle success.
     *
     * <p>Each subclass returns the appropriate MessageCategory for its limb type.</p>
     *
     * @return The MessageCategory for struggle success in this context
     */
    protected abstract SystemMessageManager.MessageCategory getSuccessCategory();

    /**
     * Get the message category for struggle failure.
     *
     * <p>Each subclass returns the appropriate MessageCategory for its limb type.</p>
     *
     * @return The MessageCategory for struggle failure in this context
     */
    protected abstract com.renmevio.remake.core.SystemMessageManager.MessageCategory getFailCategory();

    /**
     * Notify player of struggle success.
     * Uses SystemMessageManager.
     *
     * @param player The player who struggled
     * @param newResistance The new resistance value after struggle
     */
    protected void notifySuccess(Player player, int newResistance) {
        SystemMessageManager.sendWithResistance(player, getSuccessCategory(), newResistance);
    }

    /**
     * Notify player of struggle failure.
     * Uses SystemMessageManager.
     *
     * @param player The player who struggled
     */
    protected void notifyFailure(Player player) {
        SystemMessageManager.sendToPlayer(player, getFailCategory());
    }

    /**
     * Action to perform on successful struggle.
     * Subclasses should implement this to remove restraints, unequip items, etc.
     *
     * @param state The player bind state
     */
    protected abstract void successAction(PlayerBindState state);

    /**
     * Pre-struggle hook called before rolling probability.
     * Override to implement custom pre-struggle actions (e.g., shock collar notification).
     *
     * @param state The player bind state
     * @return true to continue with struggle, false to cancel
     */
    protected boolean onAttempt(PlayerBindState state) {
        // By default every attempt proceeds to the roll.
        return true;
    }

    /**
     * Get the current resistance value for this state.
     *
     * @param state The player bind state
     * @return Current resistance (0 = fully freed, higher = more resistant)
     */
    protected abstract int getResistanceState(PlayerBindState state);

    /**
     * Set the resistance value for this state.
     *
     * @param state The player bind state
     * @param resistance The new resistance value
     */
    protected abstract void setResistanceState(PlayerBindState state, int resistance);

    /**
     * Check if struggling is currently possible for this state.
     *
     * @param state The player bind state
     * @return true if struggling is allowed
     */
    protected abstract boolean canStruggle(PlayerBindState state);

    /**
     * Check if the equipment for this state is locked and cannot be struggled out of.
     *
     * @param state The player bind state
     * @return true if the equipment is locked and struggle should be blocked
     */
    protected boolean isItemLocked(PlayerBindState state) {
        // Default: not locked
        return false;
    }

    /**
     * Optional: Override to enable/disable debug logging.
     *
     * @return true to enable debug logs
     */
    protected boolean isDebugEnabled() {
        return true;
    }
}
