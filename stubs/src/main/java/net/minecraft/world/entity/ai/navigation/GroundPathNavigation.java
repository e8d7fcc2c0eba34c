// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.GroundPathNavigation): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Ground navigation; the door/fence options are kept but the straight-line stand-in does not need them. */
public class GroundPathNavigation extends PathNavigation {

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors */
    public void m_26477_(boolean value) {}

    /** setCanPassDoors */
    public void m_148214_(boolean value) {}
}
