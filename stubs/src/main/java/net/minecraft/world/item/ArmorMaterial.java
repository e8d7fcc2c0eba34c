// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ArmorMaterial): only what the stand-in uses.
package net.minecraft.world.item;

public interface ArmorMaterial {
    /** getDurabilityForType */
    int m_266425_(ArmorItem.Type type);
}
