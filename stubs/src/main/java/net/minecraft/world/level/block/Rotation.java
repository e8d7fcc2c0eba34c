// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Rotation): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** getRandom */
    public static Rotation m_221990_(RandomSource random) {
        return values()[random.m_188503_(values().length)];
    }

    /** rotate(direction): horizontal directions turn clockwise by this rotation */
    public Direction m_55954_(Direction direction) {
        if (direction.m_122434_() == Direction.Axis.Y) return direction;
        Direction d = direction;
        for (int i = 0; i < ordinal(); i++) d = d.m_122427_();
        return d;
    }
}
