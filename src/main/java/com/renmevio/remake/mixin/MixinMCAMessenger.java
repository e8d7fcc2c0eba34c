package com.renmevio.remake.mixin;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.GagTalkManager;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for MCA Villager speech integration.
 *
 * <p>Adds:
 * <ul>
 *   <li>{@link #isSpeechImpaired()} - Check if the villager is gagged</li>
 *   <li>{@link #playSpeechEffect()} - Speech effect hook, skipped if gagged</li>
 *   <li>{@link #transformMessage(MutableComponent)} - Transform speech to muffled</li>
 * </ul>
 */
@Pseudo
@Mixin(targets = "forge.net.mca.entity.VillagerEntityMCA", remap = false)
public abstract class MixinMCAMessenger {

    /**
     * Check if speech is impaired (gagged).
     *
     * @return true if the villager is gagged and cannot speak
     */
    public boolean isSpeechImpaired() {
        // Any exception is treated as not gagged, so a failed state lookup never silences the
        // villager.
        try {
            LivingEntity entity = (LivingEntity) (Object) this;
            I_Kidnapped state = MCACompat.getKidnappedState(entity);
            return state != null && state.isGagged();
        } catch (Exception e) {
            // Silently ignore - speech works normally if error
            RenmeVioMod.LOGGER.debug(
                    "[MCA] isSpeechImpaired check failed: {}",
                    e.getMessage()
            );
            return false;
        }
    }

    /**
     * Speech effect hook - skipped if the villager is gagged.
     */
    public void playSpeechEffect() {
        try {
            LivingEntity entity = (LivingEntity) (Object) this;
            I_Kidnapped state = MCACompat.getKidnappedState(entity);

            if (state != null && state.isGagged()) {
                RenmeVioMod.LOGGER.debug(
                        "[MCA] playSpeechEffect cancelled for gagged villager"
                );
                return;
            }
        } catch (Exception e) {
            RenmeVioMod.LOGGER.debug(
                    "[MCA] playSpeechEffect check failed: {}",
                    e.getMessage()
            );
        }
    }

    /**
     * Transform a message based on the villager's gag.
     *
     * @param message Original message component
     * @return Transformed or original message
     */
    public MutableComponent transformMessage(MutableComponent message) {
        // If the villager is not gagged, or anything throws, the original component is returned
        // unchanged.
        try {
            LivingEntity entity = (LivingEntity) (Object) this;
            I_Kidnapped state = MCACompat.getKidnappedState(entity);

            if (state == null || !state.isGagged()) {
                return message;
            }

            ItemStack gag = state.getCurrentGag();
            String originalText = message.getString();
            // If this call throws, the catch below runs and the ungagged message is returned.
            String gaggedText = GagTalkManager.transformToGaggedSpeech(originalText, gag);

            RenmeVioMod.LOGGER.debug("[MCA] Applied gagtalk transformation for villager");

            // Only the flattened text from getString goes into the new component. Styling or
            // structure on the original message is not carried over.
            return Component.m_237113_(gaggedText);
        } catch (Exception e) {
            // Silently ignore - message sent normally if error
            RenmeVioMod.LOGGER.debug(
                    "[MCA] transformMessage failed: {}",
                    e.getMessage()
            );
        }

        return message;
    }

    /**
     * Block welcome sound if villager is gagged.
     *
     * @param ci Callback info
     */
    @Inject(method = "playWelcomeSound", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void renmevio$blockWelcomeSound(CallbackInfo ci) {
        // require = 0 skips this hook without error if the target has no playWelcomeSound. If the
        // state lookup throws, the sound still plays because nothing is cancelled.
        try {
            LivingEntity entity = (LivingEntity) (Object) this;
            I_Kidnapped state = MCACompat.getKidnappedState(entity);

            if (state != null && state.isGagged()) {
                // Gagged villagers can't greet
                RenmeVioMod.LOGGER.debug("[MCA] playWelcomeSound blocked for gagged villager");
                ci.cancel();
            }
        } catch (Exception e) {
            RenmeVioMod.LOGGER.debug(
                    "[MCA] playWelcomeSound check failed: {}",
                    e.getMessage()
            );
        }
    }

    /**
     * Block surprised sound if villager is gagged.
     *
     * @param ci Callback info
     */
    @Inject(method = "playSurprisedSound", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void renmevio$blockSurprisedSound(CallbackInfo ci) {
        // Same rules as the welcome-sound hook: optional injection, and sound plays on error. Only
        // a confirmed gag cancels it.
        try {
            LivingEntity entity = (LivingEntity) (Object) this;
            I_Kidnapped state = MCACompat.getKidnappedState(entity);

            if (state != null && state.isGagged()) {
                RenmeVioMod.LOGGER.debug("[MCA] playSurprisedSound blocked for gagged villager");
                ci.cancel();
            }
        } catch (Exception e) {
            RenmeVioMod.LOGGER.debug(
                    "[MCA] playSurprisedSound check failed: {}",
                    e.getMessage()
            );
        }
    }
}
