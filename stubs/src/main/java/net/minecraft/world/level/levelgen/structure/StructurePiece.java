// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.StructurePiece): only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {

    /**
     * This constructor keeps nothing, so the type, depth and box are dropped, whereas Minecraft
     * stores them on the piece.
     */
    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
    }

    /** From saved data: reads the depth and box written by createTag. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), readBox(tag));
    }

    private static BoundingBox readBox(CompoundTag tag) {
        if (tag.m_128441_("BB")) {
            int[] a = tag.m_128465_("BB");
            if (a.length == 6) return new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]);
        }
        // A missing or malformed box gives a one-block box at the origin, whereas Minecraft throws
        // for an invalid box.
        return new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    /** addAdditionalSaveData */
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /** postProcess(level, structureManager, generator, random, chunkBox, chunkPos, pivot) */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);
}
