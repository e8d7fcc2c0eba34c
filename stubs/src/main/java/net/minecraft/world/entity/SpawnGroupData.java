// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.SpawnGroupData): only what the mod uses.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
