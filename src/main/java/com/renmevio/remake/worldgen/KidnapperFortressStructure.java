package com.renmevio.remake.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Large kidnapper fortress structure.
 *
 * <p>Generates a large embedded fortress from a single template.</p>
 *
 * <p><b>Structure Details:</b></p>
 * <ul>
 *   <li><b>Check Radius:</b> 20 blocks (larger structure)</li>
 *   <li><b>Max Y Difference:</b> 3 blocks (very flat terrain)</li>
 *   <li><b>Y Offset:</b> -9 blocks (deeply embedded)</li>
 * </ul>
 */
public class KidnapperFortressStructure extends AbstractKidnapperStructure {

    public static final Codec<KidnapperFortressStructure> CODEC = RecordCodecBuilder.create((instance) -> instance.group(m_226567_(instance)).apply(instance, KidnapperFortressStructure::new));

    public KidnapperFortressStructure(StructureSettings settings) {
        super(settings);
    }

    // ========================================
    // ABSTRACT METHOD IMPLEMENTATIONS
    // ========================================

    /**
     * Larger radius for the bigger fortress footprint.
     */
    @Override
    protected int getCheckRadius() {
        // Samples lie at ±20 and ±10 blocks. The pattern keeps 13 points, so the gaps between
        // samples widen.
        return 20;
    }

    /**
     * Maximum allowed Y difference across the fortress.
     */
    @Override
    protected int getMaxHeightDifference() {
        // A spread of 3 passes; a spread of 4 fails.
        return 3;
    }

    /**
     * Deep Y offset - embed fortress into the terrain.
     */
    @Override
    protected int getYOffset() {
        // With -9, a surface of 72 puts the template origin at 63.
        return -9;
    }

    // ========================================
    // STRUCTURE GENERATION
    // ========================================

    @Override
    protected void generatePieces(StructurePiecesBuilder builder, GenerationContext context,
                                   BlockPos centerPos, Rotation rotation) {
        // Fortress uses a single unified template

        // Calculate Y position with fortress offset
        int y = context.f_226622_()
                .m_223235_(
                        centerPos.m_123341_(),
                        centerPos.m_123343_(),
                        Heightmap.Types.WORLD_SURFACE_WG,
                        context.f_226629_(),
                        context.f_226624_()
                ) + getYOffset();

        // Position the entire fortress as a single piece
        BlockPos fortressPos = new BlockPos(centerPos.m_123341_(), y, centerPos.m_123343_());

        // The height here equals getGenerationHeight at the centre. X and Z are used unrotated;
        // rotation reaches the fortress only through the template settings.
        KidnapperCampPiece fortressPiece = new KidnapperCampPiece(
                context.f_226625_(),
                ResourceLocation.fromNamespaceAndPath("renmevio", "kidnap_fortress"),
                fortressPos,
                rotation
        );
        builder.m_142679_(fortressPiece);
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.KIDNAPPER_FORTRESS.get();
    }
}
