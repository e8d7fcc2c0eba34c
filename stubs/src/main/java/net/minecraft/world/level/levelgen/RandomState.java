// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.RandomState): a plain holder (no noise in the stand-in).
package net.minecraft.world.level.levelgen;

public final class RandomState {
    public RandomState() {}
}
