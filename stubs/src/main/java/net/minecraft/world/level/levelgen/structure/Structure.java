// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.Structure): the types and hooks the mod's structures override; no world generation.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    /** settings */
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) {
        this.f_226555_ = settings;
    }

    /** settingsCodec(instance): the settings field of a structure's record codec. */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return RecordCodecBuilder.of(s -> s.f_226555_, new MapCodec<>("settings", Codec.unit(StructureSettings::new)));
    }

    /** findGenerationPoint */
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    /** type */
    public abstract StructureType<?> m_213658_();

    /** The structure's settings (biomes, spawns, step and terrain adaptation are not modelled). */
    public record StructureSettings() {
    }

    /** GenerationContext: what a structure sees when it looks for a start. */
    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, StructureTemplateManager f_226625_,
                                    WorldgenRandom f_226626_, long f_226627_, ChunkPos f_226628_,
                                    LevelHeightAccessor f_226629_) {
    }

    /** GenerationStub: a start position and the code that lays out the pieces. */
    public record GenerationStub(BlockPos f_226675_, Consumer<StructurePiecesBuilder> generator) {
        /** getPiecesBuilder: runs the generator into a fresh builder. */
        public StructurePiecesBuilder m_226681_() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
