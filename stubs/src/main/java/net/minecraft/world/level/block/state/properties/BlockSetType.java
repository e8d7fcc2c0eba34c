// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.BlockSetType): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

/** A door/trapdoor material set; only whether players open it by hand matters here. */
public record BlockSetType(String name, boolean canOpenByHand) {
    /** IRON */
    public static final BlockSetType f_271132_ = new BlockSetType("iron", false);
    public static final BlockSetType IRON = f_271132_;
}
