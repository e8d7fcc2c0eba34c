package com.renmevio.remake.util;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.IPlayerLeashAccess;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Utility class for common restraint operations:
 * bind speed effects, tying to poles, and chloroform.
 */
public class RestraintUtils {

    /**
     * UUID for the movement speed modifier when entity's ARMS are bound.
     * Fixed UUID for easy reference and removal.
     */
    private static final UUID BIND_SPEED_MODIFIER_UUID = UUID.fromString("7f3c7c8e-9d4e-4c7a-8e5f-1a2b3c4d5e6f");

    /**
     * Name for the modifier.
     */
    private static final String BIND_SPEED_MODIFIER_NAME = "renmevio.bind_speed";

    /**
     * Speed reduction when ARMS are bound (not feet).
     * Added to the MOVEMENT_SPEED attribute.
     */
    private static final double BIND_SPEED_REDUCTION = -0.09;

    /**
     * Speed reduction when FULL immobilization (armsBound AND bondageFrozen).
     * Stronger than the arms-bound reduction.
     */
    private static final double FULL_IMMOBILIZATION_REDUCTION = -0.1;

    private static final boolean DEBUG = false;

    /**
     * Apply bind speed reduction to an entity.
     * Call this when binds are equipped.
     *
     * @param entity The entity to slow down
     */
    public static void applyBindSpeedReduction(LivingEntity entity) {
        applyBindSpeedReduction(entity, false);
    }

    /**
     * Apply bind speed reduction to an entity.
     *
     * @param entity             The entity to slow down
     * @param fullImmobilization If true, applies extreme slowdown for full
     *                           immobilization (arms + bondage freeze)
     */
    public static void applyBindSpeedReduction(LivingEntity entity, boolean fullImmobilization) {
        if (entity == null) {
            RenmeVioMod.LOGGER.warn("[RESTRAINT-UTIL] Cannot apply speed reduction - entity is null");
            return;
        }

        AttributeInstance movementSpeed = entity.m_21051_(Attributes.f_22279_);
        // Entities without a movement speed attribute are logged and skipped, so nothing is
        // slowed.
        if (movementSpeed == null) {
            RenmeVioMod.LOGGER.error("[RESTRAINT-UTIL] Entity {} has no MOVEMENT_SPEED attribute!",
                    entity.m_7755_().getString());
            return;
        }

        // Remove existing modifier first (in case of state change from arms to full or
        // vice versa)
        removeBindSpeedReduction(entity);

        // Worked numbers for a player, whose base movement speed is 0.1. Arms bound gives 0.1 -
        // 0.09 = 0.01, and full immobilization gives 0.1 - 0.1 = 0.0. Other modifiers such as
        // potion effects then scale that result. Mobs with other base speeds end up at different
        // values.
        double reduction = fullImmobilization ? FULL_IMMOBILIZATION_REDUCTION : BIND_SPEED_REDUCTION;

        // Create and apply new modifier
        AttributeModifier modifier = new AttributeModifier(
                BIND_SPEED_MODIFIER_UUID,
                BIND_SPEED_MODIFIER_NAME,
                reduction,
                AttributeModifier.Operation.ADDITION // Additive reduction
        );

        // The fixed UUID keeps at most one bind modifier per entity. The attribute rejects a
        // second modifier with the same UUID, which is why the removal above must come first.
        movementSpeed.m_22125_(modifier);
    }

    /**
     * Remove bind speed reduction from an entity.
     * Call this when binds are removed.
     *
     * @param entity The entity to restore speed
     */
    public static void removeBindSpeedReduction(LivingEntity entity) {
        if (entity == null) {
            RenmeVioMod.LOGGER.warn("[RESTRAINT-UTIL] Cannot remove speed reduction - entity is null");
            return;
        }

        AttributeInstance movementSpeed = entity.m_21051_(Attributes.f_22279_);
        if (movementSpeed == null) {
            RenmeVioMod.LOGGER.error("[RESTRAINT-UTIL] Entity {} has no MOVEMENT_SPEED attribute!",
                    entity.m_7755_().getString());
            return;
        }

        // Check if modifier exists before trying to remove
        var existingModifier = movementSpeed.m_22111_(BIND_SPEED_MODIFIER_UUID);
        // Removal is skipped when the modifier is absent, so this can be called on entities that
        // were never slowed.
        if (existingModifier != null) {

            movementSpeed.m_22120_(BIND_SPEED_MODIFIER_UUID);

        }
    }

