package com.renmevio.remake.util.teleport;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Position - An immutable teleport destination: coordinates, rotation and dimension.
 *
 * Not to be confused with net.minecraft.core.Position.
 */
public class Position {

    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final ResourceKey<Level> dimension;

    /**
     * Position standing in the centre of a block (feet at the block's y), with no rotation.
     *
     * @param pos Block position
     * @param dimension Dimension key
     */
    public Position(BlockPos pos, ResourceKey<Level> dimension) {
        this(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F, dimension);
    }

    public Position(double x, double y, double z, float yaw, float pitch, ResourceKey<Level> dimension) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.dimension = dimension;
    }

    /**
     * Capture an entity's current position, rotation and dimension.
     */
    public static Position fromEntity(Entity entity) {
        return new Position(
            entity.m_20185_(),
            entity.m_20186_(),
            entity.m_20189_(),
            entity.m_146908_(),
            entity.m_146909_(),
            entity.m_9236_().m_46472_()
        );
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    /**
     * @return the block containing this position (floored coordinates)
     */
    public BlockPos toBlockPos() {
        return BlockPos.m_274561_(x, y, z);
    }

    /**
     * @return a short text for logs, e.g. "(1.5, 64.0, -3.5) in minecraft:overworld"
     */
    public String toShortString() {
        return String.format(Locale.ROOT, "(%.1f, %.1f, %.1f) in %s", x, y, z,
            dimension != null ? dimension.m_135782_() : "?");
    }
}
