// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.GroundPathNavigation): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Ground navigation; the door/fence options are kept but the straight-line stand-in does not need them. */
public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;
    private boolean canWalkOverFences;
    private boolean avoidSun;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors */
    public void m_26477_(boolean value) { this.canOpenDoors = value; }

    /** setCanPassDoors */
    public void m_148214_(boolean value) { this.canPassDoors = value; }

    /** setCanWalkOverFences */
    public void m_255224_(boolean value) { this.canWalkOverFences = value; }

    /** setAvoidSun */
    public void m_26490_(boolean value) { this.avoidSun = value; }

    /** canOpenDoors */
    public boolean m_26492_() { return canOpenDoors; }

    /** canPassDoors */
    public boolean m_26493_() { return canPassDoors; }
}
