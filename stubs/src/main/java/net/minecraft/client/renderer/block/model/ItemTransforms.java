// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.model.ItemTransforms): only what the mod uses.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    /** NO_TRANSFORMS */
    public static final ItemTransforms f_111786_ = new ItemTransforms();
}
