// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Turtle): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Turtle extends Animal {
    public Turtle(EntityType<? extends Turtle> type, Level level) {
        super(type, level);
    }

    /** isFood: seagrass (not an item of the stand-in) */
    @Override
    public boolean m_6898_(net.minecraft.world.item.ItemStack stack) {
        return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.m_7981_(stack.m_41720_())).equals("minecraft:seagrass");
    }
}
