package com.renmevio.remake.entities;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.time.Timer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Handles the "bondage service" functionality for damsels.
 *
 * When enabled via collar configuration, damsels can automatically
 * capture and imprison players who attack them repeatedly.
 */
public class BondageServiceHandler {

    // ==================== CONSTANTS ====================

    private static final String DEFAULT_MESSAGE =
        "Hello! Would you like to be tied up in my owner's prison?";
    /**
     * Seconds an attacker has to hit a second time before the next hit counts as a first warning
     * again.
     */
    private static final int WARNING_TIMER_SECONDS = 10;

    // ==================== FIELDS ====================

    private final EntityDamsel damsel;
    /**
     * Warning timers for each attacker, keyed by player UUID. An entry is removed only on capture.
     * An expired entry stays until that player hits again and it is overwritten.
     */
    private final Map<UUID, Timer> serviceTargets = new HashMap<>();

    // ==================== CONSTRUCTOR ====================

    public BondageServiceHandler(EntityDamsel damsel) {
        this.damsel = damsel;
    }

    // ==================== CONFIGURATION ====================

    /**
     * Check if bondage service is enabled for this damsel.
     *
     * Requires:
     * - The damsel has a collar
     * - The collar has a cell assigned
     * - The collar has bondage service enabled
     *
     * @return True if bondage service is ready to use
     */
    public boolean isEnabled() {
        if (!damsel.hasCollar()) return false;

        ItemStack collar = damsel.getCurrentCollar();
        if (collar.m_41720_() instanceof ItemCollar itemCollar) {
            return itemCollar.hasCellAssigned(collar) &&
                itemCollar.isBondageServiceEnabled(collar);
        }

        return false;
    }

    /**
     * Get the sentence to say when starting bondage service.
     * Uses the collar's configured service sentence or a default message.
     *
     * @return The service sentence text
     */
    public String getMessage() {
        if (damsel.hasCollar()) {
            ItemStack collar = damsel.getCurrentCollar();
            if (collar.m_41720_() instanceof ItemCollar itemCollar) {
                String message = itemCollar.getServiceSentence(collar);
                // An empty configured sentence falls back to the default, the same as a null one.
                if (message != null && !message.isEmpty()) {
                    return message;
                }
            }
        }
        return DEFAULT_MESSAGE;
    }

    // ==================== ATTACK HANDLING ====================

    /**
     * Handle a player attacking the damsel.
     *
     * First hit: warns player and starts a timer
     * Second hit (within timer): captures player
     *
     * @param player The attacking player
     * @return True if bondage service handled the attack, false to allow normal damage
     */
    public boolean handlePlayerAttack(Player player) {
        // A null player, a tied-up damsel or a disabled service falls through to normal damage,
        // and no timer is created or touched.
        if (player == null ||
            damsel.isRenmeVio() ||
            !isEnabled()) {
            return false;
        }

        UUID playerID = player.m_20148_();
        Timer timer = serviceTargets.get(playerID);

        // A missing timer and an expired timer both count as a first hit, so the warning repeats
        // and a fresh window starts.
        if (timer != null && !timer.isExpired()) {
            // Second hit within time limit: CAPTURE player
            capturePlayer(player);
            // Removed even when capturePlayer bailed out early, so the next hit starts over with a
            // warning.
            serviceTargets.remove(playerID);
        } else {
            // First hit (or timer expired): WARNING
            String message = getMessage() + " Hit me again!";
            damsel.talkTo(player, message);
            serviceTargets.put(
                playerID,
                new Timer(WARNING_TIMER_SECONDS, damsel.m_9236_())
            );
        }

        // Returned on both hits, so while the service is enabled and the damsel is free, player
        // attacks never take the normal damage path.
        return true; // Attack of damsel doesn't actually happen
    }

    /**
     * Capture the player and teleport them to the owner's cell.
     *
     * @param player The player to capture
     */
    private void capturePlayer(Player player) {
        ItemStack collar = damsel.getCurrentCollar();
        if (!(collar.m_41720_() instanceof ItemCollar itemCollar)) {
            return;
        }

        UUID cellId = itemCollar.getCellId(collar);
        if (cellId == null) {
            return;
        }

        // Teleportation to the owner's cell
        if (damsel.m_9236_() instanceof ServerLevel serverLevel) {
            // An unknown cell aborts silently. Owners are not warned, and the player is neither
            // restrained nor moved.
            CellDataV2 cell = CellRegistryV2.get(serverLevel).getCell(cellId);
            if (cell == null) {
                return;
            }
            Position cellPosition = new Position(
                cell.getSpawnPoint().m_7494_(),
                serverLevel.m_46472_()
            );

            // Owners are warned before the restraints go on, whether or not the player has a bind
            // state.
            warnOwners(player, itemCollar, collar);

            PlayerBindState state = PlayerBindState.getInstance(player);
            // Without a bind state the player is neither bound nor moved, but still hears the
            // welcome line.
            if (state != null) {
                state.putBindOn(new ItemStack(ModItems.getBind(BindVariant.ROPES)));
                state.putGagOn(new ItemStack(ModItems.getGag(GagVariant.BALL_GAG)));
                state.teleportToPosition(cellPosition);
                if (itemCollar.shouldTieToPole(collar)) {
                    // Runs after the teleport, so the pole search starts from the player's new
                    // position.
                    state.tieToClosestPole(3);
                }
            }

            damsel.talkTo(player, "Welcome to my owner's cell!");
        }
    }

    /**
     * Warn the damsel's owner(s) that their damsel is capturing someone via service.
     *
     * Only sends a message if the collar has master warnings enabled.
     * Notifies all online owners from the collar's owner list.
     *
     * @param capturedPlayer The player being captured
     */
    private void warnOwners(Player capturedPlayer, ItemCollar itemCollar, ItemStack collarStack) {
        if (!itemCollar.shouldWarnMasters(collarStack)) {
            return;
        }

        String message = damsel.getDamselName() + " captured " +
            capturedPlayer.m_7755_().getString() + " via bondage service!";

        for (UUID ownerUUID : itemCollar.getOwners(collarStack)) {
            Player owner = damsel.m_9236_().m_46003_(ownerUUID);
            // A null lookup means that owner is not found in the damsel's level, and the owner is
            // skipped.
            if (owner != null) {
                SystemMessageManager.sendChatToPlayer(owner, message,
                    ChatFormatting.GOLD);
            }
        }
    }

}
