package com.renmevio.remake.util.teleport;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * TeleportHelper - Handles entity teleportation, including cross-dimensional travel.
 *
 * Features:
 * - Same-dimension teleportation
 * - Cross-dimension teleportation
 * - Safe landing position detection
 * - Player and entity teleportation
 */
public class TeleportHelper {

    /**
     * Teleport an entity to a position.
     * Handles both same-dimension and cross-dimension teleports automatically.
     *
     * @param entity Entity to teleport
     * @param position Destination position
     * @return Teleported entity (may be different if cross-dimension)
     */
    @Nullable
    public static Entity teleportEntity(Entity entity, Position position) {
        // Every early exit returns the input unchanged, possibly null. A return value alone does
        // not show that a move happened.
        if (entity == null || position == null) {
            return entity;
        }

        // Ensure we're on server side
        if (entity.m_9236_().f_46443_) {
            RenmeVioMod.LOGGER.warn("[TeleportHelper] Attempted client-side teleport");
            return entity;
        }

        MinecraftServer server = entity.m_20194_();
        if (server == null) {
            RenmeVioMod.LOGGER.error("[TeleportHelper] No server found for entity");
            return entity;
        }

        // Get target dimension
        ResourceKey<Level> targetDimension = position.getDimension();
        ServerLevel targetLevel = server.m_129880_(targetDimension);

        // An unknown dimension key is logged, and the entity stays where it was.
        if (targetLevel == null) {
            RenmeVioMod.LOGGER.error("[TeleportHelper] Target dimension not found: {}", targetDimension);
            return entity;
        }

        // Check if same dimension or cross-dimension
        if (entity.m_9236_().m_46472_().equals(targetDimension)) {
            // Same dimension teleport
            return teleportSameDimension(entity, position);
        } else {
            // Cross-dimension teleport
            return teleportCrossDimension(entity, targetLevel, position);
        }
    }

    /**
     * Teleport an entity within the same dimension.
     *
     * @param entity Entity to teleport
     * @param position Destination position
     * @return Same entity (updated position)
     */
    public static Entity teleportSameDimension(Entity entity, Position position) {
        if (entity == null || position == null) {
            return entity;
        }

        // Players need special handling
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(
                position.getX(),
                position.getY(),
                position.getZ(),
                position.getYaw(),
                position.getPitch()
            );
            player.f_19789_ = 0.0f; // Reset fall damage
            player.m_183634_();
            RenmeVioMod.LOGGER.info("[TeleportHelper] Teleported player {} to {}",
                player.m_7755_().getString(), position.toShortString());
        } else {
            // Regular entity teleport
            entity.m_6021_(position.getX(), position.getY(), position.getZ());
            entity.m_146922_(position.getYaw());
            entity.m_146926_(position.getPitch());
            entity.m_5616_(position.getYaw());
            entity.f_19789_ = 0.0f;
            RenmeVioMod.LOGGER.info("[TeleportHelper] Teleported entity {} to {}",
                entity.m_7755_().getString(), position.toShortString());
        }

