package com.renmevio.remake.client.animation.render;

import com.mojang.math.Axis;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.state.HumanChairHelper;
import com.renmevio.remake.state.PlayerBindState;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles dog pose body rotation (visual only, no hitbox change).
 * - Dog pose: body rotates to face movement direction, head turns with limits
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public class DogPoseRenderHandler {

    /**
     * State per player: [targetRotation, currentRotation, appliedRotationDelta,
     * isMoving]
     */
    private static final Int2ObjectMap<float[]> dogPoseState =
        new Int2ObjectOpenHashMap<>();
    /**
     * Indices into the per-player float[4]. Every array stored in dogPoseState has exactly these
     * four slots.
     */
    private static final int IDX_TARGET = 0;
    private static final int IDX_CURRENT = 1;
    private static final int IDX_DELTA = 2;
    private static final int IDX_MOVING = 3;

    /**
     * Get the rotation delta applied during pose render (for head transform
     * correction). When bodyRot is rotated but headRot is not, we need to
     * subtract this delta.
     *
     * @param playerId Player entity ID
     * @return The rotation delta applied, or 0 if no dog pose state
     */
    public static float getAppliedRotationDelta(int playerId) {
        // Entries stay after the pose ends, because the handler returns early without updating
        // them. The last delta stays readable until clearState.
        float[] state = dogPoseState.get(playerId);
        return state != null ? state[IDX_DELTA] : 0.0f;
    }

    /** Returns whether the player was moving during the last dog pose render tick. */
    public static boolean isDogPoseMoving(int playerId) {
        float[] state = dogPoseState.get(playerId);
        // IDX_MOVING only ever holds 1 or 0, so 0.5 separates the two.
        return state != null && state[IDX_MOVING] > 0.5f;
    }

    /**
     * Clear all stored per-player state.
     */
    public static void clearState() {
        // Entries are keyed by entity ID, and this is the only place they are removed.
        dogPoseState.clear();
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }
        if (player.m_213877_() || !player.m_6084_()) {
            return;
        }

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) {
            return;
        }

        // Only handle dog/chair pose
        ItemStack bindForPose = state.getCurrentBind();
        if (
            bindForPose.m_41619_() ||
            !(bindForPose.m_41720_() instanceof ItemBind itemBind)
        ) {
            return;
        }
        PoseType bindPoseType = itemBind.getPoseType();
        bindPoseType = HumanChairHelper.resolveEffectivePose(
            bindPoseType,
            bindForPose
        );
        // PetBedRenderHandler.isDogOrChairPose resolves the pose the same way. It skips its own Y
        // offset for exactly these two poses, because this handler applies it.
        if (
            bindPoseType != PoseType.DOG &&
            bindPoseType != PoseType.HUMAN_CHAIR
        ) {
            return;
        }

        // Lower player by 0.375 blocks (6 pixels)
        event.getPoseStack().m_85837_(0, RenderConstants.DOG_AND_PETBED_Y_OFFSET, 0);

        int playerId = player.m_19879_();
        Vec3 movement = player.m_20184_();
        // Movement at or below 0.0001 counts as stationary.
        boolean isMoving = movement.m_165925_() > 0.0001;

        float[] dogState = dogPoseState.get(playerId);
        // Target and current both start at f_20883_, so the first delta is 0 and the model does
        // not jump on its first frame.
        if (dogState == null) {
            dogState = new float[] {
                player.f_20883_,
                player.f_20883_,
                0f,
                0f,
            };
            dogPoseState.put(playerId, dogState);
        }

        // HUMAN_CHAIR: follow body yaw with no rotation offset
        if (bindPoseType == PoseType.HUMAN_CHAIR) {
            // Current equals f_20883_, so the delta computed below is 0. The chair pose gets the Y
            // offset but no rotation, and it is always reported as not moving.
            dogState[IDX_CURRENT] = player.f_20883_;
            dogState[IDX_TARGET] = player.f_20883_;
            dogState[IDX_DELTA] = 0;
            dogState[IDX_MOVING] = 0;
        } else {
            // DOG: Body faces movement direction when moving, faces head
            // direction when stationary
            float target;
            if (isMoving) {
                // Gives the direction of horizontal motion in degrees. For example, motion along
                // +z gives 0 and motion along +x gives -90.
                target = (float) Math.toDegrees(
                    Math.atan2(-movement.f_82479_, movement.f_82481_)
                );
            } else {
                target = player.f_20885_;
            }

            // === HEAD AT LIMIT DETECTION ===
            float predictedHeadYaw = Mth.m_14177_(
                player.f_20885_ - dogState[IDX_CURRENT]
            );
            float maxYaw = isMoving
                ? RenderConstants.HEAD_MAX_YAW_MOVING
                : RenderConstants.HEAD_MAX_YAW_STATIONARY;
            // Worked: while moving the threshold is 60*0.85 = 51°; at rest it is 90*0.85 = 76.5°.
            boolean headAtLimit =
                Math.abs(predictedHeadYaw) >
                maxYaw * RenderConstants.HEAD_AT_LIMIT_RATIO;

            // If head at limit and not moving, snap body immediately
            if (headAtLimit && !isMoving) {
                // The snap puts the head at 0.7 of max yaw on the same side: at rest, 90*0.7 = 63°
                // from f_20885_. That is under the 76.5° threshold, so it does not snap again on
                // the next frame.
                float releaseDirection = predictedHeadYaw > 0 ? 1 : -1;
                dogState[IDX_CURRENT] =
                    player.f_20885_ -
                    releaseDirection *
                    maxYaw *
                    RenderConstants.HEAD_SNAP_RELEASE_RATIO;
                dogState[IDX_TARGET] = dogState[IDX_CURRENT];
            } else {
                // Smooth rotation with speed based on movement state
                float targetDelta = Mth.m_14177_(
                    target - dogState[IDX_TARGET]
                );
                float targetSpeed = isMoving
                    ? RenderConstants.DOG_TARGET_SPEED_MOVING
                    : RenderConstants.DOG_TARGET_SPEED_STATIONARY;
                // Smoothing happens in two stages: target eases toward the raw direction, then
                // current eases toward target. Each render call closes a fixed fraction of the
                // gap, for example 0.3 and then 0.12 at rest.
                dogState[IDX_TARGET] += targetDelta * targetSpeed;

                float rotDelta = Mth.m_14177_(
                    dogState[IDX_TARGET] - dogState[IDX_CURRENT]
                );
                float speed = isMoving
                    ? RenderConstants.DOG_ROT_SPEED_MOVING
                    : RenderConstants.DOG_ROT_SPEED_STATIONARY;
                dogState[IDX_CURRENT] += rotDelta * speed;
            }
        }

        // Compute delta and apply rotation (needed by HumanChair and Dog)
        dogState[IDX_DELTA] = player.f_20883_ - dogState[IDX_CURRENT];
        dogState[IDX_MOVING] =
            isMoving && bindPoseType != PoseType.HUMAN_CHAIR ? 1f : 0f;

        // Rotating by the delta turns the model from f_20883_ to the smoothed rotation. Head
        // correction reads the same value through getAppliedRotationDelta.
        event.getPoseStack().m_252781_(
            Axis.f_252436_.m_252977_(dogState[IDX_DELTA])
        );
    }
}
