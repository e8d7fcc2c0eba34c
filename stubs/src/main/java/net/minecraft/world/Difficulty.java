// Stand-in for Minecraft 1.20.1 (net.minecraft.world.Difficulty): only what the stand-in uses.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    Difficulty(int id, String key) {
    }
}