        return entity;
    }

    /**
     * Teleport an entity across dimensions.
     *
     * @param entity Entity to teleport
     * @param targetLevel Target dimension level
     * @param position Destination position
     * @return Teleported entity
     */
    @Nullable
    public static Entity teleportCrossDimension(Entity entity, ServerLevel targetLevel, Position position) {
        if (entity == null || targetLevel == null || position == null) {
            return entity;
        }

        // Cross-dimension players need special handling
        if (entity instanceof ServerPlayer player) {
            // Players go through the player path, which always hands back the same object. The
            // entity path below can return a different object or null.
            return teleportPlayerCrossDimension(player, targetLevel, position);
        }

        // Regular entity cross-dimension teleport
        // Use Minecraft's changeDimension method with a custom teleporter
        Entity newEntity = entity.changeDimension(targetLevel, new PositionTeleporter(position));

        // A null newEntity means the move failed. That null is passed on to the caller, which is
        // why the method is @Nullable.
        if (newEntity != null) {
            RenmeVioMod.LOGGER.info("[TeleportHelper] Cross-dimension teleport: {} to {} in {}",
                entity.m_7755_().getString(),
                position.toShortString(),
                targetLevel.m_46472_().m_135782_());
        } else {
            RenmeVioMod.LOGGER.warn("[TeleportHelper] Cross-dimension teleport failed for {}",
                entity.m_7755_().getString());
        }

        return newEntity;
    }

    /**
     * Teleport a player across dimensions.
     *
     * @param player Player to teleport
     * @param targetLevel Target dimension level
     * @param position Destination position
     * @return Teleported player
     */
    public static ServerPlayer teleportPlayerCrossDimension(ServerPlayer player, ServerLevel targetLevel, Position position) {
        if (player == null || targetLevel == null || position == null) {
            return player;
        }

        // Use Minecraft's player dimension change method
        player.changeDimension(targetLevel, new PositionTeleporter(position));

        RenmeVioMod.LOGGER.info("[TeleportHelper] Cross-dimension player teleport: {} to {} in {}",
            player.m_7755_().getString(),
            position.toShortString(),
            targetLevel.m_46472_().m_135782_());

        return player;
    }

    /**
     * Teleport an entity to another entity's position.
     *
     * @param entity Entity to teleport
     * @param target Target entity
     * @return Teleported entity
     */
    @Nullable
    public static Entity teleportToEntity(Entity entity, Entity target) {
        if (entity == null || target == null) {
            return entity;
        }

        Position targetPos = Position.fromEntity(target);
        return teleportEntity(entity, targetPos);
    }

    /**
     * Check if a position is safe for landing (has solid ground and no suffocation).
     *
     * @param level Level to check
     * @param position Position to check
     * @return True if position is safe
     */
    public static boolean isSafePosition(Level level, Position position) {
        if (level == null || position == null) {
            return false;
        }

        // Check for solid ground below
        BlockPos groundPos = position.toBlockPos().m_7495_();
        BlockState groundState = level.m_8055_(groundPos);
        if (!groundState.m_280296_()) {
            return false; // No solid ground
        }

        // Check for space at head and feet
        BlockPos feetPos = position.toBlockPos();
        BlockPos headPos = feetPos.m_7494_();

        BlockState feetState = level.m_8055_(feetPos);
        BlockState headState = level.m_8055_(headPos);

        // Both feet and head should be air or non-solid
        return !feetState.m_280296_() && !headState.m_280296_();
    }

    /**
     * Find a safe position near the target position.
     * Searches in expanding square patterns.
     *
     * @param level Level to search in
     * @param position Center position
     * @param radius Search radius
     * @return Safe position, or original if none found
     */
    public static Position findSafePosition(Level level, Position position, int radius) {
        // A null level or position is returned as it came in.
        if (level == null || position == null) {
            return position;
        }

        // Try original position first
        if (isSafePosition(level, position)) {
            return position;
        }

        // Search in expanding rings
        for (int r = 1; r <= radius; r++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // Only check the perimeter of the ring
                    if (Math.abs(x) != r && Math.abs(z) != r) {
                        continue;
                    }

                    // Offsets are whole blocks. Yaw, pitch and dimension carry over from the
                    // centre.
                    Position testPos = new Position(
                        position.getX() + x,
                        position.getY(),
                        position.getZ() + z,
                        position.getYaw(),
                        position.getPitch(),
                        position.getDimension()
                    );

                    // The first safe cell wins. The scan runs x then z from -r upward, so ties go
                    // to the lowest x, then the lowest z.
                    if (isSafePosition(level, testPos)) {
                        return testPos;
                    }
                }
            }
        }

        RenmeVioMod.LOGGER.warn("[TeleportHelper] No safe position found near {}", position.toShortString());
        // A safe original and a failed search both return the input object; only this log tells
        // them apart.
        return position; // Return original if no safe position found
    }

    /**
     * Custom teleporter for position-based cross-dimension teleports.
     * Overrides the default portal logic to teleport directly to target position.
     */
    private static class PositionTeleporter implements ITeleporter {
        private final Position position;

        public PositionTeleporter(Position position) {
            this.position = position;
        }

        @Override
        public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
            // Let Minecraft reposition the entity first
            Entity repositioned = repositionEntity.apply(false);
            if (repositioned != null) {
                // Then override with our target position
                repositioned.m_6021_(position.getX(), position.getY(), position.getZ());
                repositioned.m_146922_(position.getYaw());
                repositioned.m_146926_(position.getPitch());
                repositioned.m_5616_(position.getYaw());
            }
            return repositioned;
        }

        @Override
        @Nullable
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // Return portal info pointing to our target position
            return new PortalInfo(
                new Vec3(position.getX(), position.getY(), position.getZ()),
                Vec3.f_82478_, // No velocity
                position.getYaw(),
                position.getPitch()
            );
        }

        @Override
        public boolean isVanilla() {
            return false; // We're using custom teleport logic
        }

        @Override
        public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
            return false; // No sound effect (prevent portal teleport sound)
        }
    }
}
