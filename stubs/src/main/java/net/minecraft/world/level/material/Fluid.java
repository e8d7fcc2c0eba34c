// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.Fluid): a fluid kind (empty or water).
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;

    Fluid(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
