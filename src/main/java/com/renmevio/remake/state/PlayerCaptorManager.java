package com.renmevio.remake.state;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.ItemCollar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Manages the entities that a player has captured.
 *
 * A player can have multiple captives.
 */
public class PlayerCaptorManager implements I_Kidnapper {

    // ===== FIELDS =====

    /** The player who owns this manager */
    private final Player captor;

    /** The list of captives (thread-safe) */
    private final List<I_Kidnapped> captives;

    // ===== CONSTRUCTOR =====

    /**
     * Creates a new PlayerCaptorManager for a player.
     *
     * @param captor The player who will capture entities
     */
    public PlayerCaptorManager(Player captor) {
        this.captor = captor;
        // CopyOnWriteArrayList lets unsynchronized readers such as hasCaptives and getCaptiveCount
        // run beside the synchronized writers. Each write copies the backing array, which suits a
        // small list that changes rarely.
        this.captives = new CopyOnWriteArrayList<>();
    }

    // ===== I_KIDNAPPER INTERFACE IMPLEMENTATION =====

    @Override
    public synchronized void addCaptive(I_Kidnapped captive) {
        // Null is rejected here, so this method never puts a null entry in the list.
        if (captive == null) {
            RenmeVioMod.LOGGER.warn("[PlayerCaptorManager] Attempted to add null captive");
            return;
        }

        // contains uses equals, so adding the same captive twice keeps a single entry and logs
        // nothing the second time.
        if (!captives.contains(captive)) {
            captives.add(captive);
            RenmeVioMod.LOGGER.info("[PlayerCaptorManager] {} captured {} (total captives: {})",
                    captor.m_7755_().getString(),
                    captive.getKidnappedName(),
                    captives.size());
        }
    }

    /**
     * The transport is only touched when the captive was really in this list. Removing an unknown
     * captive changes nothing.
     */
    @Override
    public synchronized void removeCaptive(I_Kidnapped captive, boolean transportState) {
        if (captive == null) {
            RenmeVioMod.LOGGER.warn("[PlayerCaptorManager] Attempted to remove null captive");
            return;
        }

        if (captives.remove(captive)) {
            RenmeVioMod.LOGGER.info("[PlayerCaptorManager] {} freed {} (remaining captives: {})",
                    captor.m_7755_().getString(),
                    captive.getKidnappedName(),
                    captives.size());

            // Delete the transport if requested
            if (transportState && captive.getTransport() != null) {
                captive.getTransport().m_146870_();
            }
        }
    }