    /**
     * Check if an entity has the bind speed reduction applied.
     *
     * @param entity The entity to check
     * @return true if the modifier is currently active
     */
    public static boolean hasBindSpeedReduction(LivingEntity entity) {
        if (entity == null)
            return false;

        AttributeInstance movementSpeed = entity.m_21051_(Attributes.f_22279_);
        if (movementSpeed == null)
            return false;

        // Only the presence of the fixed UUID is tested; whether the amount is the arms or the
        // full value is not checked.
        return movementSpeed.m_22111_(BIND_SPEED_MODIFIER_UUID) != null;
    }

    /**
     * Update bind speed reduction based on current bind state.
     * Applies reduction if arms are bound, removes if not.
     *
     * @param entity         The entity to update
     * @param shouldBeSlowed true if entity should be slowed (armsBound is true)
     */
    public static void updateBindSpeedReduction(LivingEntity entity, boolean shouldBeSlowed) {
        updateBindSpeedReduction(entity, shouldBeSlowed, false);
    }

    /**
     * Update bind speed reduction based on current bind state.
     * Applies reduction if arms are bound, removes if not.
     *
     * @param entity             The entity to update
     * @param shouldBeSlowed     true if entity should be slowed (armsBound is true)
     * @param fullImmobilization true if fully immobilized (armsBound AND
     *                           bondageFrozen)
     */
    public static void updateBindSpeedReduction(LivingEntity entity, boolean shouldBeSlowed,
            boolean fullImmobilization) {
        // hasBindSpeedReduction cannot tell the arms amount from the full amount. An entity that
        // should stay slowed is therefore always rebuilt, and the apply call removes the old
        // modifier itself.
        boolean currentlySlowed = hasBindSpeedReduction(entity);

        if (shouldBeSlowed && !currentlySlowed) {
            applyBindSpeedReduction(entity, fullImmobilization);
        } else if (shouldBeSlowed && currentlySlowed) {
            // Already has modifier but state may have changed (e.g., now fully immobilized)
            applyBindSpeedReduction(entity, fullImmobilization);
        } else if (!shouldBeSlowed && currentlySlowed) {
            removeBindSpeedReduction(entity);
        }
        // If !shouldBeSlowed && !currentlySlowed, nothing to do
    }

