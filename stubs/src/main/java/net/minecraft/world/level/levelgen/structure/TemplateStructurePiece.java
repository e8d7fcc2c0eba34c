// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.TemplateStructurePiece): a piece that
// places a structure template and hands its data markers (structure blocks in DATA mode) to handleDataMarker.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    /** templateName */
    protected final String f_163658_;
    /** template */
    protected StructureTemplate f_73656_;
    /** placeSettings */
    protected StructurePlaceSettings f_73657_;
    /** templatePosition */
    protected BlockPos f_73658_;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager manager,
                                  ResourceLocation location, String templateName, StructurePlaceSettings settings,
                                  BlockPos templatePosition) {
        super(type, genDepth, boxOf(manager.m_230359_(location), templatePosition));
        this.f_163658_ = templateName;
        this.f_73658_ = templatePosition;
        this.f_73656_ = manager.m_230359_(location);
        this.f_73657_ = settings;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager manager,
                                  Function<ResourceLocation, StructurePlaceSettings> settingsFactory) {
        super(type, tag);
        this.f_73658_ = new BlockPos(tag.m_128451_("TPX"), tag.m_128451_("TPY"), tag.m_128451_("TPZ"));
        this.f_163658_ = tag.m_128461_("Template");
        ResourceLocation location = new ResourceLocation(this.f_163658_);
        this.f_73656_ = manager.m_230359_(location);
        this.f_73657_ = settingsFactory.apply(location);
    }

    /**
     * The box spans the template's unrotated size from the position and ignores the settings'
     * rotation and mirror, which Minecraft's box takes into account.
     */
    private static BoundingBox boxOf(StructureTemplate template, BlockPos pos) {
        var size = template.m_163801_();
        return new BoundingBox(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                pos.m_123341_() + Math.max(0, size.m_123341_() - 1), pos.m_123342_() + Math.max(0, size.m_123342_() - 1),
                pos.m_123343_() + Math.max(0, size.m_123343_() - 1));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("TPX", f_73658_.m_123341_());
        tag.m_128405_("TPY", f_73658_.m_123342_());
        tag.m_128405_("TPZ", f_73658_.m_123343_());
        tag.m_128359_("Template", f_163658_);
    }

    /** handleDataMarker(marker, pos, level, random, box) */
    protected abstract void m_213704_(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);

    /** postProcess: places the template inside the chunk box, then runs the data markers found there. */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Unlike Minecraft, the piece's own box is not recomputed from the settings here, and
        // jigsaw blocks are left as placed instead of being replaced by their final state.
        f_73657_.m_74381_(chunkBox);
        if (f_73656_.m_230328_(level, f_73658_, pivot, f_73657_, random, 2)) {
            for (StructureTemplate.StructureBlockInfo info : f_73656_.m_74603_(f_73658_, f_73657_, Blocks.f_50677_)) {
                CompoundTag nbt = info.f_74677_();
                if (nbt != null && "DATA".equals(nbt.m_128461_("mode")) && chunkBox.m_71051_(info.f_74675_())) {
                    m_213704_(nbt.m_128461_("metadata"), info.f_74675_(), level, random, chunkBox);
                }
            }
        }
    }

    /** getTemplatePosition */
    public BlockPos m_163587_() { return f_73658_; }
}
