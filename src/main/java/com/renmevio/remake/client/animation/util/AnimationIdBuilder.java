package com.renmevio.remake.client.animation.util;

import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.PoseType;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * AnimationIdBuilder - Utility for building animation resource IDs.
 *
 * <p>Single responsibility: Generate standardized animation IDs.
 *
 * <p>Animation naming convention:
 * <ul>
 *   <li>{base}{mode}{sneak}{variant} for standard poses</li>
 *   <li>{base}_legs for legs-only mode</li>
 *   <li>{position}_{bindType}{sneak}{variant} for position overrides (sit, kneel)</li>
 *   <li>{position}_free{sneak}{variant} for positions without a bind</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class AnimationIdBuilder {

    private static final String NAMESPACE = "renmevio";

    /** Suffix for arms-only bind mode (e.g., "_arms") */
    private static final String SUFFIX_ARMS = "_arms";

    /** Suffix for legs-only bind mode (e.g., "_legs") */
    private static final String SUFFIX_LEGS = "_legs";

    /** Suffix for idle animation variant */
    private static final String SUFFIX_IDLE = "_idle";

    /** Suffix for walking animation variant (DOG pose only) */
    private static final String SUFFIX_WALK = "_walk";

    /** Suffix for struggle/stress animation variant */
    private static final String SUFFIX_STRUGGLE = "_struggle";

    /** Suffix for sneak state (e.g., "_sneak") */
    private static final String SUFFIX_SNEAK = "_sneak";

    private AnimationIdBuilder() {
        // Utility class
    }

    // ==================== BASE NAMING ====================

    /**
     * Get the base animation name for a pose type.
     * This is the prefix used in all animation files for this pose.
     *
     * @param poseType The pose type
     * @return Base name of the pose's animations
     */
    public static String getBaseName(PoseType poseType) {
        return poseType.getAnimationId();
    }

    /**
     * Get the mode suffix for a bind mode.
     *
     * @param bindMode The bind mode
     * @return Mode suffix: "_arms", "_legs", or "" for full
     */
    public static String getModeSuffix(BindMode bindMode) {
        return switch (bindMode) {
            case ARMS -> SUFFIX_ARMS;
            case LEGS -> SUFFIX_LEGS;
            // Every mode other than ARMS and LEGS, FULL included, adds no suffix.
            default -> "";
        };
    }

    /**
     * Get the bind type name for animation naming.
     * Maps pose types to their animation-friendly names.
     *
     * @param poseType The pose type
     * @return Bind type name for animations
     */
    public static String getBindTypeName(PoseType poseType) {
        return poseType.getBindTypeName();
    }

    // ==================== BUILDERS ====================

    /**
     * Build animation ID based on pose type, bind mode, and state.
     *
     * @param poseType The pose type of the bind
     * @param bindMode The bind mode
     * @param positionPrefix Position prefix for special positions (e.g. "sit", "kneel"), or null
     * @param isStruggling Whether the entity is currently struggling
     * @param hasBind Whether the entity has any bind
     * @return The full animation ID
     */
    public static String build(PoseType poseType, BindMode bindMode, String positionPrefix, boolean isStruggling, boolean hasBind) {
        // Sneaking and moving default to false.
        return build(poseType, bindMode, positionPrefix, isStruggling, hasBind, false);
    }

    /**
     * Build animation ID based on pose type, bind mode, state, and sneaking.
     *
     * @param poseType The pose type of the bind
     * @param bindMode The bind mode
     * @param positionPrefix Position prefix for special positions (e.g. "sit", "kneel"), or null
     * @param isStruggling Whether the entity is currently struggling
     * @param hasBind Whether the entity has any bind
     * @param isSneaking Whether the player is sneaking (appends _sneak suffix)
     * @return The full animation ID
     */
    public static String build(PoseType poseType, BindMode bindMode, String positionPrefix, boolean isStruggling, boolean hasBind, boolean isSneaking) {
        return build(poseType, bindMode, positionPrefix, isStruggling, hasBind, isSneaking, false);
    }

    /**
     * Build animation ID based on pose type, bind mode, state, sneaking, and movement.
     *
     * @param poseType The pose type of the bind
     * @param bindMode The bind mode
     * @param positionPrefix Position prefix for special positions (e.g. "sit", "kneel"), or null
     * @param isStruggling Whether the entity is currently struggling
     * @param hasBind Whether the entity has any bind
     * @param isSneaking Whether the player is sneaking (appends _sneak suffix)
     * @param isMoving Whether the player is moving (only affects DOG pose -> _walk variant)
     * @return The full animation ID
     */
    public static String build(PoseType poseType, BindMode bindMode, String positionPrefix, boolean isStruggling, boolean hasBind, boolean isSneaking, boolean isMoving) {
        String sneakSuffix = isSneaking ? SUFFIX_SNEAK : "";

        // Determine variant suffix: struggle > walk (dog only) > idle
        String variantSuffix;
        // Struggling wins even while moving: a moving, struggling DOG pose gets "_struggle", not
        // "_walk".
        if (isStruggling) {
            variantSuffix = SUFFIX_STRUGGLE;
        } else if (isMoving && poseType == PoseType.DOG) {
            variantSuffix = SUFFIX_WALK;
        } else {
            variantSuffix = SUFFIX_IDLE;
        }

        // Position overrides (sit, kneel)
        if (positionPrefix != null) {
            // Without a bind, pose type and bind mode are ignored. Example: "kneel", sneaking and
            // struggling give "kneel_free_sneak_struggle".
            if (!hasBind) {
                // Free position - no bind state
                return positionPrefix + "_free" + sneakSuffix + variantSuffix;
            }

            String bindTypeName;
            // In LEGS mode the pose's bind type name is replaced by "legs". Example: "sit", LEGS,
            // idle gives "sit_legs_idle".
            if (bindMode == BindMode.LEGS) {
                bindTypeName = "legs";
            } else {
                bindTypeName = getBindTypeName(poseType);
            }

            return positionPrefix + "_" + bindTypeName + sneakSuffix + variantSuffix;
        }
        
        // Standard position animation using PoseType
        String baseName = getBaseName(poseType);
        String modeSuffix = getModeSuffix(bindMode);
        
        if (bindMode == BindMode.LEGS) {
            // LEGS mode uses neither sneak nor variant suffix
            return baseName + modeSuffix;
        }
        
        // Example: ARMS, sneaking, idle gives "{base}_arms_sneak_idle". FULL while struggling
        // gives "{base}_struggle".
        return baseName + modeSuffix + sneakSuffix + variantSuffix;
    }

    /**
     * Build a resource location for a position animation.
     *
     * @param posePrefix Position prefix (e.g. sit, kneel)
     * @param poseType The pose type of the bind
     * @param bindMode The bind mode
     * @param isStruggling Whether the entity is currently struggling
     * @return Resource location for the animation
     */
    public static ResourceLocation buildPositionAnimation(String posePrefix, PoseType poseType, BindMode bindMode, boolean isStruggling) {
        String bindTypeName;
        if (bindMode == BindMode.LEGS) {
            bindTypeName = "legs";
        } else {
            bindTypeName = getBindTypeName(poseType);
        }

        // There is no sneak or walk part here. These names match build's output only when not
        // sneaking and not walking.
        String variantSuffix = isStruggling ? SUFFIX_STRUGGLE : SUFFIX_IDLE;
        String animationName = posePrefix + "_" + bindTypeName + variantSuffix;
        // Example: "kneel", LEGS, not struggling gives the path "kneel_legs_idle" in the "renmevio"
        // namespace.
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, animationName);
    }

    /**
     * Build a resource location for a free position idle animation.
     *
     * @param posePrefix Position prefix
     * @return Resource location for the animation
     */
    public static ResourceLocation buildFreePositionAnimation(String posePrefix) {
        // This is always the idle variant; build's sneak and struggle free names have no
        // counterpart here.
        String animationName = posePrefix + "_free" + SUFFIX_IDLE;
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, animationName);
    }
}
