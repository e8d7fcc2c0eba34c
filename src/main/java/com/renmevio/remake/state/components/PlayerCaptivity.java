package com.renmevio.remake.state.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.LeashProxyEntity;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Handles captivity capture/release logic for players.
 *
 * Only handles getCapturedBy, free, transferCaptivityTo and related status checks.
 * Uses composition pattern - works with IPlayerBindStateHost interface.
 */
public class PlayerCaptivity {

    // ===== FIELDS =====

    /** The host implementing IPlayerBindStateHost */
    private final IPlayerBindStateHost host;

    // ===== CONSTRUCTOR =====

    /**
     * Creates a PlayerCaptivity component.
     *
     * @param host The host implementing IPlayerBindStateHost
     */
    public PlayerCaptivity(IPlayerBindStateHost host) {
        this.host = host;
    }

    // ===== CAPTURE/RELEASE =====

    /**
     * Captures the player with a captor.
     *
     * - Frees the player's own captives first
     * - Attaches the proxy leash to the captor
     * - Adds the player to the captor's captives list
     * - Sets the captor reference
     *
     * @param newCaptor The captor who wants to capture the player
     * @return true if captured successfully, false otherwise
     */
    public synchronized boolean getCapturedBy(
        I_Kidnapper newCaptor
    ) {
        Player player = host.getPlayer();
        if (player == null) return false;
        if (newCaptor == null) return false;
        // Capture needs either the player to be tied up or the captor's canCapture to accept the
        // kidnapped view of this player.
        if (
            !isEnslavable() &&
            !newCaptor.canCapture(host.getKidnapped())
        ) return false;
        // A current captive cannot be captured again; moving between captors goes through
        // transferCaptivityTo.
        if (isCaptive()) return false; // Already captive

        // If the player being captured has captives, they become free
        if (host.getCaptorManager().hasCaptives()) {
            RenmeVioMod.LOGGER.debug(
                "[PlayerCaptivity] {} is being captured - freeing their {} captives",
                player.m_7755_().getString(),
                host.getCaptorManager().getCaptiveCount()
            );
            // This runs before the leash is attached, so a captured player never keeps captives of
            // their own. It also runs when the leash step below fails.
            host.getCaptorManager().freeAllCaptives(true);
        }

        // Use the proxy leash system (NOT vanilla leash)
        if (
            player instanceof IPlayerLeashAccess leashAccess
        ) {
            // Attach proxy leash (server-side consistency)
            leashAccess.renmevio$attachLeash(
                newCaptor.getEntity()
            );

            // Add captive to captor's list
            newCaptor.addCaptive(host.getKidnapped());

            // Set reference to captor
            this.host.setCaptor(newCaptor);

            RenmeVioMod.LOGGER.debug(
                "[PlayerCaptivity] {} captured by {} (proxy leash)",
                player.m_7755_().getString(),
                newCaptor
                    .getEntity()
                    .m_7755_()
                    .getString()
            );

            // Sync enslavement data for client-side leash rendering
            host.syncEnslavement();

            // By now the leash, the captor's list and the captor reference are all set, which
            // together satisfy isCaptive.
            return true;
        } else {
            RenmeVioMod.LOGGER.error(
                "[PlayerCaptivity] Player {} does not implement IPlayerLeashAccess!",
                player.m_7755_().getString()
            );
            // The capture itself changes nothing here, but the player's own captives freed above
            // stay freed.
            return false;
        }
    }

    /**
     * Frees the player from captivity and drops the leash.
     */
    public void free() {
        free(true);
    }

    /**
     * Frees the player from captivity.
     * - Removes the captive from the captor's captives list
     * - Detaches the proxy leash
     * - Removes the captor reference
     *
     * @param destroyTransport true to drop the leash item
     */
    public void free(boolean destroyTransport) {
        Player player = host.getPlayer();
        if (player == null) return;

        if (
            player instanceof IPlayerLeashAccess leashAccess
        ) {
            I_Kidnapper captor = host.getCaptor();

            // Check if player has a rope (even if no captor)
            if (captor == null) {
                // A leash without a captor is a pole binding. It is released the same way, but no
                // captor list is touched.
                if (leashAccess.renmevio$isLeashed()) {
                    RenmeVioMod.LOGGER.debug(
                        "[PlayerCaptivity] Freeing {} from pole binding",
                        player.m_7755_().getString()
                    );
                    if (destroyTransport) {
                        leashAccess.renmevio$dropLeash();
                    }
                    // Detaching always happens; destroyTransport only decides whether the leash
                    // item drops.
                    leashAccess.renmevio$detachLeash();

                    // Sync enslavement data for client-side leash rendering
                    host.syncEnslavement();
                }
                return;
            }

            RenmeVioMod.LOGGER.debug(
                "[PlayerCaptivity] Freeing {} from captivity",
                player.m_7755_().getString()
            );

            // Remove captive from captor
            captor.removeCaptive(
                this.host.getKidnapped(),
                false
            );

            // Drop the leash item
            if (destroyTransport) {
                // removeCaptive was called with false, so the captor does not discard the
                // transport, and the leash is handled here instead.
                leashAccess.renmevio$dropLeash();
            }

            // Detach the proxy leash
            leashAccess.renmevio$detachLeash();

            // Remove reference to captor
            this.host.setCaptor(null);

            // Sync enslavement data for client-side leash rendering
            host.syncEnslavement();
        } else {
            // Without IPlayerLeashAccess, the captor reference and the captor's list are left as
            // they are.
            RenmeVioMod.LOGGER.error(
                "[PlayerCaptivity] Player {} does not implement IPlayerLeashAccess!",
                player.m_7755_().getString()
            );
        }
    }

