// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.MapColor): only what the mod uses.
package net.minecraft.world.level.material;

public final class MapColor {
    /** NONE */
    public static final MapColor f_283808_ = new MapColor(0, 0);
    /** WOOL */
    public static final MapColor f_283930_ = new MapColor(3, 0xC7C7C7);
    /** STONE */
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    /** METAL */
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);

    private MapColor(int id, int col) {
    }
}
