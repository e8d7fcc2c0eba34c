// Stand-in for Forge 47 (net.minecraftforge.fml.loading.FMLEnvironment): the physical side (set by the loader).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** CLIENT by default: the console host holds client and server in one JVM, as in single player. */
    public static Dist dist = Dist.CLIENT;
}
