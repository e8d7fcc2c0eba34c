package com.renmevio.remake.events;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.LeashProxyEntity;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.PlayerCaptorManager;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles forced seating events for mounting tied players and captives.
 *
 * Mechanic: Player presses the force-seat key while interacting with entity.
 * If target has tied player on passengers, forcibly dismount them.
 * Otherwise, put a held captive on the target.
 *
 * ZERO TICK APPROACH: Only listens to mount/interact events.
 *
 * Threading: Entity manipulations use getServer().execute() to run them
 * after the current event has been handled.
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ForcedSeatingHandler {

    /**
     * Track which players have force-seat key pressed.
     * Key: player UUID, Value: true if force-seat is active
     */
    private static final Map<UUID, Boolean> forceSeatPressed =
        new ConcurrentHashMap<>();

    /**
     * Track temporary dismounts to avoid blocking our own forced dismount.
     */
    private static final Map<UUID, Boolean> forcedDismountInProgress =
        new ConcurrentHashMap<>();

    /**
     * Update force-seat key state for a player.
     */
    public static void setForceSeatPressed(UUID playerId, boolean pressed) {
        // Released keys are removed rather than stored as false, so the map holds only players
        // currently pressing.
        if (pressed) {
            forceSeatPressed.put(playerId, true);
        } else {
            forceSeatPressed.remove(playerId);
        }
    }

    /**
     * Check if player has force-seat key pressed.
     */
    public static boolean isForceSeatPressed(Player player) {
        // Unknown players count as not pressing.
        return forceSeatPressed.getOrDefault(player.getUUID(), false);
    }

    /**
     * Clear all tracked state for a player.
     */
    public static void clearPlayer(UUID playerId) {
        // Drops both flags so a stale entry cannot leak into a later session for the same UUID.
        forceSeatPressed.remove(playerId);
        forcedDismountInProgress.remove(playerId);
    }

    /**
     * Intercept player interaction with entities when force-seat key is pressed.
     * If the target carries a tied player, forcibly dismount them; otherwise
     * put one of the owner's tied captives on the target.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerInteractEntity(
        PlayerInteractEvent.EntityInteract event
    ) {
        // All seating changes are server-authoritative.
        if (event.getLevel().isClientSide) return;

        Player owner = event.getEntity();
        Entity target = event.getTarget();

        // Check if force-seat key is pressed
        if (!isForceSeatPressed(owner)) return;

        // Don't interact if target is a leash proxy entity
        if (target instanceof LeashProxyEntity) return;
        // Players are never force-seated onto or pulled off other players through this path.
        if (target instanceof Player) return; // Don't interact with other players

        // Cache the owner's bind state and captor manager before deferred operations
        final PlayerBindState ownerState = PlayerBindState.getInstance(owner);
        // Without bind state the owner can neither re-capture nor seat anyone, so nothing is done.
        if (ownerState == null) return;
        final PlayerCaptorManager captorManager = ownerState.getCaptorManager();

        // CASE A: Target has a TIED player riding on it -> forcibly dismount
        for (Entity passenger : target.getPassengers()) {
            // The owner riding their own target is skipped; only another player can be pulled off.
            if (
                passenger instanceof Player tiedPlayer &&
                tiedPlayer != owner
            ) {
                I_Kidnapped tiedState = KidnappedHelper.getKidnappedState(
                    tiedPlayer
                );

                // Only dismount if actually tied (by anyone, not just owner)
                if (tiedState != null && tiedState.isRenmeVio()) {
                    // Cancelling stops the vanilla interaction, such as the owner mounting the
                    // target.
                    event.setCanceled(true);

                    // Mark this dismount as forced so our own handler doesn't block it
                    forcedDismountInProgress.put(tiedPlayer.getUUID(), true);

                    // Defer until the current event is done
                    target.getServer().execute(() -> {
                        // The flag set just before this must be in place when stopRiding fires the
                        // dismount event. Otherwise onEntityMount would block it, because the
                        // player is tied and the vehicle alive.
                        try {
                            tiedPlayer.stopRiding();

                            // Teleport with small random offset
                            double offsetX =
                                (target.level().random.nextDouble() - 0.5) *
                                2.0;
                            // Each offset is in the range -1.0..1.0 blocks, so the player lands
                            // within a 2x2 square around the target.
                            double offsetZ =
                                (target.level().random.nextDouble() - 0.5) *
                                2.0;
                            // Placed half a block above the target's feet.
                            tiedPlayer.teleportTo(
                                target.getX() + offsetX,
                                target.getY() + 0.5,
                                target.getZ() + offsetZ
                            );

                            // Keep them as captive
                            if (captorManager != null) {
                                // Hands the dismounted player to the owner's captor manager.
                                tiedState.getCapturedBy(captorManager);
                            }

                            RenmeVioMod.LOGGER.debug(
                                "[ForcedSeating] {} dismounted {} from vehicle",
                                owner.getName().getString(),
                                tiedPlayer.getName().getString()
                            );
                        } finally {
                            // Cleared in finally so a failure during teleport or capture cannot
                            // leave the player permanently able to dismount.
                            forcedDismountInProgress.remove(
                                tiedPlayer.getUUID()
                            );
                        }
                    });
                    // At most one tied passenger is removed per interaction.
                    return; // Only handle ONE player at a time
                }
            }
        }

        // CASE B: No tied player riding -> mount the held captive on it
        if (captorManager != null && captorManager.hasCaptives()) {
            // Only the first captive that passes all checks is seated. Captives that are riding,
            // untied, or the target itself are skipped.
            for (I_Kidnapped captive : captorManager.getCaptives()) {
                // Get the entity from capability
                LivingEntity captiveEntity = captive.asLivingEntity();

                // Skip if captive is the target itself
                if (captiveEntity == target) continue;

                // Check: not already riding something
                if (captiveEntity.isPassenger()) continue;

                // Check: must be tied
                if (!captive.isRenmeVio()) continue;

                // Forcefully free movement controller
                captive.free(true);

                // Mount - force=true allows mounting regardless of passenger count
                boolean success = captiveEntity.startRiding(target, true);

                if (success) {
                    RenmeVioMod.LOGGER.debug(
                        "[ForcedSeating] {} mounted {} on vehicle",
                        owner.getName().getString(),
                        captive.getKidnappedName()
                    );
                }
                // The interaction is cancelled once a captive is tried, even if startRiding
                // returned false.
                event.setCanceled(true); // Prevent vanilla interaction
                return;
            }
        }
    }

    /**
     * Handle mounting and dismounting of vehicles.
     * 1. Block a tied player from dismounting a living vehicle
     * 2. When a player mounts a vehicle carrying a tied player, swap them so
     *    the new player drives and the tied player rides as passenger
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityMount(EntityMountEvent event) {
        // Mount restrictions are enforced only on the server.
        if (event.getLevel().isClientSide) return;

        Entity rider = event.getEntityMounting();
        Entity vehicle = event.getEntityBeingMounted();

        // CASE A: Player is DISMOUNTING a vehicle -> block if tied
        if (event.isDismounting()) {
            // Only player riders are held in place; other tied entities may dismount freely.
            if (rider instanceof Player player) {
                // Skip check if this is our own forced dismount
                if (
                    forcedDismountInProgress.getOrDefault(
                        player.getUUID(),
                        false
                    )
                ) {
                    // This is the dismount caused by this class's own deferred tasks, so it must
                    // pass.
                    return;
                }

                I_Kidnapped state = KidnappedHelper.getKidnappedState(player);

                // If tied (by anyone) and vehicle still alive, block dismount
                if (state != null && state.isRenmeVio() && vehicle.isAlive()) {
                    // A dead or removed vehicle lets the tied player off.
                    event.setCanceled(true);
                    SystemMessageManager.sendRestriction(
                        player,
                        SystemMessageManager.MessageCategory.CANT_MOVE
                    );
                    return;
                }
            }
            return;
        }

        // CASE B: Player is MOUNTING a vehicle with a tied player -> swap seats
        if (rider instanceof Player newDriver) {
            // Skip if this mount is part of our own swap
            if (
                forcedDismountInProgress.getOrDefault(
                    newDriver.getUUID(),
                    false
                )
            ) {
                // The swap task remounts the new driver, which fires this event again. The flag
                // stops that from starting a second swap.
                return;
            }

            for (Entity passenger : vehicle.getPassengers()) {
                if (
                    passenger instanceof Player tiedPlayer &&
                    tiedPlayer != newDriver
                ) {
                    I_Kidnapped state = KidnappedHelper.getKidnappedState(
                        tiedPlayer
                    );

                    if (state != null && state.isRenmeVio()) {
                        // Both players are flagged: the tied player so their stopRiding is not
                        // blocked, and the new driver so their remount is not swapped again.
                        forcedDismountInProgress.put(newDriver.getUUID(), true);
                        forcedDismountInProgress.put(tiedPlayer.getUUID(), true);
                        // The original mount is dropped and redone inside the deferred task in the
                        // desired order.
                        event.setCanceled(true);

                        vehicle.getServer().execute(() -> {
                            try {
                                // Re-seat so the new player is first (driver)
                                tiedPlayer.stopRiding();
                                // Mounting the new player first makes them the first passenger,
                                // which the vehicle treats as its driver. The tied player then
                                // rides behind.
                                newDriver.startRiding(vehicle, true);
                                tiedPlayer.startRiding(vehicle, true);

                                RenmeVioMod.LOGGER.debug(
                                    "[ForcedSeating] Swapped: {} driving, {} passenger",
                                    newDriver.getName().getString(),
                                    tiedPlayer.getName().getString()
                                );
                            } finally {
                                // Flags are cleared in finally so a failed re-seat cannot leave
                                // either player exempt from these checks.
                                forcedDismountInProgress.remove(
                                    newDriver.getUUID()
                                );
                                forcedDismountInProgress.remove(
                                    tiedPlayer.getUUID()
                                );
                            }
                        });
                        // Only the first tied passenger found is swapped.
                        return;
                    }
                }
            }
        }
    }
}
