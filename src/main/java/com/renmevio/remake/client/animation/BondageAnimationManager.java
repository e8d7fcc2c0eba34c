package com.renmevio.remake.client.animation;

import com.mojang.logging.LogUtils;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.PoseType;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Central manager for bondage animations on players and NPCs.
 *
 * Features:
 * - Play animations on any LivingEntity
 * - Query animation state
 * - Per-entity layer cleanup
 * - Uses the animation stack's addAnimLayer() for players without a factory layer
 *
 * Usage:
 * <pre>
 * // Play animation
 * BondageAnimationManager.playAnimation(entity, "struggle");
 *
 * // Stop animation
 * BondageAnimationManager.stopAnimation(entity);
 * </pre>
 */
@OnlyIn(Dist.CLIENT)
public class BondageAnimationManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Registry of animation layers for NPCs and custom-rendered players */
    private static final Map<UUID, ModifierLayer<IAnimation>> npcLayers =
        new ConcurrentHashMap<>();

    /** Factory ID for player animation layer */
    private static final ResourceLocation FACTORY_ID = ResourceLocation.fromNamespaceAndPath(
        "renmevio",
        "bondage"
    );

    /** Animation layer priority - high (above vanilla animations) */
    private static final int LAYER_PRIORITY = 1000;

    /**
     * Initialize the animation system - register factory.
     * Must be called during mod initialization.
     */
    public static void init() {
        // Without this registration there is nothing stored under FACTORY_ID, so getPlayerLayer
        // finds no layer and every player goes through the npcLayers stack path.
        LOGGER.info("BondageAnimationManager initializing...");

        // Register player animation factory
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
            FACTORY_ID,
            42, // Priority in factory pipeline
            (player) -> new ModifierLayer<>() // Each player gets their own ModifierLayer
        );

        LOGGER.info(
            "BondageAnimationManager: Factory registered with ID: {}",
            FACTORY_ID
        );
    }

    // ========== PLAY/STOP ANIMATIONS ==========

    /**
     * Play an animation on an entity
     * @param entity The entity to animate (NPC or victim)
     * @param animId Animation ID (without .json extension)
     * @return true if animation was started
     */
    public static boolean playAnimation(LivingEntity entity, String animId) {
        // Short ids always land in the "renmevio" namespace. ResourceLocation rejects a path with
        // invalid characters by throwing, not by returning false.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            animId
        );
        return playAnimation(entity, location);
    }

    /**
     * Play an animation on an entity
     * @param entity The entity to animate
     * @param animId Full animation ResourceLocation
     * @return true if animation was started
     */
    public static boolean playAnimation(
        LivingEntity entity,
        ResourceLocation animId
    ) {
        if (entity == null) return false;
        if (!entity.m_9236_().m_5776_()) return false; // Client only

        // Look up animation in KeyframeAnimationRegistry
        KeyframeAnimation anim =
            PlayerAnimationRegistry.getAnimation(animId);

        // Try fallback animation if not found
        if (anim == null) {
            // Only one fallback step is tried. If the fallback id is also missing, it is not
            // looked up again, and the call fails.
            ResourceLocation fallbackId = tryFallbackAnimation(animId);
            if (fallbackId != null) {
                anim = PlayerAnimationRegistry.getAnimation(fallbackId);
                if (anim != null) {
                    LOGGER.debug(
                        "Using fallback animation '{}' for missing '{}'",
                        fallbackId,
                        animId
                    );
                }
            }

            if (anim == null) {
                LOGGER.warn("Animation not found in registry: {}", animId);
                return false;
            }
        }

        // Get or create layer for entity
        ModifierLayer<IAnimation> layer = getOrCreateLayer(entity);
        if (layer != null) {
            // Skip if already playing the same animation data
            IAnimation current = layer.getAnimation();
            // The compare is by identity against the registry's KeyframeAnimation. Asking for the
            // same animation again, for example every tick, keeps the running player and its
            // progress instead of starting a new one from the beginning.
            if (
                current instanceof KeyframeAnimationPlayer player &&
                player.getData() == anim &&
                player.isActive()
            ) {
                return true;
            }

            layer.setAnimation(new KeyframeAnimationPlayer(anim));
            // Any queued retry is dropped here, so a later processPending cannot replace this
            // animation with an older pending id.
            PendingAnimationManager.remove(entity.m_20148_());
            LOGGER.debug(
                "Playing animation '{}' on entity: {}",
                animId,
                entity.m_20148_()
            );
            return true;
        } else {
            // Only players are queued, because their layer can appear later. An NPC without a
            // layer just fails.
            if (entity instanceof AbstractClientPlayer) {
                // Only the path is queued. The retry rebuilds the id under the "renmevio" namespace
                // and does not use the fallback rules.
                PendingAnimationManager.queueForRetry(
                    entity.m_20148_(),
                    animId.m_135815_()
                );
                LOGGER.debug(
                    "Animation layer not ready for {}, queued for retry",
                    entity.m_7755_().getString()
                );
            } else {
                LOGGER.warn(
                    "Animation layer is NULL for NPC: {} (type: {})",
                    entity.m_7755_().getString(),
                    entity.getClass().getSimpleName()
                );
            }
            return false;
        }
    }

    /**
     * Stop any animation on an entity
     * @param entity The entity to stop animating
     */
    public static void stopAnimation(LivingEntity entity) {
        if (entity == null) return;
        if (!entity.m_9236_().m_5776_()) return;

        ModifierLayer<IAnimation> layer = getLayer(entity);
        if (layer != null) {
            // The layer stays registered and attached; cleanup(UUID) is what drops it from
            // npcLayers.
            layer.setAnimation(null);
            LOGGER.debug("Stopped animation on entity: {}", entity.m_20148_());
        }
    }

    /**
     * Check if an entity is currently animating
     * @param entity The entity to check
     * @return true if an animation is playing
     */
    public static boolean isAnimating(LivingEntity entity) {
        if (entity == null) return false;

        ModifierLayer<IAnimation> layer = getLayer(entity);
        return layer != null && layer.isActive();
    }

    // ========== LAYER MANAGEMENT ==========

    /**
     * Get the animation layer for an entity (if it exists)
     */
    private static ModifierLayer<IAnimation> getLayer(LivingEntity entity) {
        // The factory layer wins over an npcLayers entry, which matches the order getOrCreateLayer
        // creates them in.
        if (entity instanceof AbstractClientPlayer player) {
            // Player - use factory + NPC map
            ModifierLayer<IAnimation> factoryLayer = getPlayerLayer(player);
            if (factoryLayer != null) return factoryLayer;
            // Also check npcLayers for custom-rendered players
            return npcLayers.get(entity.m_20148_());
        }
        // NPC entity - check registry
        return npcLayers.get(entity.m_20148_());
    }

    /**
     * Get or create an animation layer for an entity.
     * Falls back to the animation stack's addAnimLayer() when no factory layer exists.
     */
    private static ModifierLayer<IAnimation> getOrCreateLayer(
        LivingEntity entity
    ) {
        UUID uuid = entity.m_20148_();

        if (entity instanceof AbstractClientPlayer player) {
            // First try the factory layer
            ModifierLayer<IAnimation> factoryLayer = getPlayerLayer(player);
            // Returning early here means a player with a factory layer never gets a second layer
            // stacked on it.
            if (factoryLayer != null) return factoryLayer;

            // Check npcLayers (for custom-rendered players or previously registered)
            // Use computeIfAbsent for THREAD SAFETY
            if (player instanceof IAnimatedPlayer animated) {
                // computeIfAbsent runs the mapping function at most once per UUID, so addAnimLayer
                // adds a single layer per entity. A get-then-put race could stack two layers on
                // the same animation stack.
                return npcLayers.computeIfAbsent(uuid, k -> {
                    ModifierLayer<IAnimation> newLayer = new ModifierLayer<>();
                    // Add the layer directly to the player's animation stack
                    animated
                        .getAnimationStack()
                        .addAnimLayer(LAYER_PRIORITY, newLayer);
                    LOGGER.info(
                        "Created animation layer for remote player via stack: {}",
                        player.m_7755_().getString()
                    );
                    return newLayer;
                });
            }
        }

        // Non-player entity (NPC) - check if it implements IAnimatedPlayer
        if (entity instanceof IAnimatedPlayer animated) {
            // THREAD SAFETY: Use computeIfAbsent instead of get+put
            return npcLayers.computeIfAbsent(uuid, k -> {
                ModifierLayer<IAnimation> newLayer = new ModifierLayer<>();
                animated
                    .getAnimationStack()
                    .addAnimLayer(LAYER_PRIORITY, newLayer);
                LOGGER.debug("Created animation layer for NPC: {}", uuid);
                return newLayer;
            });
        }

        // Cannot animate this entity type
        LOGGER.warn(
            "Entity {} does not support animations (not a player or IAnimatedPlayer)",
            uuid
        );
        // Also reached by a client player that has no factory layer and is not an IAnimatedPlayer.
        // playAnimation then queues a retry for it.
        return null;
    }

    /**
     * Get the animation layer for a player from the registered factory.
     */
    private static ModifierLayer<IAnimation> getPlayerLayer(
        AbstractClientPlayer player
    ) {
        // Any exception counts as "no layer", so callers fall back to npcLayers or the retry queue
        // instead of failing.
        try {
            // Get the animation data container for this player
            var animData = PlayerAnimationAccess.getPlayerAssociatedData(
                player
            );

            // Get our registered layer (created by factory or previously)
            @SuppressWarnings("unchecked")
            ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>)
                animData.get(FACTORY_ID);

            // The value under FACTORY_ID is the ModifierLayer built by the factory registered in
            // init(), which makes the unchecked cast hold. It is null when nothing is stored.
            return layer;
        } catch (Exception e) {
            LOGGER.error(
                "Failed to get animation layer for player: {}",
                player.m_7755_().getString(),
                e
            );
            return null;
        }
    }

    /**
     * Safely get the animation layer for a player.
     * Checks the factory layer first, then the custom layer map.
     *
     * @param player The player
     * @return The animation layer, or null if unavailable
     */
    @Nullable
    public static ModifierLayer<IAnimation> getPlayerLayerSafe(
        AbstractClientPlayer player
    ) {
        // First try factory (normal path)
        ModifierLayer<IAnimation> factoryLayer = getPlayerLayer(player);
        if (factoryLayer != null) return factoryLayer;

        // Fallback: check npcLayers (for custom-rendered players)
        return npcLayers.get(player.m_20148_());
    }

    /**
     * Try to get a fallback animation when the primary animation is not found.
     *
     * <p>Fallback rules:
     * <ul>
     *   <li>*_sneak_* → same path without "sneak_"</li>
     *   <li>sit_dog_* / kneel_dog_* → tied_up_dog + last suffix</li>
     *   <li>*_arms_* → same path without "arms_"</li>
     *   <li>sit_free_/kneel_free_/sit_legs_/kneel_legs_ *_struggle → *_idle</li>
     * </ul>
     *
     * @param originalId The original animation that was not found
     * @return The fallback animation ID, or null if no fallback exists
     */
    @Nullable
    private static ResourceLocation tryFallbackAnimation(
        ResourceLocation originalId
    ) {
        String path = originalId.m_135815_();
        String namespace = originalId.m_135827_();

        // Fallback 1: _sneak_ variants fall back to standing variants
        if (path.contains("_sneak_")) {
            // Rules are checked in order and the first match wins. For example, "sit_sneak_idle"
            // becomes "sit_idle". A path holding both "_sneak_" and "_arms_" only loses "_sneak_"
            // on this attempt.
            String fallback = path.replace("_sneak_", "_");
            return ResourceLocation.fromNamespaceAndPath(namespace, fallback);
        }

        // Fallback 2: sit_dog_* and kneel_dog_* fall back to tied_up_dog_*
        if (path.startsWith("sit_dog_") || path.startsWith("kneel_dog_")) {
            // Extract the suffix (e.g., "_idle", "_tight", "_struggle")
            String suffix = path.substring(path.lastIndexOf("_"));
            // The suffix keeps its leading underscore: "kneel_dog_tight" gives "_tight", so the
            // result is "tied_up_dog_tight". The matched prefix always contains "_", so
            // lastIndexOf never returns -1. Only the last segment survives, so "sit_dog_arms_idle"
            // also maps to "tied_up_dog_idle".
            return ResourceLocation.fromNamespaceAndPath(
                namespace,
                "tied_up_dog" + suffix
            );
        }

        // Fallback 3: _arms_ variants fall back to _ variants
        if (path.contains("_arms_")) {
            String fallback = path.replace("_arms_", "_");
            return ResourceLocation.fromNamespaceAndPath(namespace, fallback);
        }

        // Fallback 4: free/legs struggle variants fall back to idle
        if (
            (path.startsWith("sit_free_") ||
                path.startsWith("kneel_free_") ||
                path.startsWith("sit_legs_") ||
                path.startsWith("kneel_legs_")) &&
            path.endsWith("_struggle")
        ) {
            // String.replace changes every occurrence. For example, "sit_legs_struggle" becomes
            // "sit_legs_idle".
            String fallback = path.replace("_struggle", "_idle");
            return ResourceLocation.fromNamespaceAndPath(namespace, fallback);
        }

        return null;
    }

    /**
     * Remove animation layer for an entity (cleanup)
     */
    public static void cleanup(UUID entityId) {
        // Only npcLayers entries are affected; layers obtained from the player factory are not
        // touched by cleanup.
        ModifierLayer<IAnimation> layer = npcLayers.remove(entityId);
        if (layer != null) {
            layer.setAnimation(null);
            LOGGER.debug("Cleaned up animation layer for entity: {}", entityId);
        }
    }

    /**
     * Clear all animations (for cleanup/reload)
     */
    public static void clearAll() {
        // Animations are cleared before the map is emptied, so a layer still attached to an
        // entity's animation stack plays nothing once it is forgotten here.
        npcLayers
            .values()
            .forEach(layer -> {
                layer.setAnimation(null);
            });
        npcLayers.clear();
        LOGGER.info("Cleared all NPC animation layers");
    }

    // ========== STATIC POSE API ==========

    /**
     * Apply static arm/leg poses for freestanding model usage,
     * where poses are needed without the full animation system.
     *
     * <p>The body pose is always applied. Arm poses are skipped in
     * {@link BindMode#LEGS} mode, leg poses in {@link BindMode#ARMS} mode.
     *
     * @param model The HumanoidModel to modify
     * @param poseType The pose type
     * @param bindMode Active bind location mode
     */
    public static void applyStaticPose(
        net.minecraft.client.model.HumanoidModel<?> model,
        PoseType poseType,
        BindMode bindMode
    ) {
        // A null model is ignored. The parts and BindMode are not checked for null.
        if (model == null) return;

        // Body pose: always applied.
        applyBodyPose(model, poseType);

        // Arms: skipped in LEGS mode.
        if (bindMode != BindMode.LEGS) {
            applyArmPose(model, poseType);
        }

        // Legs: skipped in ARMS mode.
        if (bindMode != BindMode.ARMS) {
            applyLegPose(model, poseType);
        }
    }

    /**
     * Apply static arm pose based on pose type.
     */
    private static void applyArmPose(
        net.minecraft.client.model.HumanoidModel<?> model,
        PoseType poseType
    ) {
        // A PoseType with no case here leaves the arm parts exactly as they were.
        switch (poseType) {
            case STANDARD -> {
                // Arms slightly forward and stacked at chest
                model.f_102811_.f_104203_ = 0.899f;
                model.f_102811_.f_104204_ = 1.0f;
                model.f_102811_.f_104205_ = 0.0f;
                model.f_102812_.f_104203_ = 0.899f;
                model.f_102812_.f_104204_ = -1.0f;
                model.f_102812_.f_104205_ = 0.0f;
            }
            case STRAITJACKET -> {
                // Arms crossed in front
                model.f_102811_.f_104203_ = 0.764f;
                model.f_102811_.f_104204_ = -0.84f;
                model.f_102811_.f_104205_ = 0.0f;
                model.f_102812_.f_104203_ = 0.764f;
                model.f_102812_.f_104204_ = 0.84f;
                model.f_102812_.f_104205_ = 0.0f;
            }
            case WRAP, LATEX_SACK -> {
                // Arms at sides with slight rotation
                model.f_102811_.f_104203_ = 0.0f;
                model.f_102811_.f_104204_ = 0.0f;
                model.f_102811_.f_104205_ = -0.087f;
                model.f_102812_.f_104203_ = 0.0f;
                model.f_102812_.f_104204_ = 0.0f;
                model.f_102812_.f_104205_ = 0.087f;
            }
            case DOG, HUMAN_CHAIR -> {
                // Arms propped/forward for stability
                model.f_102811_.f_104203_ = -2.094f; // -120 degrees
                model.f_102811_.f_104204_ = 0.175f;
                model.f_102811_.f_104205_ = 0.0f;
                model.f_102812_.f_104203_ = -2.094f;
                model.f_102812_.f_104204_ = -0.175f;
                model.f_102812_.f_104205_ = 0.0f;
            }
        }
    }

    /**
     * Apply static leg pose based on pose type.
     *
     * <p>DOG and HUMAN_CHAIR get a kneeling leg spread; all other poses
     * get a small outward tilt of the legs.
     */
    private static void applyLegPose(
        net.minecraft.client.model.HumanoidModel<?> model,
        PoseType poseType
    ) {
        // Dog-like poses: kneeling silhouette
        if (poseType == PoseType.DOG || poseType == PoseType.HUMAN_CHAIR) {
            // ~ -60deg each, thighs rotated forward from the hip
            model.f_102813_.f_104203_ = -1.047f;
            model.f_102813_.f_104204_ = 0.349f; // +20 degrees outward
            model.f_102813_.f_104205_ = 0.0f;
            model.f_102814_.f_104203_ = -1.047f;
            model.f_102814_.f_104204_ = -0.349f;
            model.f_102814_.f_104205_ = 0.0f;
        } else {
            // Rest pose for all other poses: legs slightly spread
            model.f_102813_.f_104203_ = 0.000f;
            model.f_102813_.f_104204_ = 0.000f;
            model.f_102813_.f_104205_ = -0.100f;
            model.f_102814_.f_104203_ = 0.000f;
            model.f_102814_.f_104204_ = 0.000f;
            model.f_102814_.f_104205_ = 0.100f;
        }
    }

    /**
     * Apply static body pose.
     */
    public static void applyBodyPose(
        net.minecraft.client.model.HumanoidModel<?> model,
        PoseType poseType
    ) {
        // Body tilt for dog-like poses
        if (poseType == PoseType.DOG || poseType == PoseType.HUMAN_CHAIR) {
            // Other pose types write nothing here, so the body keeps whatever rotation the model
            // already had.
            model.f_102810_.f_104203_ = -1.571f; // -90 degrees
        }
    }
}
