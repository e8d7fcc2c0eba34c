// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.PathfinderMob): only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/** A mob that walks: a leash holder further than 6 blocks pulls it along, further than 10 breaks the leash. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_6119_() {
        super.m_6119_();
        Entity holder = m_21524_();
        if (holder != null && holder.m_9236_() == m_9236_()) {
            float dist = m_20270_(holder);
            if (dist > 10.0F) {
                m_21455_(true, true);
            } else if (dist > 6.0F) {
                m_21573_().m_5624_(holder, 1.0);
            }
        }
    }
}
