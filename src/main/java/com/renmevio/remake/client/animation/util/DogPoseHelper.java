package com.renmevio.remake.client.animation.util;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * DogPoseHelper - Utility for applying dog pose transforms to player models.
 *
 * Single responsibility: Head rotation compensation for dog pose.
 *
 * When players perform dog walk/idle animations, their head pitch and yaw
 * need to be compensated to stay level while the body rotates.
 */
@OnlyIn(Dist.CLIENT)
public final class DogPoseHelper {

    /** Degrees to radians conversion factor */
    private static final float DEG_TO_RAD = 0.017453292F;

    /** -90 degrees in radians (pitch offset for dog pose) */
    private static final float HEAD_PITCH_OFFSET = (float) Math.toRadians(-90);

    private DogPoseHelper() {
        // Utility class
    }

    /**
     * Apply dog pose head compensation to a head model part.
     *
     * <p>Transform breakdown:
     * <ul>
     *   <li>X rotation: -90° + headPitch</li>
     *   <li>Y rotation: 0</li>
     *   <li>Z rotation: -headYaw</li>
     * </ul>
     *
     * @param head The head model part to transform
     * @param hat The hat model part to sync (same rotations), or null to skip
     * @param headPitch Head pitch in degrees
     * @param headYaw Head yaw in degrees
     */
    public static void applyHeadCompensation(
        ModelPart head,
        ModelPart hat,
        float headPitch,
        float headYaw
    ) {
        // Compensate head pitch (X axis) - keep head horizontal on dog's back
        head.f_104203_ = HEAD_PITCH_OFFSET + (headPitch * DEG_TO_RAD);

        // Compensate head yaw (Y axis) - no forward lean
        head.f_104204_ = 0;

        // Apply head swivel (Z axis) - left/right look, negated yaw
        head.f_104205_ = -headYaw * DEG_TO_RAD;

        // Sync hat layer to face same direction as head
        if (hat != null) {
            // This runs after all three head angles are written, so the hat receives their final
            // values. Passing null skips it.
            hat.m_104315_(head);
        }
    }

    /**
     * Apply dog pose head compensation with clamped yaw.
     *
     * @param head The head model part
     * @param hat The hat model part, or null
     * @param headPitch Player's head pitch
     * @param headYaw Player's head yaw (will be wrapped and clamped)
     * @param maxYaw Maximum yaw angle in degrees
     */
    public static void applyHeadCompensationClamped(
        ModelPart head,
        ModelPart hat,
        float headPitch,
        float headYaw,
        float maxYaw
    ) {
        // Example: maxYaw 45 and headYaw 100 give 45, which becomes a Z rotation of about -0.785
        // rad.
        float clampedYaw = Mth.m_14036_(
            Mth.m_14177_(headYaw),
            -maxYaw,
            maxYaw
        );
        // Pitch is passed without clamping. For example, headPitch 30 gives an X rotation of -60
        // degrees, about -1.047 rad.
        applyHeadCompensation(head, hat, headPitch, clampedYaw);
    }
}
