package com.renmevio.remake.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Structure generator for kidnapper camps.
 *
 * <p>Generates an embedded camp using NBT structure templates with
 * data markers for mob placement.</p>
 *
 * <p><b>Structure Layout:</b></p>
 * <ul>
 *   <li><b>Center:</b> kidnap_tent (Tente de Kidnapping)</li>
 *   <li><b>One axis:</b> cell_tent (Tente de Cage)</li>
 *   <li><b>Other axis:</b> kidnap_tent_trader (Tente Trader)</li>
 * </ul>
 */
public class KidnapperCampStructure extends AbstractKidnapperStructure {

    public static final Codec<KidnapperCampStructure> CODEC = RecordCodecBuilder.create((instance) -> instance.group(m_226567_(instance)).apply(instance, KidnapperCampStructure::new));

    public KidnapperCampStructure(StructureSettings settings) {
        super(settings);
    }

    // ========================================
    // ABSTRACT METHOD IMPLEMENTATIONS
    // ========================================

    @Override
    protected int getCheckRadius() {
        // Flatness and water samples reach ±8 and ±4 blocks from the centre.
        return 8;
    }

    @Override
    protected int getMaxHeightDifference() {
        // The limit is inclusive, so a 4-block spread across the samples still passes.
        return 4;
    }

    @Override
    protected void generatePieces(StructurePiecesBuilder builder, GenerationContext context,
                                  BlockPos centerPos, Rotation rotation) {
        int tentSpacing = 10;  // Distance between tents

        // 50/50 random order: cell tent on the X axis + trader tent on the Z axis, or the reverse
        boolean cellLeft = context.f_226626_().m_188499_();

        // Each side tent sits on exactly one axis, so the two are always at right angles and never
        // opposite. With cellLeft true, the cell tent is at (10, 0) and the trader tent at (0,
        // 10); after CLOCKWISE_90 they become (0, 10) and (-10, 0).
        int cellOffsetX = cellLeft ? tentSpacing : 0;
        int cellOffsetZ = cellLeft ? 0 : tentSpacing;
        int traderOffsetX = cellLeft ? 0 : tentSpacing;
        int traderOffsetZ = cellLeft ? tentSpacing : 0;

        // === CENTER: Kidnap Tent (Tente de Kidnapping) ===
        BlockPos kidnapTentPos = calculatePiecePosition(context, centerPos, 0, 0, rotation);
        builder.m_142679_(new KidnapperCampPiece(
            context.f_226625_(),
            ResourceLocation.fromNamespaceAndPath("renmevio", "kidnap_tent"),
            kidnapTentPos,
            rotation
        ));

        // === Cell Tent (Tente de Cage) ===
        BlockPos cellTentPos = calculatePiecePosition(context, centerPos, cellOffsetX, cellOffsetZ, rotation);
        builder.m_142679_(new KidnapperCampPiece(
            context.f_226625_(),
            ResourceLocation.fromNamespaceAndPath("renmevio", "cell_tent"),
            cellTentPos,
            rotation
        ));

        // === Trader Tent (Tente Trader) ===
        BlockPos traderTentPos = calculatePiecePosition(context, centerPos, traderOffsetX, traderOffsetZ, rotation);
        builder.m_142679_(new KidnapperCampPiece(
            context.f_226625_(),
            ResourceLocation.fromNamespaceAndPath("renmevio", "kidnap_tent_trader"),
            traderTentPos,
            rotation
        ));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.KIDNAPPER_CAMP.get();
    }
}
