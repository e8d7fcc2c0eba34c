package com.renmevio.remake.mixin;

import com.renmevio.remake.state.HumanChairHelper;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels normal body rotation when a player is held in an active human-chair
 * bind. Without this, the entity body rotates toward the camera, shifting every
 * render offset when the player turns.
 *
 * <p>{@code tickHeadTurn} is called each tick with the entity's desired body-Y
 * rotation. When the player is held in an active human-chair bind, the body
 * rotation is set back to the static chair facing and the method is cancelled
 * by setting its return value, so the body is never yawed.</p>
 */
@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityBodyRot {

    /**
     * Runs at HEAD so that, for a locked player, none of the original turning logic runs.
     * Non-players and unbound players fall through with normal rotation.
     */
    @Inject(method = "tickHeadTurn", at = @At("HEAD"), cancellable = true)
    private void renmevio$lockBodyForHumanChair(
            float yRot, float animStep, CallbackInfoReturnable<Float> cir) {

        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player)) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        // A null state means no bind data exists for this player. In that case the body rotation
        // is left alone.
        if (state == null || !state.isRenmeVio()) return;

        ItemStack bind = state.getCurrentBind();
        if (bind.m_41619_()) return;
        // Only an active human-chair bind locks the body. Any other bind keeps normal turning.
        if (!HumanChairHelper.isActive(bind)) return;

        // Lock body Y-rotation back to the static chair facing. We override
        // both the current and previous body rotation so the renderer sees a
        // stable pose.
        float lockedYaw = HumanChairHelper.getFacing(bind);
        self.f_20883_ = lockedYaw;
        self.f_20884_ = lockedYaw;

        // Return animStep unchanged as the method's result.
        cir.setReturnValue(animStep);
    }
}
