package com.renmevio.remake.events;

import com.renmevio.remake.bounty.Bounty;
import com.renmevio.remake.bounty.BountyManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.PlayerCaptorManager;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles bounty delivery detection.
 * Periodically checks if hunters have delivered captives for bounties.
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BountyDeliveryHandler {

    // Check every 30 ticks (1.5 seconds)
    private static final int CHECK_INTERVAL = 30;
    /**
     * One counter serves all players, so every hunter is checked together on the same tick.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;
        if (tickCounter < CHECK_INTERVAL) return;
        // The counter resets once it reaches the interval, so checks run on server ticks 30, 60,
        // 90 and so on.
        tickCounter = 0;

        // Check every online player as a potential hunter
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            checkBountyDelivery(player);
        }
    }

    /**
     * Check if a hunter with tied-up captives is within delivery range of
     * other players, and try to deliver the captives for bounties.
     *
     * @param hunter The player to check
     */
    private static void checkBountyDelivery(ServerPlayer hunter) {
        // Check if player has captives
        PlayerBindState hunterState = PlayerBindState.getInstance(hunter);
        if (hunterState == null) return;

        PlayerCaptorManager captorManager = hunterState.getCaptorManager();
        if (captorManager == null || !captorManager.hasCaptives()) return;

        // Check for active bounties
        BountyManager bountyManager = BountyManager.get(hunter.m_284548_());
        List<Bounty> bounties = bountyManager.getBounties(hunter.m_284548_());
        if (bounties.isEmpty()) return;

        int radius = ModGameRules.getBountyDeliveryRadius(hunter.m_284548_().m_46469_());
        // The radius is squared once for the neighbour scan. The cast makes the product a double,
        // so radius 50 gives 2500.0.
        double radiusSq = (double) radius * radius;

        // Find nearby players who could be clients (within delivery range of hunter)
        List<ServerPlayer> nearbyPlayers = new ArrayList<>();
        // Only players in the hunter's own level are candidate clients, and the hunter is
        // excluded.
        for (Player p : hunter.m_9236_().m_6907_()) {
            if (p != hunter && p instanceof ServerPlayer sp) {
                double distSq = hunter.m_20280_(p);
                if (distSq <= radiusSq) {
                    nearbyPlayers.add(sp);
                }
            }
        }

        // Check each captive from hunter's captor manager
        List<ServerPlayer> validCaptives = new ArrayList<>();
        for (I_Kidnapped captive : captorManager.getCaptives()) {
            LivingEntity captiveEntity = captive.asLivingEntity();
            // Only player captives count toward bounties; any other captive is skipped.
            if (captiveEntity != null && captiveEntity instanceof ServerPlayer captivePlayer) {
                // Check if captive is tied up
                I_Kidnapped captiveState = KidnappedHelper.getKidnappedState(captivePlayer);
                if (captiveState != null && captiveState.isRenmeVio()) {
                    validCaptives.add(captivePlayer);
                }
            }
        }

        if (validCaptives.isEmpty()) return;

        // Try to deliver each captive to each nearby player
        for (ServerPlayer potentialClient : nearbyPlayers) {
            for (ServerPlayer captivePlayer : validCaptives) {
                // Check if captive is near the client
                if (captivePlayer.m_20270_(potentialClient) <= radius) {
                    // Attempt delivery
                    boolean delivered = bountyManager.tryDeliverCaptive(
                        hunter, potentialClient, captivePlayer
                    );

                    if (delivered) {
                        RenmeVioMod.LOGGER.info(
                            "[BOUNTY] Delivery detected: {} delivered {} to {}",
                            hunter.m_7755_().getString(),
                            captivePlayer.m_7755_().getString(),
                            potentialClient.m_7755_().getString()
                        );
                    }
                }
            }
        }
    }

    /**
     * Notify the bounty manager when a player logs in.
     */
    @SubscribeEvent
    public static void onPlayerLogin(
        PlayerEvent.PlayerLoggedInEvent event
    ) {
        if (
            event.getEntity() instanceof ServerPlayer player
        ) {
            BountyManager manager = BountyManager.get(player.m_284548_());
            manager.onPlayerJoin(player);
        }
    }
}
