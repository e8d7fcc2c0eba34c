/*
 * Runs a prisoner's shock collar: a periodic check inspects the worn collar and decides whether to
 * shock, then shockKidnapped plays the sound, spawns particles, applies damage and sends the
 * message. A single timer, guarded by one lock, paces both kinds of collar: an auto-shock collar
 * shocks each time its timer runs out, while a GPS collar shocks only when the player is outside
 * every safe spot and its timer is unset or expired. GPS shocks also alert each online owner of
 * the collar. resetAutoShockTimer clears the timer, so the next check starts from scratch.
 */
package com.renmevio.remake.state.components;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.ModSounds;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.items.ItemGpsCollar;
import com.renmevio.remake.items.ItemShockCollarAuto;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;
import com.renmevio.remake.util.GameConstants;
import com.renmevio.remake.util.time.Timer;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * PlayerShockCollar - Shock collar state management for player prisoners
 *
 * <p>This component handles all shock collar-related logic including
 * auto-shock collars and GPS collar geofencing. It manages timers,
 * particle effects, sound, and owner notifications.</p>
 */
public class PlayerShockCollar {

    private final IPlayerBindStateHost host;

    // Timer for auto-shock collars
    private volatile Timer timerAutoShockCollar;
    /**
     * Guards every read and write of timerAutoShockCollar, so that testing for expiry and
     * restarting the timer happen as one step.
     */
    private final Object lockTimerAutoShock = new Object();

    public PlayerShockCollar(IPlayerBindStateHost host) {
        this.host = host;
    }

    /**
     * Shock a kidnapped player (public wrapper).
     */
    public void shockKidnapped() {
        // The default damage is passed, so unlike a 0.0F call this shock hurts the player.
        shockKidnapped(null, GameConstants.DEFAULT_SHOCK_DAMAGE);
    }

    /**
     * Shock kidnapped player with visual feedback and sound.
     * @param messageAddon Extra message to add (e.g., "GPS violation")
     * @param damage Damage amount (0.0F = no damage, cosmetic shock)
     */
    public void shockKidnapped(@Nullable String messageAddon, float damage) {
        Player player = host.getPlayer();
        if (player == null || !player.m_6084_()) {
            return;
        }

        // Play electric shock sound from mod's own sound event
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.ELECTRIC_SHOCK.get(),
            SoundSource.PLAYERS, GameConstants.SHOCK_SOUND_VOLUME, GameConstants.SHOCK_SOUND_PITCH);