    /**
     * Order matters. A target with no living entity is refused even when tied up, and being tied
     * up wins before any collar is looked at.
     */
    @Override
    public boolean canCapture(I_Kidnapped target) {
        if (target == null) {
            return false;
        }

        LivingEntity targetEntity = target.asLivingEntity();
        if (targetEntity == null) {
            return false;
        }

        // Tied-up targets can always be captured
        if (target.isRenmeVio()) {
            return true;
        }

        // Can capture if the target wears my collar
        if (target.hasCollar()) {
            ItemStack collar = target.getCurrentCollar();

            // Only an ItemCollar can grant capture, and only when its owner list holds this
            // captor's m_20148_ value.
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                if (collarItem.getOwners(collar).contains(captor.m_20148_())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This is an identity check, so a different manager instance for the same player does not
     * count as the captor.
     */
    @Override
    public boolean canRelease(I_Kidnapped captive) {
        if (captive == null) {
            return false;
        }

        // Can release only the captives that I captured
        return captive.getCaptor() == this;
    }

    @Override
    public boolean allowCaptiveTransfer() {
        // Players allow captive transfer
        return true;
    }

    @Override
    public boolean allowMultipleCaptives() {
        // Players can capture multiple entities simultaneously
        return true;
    }

    /**
     * This only logs, and the captive stays in the list.
     */
    @Override
    public void onCaptiveLogout(I_Kidnapped captive) {
        if (captive == null) {
            return;
        }

        RenmeVioMod.LOGGER.info("[PlayerCaptorManager] Captive {} logged out while captured by {}",
                captive.getKidnappedName(),
                captor.m_7755_().getString());
    }

    /**
     * This only logs; removal from the list happens through removeCaptive.
     */
    @Override
    public void onCaptiveReleased(I_Kidnapped captive) {
        if (captive == null) {
            return;
        }

        RenmeVioMod.LOGGER.info("[PlayerCaptorManager] Captive {} was released from {}",
                captive.getKidnappedName(),
                captor.m_7755_().getString());
    }

    @Override
    public void onCaptiveStruggle(I_Kidnapped captive) {
        if (captive == null) {
            return;
        }

        RenmeVioMod.LOGGER.debug("[PlayerCaptorManager] Captive {} struggled (captor: {})",
                captive.getKidnappedName(),
                captor.m_7755_().getString());
    }

    @Override
    public boolean hasCaptives() {
        return !captives.isEmpty();
    }

    @Override
    public Entity getEntity() {
        return captor;
    }

    // ===== UTILITY METHODS =====

    /**
     * Frees all captives.
     * Useful when the captor disconnects or dies.
     *
     * @param destroyTransports true to also delete the associated transports
     */
    public synchronized void freeAllCaptives(boolean destroyTransports) {
        // free() modifies the captives list via removeCaptive(), so we iterate over a snapshot
        List<I_Kidnapped> copy = new java.util.ArrayList<>(captives);
        // Each free call may re-enter removeCaptive on this manager. Java monitors are reentrant,
        // so the same thread does not block on its own lock.
        for (I_Kidnapped captive : copy) {
            captive.free(destroyTransports);
        }
        // Clears entries whose free call did not remove them, so the list is always empty
        // afterwards.
        captives.clear();
    }

    /**
     * Frees all captives and deletes their transports.
     * Calls the synchronized version with destroyTransports=true.
     */
    public void freeAllCaptives() {
        freeAllCaptives(true);
    }

    /**
     * Returns a copy of the captives list.
     *
     * @return A copy of the captives list
     */
    public List<I_Kidnapped> getCaptives() {
        // Changes to the returned list do not affect the manager.
        return new ArrayList<>(captives);
    }

    /**
     * Returns the number of captives currently managed.
     *
     * @return The number of captives
     */
    public int getCaptiveCount() {
        return captives.size();
    }

    /**
     * Transfers all captives to a new captor.
     *
     * Transfer process:
     * 1. Transfer each captive to the new captor
     * 2. Clear any captives left in this list
     *
     * @param newCaptor The new I_Kidnapper that will receive captives
     */
    public void transferAllCaptivesTo(I_Kidnapper newCaptor) {
        if (newCaptor == null) {
            RenmeVioMod.LOGGER.warn("[PlayerCaptorManager] Attempted to transfer captives to null captor");
            return;
        }

        if (captives.isEmpty()) {
            // Nothing to transfer
            return;
        }

        // newCaptor.getEntity() must be non-null here, or building this log line throws.
        RenmeVioMod.LOGGER.info("[PlayerCaptorManager] Transferring {} captives from {} to {}",
                captives.size(),
                captor.m_7755_().getString(),
                newCaptor.getEntity().m_7755_().getString());

        // Make copy to avoid concurrent modification during iteration
        List<I_Kidnapped> captivesToTransfer = new ArrayList<>(captives);

        // Each captive handles its own transfer to the new captor
        for (I_Kidnapped captive : captivesToTransfer) {
            if (captive != null) {
                // When this manager is the captive's current captor, the transfer removes it from
                // this list. Captives whose captor refuses transfer stay behind.
                captive.transferCaptivityTo(newCaptor);
            }
        }

        // If captives still exist (a problem occurred), clear manually
        if (!captives.isEmpty()) {
            RenmeVioMod.LOGGER.warn("[PlayerCaptorManager] {} captives remain after transfer - cleaning up",
                    captives.size());
            // Leftover entries are dropped from this list without being freed or moved.
            captives.clear();
        }
    }

    /**
     * Returns the reference to the entity acting as captor.
     *
     * @return The captor entity
     */
    public Player getCaptor() {
        return captor;
    }

    /**
     * Immediate cleanup of invalid captives.
     */
    public void cleanupInvalidCaptives() {
        // Keeps only non-null entries that still report isCaptive and whose getCaptor is this
        // exact instance.
        captives.removeIf(captive -> {
            if (captive == null) {
                return true;
            }

            // Check if the captive is still valid
            if (!captive.isCaptive()) {
                RenmeVioMod.LOGGER.debug("[PlayerCaptorManager] Removing invalid captive {}",
                        captive.getKidnappedName());
                return true;
            }

            // Check if the captive belongs to this captor
            if (captive.getCaptor() != this) {
                RenmeVioMod.LOGGER.debug("[PlayerCaptorManager] Removing captive {} (belongs to different captor)",
                        captive.getKidnappedName());
                return true;
            }

            return false;
        });
    }
}
