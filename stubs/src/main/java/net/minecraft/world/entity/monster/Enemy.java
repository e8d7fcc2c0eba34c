// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.Enemy): only what the mod uses.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