        // Spawn particle effect at player location
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                ParticleTypes.f_175830_,
                player.m_20185_(),
                player.m_20186_() + GameConstants.SHOCK_PARTICLE_Y_OFFSET,
                player.m_20189_(),
                GameConstants.SHOCK_PARTICLE_COUNT,  // Number of particles
                GameConstants.SHOCK_PARTICLE_X_SPREAD,  // Spread X
                GameConstants.SHOCK_PARTICLE_Y_SPREAD,  // Spread Y
                GameConstants.SHOCK_PARTICLE_Z_SPREAD,  // Spread Z
                GameConstants.SHOCK_PARTICLE_SPEED   // Speed
            );
        }

        // Apply generic damage
        if (damage > 0) {
            // Zero or negative damage skips this step, leaving only the sound, particles and
            // message.
            player.m_6469_(player.m_269291_().m_269425_(), damage);
        }

        // Send shock message using centralized system
        if (messageAddon != null) {
            // The addon is appended directly to the template text, so it needs its own leading
            // space, as in the GPS call below.
            SystemMessageManager.sendToPlayer(player,
                SystemMessageManager.getTemplate(SystemMessageManager.MessageCategory.SLAVE_SHOCK) + messageAddon,
                ChatFormatting.RED);
        } else {
            SystemMessageManager.sendToPlayer(player,
                SystemMessageManager.MessageCategory.SLAVE_SHOCK);
        }
    }

    /**
     * Check and handle auto-shock collar activation.
     */
    public void checkAutoShockCollar() {
        Player player = host.getPlayer();
        if (player == null || !player.m_6084_()) {
            return;
        }

        // Decisions are only recorded inside the lock, and the shock and owner alerts run after it
        // is released, so the lock is never held while damage is dealt or messages are sent.
        boolean shouldShockAuto = false;
        boolean shouldShockGPS = false;
        ItemGpsCollar gpsCollar = null;
        ItemStack gpsStack = null;

        synchronized (lockTimerAutoShock) {
            ItemStack collarStack = getCurrentCollar();
            if (collarStack.m_41619_()) {
                return;
            }

            if (collarStack.m_41720_() instanceof ItemShockCollarAuto) {
                ItemShockCollarAuto collarShock = (ItemShockCollarAuto) collarStack.m_41720_();

                // Expiry is tested before the timer is restarted below. On the first call the
                // timer is null, so no shock fires and only the timer starts.
                if (timerAutoShockCollar != null && timerAutoShockCollar.isExpired()) {
                    shouldShockAuto = true;
                }

                if (timerAutoShockCollar == null || timerAutoShockCollar.isExpired()) {
                    // The collar's interval is divided by TICKS_PER_SECOND; for example, an
                    // interval of 200 and a constant of 20 give a 10-unit timer.
                    timerAutoShockCollar = new Timer(collarShock.getInterval() / GameConstants.TICKS_PER_SECOND, player.m_9236_());
                }
            } else if (collarStack.m_41720_() instanceof ItemGpsCollar gps) {

                if (!gps.isActive(collarStack)) {
                    return;
                }

                // The timer is shared with the auto-shock branch, so a timer left over from a
                // collar worn earlier can delay the first GPS check.
                if (timerAutoShockCollar == null || timerAutoShockCollar.isExpired()) {
                    List<ItemGpsCollar.SafeSpot> safeSpots = gps.getSafeSpots(collarStack);

                    // A GPS collar with no safe spots never shocks.
                    if (safeSpots == null || safeSpots.isEmpty()) {
                        return;
                    }

                    boolean isSafe = false;
                    for (ItemGpsCollar.SafeSpot spot : safeSpots) {
                        if (spot.isInside(player)) {
                            isSafe = true;
                            break;
                        }
                    }

                    // When the player is inside a safe spot the timer is left unset or expired, so
                    // every call checks the position again until the player leaves.
                    if (!isSafe) {
                        // Starting the timer here spaces out repeated shocks while the player
                        // stays outside the allowed area.
                        timerAutoShockCollar = new Timer(gps.getShockInterval(collarStack) / GameConstants.TICKS_PER_SECOND, player.m_9236_());
                        shouldShockGPS = true;
                        gpsCollar = gps;
                        gpsStack = collarStack.m_41777_();
                    }
                }
            }
        }

        if (shouldShockAuto) {
            shockKidnapped();
        }

        if (shouldShockGPS && gpsCollar != null) {
            shockKidnapped(" Return back to your allowed area!", GameConstants.DEFAULT_SHOCK_DAMAGE);
            warnOwnersGPSViolation(gpsCollar, gpsStack);
        }
    }

    /**
     * Warn all collar owners that the kidnapped player has left the allowed GPS area.
     */
    private void warnOwnersGPSViolation(ItemGpsCollar gps, ItemStack stack) {
        Player player = host.getPlayer();
        // Without a server there is no player list to look owners up in, so no alert is sent.
        if (player.m_20194_() == null) {
            return;
        }

        // The player's display name is inserted into the owner alert template.
        String alertMessage = String.format(
            SystemMessageManager.getTemplate(SystemMessageManager.MessageCategory.GPS_OWNER_ALERT),
            player.m_7755_().getString());

        for (UUID ownerId : gps.getOwners(stack)) {
            ServerPlayer owner = player.m_20194_().m_6846_().m_11259_(ownerId);
            // Owners who are offline get no lookup result and are skipped.
            if (owner != null) {
                SystemMessageManager.sendChatToPlayer(owner, alertMessage, ChatFormatting.RED);
            }
        }
    }

    /**
     * Reset the auto-shock timer.
     */
    public void resetAutoShockTimer() {
        // After this, an auto-shock collar begins a fresh interval without shocking, and a GPS
        // collar checks the position again on the next call.
        synchronized (lockTimerAutoShock) {
            timerAutoShockCollar = null;
        }
    }

    private ItemStack getCurrentCollar() {
        return BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
            BondageItemType.COLLAR);
    }
}
