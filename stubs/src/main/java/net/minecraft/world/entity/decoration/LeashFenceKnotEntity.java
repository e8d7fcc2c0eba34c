// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.decoration.LeashFenceKnotEntity): only what the mod uses.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** The knot a leash is tied to on a fence post. */
public class LeashFenceKnotEntity extends Entity {
    /**
     * Unlike the library's knot, which is a hanging entity removed once its fence post is gone,
     * this one is a plain entity with nothing checking the post.
     */
    private BlockPos pos = BlockPos.f_121853_;

    public LeashFenceKnotEntity(EntityType<? extends LeashFenceKnotEntity> type, Level level) {
        super(type, level);
    }

    public LeashFenceKnotEntity(Level level, BlockPos pos) {
        this(EntityType.LEASH_KNOT, level);
        this.pos = pos;
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.375, pos.m_123343_() + 0.5);
    }

    /** getOrCreateKnot */
    public static LeashFenceKnotEntity m_31844_(Level level, BlockPos pos) {
        AABB box = new AABB(pos.m_123341_() - 1.0, pos.m_123342_() - 1.0, pos.m_123343_() - 1.0,
            pos.m_123341_() + 1.0, pos.m_123342_() + 1.0, pos.m_123343_() + 1.0);
        for (LeashFenceKnotEntity knot : level.m_45976_(LeashFenceKnotEntity.class, box)) {
            if (knot.m_31748_().equals(pos)) return knot;
        }
        LeashFenceKnotEntity knot = new LeashFenceKnotEntity(level, pos);
        level.m_7967_(knot);
        return knot;
    }

    /** getPos */
    public BlockPos m_31748_() { return pos; }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("TileX", pos.m_123341_());
        tag.m_128405_("TileY", pos.m_123342_());
        tag.m_128405_("TileZ", pos.m_123343_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        pos = new BlockPos(tag.m_128451_("TileX"), tag.m_128451_("TileY"), tag.m_128451_("TileZ"));
    }
}
