// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.OpenDoorGoal): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/**
 * Opens doors on the mob's path. The stand-in navigation walks straight lines and never plans through doors,
 * so this goal never has a door to open.
 */
public class OpenDoorGoal extends Goal {

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
    }

    @Override
    public boolean m_8036_() { return false; }
}
