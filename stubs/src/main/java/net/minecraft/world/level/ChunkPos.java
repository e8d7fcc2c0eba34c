// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.ChunkPos): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** getMiddleBlockX */
    public int m_151390_() { return (f_45578_ << 4) + 8; }

    /** getMiddleBlockZ */
    public int m_151393_() { return (f_45579_ << 4) + 8; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    /**
     * The hash here is 31 * x + z, unlike Minecraft's ChunkPos, which mixes both coordinates in
     * another way; equal positions still hash alike.
     */
    @Override
    public int hashCode() { return 31 * f_45578_ + f_45579_; }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
