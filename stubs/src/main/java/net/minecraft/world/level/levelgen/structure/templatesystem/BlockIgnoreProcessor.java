// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    /**
     * This codec always yields a processor that ignores nothing, whereas Minecraft's reads and
     * writes the ignored blocks as a list.
     */
    public static final Codec<BlockIgnoreProcessor> CODEC = Codec.unit(() -> new BlockIgnoreProcessor(List.of()));
    /** STRUCTURE_BLOCK: drops structure blocks (data markers) from placement. */
    public static final BlockIgnoreProcessor f_74046_ = new BlockIgnoreProcessor(List.of(Blocks.f_50677_));

    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) {
        this.toIgnore = List.copyOf(toIgnore);
    }

    @Override
    @Nullable
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pivot,
            StructureTemplate.StructureBlockInfo blockInfo, StructureTemplate.StructureBlockInfo relativeBlockInfo,
            StructurePlaceSettings settings) {
        return toIgnore.contains(relativeBlockInfo.f_74676_().m_60734_()) ? null : relativeBlockInfo;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_74456_; }
}
