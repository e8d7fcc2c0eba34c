/*
 * Cancels the target's onChatMessage when the sender is a gagged LivingEntity in the current
 * client level. It scans the level's entities for a UUID match and asks MCACompat for that
 * entity's I_Kidnapped state. It calls ci.cancel() only when isGagged() is true; in every other
 * case the original handler runs.
 */
package com.renmevio.remake.mixin.client;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to disable MCA TTS for gagged villagers.
 *
 * Uses @Pseudo with string target since MCA SpeechManager may be absent.
 * The injection only applies when MCA is present.
 */
@Pseudo
@Mixin(targets = "forge.net.mca.client.tts.SpeechManager", remap = false)
public class MixinMCASpeechManager {

    /**
     * With require = 0, the mixin still applies without error if onChatMessage is not found in the
     * target.
     */
    @Inject(method = "onChatMessage", at = @At("HEAD"), cancellable = true, require = 0)
    private void renmevio$cancelGaggedSpeech(
        Component text, UUID sender, CallbackInfo ci
    ) {
        try {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null) return;

            // A matching entity that is not a LivingEntity does not stop the loop. The first
            // living match returns, whether or not it was gagged.
            for (Entity entity : level.m_104735_()) {
                if (entity.m_20148_().equals(sender)
                    && entity instanceof LivingEntity living) {
                    I_Kidnapped state = MCACompat.getKidnappedState(living);
                    if (state != null && state.isGagged()) {
                        RenmeVioMod.LOGGER.debug("[MCA] Blocked TTS for gagged villager: {}", living.m_7755_().getString());
                        ci.cancel();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup is logged at debug level and then swallowed, and the
            // original handler still runs.
            RenmeVioMod.LOGGER.debug("[MCA] TTS cancellation check failed: {}", e.getMessage());
        }
    }
}
