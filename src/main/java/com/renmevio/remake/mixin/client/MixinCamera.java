package com.renmevio.remake.mixin.client;

import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.state.HumanChairHelper;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to adjust camera position for DOG pose bound players.
 * Lowers the camera in first-person view.
 * In human chair mode, also moves the camera forward along the chair facing direction.
 * Only applies when DOG pose is active.
 */
@Mixin(Camera.class)
public abstract class MixinCamera {

    @Shadow
    private Vec3 f_90552_; // position field

    @Shadow
    protected abstract void m_90581_(Vec3 position); // setPosition

    /**
     * Lower the camera eye position by 0.6 blocks for DOG pose.
     * In human chair mode, also moves the camera forward by 0.6 blocks
     * in the chair facing direction.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void renmevio$lowerCameraForDogPose(BlockGetter level, Entity entity,
            boolean detached, boolean thirdPersonReverse, float partialTick,
            CallbackInfo ci) {
        // Only apply to first-person view (not detached camera)
        if (detached) {
            // Detached, third-person cameras are left unchanged.
            return;
        }

        // Check if entity is a player
        if (!(entity instanceof Player player)) {
            return;
        }

        // Check if player is bound with DOG pose
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null)
            return;

        ItemStack bind = state.getCurrentBind();
        if (bind.m_41619_() || !(bind.m_41720_() instanceof ItemBind itemBind)) {
            return;
        }

        if (itemBind.getPoseType() != PoseType.DOG) {
            return;
        }

        // Lower the camera eye position by 0.6 blocks
        m_90581_(this.f_90552_.m_82520_(0, -0.6, 0));

        // Move camera forward along the chair facing direction
        if (HumanChairHelper.isActive(bind)) {
            // The forward step reads the position already lowered, so both offsets add up. Facing
            // 0 moves +0.6 on Z; facing 90 moves -0.6 on X.
            float facing = HumanChairHelper.getFacing(bind);
            float yawRad = (float) Math.toRadians(facing);
            double forwardDist = 0.6;
            double fx = -Math.sin(yawRad) * forwardDist;
            double fz = Math.cos(yawRad) * forwardDist;
            m_90581_(this.f_90552_.m_82520_(fx, 0, fz));
        }
    }
}
