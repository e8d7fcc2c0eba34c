// Stand-in for Minecraft 1.20.1 (net.minecraft.world.Clearable): only what the mod uses.
package net.minecraft.world;

public interface Clearable {
    /** clearContent */
    void m_6211_();
}
