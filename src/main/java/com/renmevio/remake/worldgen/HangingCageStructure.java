package com.renmevio.remake.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Structure for hanging cages.
 *
 * <p>Unlike other structures, this one doesn't check for terrain validity.</p>
 */
public class HangingCageStructure extends Structure {

    public static final Codec<HangingCageStructure> CODEC = RecordCodecBuilder.create((instance) -> instance.group(m_226567_(instance)).apply(instance, HangingCageStructure::new));

    public HangingCageStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * There are no sea-level, flatness or water checks, so every call returns a stub. Y ignores
     * the surface entirely.
     */
    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        // Random height between Y=-20 and Y=40 for variety
        int y = context.f_226626_().m_216332_(-20, 40);

        // X and Z come from the chunk position, as in the kidnapper structures; only Y is random.
        BlockPos pos = new BlockPos(context.f_226628_().m_151390_(), y, context.f_226628_().m_151393_());

        return Optional.of(new GenerationStub(pos, (builder) -> {
            this.generatePieces(builder, context, pos);
        }));
    }

    private void generatePieces(StructurePiecesBuilder builder, GenerationContext context, BlockPos pos) {
        // Main cage piece - just one piece for a simple hanging cage
        HangingCagePiece cagePiece = new HangingCagePiece(pos, context.f_226626_());
        builder.m_142679_(cagePiece);
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.HANGING_CAGE.get();
    }
}
