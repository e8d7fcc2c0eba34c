package com.renmevio.remake.mixin.client;

import com.renmevio.remake.client.state.PetBedClientState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that keeps players on a pet bed in pet bed state 2 from showing
 * as sleeping on the client: isSleeping() returns false for them.
 */
@Mixin(LivingEntity.class)
public abstract class MixinLivingEntitySleeping {

    /**
     * Injected at HEAD with cancellable, so setting a return value skips the original check
     * entirely.
     */
    @Inject(method = "isSleeping", at = @At("HEAD"), cancellable = true)
    private void renmevio$hidePetBedSleeping(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;

        // Only apply on client side for players
        if (!self.m_9236_().m_5776_()) return;
        // Server-side and non-player calls keep normal behaviour.
        if (!(self instanceof Player player)) return;

        // Check if this player is on a pet bed in state 2
        if (PetBedClientState.get(player.m_20148_()) == 2) {
            // Override: return false (not sleeping)
            cir.setReturnValue(false);
        }
    }
}
