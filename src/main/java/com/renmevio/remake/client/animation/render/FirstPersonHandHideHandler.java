/*
 * Cancels each first-person hand render while the local player's bind state reports isRenmeVio or
 * mittens, reading state from the client's own player rather than from the event.
 */
package com.renmevio.remake.client.animation.render;

import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancel first-person hand rendering for bound or mittened players.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public class FirstPersonHandHideHandler {

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        LocalPlayer player = mc.f_91074_;
        // With no local player or no bind state, the hands render normally.
        if (player == null) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) return;

        // Cancel hand rendering when the player is tied up or has mittens equipped.
        if (state.isRenmeVio() || state.hasMittens()) {
            // Canceling skips this hand and its held item for the frame; nothing is stored, so the
            // hands return as soon as both flags are false.
            event.setCanceled(true);
        }
    }
}