    /**
     * Transfers the captivity to a new captor.
     *
     * - If the current captor does not allow captive transfer, nothing happens
     * - Remove the captive from old captor's list
     * - Move the proxy leash to the new captor
     * - Add the captive to new captor's list
     * - Update the captor reference
     *
     * @param newCaptor The new captor
     */
    public synchronized void transferCaptivityTo(
        I_Kidnapper newCaptor
    ) {
        Player player = host.getPlayer();
        I_Kidnapper currentCaptor = host.getCaptor();

        if (player == null) return;
        // The new captor's canCapture is not consulted here.
        if (newCaptor == null) return;
        if (currentCaptor == null) return;
        // A captor that refuses transfer leaves everything unchanged.
        if (!currentCaptor.allowCaptiveTransfer()) return;

        // Remove captive from current captor
        currentCaptor.removeCaptive(
            host.getKidnapped(),
            false
        );

        // The old captor's list is already updated at this point. Without IPlayerLeashAccess the
        // captor still changes but no leash is attached, so isCaptive will report false.
        if (
            player instanceof IPlayerLeashAccess leashAccess
        ) {
            // Detach old proxy leash
            leashAccess.renmevio$detachLeash();

            // Attach the new proxy leash to the new captor
            leashAccess.renmevio$attachLeash(
                newCaptor.getEntity()
            );
        }

        // Add captive to new captor
        newCaptor.addCaptive(host.getKidnapped());

        // Update captor reference
        this.host.setCaptor(newCaptor);

        // Sync enslavement data for client-side leash rendering
        host.syncEnslavement();
    }

    // ===== CAPTIVITY STATUS =====

    /**
     * Checks whether the player can be enslaved.
     *
     * @return true if the player is tied up
     */
    public boolean isEnslavable() {
        // Being tied up alone makes a player enslavable; a collar does not.
        return host.isRenmeVio();
    }

    /**
     * Checks whether the player is currently captive.
     *
     * @return true if the player has a captor and is leashed
     */
    public boolean isCaptive() {
        Player player = host.getPlayer();
        // Both a captor reference and an active leash are required; either one alone counts as not
        // captive.
        if (host.getCaptor() == null) return false;

        if (
            player instanceof IPlayerLeashAccess leashAccess
        ) {
            return leashAccess.renmevio$isLeashed();
        }
        return false;
    }

    @Nullable
    public LeashProxyEntity getTransport() {
        Player player = host.getPlayer();
        // Check if player has active proxy leash
        if (
            player instanceof IPlayerLeashAccess leashAccess
        ) {
            // May be null when no proxy leash is active.
            return leashAccess.renmevio$getLeashProxy();
        }
        return null;
    }

    // ===== AUTO-VALIDATION =====

    /**
     * Checks if the player should still be captive.
     * If not, frees them automatically.
     */
    public void checkStillCaptive() {
        // Nothing to check if the player is not a captive
        if (!isCaptive()) return;

        Player player = host.getPlayer();
        if (player == null) return;

        // If the player is no longer tied up or collared, free them
        if (!host.isRenmeVio() && !host.hasCollar()) {
            RenmeVioMod.LOGGER.debug(
                "[PlayerCaptivity] Auto-freeing {} - no restraints",
                player.m_7755_().getString()
            );
            // When the player is neither tied up nor collared, they are freed with the leash
            // dropped. Unlike the branches below, this path makes no onCaptiveReleased call.
            free();
            return;
        }

        // Check if the proxy is still valid
        if (
            player instanceof IPlayerLeashAccess leashAccess
        ) {
            LeashProxyEntity proxy =
                leashAccess.renmevio$getLeashProxy();

            if (
                proxy == null || proxy.proxyIsRemoved()
            ) {
                RenmeVioMod.LOGGER.debug(
                    "[PlayerCaptivity] Auto-freeing {} - proxy invalid",
                    player.m_7755_().getString()
                );
                // Notify captor of release
                I_Kidnapper captor =
                    host.getCaptor();
                // The captor is notified before free, because free clears the captor reference
                // through setCaptor(null).
                if (captor != null) {
                    captor.onCaptiveReleased(
                        this.host.getKidnapped()
                    );
                }
                free();
                return;
            }

            // Check if the leash holder is still valid
            if (proxy.m_21524_() == null) {
                RenmeVioMod.LOGGER.debug(
                    "[PlayerCaptivity] Auto-freeing {} - leash holder gone",
                    player.m_7755_().getString()
                );
                // Notify captor of release
                I_Kidnapper captor =
                    host.getCaptor();
                // Same notify-then-free order as the invalid proxy case above.
                if (captor != null) {
                    captor.onCaptiveReleased(
                        this.host.getKidnapped()
                    );
                }
                free();
            }
        }
    }
}
