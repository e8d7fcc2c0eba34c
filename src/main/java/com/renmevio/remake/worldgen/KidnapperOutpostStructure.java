/*
 * Defines a world structure that generates exactly one piece: a KidnapperCampPiece built from the
 * renmevio:kidnap_outpost template, placed at a position computed from the center with zero
 * offsets and the chosen rotation. The base class calls generatePieces and reads the check radius
 * and height limit from this subclass. The reported type comes from
 * ModStructures.KIDNAPPER_OUTPOST, so that registry entry must exist before the type is asked for.
 */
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
 * Kidnapper Outpost structure.
 */
public class KidnapperOutpostStructure extends AbstractKidnapperStructure {

    /**
     * The codec groups a single field and applies it to the constructor below, so a serialized
     * outpost carries nothing beyond its structure settings.
     */
    public static final Codec<KidnapperOutpostStructure> CODEC =
        RecordCodecBuilder.create(instance ->
            instance.group(m_226567_(instance))
                .apply(instance, KidnapperOutpostStructure::new));

    public KidnapperOutpostStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected int getCheckRadius() {
        return 12;
    }

    @Override
    protected int getMaxHeightDifference() {
        return 3;
    }

    @Override
    protected void generatePieces(StructurePiecesBuilder builder, Structure.GenerationContext context,
                                   BlockPos centerPos, Rotation rotation) {
        // Single piece placed at the structure center
        BlockPos outpostPos = calculatePiecePosition(context, centerPos, 0, 0, rotation);

        // The template is named by its namespaced id, so renaming the template resource means
        // changing this path too.
        KidnapperCampPiece outpostPiece = new KidnapperCampPiece(
                context.f_226625_(),
                ResourceLocation.fromNamespaceAndPath("renmevio", "kidnap_outpost"),
                outpostPos,
                rotation);

        builder.m_142679_(outpostPiece);
    }

    @Override
    public StructureType<?> m_213658_() {
        // Camp and outpost register as separate types even though both generate camp pieces.
        return ModStructures.KIDNAPPER_OUTPOST.get();
    }
}
