package com.renmevio.remake.mixin;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.compat.mca.ai.chatai.RenmeVioModule;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.GagTalkManager;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Mixin to intercept and modify MCA's OpenAI chat AI behavior.
 * This allows us to inject RenmeVio-specific information into AI prompts.
 *
 * <p>The {@code @Pseudo} annotation keeps this optional when MCA is absent.</p>
 */
@Pseudo
@Mixin(targets = "forge.net.mca.entity.ai.chatAI.OpenAIChatAI", remap = false)
public class MixinMCAOpenAIChatAI {

    /**
     * Inject RenmeVio context into MCA's chat AI after the player module is applied.
     *
     * <p>This method hooks into MCA's AI pipeline to add bondage-related
     * information to the NPC's knowledge.</p>
     *
     * @param sender The player sending the message (Object to avoid dependencies)
     * @param receiver The villager receiving the message (LivingEntity)
     * @param message The message from the player
     * @param cir Callback info for return value
     * @param config MCA's NPC configuration (Object to avoid dependencies)
     * @param isInHouse Whether the villager is in their house
     * @param playerName Player's display name
     * @param villagerName Villager's name
     * @param time Captured time value
     * @param pastDialogue Past dialogue entries
     * @param parameters AI input list
     */
    @Inject(
        method = "answer",
        at = @At(
            value = "INVOKE",
            target = "Lforge/net/mca/entity/ai/chatAI/modules/PlayerModule;apply(Ljava/util/List;Lforge/net/mca/entity/VillagerEntityMCA;Lnet/minecraft/server/network/ServerPlayerEntity;)V",
            shift = At.Shift.AFTER
        ),
        locals = LocalCapture.CAPTURE_FAILSOFT,
        require = 0  // Optional injection - don't fail if method signature differs
    )
    private void renmevio$injectBondageContext(
        Object sender,  // PlayerEntity as Object
        Object receiver, // VillagerEntityMCA as Object
        String message,
        CallbackInfoReturnable<Optional<String>> cir,
        Object config, // NPCConfig as Object
        boolean isInHouse,
        String playerName,
        String villagerName,
        long time,
        List<?> pastDialogue,
        List<String> parameters
    ) {
        // Runs right after PlayerModule.apply, so RenmeVio lines go into the same parameters list
        // the player module just filled. The captured locals must match answer's local order.
        // CAPTURE_FAILSOFT skips this injection on a mismatch instead of crashing.
        try {
            // Cast to actual types at runtime to avoid compile-time dependency
            if (receiver instanceof LivingEntity livingEntity
                && sender instanceof Player player) {
                // Apply our RenmeVio module
                RenmeVioModule.apply(parameters, livingEntity, player);
                RenmeVioMod.LOGGER.debug(
                    "[MCA AI] Injected RenmeVio context for {}",
                    livingEntity.m_7755_().getString()
                );
            }
        } catch (Exception e) {
            // Graceful fallback - don't crash if MCA's API changes
            RenmeVioMod.LOGGER.debug(
                "[MCA AI] Failed to inject context: {}",
                e.getMessage()
            );
        }
    }

    /**
     * Modify the AI response if villager is gagged.
     * This hooks into the answer method to transform the response AFTER it's generated.
     *
     * @param sender The player (Object)
     * @param receiver The villager (Object)
     * @param message The message (String)
     * @param cir Callback info with result
     */
    @Inject(
        method = "answer",
        at = @At("RETURN"),
        cancellable = true,
        require = 0 // Optional - don't fail if signature differs
    )
    private void renmevio$transformGaggedResponse(
        Object sender,
        Object receiver,
        String message,
        CallbackInfoReturnable<Optional<String>> cir
    ) {
        // Runs at every return of answer, after the reply is produced. Setting the return value
        // here changes what the caller receives.
        try {
            // Only process if there's a result
            Optional<String> result = cir.getReturnValue();
            // An empty Optional means there is no reply to muffle, so it is passed through as is.
            if (result == null || result.isEmpty()) {
                return;
            }

            // Check if receiver is a gagged RenmeVio victim
            if (!(receiver instanceof LivingEntity livingEntity)) {
                return;
            }

            I_Kidnapped state = MCACompat.getKidnappedState(livingEntity);
            if (state == null || !state.isGagged()) {
                return; // Not gagged - return original response
            }

            // Transform the response to gagged speech
            String originalResponse = result.get();
            ItemStack gag = state.getCurrentGag();
            // If this call throws, the return value has not been replaced yet, so the ungagged
            // reply goes through.
            String gaggedResponse = GagTalkManager.transformToGaggedSpeech(originalResponse, gag);

            RenmeVioMod.LOGGER.debug("[MCA AI] Applied gagtalk to AI response");

            // Replace the return value with transformed response
            cir.setReturnValue(Optional.of(gaggedResponse));

        } catch (Exception e) {
            // Graceful fallback - return original response if transformation fails
            RenmeVioMod.LOGGER.debug(
                "[MCA AI] Failed to transform gagged response: {}",
                e.getMessage()
            );
        }
    }
}
