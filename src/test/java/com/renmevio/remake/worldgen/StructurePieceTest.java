/*
 * Tests that run the mod's structure code directly on hand-built input instead of through real
 * world generation. A MarkerProcessor rewrites cell core and marker tags while a template is
 * placed; a KidnapperCampPiece places a stored template turned by its rotation and spawns
 * data-marker entities through the region it is given. The kidnapper structures choose piece
 * positions from heights that a fake ChunkGenerator returns, and a HangingCagePiece builds a cage
 * on a chain under a cave ceiling or in a carved room. Pieces are also saved to a tag and rebuilt
 * from it, to check that the rotation and the building work carry over.
 */
package com.renmevio.remake.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.v2.blocks.PetCageBlock;
import com.renmevio.remake.v2.blocks.PetCagePartBlock;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.junit.jupiter.api.Test;

/**
 * World generation cannot run here: the mod's own piece logic is run on given input at x = 4900
 * (J135/J136 camp pieces and their data markers, J137 hanging cage placement, J138 marker processor).
 */
class StructurePieceTest extends GameTest {

    /**
     * Spans all test x and z and y -64 to 320, so a piece clipped to it is never cut short.
     */
    static final BoundingBox ALL = new BoundingBox(-30000, -64, -30000, 30000, 320, 30000);

