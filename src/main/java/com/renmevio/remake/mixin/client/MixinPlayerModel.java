package com.renmevio.remake.mixin.client;

import com.renmevio.remake.client.animation.render.DogPoseRenderHandler;
import com.renmevio.remake.client.animation.util.DogPoseHelper;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to adjust player model head rotations when in DOG pose bondage.
 *
 * <p>Applies clamped head compensation at the end of setupAnim.
 * The max head yaw depends on movement state (stationary vs moving).
 *
 * <p>Only applies if the player is currently bound with DOG pose type.
 */
@Mixin(PlayerModel.class)
public class MixinPlayerModel {

	/**
	 * @param entity The entity being rendered
	 * @param limbSwing Limb animation position
	 * @param limbSwingAmount Limb animation amount
	 * @param ageInTicks Animation age in ticks
	 * @param netHeadYaw Head yaw rotation
	 * @param headPitch Head pitch rotation
	 * @param ci Callback info
	 */
	@Inject(method = "setupAnim", at = @At("TAIL"))
	private void renmevio$adjustDogPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
		float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {

		// Only client players have bind state here; other living entities keep the vanilla pose.
		if (!(entity instanceof AbstractClientPlayer player)) {
			return;
		}

		// Check if player is bound with DOG pose
		PlayerBindState state = PlayerBindState.getInstance(player);
		if (state == null) return;
		ItemStack bind = state.getCurrentBind();

		if (bind.m_41619_() || !(bind.m_41720_() instanceof ItemBind itemBind)) {
			return;
		}

		if (itemBind.getPoseType() != PoseType.DOG) {
			return;
		}

		PlayerModel<?> self = (PlayerModel<?>) (Object) this;

		// Add the applied body rotation delta to the head yaw
		float rotationDelta = DogPoseRenderHandler.getAppliedRotationDelta(player.m_19879_());
		boolean isMoving = DogPoseRenderHandler.isDogPoseMoving(player.m_19879_());
		// Example: netHeadYaw 30 plus a body delta of 45 gives 75. That is within the 90
		// stationary limit but above the 60 moving limit.
		float headYaw = netHeadYaw + rotationDelta;
		// Narrower head yaw limit while moving
		float maxYaw = isMoving ? 60.0F : 90.0F;

		// Running at TAIL means these values replace whatever setupAnim set for the same parts.
		DogPoseHelper.applyHeadCompensationClamped(
			self.f_102808_, self.f_102809_, headPitch, headYaw, maxYaw);
	}
}
