// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.Fluids): only what the stand-in uses.
package net.minecraft.world.level.material;

public final class Fluids {
    private Fluids() {}

    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid("empty");
    /** WATER */
    public static final Fluid f_76193_ = new Fluid("water");
}
