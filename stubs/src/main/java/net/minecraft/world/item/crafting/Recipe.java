// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.Recipe): only what the stand-in uses.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    /** matches */
    boolean m_5818_(C container, Level level);

    /** getType */
    RecipeType<?> m_6671_();
}
