// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.StructureManager): a plain holder, no world generation.
package net.minecraft.world.level;

public class StructureManager {
    public StructureManager() {}
}
