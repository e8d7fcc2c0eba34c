package com.renmevio.remake.events;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents hostile mobs from targeting tied-up players.
 * When a player is tied up (PlayerBindState.isRenmeVio()), Monster entities
 * cannot pick them as a new target.
 *
 * NOTE: This only affects entities extending Monster.
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MonsterTargetingHandler {

    /**
     * Cancelling this event stops the target change. A monster that targeted the player before the
     * player was tied up is not affected.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Only interested in Monster entities trying to target something
        if (!(event.getEntity() instanceof Monster monster)) {
            return;
        }

        // Only interested if the new target is a player
        LivingEntity newTarget = event.getNewTarget();
        if (!(newTarget instanceof Player player)) {
            return;
        }

        // Check if player is tied up - only applies to server players
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerBindState state = PlayerBindState.getInstance(serverPlayer);
            // A missing bind state counts as not tied up, so the monster may target the player.
            if (state != null && state.isRenmeVio()) {
                event.setCanceled(true);
                RenmeVioMod.LOGGER.debug("[MonsterTargetingHandler] {} ignored tied-up player {}",
                    monster.getName().getString(), player.getName().getString());
            }
        }
    }
}
