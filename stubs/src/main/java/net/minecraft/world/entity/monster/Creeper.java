// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.Creeper): only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A creeper: its swell direction counts the fuse up (1) or down (-1); the stand-in never blows up blocks. */
public class Creeper extends Monster {
    private int swellDir = -1;
    private int swell;
    private final int maxSwell = 30;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** setSwellDir */
    public void m_32283_(int dir) { this.swellDir = dir; }

    @Override
    public void m_8119_() {
        if (m_6084_()) {
            swell = Math.max(0, swell + swellDir);
            if (swell >= maxSwell) {
                swell = maxSwell;
                if (!m_9236_().f_46443_) m_146870_();
            }
        }
        super.m_8119_();
    }
}
