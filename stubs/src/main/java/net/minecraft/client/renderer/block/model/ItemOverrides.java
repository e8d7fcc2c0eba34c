// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.model.ItemOverrides): only what the mod uses.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    /** EMPTY */
    public static final ItemOverrides f_111734_ = new ItemOverrides();
}
