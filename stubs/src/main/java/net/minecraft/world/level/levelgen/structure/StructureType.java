// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.StructureType): only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    /** codec */
    Codec<S> m_226880_();
}
