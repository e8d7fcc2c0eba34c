// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

@FunctionalInterface
public interface StructurePieceType {
    /** load(context, tag) */
    StructurePiece m_214000_(StructurePieceSerializationContext context, CompoundTag tag);
}