    /**
     * A cell core tag as a template stores it: a cell id, a spawn offset from the core, and an
     * absolute spawnPoint at the origin that the processor is expected to drop.
     */
    static CompoundTag core(UUID cellId, BlockPos spawnOffset) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("cellId", cellId);
        tag.m_128365_("spawnOffset", NbtUtils.m_129224_(spawnOffset));
        tag.m_128365_("spawnPoint", NbtUtils.m_129224_(BlockPos.f_121853_));
        return tag;
    }

    @Test
    void markerProcessorGivesEachStructureItsOwnCellsAndRotatesOffsets() {
        // Calls game() before anything else so the shared game exists; its level is passed to the
        // processor below.
        game();
        UUID old = UUID.randomUUID();
        // A clockwise quarter turn maps an offset (x, y, z) to (-z, y, x), so the core's (1, 0, 2)
        // becomes (-2, 0, 1).
        StructurePlaceSettings cw = new StructurePlaceSettings().m_74379_(Rotation.CLOCKWISE_90);
        // Two processors stand for two structures; each must map the template's cell ids to its
        // own fresh ids.
        MarkerProcessor first = new MarkerProcessor(), second = new MarkerProcessor();
        StructureTemplate.StructureBlockInfo coreInfo =
            new StructureTemplate.StructureBlockInfo(BlockPos.f_121853_, ModBlocks.CELL_CORE.get().m_49966_(), core(old, new BlockPos(1, 0, 2)));
        // The same info is passed as both raw and processed block, and the returned info's
        // f_74677_ holds the rewritten tag.
        CompoundTag out = first.m_7382_(game().level, BlockPos.f_121853_, BlockPos.f_121853_, coreInfo, coreInfo, cw).f_74677_();
        UUID remapped = out.m_128342_("cellId");
        assertNotEquals(old, remapped);
        assertEquals(new BlockPos(-2, 0, 1), NbtUtils.m_129239_(out.m_128469_("spawnOffset")), "offset turned with the structure");
        assertFalse(out.m_128441_("spawnPoint"), "absolute positions dropped");

        // A bed marker with the core's old cell id must get the same new id from the same
        // processor.
        CompoundTag bed = new CompoundTag();
        bed.m_128359_("markerType", "bed");
        bed.m_128362_("cellId", old);
        StructureTemplate.StructureBlockInfo bedInfo = new StructureTemplate.StructureBlockInfo(BlockPos.f_121853_, ModBlocks.MARKER.get().m_49966_(), bed);
        assertEquals(remapped, first.m_7382_(game().level, BlockPos.f_121853_, BlockPos.f_121853_, bedInfo, bedInfo, cw).f_74677_().m_128342_("cellId"),
            "the markers of a cell follow its core");
        // The second processor maps the same old id to another id.
        UUID other = second.m_7382_(game().level, BlockPos.f_121853_, BlockPos.f_121853_, coreInfo, coreInfo, cw).f_74677_().m_128342_("cellId");
        assertNotEquals(remapped, other, "another camp gets other cells");

        // A block with no tag comes back as the very same info object, not a copy.
        StructureTemplate.StructureBlockInfo stone = new StructureTemplate.StructureBlockInfo(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null);
        assertSame(stone, first.m_7382_(game().level, BlockPos.f_121853_, BlockPos.f_121853_, stone, stone, cw));
    }

    @Test
    void campPiecePlacesItsTemplateTurnedWithFreshCellsAndSpawnsItsMarkedNpcs() {
        ServerLevel level = game().level;
        StructureTemplate tent = new StructureTemplate();
        UUID old = UUID.randomUUID();
        // The template's cell core sits at (2, 0, 1), with a spawn offset of one block in +x.
        tent.addBlock(new BlockPos(2, 0, 1), ModBlocks.CELL_CORE.get().m_49966_(), core(old, new BlockPos(1, 0, 0)));
        // A DATA-mode block at (0, 1, 3) with metadata maid, the marker the piece turns into a
        // spawned maid.
        CompoundTag maid = new CompoundTag();
        maid.m_128359_("mode", "DATA");
        maid.m_128359_("metadata", "maid");
        tent.addBlock(new BlockPos(0, 1, 3), Blocks.f_50677_.m_49966_(), maid);
        StructureTemplateManager templates = new StructureTemplateManager();
        templates.put(new ResourceLocation("renmevio", "kidnap_tent"), tent);

        BlockPos origin = new BlockPos(4900, 64, 200);
        KidnapperCampPiece piece = new KidnapperCampPiece(templates, new ResourceLocation("renmevio", "kidnap_tent"), origin, Rotation.CLOCKWISE_90);
        List<Entity> added = new ArrayList<>();
        // The subclass records each entity added through the region and still passes it on, so the
        // test can see what the piece spawned.
        WorldGenRegion region = new WorldGenRegion(level) {
            @Override public boolean m_7967_(Entity entity) { added.add(entity); return super.m_7967_(entity); }
        };
        // The piece runs over ALL, with its own origin's chunk and position and two null
        // arguments.
        piece.m_213694_(region, null, null, RandomSource.m_216327_(), ALL, new ChunkPos(origin), origin);

        BlockPos corePos = origin.m_7918_(-1, 0, 2); // (2,0,1) turned clockwise
        CellCoreBlockEntity core = (CellCoreBlockEntity) level.m_7702_(corePos);
        assertNotNull(core.getCellId());
        assertNotEquals(old, core.getCellId());
        // The spawn point is the core plus its offset turned clockwise: (1, 0, 0) becomes (0, 0,
        // 1).
        assertEquals(corePos.m_7918_(0, 0, 1), core.getSpawnPoint());
        // The marker at (0, 1, 3) turned clockwise is (-3, 1, 0) from the origin.
        assertTrue(added.stream().anyMatch(e -> e instanceof EntityMaid && e.m_20183_().equals(origin.m_7918_(-3, 1, 0))),
            "the maid marker spawns a maid, added through the world-gen region");

        BlockPos later = new BlockPos(4920, 64, 200); // saved with its chunk before placement, then reloaded
        CompoundTag saved = new CompoundTag();
        new KidnapperCampPiece(templates, new ResourceLocation("renmevio", "kidnap_tent"), later, Rotation.CLOCKWISE_90)
            .m_183620_(new StructurePieceSerializationContext(templates), saved);
        // Rebuilt from the saved tag, the piece must still put the core at (-1, 0, 2) from its
        // position, which holds only if the rotation was saved.
        new KidnapperCampPiece(templates, saved)
            .m_213694_(new WorldGenRegion(level), null, null, RandomSource.m_216327_(), ALL, new ChunkPos(later), later);
        assertInstanceOf(CellCoreBlockEntity.class, level.m_7702_(later.m_7918_(-1, 0, 2)), "the reloaded piece is still turned");
    }

    /** Land at the given height, raised by bump at x = centre + 8, with water 2 deep when wet. */
    static Structure.GenerationContext land(ChunkPos chunk, int height, int bump, boolean wet) {
        // The raised column is 8 blocks in x from the chunk's m_151390_ x, which the tests below
        // use as the centre.
        int bumpX = chunk.m_151390_() + 8;
        ChunkGenerator gen = new ChunkGenerator(height) {
            @Override
            public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor h, RandomState r) {
                // Each column reads height, the raised column height + bump, and when wet the
                // OCEAN_FLOOR_WG heightmap reads 2 lower, which is how water shows up.
                return height + (x == bumpX ? bump : 0) - (wet && type == Heightmap.Types.OCEAN_FLOOR_WG ? 2 : 0);
            }
        };
        // A fixed seed of 1 keeps the structures' random choices the same on each run.
        return new Structure.GenerationContext(gen, new RandomState(), new StructureTemplateManager(), new WorldgenRandom(1L), 1L, chunk, game().level);
    }

    static List<BlockPos> piecePositions(AbstractKidnapperStructure structure, Structure.GenerationContext context) {
        Optional<Structure.GenerationStub> stub = structure.m_214086_(context);
        if (stub.isEmpty()) return null;
        // Gives null when the structure finds no place; otherwise each piece, cast to a template
        // piece, yields its m_163587_ position in the order the stub lists them.
        return stub.get().m_226681_().pieces().stream().map(p -> ((TemplateStructurePiece) p).m_163587_()).toList();
    }

    @Test
    void campOutpostAndFortressSitOnlyOnFlatDryLandAboveTheSea() {
        // Block (4900, 400) lies in chunk (306, 25); c is that chunk's centre x and z at surface
        // height 70.
        ChunkPos chunk = new ChunkPos(4900 >> 4, 400 >> 4);
        BlockPos c = new BlockPos(chunk.m_151390_(), 70, chunk.m_151393_());
        AbstractKidnapperStructure camp = new KidnapperCampStructure(new Structure.StructureSettings());
        List<BlockPos> tents = piecePositions(camp, land(chunk, 70, 0, false));
        assertEquals(3, tents.size());
        // The first tent is the kidnap tent at the centre, 2 below the surface at y 68.
        assertEquals(c.m_6625_(2), tents.get(0), "the kidnap tent at the centre, sunk 2");
        // Each of the other two tents is 10 from the first by m_123333_, and they are not at the
        // same place.
        for (BlockPos tent : tents.subList(1, 3)) assertEquals(10, tent.m_123333_(tents.get(0)), "the other tents 10 blocks off");
        assertNotEquals(tents.get(1), tents.get(2));

        // Each change alone (a rise of 5, water, or height 62) makes the camp refuse the chunk.
        assertNull(piecePositions(camp, land(chunk, 70, 5, false)), "a 5 block rise at 8 is too steep");
        assertNull(piecePositions(camp, land(chunk, 70, 0, true)), "water");
        assertNull(piecePositions(camp, land(chunk, 62, 0, false)), "below sea level");

        AbstractKidnapperStructure fortress = new KidnapperFortressStructure(new Structure.StructureSettings());
        // The fortress takes the same raised land, since by the message its samples miss x + 8,
        // and sits 9 down at y 61.
        assertEquals(List.of(c.m_6625_(9)), piecePositions(fortress, land(chunk, 70, 5, false)), "sunk 9, samples at 20 and 10 only");
        // The outpost also accepts the rise and sinks 2, to y 68.
        assertEquals(List.of(c.m_6625_(2)), piecePositions(new KidnapperOutpostStructure(new Structure.StructureSettings()), land(chunk, 70, 5, false)));
    }

    @Test
    void hangingCageHangsInACavePocketOrInACarvedRoom() {
        ServerLevel level = game().level;
        int x = 4950, z = 200;
        // Over 13 by 13 columns, stone at y 10 and from 21 to 50 leaves a pocket at y 11 to 20
        // between them.
        for (int dx = -6; dx <= 6; dx++) for (int dz = -6; dz <= 6; dz++) {
            level.m_7731_(new BlockPos(x + dx, 10, z + dz), Blocks.f_50069_.m_49966_(), 3);
            for (int y = 21; y <= 50; y++) level.m_7731_(new BlockPos(x + dx, y, z + dz), Blocks.f_50069_.m_49966_(), 3);
        }
        new HangingCagePiece(new BlockPos(x, 15, z), RandomSource.m_216327_())
            .m_213694_(level, null, null, RandomSource.m_216327_(), ALL, new ChunkPos(x >> 4, z >> 4), BlockPos.f_121853_);
        BlockPos master = new BlockPos(x, 15, z); // floor 10 + 1 + gap 4
        assertInstanceOf(PetCageBlock.class, level.m_8055_(master).m_60734_());
        for (BlockPos part : PetCageBlock.getPartPositions(master, level.m_8055_(master).m_61143_(PetCageBlock.FACING)))
            assertInstanceOf(PetCagePartBlock.class, level.m_8055_(part).m_60734_());
        // The column from y 17 up to the ceiling at 20 must be filled by the chain.
        for (int y = 17; y <= 20; y++) assertFalse(level.m_8055_(new BlockPos(x, y, z)).m_60795_(), "chain up to the ceiling");

        BlockPos open = new BlockPos(4980, 30, 200); // nothing around: a room is carved
        new HangingCagePiece(open, RandomSource.m_216327_())
            .m_213694_(level, null, null, RandomSource.m_216327_(), ALL, new ChunkPos(open), BlockPos.f_121853_);
        // Without a pocket the cage's exact place is not fixed, so any cage block with m_123331_
        // under 100 from open counts.
        assertTrue(level.getAllBlockStates().entrySet().stream().anyMatch(e -> e.getValue().m_60734_() instanceof PetCageBlock
            && e.getKey().m_123331_(open) < 100), "a cage in the carved room");
        // The block 5 below open must be filled: the carved room's floor.
        assertFalse(level.m_8055_(open.m_6625_(5)).m_60795_(), "the room's floor");
    }

    @Test
    void hangingCageAcrossFourChunksIsBuiltByEachChunksCall() {
        ServerLevel level = game().level;
        BlockPos master = new BlockPos(4960, 15, 208); // at the corner of four chunks, in a cave pocket y 11..20
        // Sets every block of a 5 by 5 column from y 11 to 20 around the master, making the pocket
        // that stops a room being carved.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int y = 11; y <= 20; y++)
            level.m_7731_(master.m_7918_(dx, y - 15, dz), Blocks.f_50016_.m_49966_(), 3);
        HangingCagePiece piece = new HangingCagePiece(master, RandomSource.m_216327_());
        for (int i = 0; i < 4; i++) {
            // i runs over (309, 12), (310, 12), (309, 13), (310, 13); the master at 4960 >> 4 =
            // 310 and 208 >> 4 = 13 lies at the west and north edge of chunk (310, 13), where the
            // four chunks meet.
            int cx = (4944 >> 4) + i % 2, cz = (192 >> 4) + i / 2;
            if (i == 2) { // saved with its start and reloaded before the last two chunks
                CompoundTag saved = new CompoundTag();
                piece.m_183620_(new StructurePieceSerializationContext(null), saved);
                piece = new HangingCagePiece(saved);
            }
            // Each call is clipped to one chunk's 16 by 16 columns, so the cage and chain come out
            // whole only from all four calls together.
            piece.m_213694_(level, null, null, RandomSource.m_216327_(),
                new BoundingBox(cx << 4, -64, cz << 4, (cx << 4) + 15, 320, (cz << 4) + 15), new ChunkPos(cx, cz), BlockPos.f_121853_);
        }
        assertInstanceOf(PetCageBlock.class, level.m_8055_(master).m_60734_());
        for (BlockPos part : PetCageBlock.getPartPositions(master, level.m_8055_(master).m_61143_(PetCageBlock.FACING)))
            assertInstanceOf(PetCagePartBlock.class, level.m_8055_(part).m_60734_());
        for (int y = 17; y <= 20; y++) assertFalse(level.m_8055_(new BlockPos(4960, y, 208)).m_60795_(), "chain up to the ceiling");
        // The stone 3 east of the master, outside the pocket, must be left unchanged.
        assertSame(Blocks.f_50069_, level.m_8055_(master.m_7918_(3, 0, 0)).m_60734_(), "the cave is not carved into a room");
    }
}
