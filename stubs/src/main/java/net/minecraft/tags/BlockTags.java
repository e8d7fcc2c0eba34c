// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.BlockTags): the block tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, new ResourceLocation("minecraft", name));
    }

    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** CLIMBABLE */
    public static final TagKey<Block> f_13082_ = create("climbable");
    /** MINEABLE_WITH_PICKAXE */
    public static final TagKey<Block> f_144282_ = create("mineable/pickaxe");
}