    /**
     * Scan blocks around a position to find the closest fence or wall.
     *
     * @param level  The world
     * @param center The center position
     * @param radius The scan radius
     * @return The position of the closest fence, or null if none found
     */
    @Nullable
    public static BlockPos findClosestFence(Level level, BlockPos center, int radius) {
        // A null level or centre gives null. A negative radius also gives null, because the loops
        // then never run.
        if (level == null || center == null) {
            return null;
        }

        BlockPos closestFence = null;
        double closestDistance = Double.MAX_VALUE;

        // Scan all blocks in a cube around the center
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = center.m_7918_(x, y, z);
                    // The scan reads (2r+1)^3 blocks; radius 5 reads 11 x 11 x 11 = 1331 block
                    // states.
                    BlockState state = level.m_8055_(checkPos);

                    // Check if block is a fence or wall
                    if (state.m_60734_() instanceof FenceBlock || state.m_60734_() instanceof WallBlock) {
                        double distance = center.m_123331_(checkPos);

                        // Fences and walls both count. Strict less-than keeps the first one met on
                        // ties, scanning x, then y, then z from the negative corner.
                        if (distance < closestDistance) {
                            closestDistance = distance;
                            closestFence = checkPos;
                        }
                    }
                }
            }
        }

        return closestFence;
    }

    /**
     * Tie an entity to the closest fence pole.
     *
     * @param entity       The entity to tie
     * @param searchRadius How far to search for fences
     * @return true if tied successfully, false if no fence found or error
     */
    public static boolean tieToClosestPole(LivingEntity entity, int searchRadius) {
        // Client-side levels are rejected, so knots and leashes are only created on the server.
        if (entity == null || entity.m_9236_().f_46443_) {
            return false;
        }

        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        BlockPos entityPos = entity.m_20183_();

        // Find closest fence
        BlockPos closestFence = findClosestFence(serverLevel, entityPos, searchRadius);

        if (closestFence == null) {

            return false;
        }

        // Use Minecraft's LeashFenceKnotEntity for vanilla leash visuals
        LeashFenceKnotEntity fenceKnot = LeashFenceKnotEntity.m_31844_(serverLevel, closestFence);

        // A null knot means nothing is attached and the entity stays free.
        if (fenceKnot == null) {
            RenmeVioMod.LOGGER.warn("[RESTRAINT-UTIL] Failed to create fence knot at {}", closestFence);
            return false;
        }

        // Attach entity to fence
        if (entity instanceof Player player) {
            // Players are leashed through IPlayerLeashAccess
            if (player instanceof IPlayerLeashAccess access) {
                // Players are leashed only through IPlayerLeashAccess; a player without it is
                // logged and left untied.
                access.renmevio$attachLeash(fenceKnot);
                RenmeVioMod.LOGGER.debug("[RESTRAINT-UTIL] Tied player {} to pole at {}", player.m_7755_().getString(),
                        closestFence);
                return true;
            } else {
                RenmeVioMod.LOGGER.error("[RESTRAINT-UTIL] Player {} does not implement IPlayerLeashAccess!",
                        player.m_7755_().getString());
                return false;
            }
        } else if (entity instanceof Mob mob) {
            // Mobs can use vanilla leash system
            mob.m_21463_(fenceKnot, true);
            RenmeVioMod.LOGGER.debug("[RESTRAINT-UTIL] Tied mob {} to pole at {}", mob.m_7755_().getString(), closestFence);
            return true;
        }

        // Living entities that are neither players nor mobs cannot be leashed here and return
        // false.
        return false;
    }

    /**
     * Apply chloroform immobilization effects to an entity.
     * Applies Slowness, Mining Fatigue, Blindness and Jump Boost with high
     * amplifiers, and stops mob pathfinding.
     *
     * - Works for both players and mobs
     * - Duration in ticks, as applyChloroform and the chloroform config give it
     *
     * @param entity       The entity to immobilize
     * @param tickDuration How long the effects should last (in ticks)
     */
    public static void applyChloroformEffects(LivingEntity entity, int tickDuration) {
        if (entity == null || entity.m_9236_().f_46443_) {
            return;
        }

        // Slowness 127 = complete immobilization (can't move)
        entity.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_,
                tickDuration,
                GameConstants.CHLOROFORM_SLOWDOWN_AMPLIFIER,
                false,
                false));

        // Mining Fatigue 127 = cannot mine or attack properly
        entity.m_7292_(new MobEffectInstance(
                MobEffects.f_19599_,
                tickDuration,
                GameConstants.CHLOROFORM_DIG_SLOWDOWN_AMPLIFIER,
                false,
                false));

        // Blindness = reduced vision
        entity.m_7292_(new MobEffectInstance(
                MobEffects.f_19610_,
                tickDuration,
                GameConstants.CHLOROFORM_BLINDNESS_AMPLIFIER,
                false,
                false));

        // Jump Boost with amplifier 150: a player's client reads it as a byte (negative, so no
        // jumping); a mob jumps on the server, so it gets that negative value itself
        entity.m_7292_(new MobEffectInstance(
                MobEffects.f_19603_,
                tickDuration,
                entity instanceof Player ? GameConstants.CHLOROFORM_JUMP_AMPLIFIER : (byte) GameConstants.CHLOROFORM_JUMP_AMPLIFIER,
                false,
                false));

        // All four effects are added as non-ambient and without particles. Players have no
        // navigation, so only mobs have their current path stopped.
        if (entity instanceof Mob mob) {
            // Stop current pathfinding
            mob.m_21573_().m_26573_();
        }
    }
}
