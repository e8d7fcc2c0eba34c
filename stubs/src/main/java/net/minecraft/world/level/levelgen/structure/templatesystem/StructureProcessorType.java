// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureProcessorType<P extends StructureProcessor> {
    /** BLOCK_IGNORE */
    StructureProcessorType<BlockIgnoreProcessor> f_74456_ = () -> BlockIgnoreProcessor.CODEC;

    /** codec */
    Codec<P> m_74582_();
}
