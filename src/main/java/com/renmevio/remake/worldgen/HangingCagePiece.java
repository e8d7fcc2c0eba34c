/*
 * Hangs a pet cage from a bar column, either in an open vertical section found by scanning up to
 * thirteen columns around candidatePos or, when none fits, inside a 13x13x12 room carved around
 * candidatePos. The placement override runs once per chunk and writes only inside that chunk's box
 * through safeSetBlock. Its first call chooses the site and stores it in the site field, which is
 * saved with the piece, so later calls rebuild the same cave site or the same room. The room path
 * lays down the shell and then the theme decorations. It then adds the shared pillar, scatter,
 * ceiling, lighting and band layers, and finally two chests and the cage; later writes win where
 * cells overlap. The chunk that holds the cage master also queues a damsel entity tag on its proto
 * chunk.
 */
package com.renmevio.remake.worldgen;

import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.blocks.entity.TrappedChestBlockEntity;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.v2.V2Blocks;
import com.renmevio.remake.v2.blocks.PetCageBlock;
import com.renmevio.remake.v2.blocks.PetCagePartBlock;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;

/**
 * Structure piece that hangs a pet cage inside a natural cave air pocket.
 * If no suitable pocket is found in the scanned columns, a themed room is
 * carved around the candidate position and the cage is placed in it.
 */
public class HangingCagePiece extends StructurePiece {

    /**
     * Centre of the piece. It fixes the bounding box, the first scanned column, the room centre
     * and the room floor (candidatePos.y - 5), and through its hash the room theme and layout.
     */
    private final BlockPos candidatePos;
    /**
     * Horizontal direction given to both the cage master and the part blocks. It is saved, so
     * every chunk builds the cage with the same orientation and the same part positions.
     */
    private final Direction facing;
    /**
     * The site the first call chose: {x, z, floorY, ceilingY} of the cave section, or an empty
     * array for the carved room; null until then. It is saved with the piece.
     */
    @Nullable
    private int[] site;

    /** Air blocks left between the cave floor and the cage master block. */
    private static final int MIN_GAP = 4;

    /** Bars start this many blocks above the cage master block. */
    private static final int CAGE_HEIGHT = 2;

    /** Minimum number of air blocks in a cave section for the cage to be placed there. */
    private static final int MIN_CAVE_HEIGHT = 7;

    /** Vertical extent of the bounding box above and below candidatePos. */
    private static final int SCAN_RANGE = 64;

    /** 13 candidate column offsets relative to candidatePos, used for scanning. */
    private static final int[][] COLUMN_OFFSETS = {
        { 0,  0},
        { 4,  0}, {-4,  0},
        { 0,  4}, { 0, -4},
        { 4,  4}, {-4,  4}, { 4, -4}, {-4, -4},
        { 2,  2}, {-2,  2}, { 2, -2}, {-2, -2},
    };

    /**
     * Creates a fresh piece with a null site, so the first placement call scans for a site; the
     * box comes from makeBoundingBox and facing is drawn from random.
     */
    public HangingCagePiece(BlockPos candidatePos, RandomSource random) {
        super(ModStructures.HANGING_CAGE_PIECE.get(), 0, makeBoundingBox(candidatePos));
        this.candidatePos = candidatePos;
        this.facing = Direction.Plane.HORIZONTAL.m_235690_(random);
    }

    /** Restores the piece from saved structure data. */
    public HangingCagePiece(CompoundTag tag) {
        // Restores the piece type and box through the superclass before the fields are read back.
        super(ModStructures.HANGING_CAGE_PIECE.get(), tag);
        this.candidatePos = new BlockPos(tag.m_128451_("CandX"), tag.m_128451_("CandY"), tag.m_128451_("CandZ"));
        this.facing = Direction.m_122407_(tag.m_128451_("Facing"));
        // A missing Site key leaves site null, so the next placement call scans again as it would
        // for a fresh piece. A zero-length array restores the carved-room choice.
        this.site = tag.m_128441_("Site") ? tag.m_128465_("Site") : null;
    }

    /**
     * BoundingBox reaching 7 blocks horizontally and SCAN_RANGE blocks
     * vertically around the candidate position.
     */
    private static BoundingBox makeBoundingBox(BlockPos pos) {
        // Example: candidatePos (100, 30, 200) gives x 93..107, y -34..94 and z 193..207. The room
        // reaches 6 blocks from the centre and the scanned columns reach 4, so both fit
        // horizontally.
        return new BoundingBox(
            pos.m_123341_() - MIN_CAVE_HEIGHT, pos.m_123342_() - SCAN_RANGE, pos.m_123343_() - MIN_CAVE_HEIGHT,
            pos.m_123341_() + MIN_CAVE_HEIGHT, pos.m_123342_() + SCAN_RANGE, pos.m_123343_() + MIN_CAVE_HEIGHT
        );
    }

    /**
     * Writes the candidate position, the facing and, once chosen, the site. A null site is simply
     * left out, which the restoring constructor reads back as null.
     */
    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones read in the CompoundTag constructor.
        tag.m_128405_("CandX", candidatePos.m_123341_());
        tag.m_128405_("CandY", candidatePos.m_123342_());
        tag.m_128405_("CandZ", candidatePos.m_123343_());
        tag.m_128405_("Facing", facing.m_122416_());
        // The array holds four ints for a cave site or none for a room; the placement override
        // tells the two apart only by length.
        if (site != null) tag.m_128365_("Site", new IntArrayTag(site));
    }

    /**
     * Placement entry point. The random, the level and chunkBB belong to the chunk now being
     * built, so random block choices differ between chunks while the site, theme, layout and
     * facing stay fixed.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen,
            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos pivot) {

        // This method runs once for each chunk the bounding box touches, and each call writes only
        // inside its own chunkBB. The first call chooses the site; later calls build that site.
        if (site != null) {
            // A length of 4 means a cave site {x, z, floorY, ceilingY}; any other length, here the
            // empty array, means the carved room around candidatePos.
            if (site.length == 4) tryPlaceCage(level, random, site[0], site[1], site[2], site[3], chunkBB);
            else carveAndPlaceRoom(level, random, candidatePos.m_123341_(), candidatePos.m_123343_(), chunkBB);
            // Returning here stops a later call from scanning again and possibly choosing a
            // different site from what earlier chunks already built.
            return;
        }

        // Step 1: Scan multiple columns for natural cave air with sufficient gap.
        for (int[] offset : COLUMN_OFFSETS) {
            // Columns are tried in COLUMN_OFFSETS order: the centre, the four axis offsets of 4,
            // the four diagonals of 4, then the diagonals of 2. The first column with a fitting
            // section wins.
            int x = candidatePos.m_123341_() + offset[0];
            int z = candidatePos.m_123343_() + offset[1];
            // On success tryPlaceCage has already stored site and written the part of the cage
            // that falls inside this chunk.
            if (scanColumnAndPlace(level, random, x, z, chunkBB)) {
                return;
            }
        }

        // Step 2 (fallback): no column could take the cage — carve a full room.
        carveAndPlaceRoom(level, random, candidatePos.m_123341_(), candidatePos.m_123343_(), chunkBB);
        // Later chunks carve their part of the same room.
        site = new int[0];
    }

    /**
     * Scans the column downward from Y=50 to Y=-50 looking for a contiguous
     * air section at least MIN_CAVE_HEIGHT blocks high, and tries to place the
     * cage in each such section.
     *
     * @return true if cage was placed successfully.
     */
    private boolean scanColumnAndPlace(WorldGenLevel level, RandomSource random,
            int x, int z, BoundingBox chunkBB) {

        // Both bounds are fixed world heights, not offsets from candidatePos, so the same Y band
        // of 101 blocks is read whatever the candidate's height.
        int scanTop = 50;    // fixed Y to scan from
        int scanBottom = -50;  // fixed Y to scan to

        // ceilingY is only read while inAir is true. The value -1 is a reset marker and never
        // enters a height calculation.
        int ceilingY = -1; // Y of the block above the current air section
        boolean inAir = false;

        // Walking downward, an open run starts at the first non-solid block and ends at the next
        // solid block, which becomes the floor. A run still open when y passes scanBottom is never
        // measured.
        for (int y = scanTop; y >= scanBottom; y--) {
            BlockState state = level.m_8055_(new BlockPos(x, y, z));
            // A block counts as open when it is air or passes the second state test; anything else
            // is treated as solid and can end a run.
            boolean solid = !state.m_60795_() && !state.m_278721_();

            if (!inAir && !solid) {
                // Start of an air section
                ceilingY = y + 1; // block above the first air block
                inAir = true;
            } else if (inAir && solid) {
                // End of air section — floor is at y, ceiling at ceilingY
                int floorY = y;
                inAir = false;

                // Example: open blocks from y=20 down to y=13, with solid ground at 12, give
                // ceilingY=21, floorY=12 and caveHeight=21-12-1=8, which passes the minimum of 7.
                int caveHeight = ceilingY - floorY - 1; // empty blocks strictly between
                if (caveHeight >= MIN_CAVE_HEIGHT) {
                    // A section that is tall enough but fails the air checks in tryPlaceCage does
                    // not end the scan; lower sections in the same column are still tried.
                    if (tryPlaceCage(level, random, x, z, floorY, ceilingY, chunkBB)) {
                        return true;
                    }
                }
                ceilingY = -1; // reset for next section
            }
        }
        return false;
    }

    /**
     * Attempt to place the cage given the discovered floor and ceiling Y positions.
     *
     * @return true if cage was placed.
     */
    private boolean tryPlaceCage(WorldGenLevel level, RandomSource random,
            int x, int z, int floorY, int ceilingY, BoundingBox chunkBB) {

        // Leave MIN_GAP air blocks between the floor and the cage master.
        int cageMasterY = floorY + 1 + MIN_GAP;
        // Example: floorY=10 and ceilingY=25 put the master at 15, cageTopY at 17 and numPillars
        // at 8, so bars fill y 17..24.
        int cageTopY = cageMasterY + CAGE_HEIGHT; // first block above the cage
        // The smallest section the scan accepts, with caveHeight 7, has ceilingY = floorY + 8 and
        // leaves exactly one bar. A value below 1 would mean the cage top meets or passes the
        // ceiling.
        int numPillars = ceilingY - cageTopY; // blocks between cage top and ceiling

        // Rejecting here leaves site null, so the caller goes on to the next section or column.
        if (numPillars < 1) return false;

        // Verify the master and part positions are air, unless this site was already chosen (an
        // earlier chunk may hold part of the cage).
        BlockPos masterPos = new BlockPos(x, cageMasterY, z);
        // The master and part checks all happen before any write, so a rejected section leaves the
        // world unchanged.
        if (site == null && !level.m_8055_(masterPos).m_60795_()) return false;
        // Part positions come from PetCageBlock for the stored facing, so a replay in another
        // chunk computes the same cells.
        BlockPos[] partPositions = PetCageBlock.getPartPositions(masterPos, facing);
        for (BlockPos partPos : partPositions) {
            if (site == null && !level.m_8055_(partPos).m_60795_()) return false;
        }
        // site is recorded before writing because this call may write only a slice of the cage, or
        // none of it; later calls rebuild the rest from these four values.
        site = new int[] {x, z, floorY, ceilingY};

        // Place bars from cageTopY up to just below the ceiling.
        for (int y = cageTopY; y < ceilingY; y++) {
            // Bars run from cageTopY to ceilingY - 1, joining the cage top to the solid block
            // above the section. safeSetBlock drops any bar outside this chunk.
            safeSetBlock(level, new BlockPos(x, y, z), Blocks.f_50183_.m_49966_(), chunkBB);
        }

        // Master block
        BlockState masterState = V2Blocks.PET_CAGE.get().m_49966_()
            .m_61124_(PetCageBlock.FACING, facing);
        // Master and parts each pass through the chunkBB filter, so a cage on a chunk edge is
        // split between calls and completed only when every chunk it touches has run.
        safeSetBlock(level, masterPos, masterState, chunkBB);

        // Part block
        BlockState partState = V2Blocks.PET_CAGE_PART.get().m_49966_()
            .m_61124_(PetCagePartBlock.FACING, facing);
        for (BlockPos partPos : partPositions) {
            safeSetBlock(level, partPos, partState, chunkBB);
        }

        // Only the call whose chunk holds the master schedules the spawn, so a cage spread over
        // several chunks queues one entity rather than one per chunk.
        if (chunkBB.m_71051_(masterPos)) {
            scheduleDamselSpawn(level, masterPos, random);
        }

        // This line runs on every call that reaches it, including replays from other chunks, so
        // one cage may be logged several times.
        RenmeVioMod.LOGGER.info("[HangingCage] Placed cage in cave at {}", masterPos.m_123344_());
        return true;
    }

    // =========================================================================
    // Room carving — fallback when no natural cave air pocket is found
    // =========================================================================

    /**
     * Base coordinate: (0,0) equates to (candidatePos.x - 6, candidatePos.y - 5, candidatePos.z - 6)
     * so ry=0 is 5 blocks below candidatePos.y, ry=11 is 6 blocks above.
     */
    private static final int ROOM = 13; // horizontal size
    /**
     * Relative heights ry run 0..11: ry 0 is the floor layer, ry 11 the ceiling, and ry 1..10 hold
     * the open interior and the wall ring.
     */
    private static final int HEIGHT = 12; // internal height (floorY .. ceilingY)
    /**
     * The BASE values map the room centre to grid index 6, so rx 0..12 spans centerX-6..centerX+6.
     * The shapes, torch directions and chest facings all compare against 6 or these constants.
     */
    private static final int BASE_RX = 6;
    private static final int BASE_RZ = 6;

    // ----------------------------------------------------------------
    // Floor shape
    // ----------------------------------------------------------------

    enum RoomLayout {
        /**
         * Fills the whole 13x13 grid, so its wall ring is every cell with rx or rz equal to 0 or
         * 12.
         */
        SQUARE {
            @Override
            public boolean isInShape(int rx, int rz) {
                return rx >= 0 && rx <= 12 && rz >= 0 && rz <= 12;
            }
        },
        /**
         * Each cut removes the six cells whose distance sum to that corner is at most 2; at the NW
         * corner these are (0,0), (1,0), (2,0), (0,1), (1,1) and (0,2).
         */
        OCTAGONAL {
            @Override
            public boolean isInShape(int rx, int rz) {
                if (rx < 0 || rx > 12 || rz < 0 || rz > 12) return false;
                // Cut 2-block corner triangles to form an octagon
                if (rx + rz <= 2) return false;                     // NW corner
                if ((12 - rx) + rz <= 2) return false;              // NE corner
                if (rx + (12 - rz) <= 2) return false;              // SW corner
                if ((12 - rx) + (12 - rz) <= 2) return false;       // SE corner
                return true;
            }
        },
        /**
         * Keeps cells within distance 6 of (6,6). (0,6) is in with 36, while (0,5) is out with 37
         * and (4,0) is out with 4+36=40, so several fixed wall positions used by the shared layers
         * are skipped here.
         */
        CIRCULAR {
            @Override
            public boolean isInShape(int rx, int rz) {
                if (rx < 0 || rx > 12 || rz < 0 || rz > 12) return false;
                int dx = rx - BASE_RX;
                int dz = rz - BASE_RZ;
                return dx * dx + dz * dz <= 36; // radius 6
            }

            // The default square corners, such as (1,1) with 25+25=50, fall outside the circle.
            // Each of these points lies one cell in from a ring cell such as (6,0).
            @Override
            public int[][] innerCorners() {
                // 4 cardinal points near the wall ring
                return new int[][]{
                    { BASE_RX, 1 }, { BASE_RX, 11 },
                    { 1, BASE_RZ }, { 11, BASE_RZ }
                };
            }
        },
        /**
         * A cell is in when either coordinate lies in the middle band. (2,2) is out because
         * neither coordinate is in 3..9, so the four 3x3 corner blocks are removed.
         */
        CROSS {
            @Override
            public boolean isInShape(int rx, int rz) {
                if (rx < 0 || rx > 12 || rz < 0 || rz > 12) return false;
                // Two 7-wide arms forming a + shape
                return (rx >= 3 && rx <= 9) || (rz >= 3 && rz <= 9);
            }

            // The square corners such as (1,1) lie outside the cross. Each junction cell is in
            // shape and not a wall, because all four of its face neighbours lie in an arm.
            @Override
            public int[][] innerCorners() {
                // 4 junction points of the cross arms
                return new int[][]{
                    { 3, 3 }, { 3, 9 },
                    { 9, 3 }, { 9, 9 }
                };
            }
        };

        /** True if (rx, rz) is within the room shape. */
        public abstract boolean isInShape(int rx, int rz);

        /** True if (rx, rz) is a wall block (in-shape but a neighbour is out-of-shape). */
        public boolean isWall(int rx, int rz) {
            // Every shape rejects indices outside 0..12, so any in-shape cell on the grid border
            // is a wall.
            if (!isInShape(rx, rz)) return false;
            // Only face neighbours count, so a cell that touches the outside only diagonally is
            // not a wall; in CROSS, (3,3) stays interior although (2,2) is out.
            return !isInShape(rx - 1, rz) || !isInShape(rx + 1, rz)
                || !isInShape(rx, rz - 1) || !isInShape(rx, rz + 1);
        }

        /** True if (rx, rz) is an in-shape, non-wall block next to a wall block. */
        public boolean isWallAdjacent(int rx, int rz) {
            // Example for SQUARE: (1,5) is adjacent because (0,5) is a wall, while (2,5) is not.
            // The carve passes this as isEdge to floorBlock.
            if (!isInShape(rx, rz)) return false;
            if (isWall(rx, rz)) return false;
            // Check if any face neighbour is a wall
            return isWall(rx - 1, rz) || isWall(rx + 1, rz)
                || isWall(rx, rz - 1) || isWall(rx, rz + 1);
        }

        /** Returns 4 inner corner positions as {relX, relZ} pairs. */
        public int[][] innerCorners() {
            // Entry order matters. Themes decorate entries 0 and 1, the vanilla chest uses entry 2
            // and the trapped chest uses entry 3.
            switch (this) {
                case SQUARE:
                    return new int[][]{
                        { 1, 1 }, { 1, 11 }, { 11, 1 }, { 11, 11 }
                    };
                // The octagon's (1,1) is cut away, so each corner moves two cells along one axis:
                // (3,1), (1,9), (11,3) and (9,11) are all in shape and not walls.
                case OCTAGONAL:
                    return new int[][]{
                        { 3, 1 }, { 1, 9 }, { 11, 3 }, { 9, 11 }
                    };
                default:
                    return new int[][]{
                        { 1, 1 }, { 1, 11 }, { 11, 1 }, { 11, 11 }
                    };
            }
        }
    }

    // ----------------------------------------------------------------
    // Room themes
    // ----------------------------------------------------------------

    enum RoomTheme {

        // ── OUBLIETTE ────────────────────────────────────────────────────
        OUBLIETTE {
            @Override
            public BlockState wallBlock(RandomSource r, int ry) {
                // The && only draws a roll at ry 1. There, 30% take the band block, and the rest
                // split on a second roll into 70%*20%=14% and 56%; every other row uses a single
                // roll, 20% and 80%.
                if (ry == 1 && r.m_188501_() < 0.3F) return Blocks.f_50079_.m_49966_(); // base band
                return r.m_188501_() < 0.2F ? Blocks.f_152594_.m_49966_() : Blocks.f_152589_.m_49966_();
            }

            @Override
            public BlockState floorBlock(RandomSource r, int rx, int rz, boolean isEdge) {
                // isCorner needs rx and rz both in {1, 11}. Those cells are cut from OCTAGONAL,
                // lie outside CIRCULAR (50 > 36) and outside CROSS, so only SQUARE receives corner
                // tiles.
                boolean isCorner = (rx == BASE_RX - 5 || rx == BASE_RX + 5)
                                && (rz == BASE_RZ - 5 || rz == BASE_RZ + 5);
                if (isCorner) return Blocks.f_50079_.m_49966_(); // corner tiles
                // Non-corner floor cells ignore isEdge; a single roll gives 15% f_50652_ and 85%
                // f_152559_.
                return r.m_188501_() < 0.15F ? Blocks.f_50652_.m_49966_() : Blocks.f_152559_.m_49966_();
            }

            @Override
            public BlockState ceilingBlock(RandomSource r) {
                return r.m_188501_() < 0.2F ? Blocks.f_152594_.m_49966_() : Blocks.f_152589_.m_49966_();
            }

            @Override
            public BlockState wallShellBlock() {
                return Blocks.f_152589_.m_49966_();
            }

            @Override
            public void placeDecorations(WorldGenLevel level, RandomSource random,
                    int baseX, int baseZ, int floorY,
                    RoomLayout layout, BoundingBox chunkBB) {
                // All positions below are taken from this layout's corner set, so the decorations
                // move with the floor shape.
                int[][] corners = layout.innerCorners();

                // Cobwebs at all inner corners (floor level and near the ceiling)
                for (int[] c : corners) {
                    // The in-shape and non-wall test keeps the corner blocks out of the shell; all
                    // four corner sets shown pass it.
                    if (layout.isInShape(c[0], c[1]) && !layout.isWall(c[0], c[1])) {
                        safeSetBlock(level, new BlockPos(baseX + c[0], floorY + 1, baseZ + c[1]),
                            Blocks.f_50033_.m_49966_(), chunkBB);
                        // floorY+9 is two layers below the ceiling. In CROSS the corners (3,3) and
                        // (9,9) later receive placeSharedHangingLanterns' lanterns at this height,
                        // which replace these blocks.
                        safeSetBlock(level, new BlockPos(baseX + c[0], floorY + 9, baseZ + c[1]),
                            Blocks.f_50033_.m_49966_(), chunkBB);
                    }
                }

                // Decoration diagonally inward from the first corner
                int scx = corners[0][0] + 1, scz = corners[0][1] + 1;
                // The cell is one step diagonally from entry 0 toward +x and +z: SQUARE's (1,1)
                // gives (2,2), and CIRCULAR's (6,1) gives (7,2), which is in shape with 1+16=17.
                if (layout.isInShape(scx, scz) && !layout.isWall(scx, scz)) {
                    safeSetBlock(level, new BlockPos(baseX + scx, floorY + 1, baseZ + scz),
                        Blocks.f_152476_.m_49966_().m_61124_(
                            BlockStateProperties.f_61418_, 3), chunkBB);
                }

                // Wall-midpoint decoration
                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    // The four midpoints (6,0), (6,12), (0,6) and (12,6) are wall cells in all
                    // four layouts, so this replaces the shell wall at floorY+3 in each.
                    if (layout.isWall(wallPos[0], wallPos[1])) {
                        safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 3, baseZ + wallPos[1]),
                            Blocks.f_50682_.m_49966_(), chunkBB);
                    }
                }

                // Decoration beside the second inner corner, with chains hanging above
                int[] fc = corners[1];
                // Each axis steps one cell toward the centre, with 6 itself stepping down.
                // SQUARE's entry 1 (1,11) gives (2,10), and CIRCULAR's (6,11) gives (5,10).
                int fcx = fc[0] + (fc[0] < BASE_RX ? 1 : -1);
                int fcz = fc[1] + (fc[1] < BASE_RZ ? 1 : -1);
                if (layout.isInShape(fcx, fcz) && !layout.isWall(fcx, fcz)) {
                    safeSetBlock(level, new BlockPos(baseX + fcx, floorY + 1, baseZ + fcz),
                        Blocks.f_50618_.m_49966_(), chunkBB);
                    // A second step is taken on x only: from (2,10) it reaches (3,10), and from
                    // (5,10) it reaches (6,10).
                    int fcx2 = fcx + (fcx < BASE_RX ? 1 : -1);
                    if (layout.isInShape(fcx2, fcz) && !layout.isWall(fcx2, fcz))
                        safeSetBlock(level, new BlockPos(baseX + fcx2, floorY + 1, baseZ + fcz),
                            Blocks.f_50255_.m_49966_(), chunkBB);
                    // The column at floorY+8..10 stands over the floor block below and ends on the
                    // layer just under the ceiling.
                    for (int cy = 8; cy <= 10; cy++)
                        safeSetBlock(level, new BlockPos(baseX + fcx, floorY + cy, baseZ + fcz),
                            Blocks.f_50184_.m_49966_(), chunkBB);
                }

                // Shared: chains + hanging lanterns
                placeSharedChains(level, baseX, baseZ, floorY, chunkBB);
                // The shared chains and lanterns are written after the theme blocks above, so they
                // win wherever the cells coincide.
                placeSharedHangingLanterns(level, baseX, baseZ, floorY, chunkBB);
            }

            @Override
            public BlockState pillarBlock(RandomSource r, int ry) {
                // ry 1 and 10 are the lowest and highest interior layers, so each pillar is capped
                // just above the floor and just below the ceiling.
                if (ry == 1 || ry == 10) return Blocks.f_152555_.m_49966_(); // base/top cap
                return Blocks.f_152592_.m_49966_(); // shaft
            }

            @Override
            @Nullable
            public BlockState scatterBlock(RandomSource r) {
                float roll = r.m_188501_();
                // Rolls split 40%, 30% and 30%. The middle branch draws one more value for its
                // f_155994_ property.
                if (roll < 0.4F) return Blocks.f_50033_.m_49966_(); // cobweb — most common
                if (roll < 0.7F) return Blocks.f_152482_.m_49966_().m_61124_(
                    BlockStateProperties.f_155994_, 1 + r.m_188503_(3)).m_61124_(
                    BlockStateProperties.f_61443_, true); // lit candles
                return Blocks.f_152543_.m_49966_();
            }

            @Override
            public BlockState wallAccentBlock() {
                return Blocks.f_152555_.m_49966_();
            }
        },

        // ── INFERNO ──────────────────────────────────────────────────────
        INFERNO {
            @Override
            public BlockState wallBlock(RandomSource r, int ry) {
                // ry is ignored in this theme; one roll gives 20% f_50713_ and 80% f_50197_.
                return r.m_188501_() < 0.2F ? Blocks.f_50713_.m_49966_() : Blocks.f_50197_.m_49966_();
            }

            @Override
            public BlockState floorBlock(RandomSource r, int rx, int rz, boolean isEdge) {
                // isEdge is true only for interior cells that touch a wall, so these blocks form a
                // ring just inside the shell.
                if (isEdge) return Blocks.f_50450_.m_49966_();
                return r.m_188501_() < 0.08F ? Blocks.f_50706_.m_49966_() : Blocks.f_50730_.m_49966_();
            }

            @Override
            public BlockState ceilingBlock(RandomSource r) {
                return r.m_188501_() < 0.2F ? Blocks.f_50713_.m_49966_() : Blocks.f_50197_.m_49966_();
            }

            @Override
            public BlockState wallShellBlock() {
                return Blocks.f_50197_.m_49966_();
            }

            @Override
            public void placeDecorations(WorldGenLevel level, RandomSource random,
                    int baseX, int baseZ, int floorY,
                    RoomLayout layout, BoundingBox chunkBB) {
                int[][] corners = layout.innerCorners();

                // Inner corners: replace the floor block and place a block on top
                for (int[] c : corners) {
                    if (layout.isInShape(c[0], c[1]) && !layout.isWall(c[0], c[1])) {
                        // This writes at floorY, replacing the floor block the carve laid. That
                        // works only because placeDecorations runs after the shell is built.
                        safeSetBlock(level, new BlockPos(baseX + c[0], floorY, baseZ + c[1]),
                            Blocks.f_50135_.m_49966_(), chunkBB);
                        safeSetBlock(level, new BlockPos(baseX + c[0], floorY + 1, baseZ + c[1]),
                            Blocks.f_50084_.m_49966_(), chunkBB);
                    }
                }

                // Wall-midpoint decorations at two heights
                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    // The two loops visit the same midpoints and write floorY+2 and then floorY+3
                    // into the wall column.
                    if (layout.isWall(wallPos[0], wallPos[1]))
                        safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 2, baseZ + wallPos[1]),
                            Blocks.f_50723_.m_49966_(), chunkBB);
                }

                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    if (layout.isWall(wallPos[0], wallPos[1]))
                        safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 3, baseZ + wallPos[1]),
                            Blocks.f_50682_.m_49966_(), chunkBB);
                }

                // Inner corner feature (offset from second corner)
                int[][] innerCorners = layout.innerCorners();
                // innerCorners builds a new array on each call, so this is the same entry 1 as
                // corners[1] would give.
                int[] ifc = innerCorners[1];
                int ifcx = ifc[0] + (ifc[0] < BASE_RX ? 1 : -1);
                int ifcz = ifc[1] + (ifc[1] < BASE_RZ ? 1 : -1);

                if (layout.isInShape(ifcx, ifcz) && !layout.isWall(ifcx, ifcz)) {
                    safeSetBlock(level, new BlockPos(baseX + ifcx, floorY + 1, baseZ + ifcz),
                        Blocks.f_50684_.m_49966_(), chunkBB);
                    int ifcx2 = ifcx + (ifcx < BASE_RX ? 1 : -1);
                    if (layout.isInShape(ifcx2, ifcz) && !layout.isWall(ifcx2, ifcz)) {
                        safeSetBlock(level, new BlockPos(baseX + ifcx2, floorY + 1, baseZ + ifcz),
                            Blocks.f_152477_.m_49966_(), chunkBB); // beside
                    }
                    // The third block steps toward the centre on z from (ifcx, ifcz). For SQUARE's
                    // entry 1 (1,11) the three cells are (2,10), (3,10) and (2,9).
                    if (layout.isInShape(ifcx, ifcz + (ifcz < BASE_RZ ? 1 : -1)) && !layout.isWall(ifcx, ifcz + (ifcz < BASE_RZ ? 1 : -1))) {
                        safeSetBlock(level, new BlockPos(baseX + ifcx, floorY + 1, baseZ + ifcz + (ifcz < BASE_RZ ? 1 : -1)),
                            Blocks.f_50706_.m_49966_(), chunkBB); // behind
                    }
                }

                placeSharedChains(level, baseX, baseZ, floorY, chunkBB);
                placeSharedHangingLanterns(level, baseX, baseZ, floorY, chunkBB);
            }

            @Override
            public BlockState pillarBlock(RandomSource r, int ry) {
                if (ry == 1 || ry == 10) return Blocks.f_50283_.m_49966_(); // caps
                return Blocks.f_50610_.m_49966_(); // shafts
            }

            @Override
            @Nullable
            public BlockState scatterBlock(RandomSource r) {
                float roll = r.m_188501_();
                // A single roll splits 40%, 30% and 30% with no further draws.
                if (roll < 0.4F) return Blocks.f_50135_.m_49966_(); // most common
                if (roll < 0.7F) return Blocks.f_50451_.m_49966_();
                return Blocks.f_50453_.m_49966_();
            }

            @Override
            public BlockState wallAccentBlock() {
                return Blocks.f_50452_.m_49966_();
            }
        },

        // ── CRYPT ────────────────────────────────────────────────────────
        CRYPT {
            @Override
            public BlockState wallBlock(RandomSource r, int ry) {
                // One roll decides every branch. At ry 1, a roll below 0.2 takes the band block,
                // so the 0.15 branch cannot be reached there and the 0.3 branch covers only
                // 0.2..0.3; other rows split 15%, 15% and 70%.
                float roll = r.m_188501_();
                if (ry == 1 && roll < 0.2F) return Blocks.f_50079_.m_49966_(); // base band
                if (roll < 0.15F) return Blocks.f_50223_.m_49966_();
                if (roll < 0.3F)  return Blocks.f_50224_.m_49966_();
                return Blocks.f_50222_.m_49966_();                   // dominant
            }

            @Override
            public BlockState floorBlock(RandomSource r, int rx, int rz, boolean isEdge) {
                // As in OUBLIETTE, only SQUARE has in-shape cells with both coordinates in {1,
                // 11}, so only that layout gets the corner tiles.
                boolean isCorner = (rx == BASE_RX - 5 || rx == BASE_RX + 5)
                                && (rz == BASE_RZ - 5 || rz == BASE_RZ + 5);
                if (isCorner) return Blocks.f_50079_.m_49966_(); // corner tiles
                // Other floor cells use one roll, 20% f_50652_ and 80% f_50222_, whatever isEdge
                // says.
                return r.m_188501_() < 0.2F ? Blocks.f_50652_.m_49966_() : Blocks.f_50222_.m_49966_();
            }

            @Override
            public BlockState ceilingBlock(RandomSource r) {
                return r.m_188501_() < 0.2F ? Blocks.f_50224_.m_49966_() : Blocks.f_50222_.m_49966_();
            }

            @Override
            public BlockState wallShellBlock() {
                return Blocks.f_50222_.m_49966_();
            }

            @Override
            public void placeDecorations(WorldGenLevel level, RandomSource random,
                    int baseX, int baseZ, int floorY,
                    RoomLayout layout, BoundingBox chunkBB) {
                int[][] corners = layout.innerCorners();

                // Cobwebs at all inner corners
                for (int[] c : corners) {
                    if (layout.isInShape(c[0], c[1]) && !layout.isWall(c[0], c[1])) {
                        safeSetBlock(level, new BlockPos(baseX + c[0], floorY + 1, baseZ + c[1]),
                            Blocks.f_50033_.m_49966_(), chunkBB);
                        safeSetBlock(level, new BlockPos(baseX + c[0], floorY + 9, baseZ + c[1]),
                            Blocks.f_50033_.m_49966_(), chunkBB);
                    }
                }

                // Wall torches facing inward
                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    if (layout.isWall(wallPos[0], wallPos[1])) {
                        // Each midpoint has rx or rz at 0 or 12, so it gets an inward direction:
                        // (6,0) faces SOUTH toward +z and (0,6) faces EAST toward +x.
                        Direction torchDir = getTorchDirection(wallPos[0], wallPos[1]);
                        if (torchDir != null) {
                            safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 3, baseZ + wallPos[1]),
                                Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, torchDir), chunkBB);
                        }
                    }
                }

                // Decoration at the first inner corner
                int[] sc = corners[0];
                // Unlike OUBLIETTE, this uses entry 0 itself rather than the diagonal step from
                // it.
                if (layout.isInShape(sc[0], sc[1]) && !layout.isWall(sc[0], sc[1])) {
                    safeSetBlock(level, new BlockPos(baseX + sc[0], floorY + 1, baseZ + sc[1]),
                        Blocks.f_50310_.m_49966_(), chunkBB);
                }

                // Decoration beside the second inner corner, with lit candles next to it
                int[] cfc = corners[1];
                int cfcx = cfc[0] + (cfc[0] < BASE_RX ? 1 : -1);
                int cfcz = cfc[1] + (cfc[1] < BASE_RZ ? 1 : -1);
                if (layout.isInShape(cfcx, cfcz) && !layout.isWall(cfcx, cfcz)) {
                    safeSetBlock(level, new BlockPos(baseX + cfcx, floorY + 1, baseZ + cfcz),
                        Blocks.f_50624_.m_49966_(), chunkBB);
                    // The candle block beside it is set with f_155994_ = 4 and f_61443_ = true,
                    // fixed values rather than rolled ones.
                    int cfcx2 = cfcx + (cfcx < BASE_RX ? 1 : -1);
                    if (layout.isInShape(cfcx2, cfcz) && !layout.isWall(cfcx2, cfcz))
                        safeSetBlock(level, new BlockPos(baseX + cfcx2, floorY + 1, baseZ + cfcz),
                            Blocks.f_152482_.m_49966_().m_61124_(
                                BlockStateProperties.f_155994_, 4)
                                .m_61124_(BlockStateProperties.f_61443_, true), chunkBB);
                }

                placeSharedChains(level, baseX, baseZ, floorY, chunkBB);
                placeSharedHangingLanterns(level, baseX, baseZ, floorY, chunkBB);
            }

            @Override
            public BlockState pillarBlock(RandomSource r, int ry) {
                if (ry == 1 || ry == 10) return Blocks.f_50225_.m_49966_(); // base/top
                return Blocks.f_50609_.m_49966_(); // shafts
            }

            @Override
            @Nullable
            public BlockState scatterBlock(RandomSource r) {
                float roll = r.m_188501_();
                if (roll < 0.4F) return Blocks.f_50033_.m_49966_(); // cobweb
                // Same 40/30/30 split as OUBLIETTE; the candle branch draws one more value for
                // f_155994_.
                if (roll < 0.7F) return Blocks.f_152482_.m_49966_().m_61124_(
                    BlockStateProperties.f_155994_, 1 + r.m_188503_(3)).m_61124_(
                    BlockStateProperties.f_61443_, true); // lit candles
                return Blocks.f_50453_.m_49966_();
            }

            @Override
            public BlockState wallAccentBlock() {
                return Blocks.f_50223_.m_49966_();
            }
        },

        // ── ICE ──────────────────────────────────────────────────────────
        ICE {
            @Override
            public BlockState wallBlock(RandomSource r, int ry) {
                float roll = r.m_188501_();
                // A single roll gives 10% f_50126_, 20% f_50568_ and 70% f_50354_; ry is ignored.
                if (roll < 0.1F) return Blocks.f_50126_.m_49966_();  // rare
                if (roll < 0.3F) return Blocks.f_50568_.m_49966_();
                return Blocks.f_50354_.m_49966_();                   // dominant
            }

            @Override
            public BlockState floorBlock(RandomSource r, int rx, int rz, boolean isEdge) {
                if (isEdge) return Blocks.f_50568_.m_49966_();        // edges
                return r.m_188501_() < 0.2F ? Blocks.f_50127_.m_49966_() : Blocks.f_50354_.m_49966_();
            }

            @Override
            public BlockState ceilingBlock(RandomSource r) {
                return r.m_188501_() < 0.2F ? Blocks.f_50568_.m_49966_() : Blocks.f_50354_.m_49966_();
            }

            @Override
            public BlockState wallShellBlock() {
                return Blocks.f_50354_.m_49966_();
            }

            @Override
            public void placeDecorations(WorldGenLevel level, RandomSource random,
                    int baseX, int baseZ, int floorY,
                    RoomLayout layout, BoundingBox chunkBB) {
                int[][] corners = layout.innerCorners();

                // Snow layers at the inner corners
                for (int[] c : corners) {
                    if (layout.isInShape(c[0], c[1]) && !layout.isWall(c[0], c[1])) {
                        // The layer property is 2 plus m_188503_(3). The random used here is the
                        // one passed to placeDecorations, so the draws depend on this chunk's
                        // sequence.
                        safeSetBlock(level, new BlockPos(baseX + c[0], floorY + 1, baseZ + c[1]),
                            Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_,
                                2 + random.m_188503_(3)), chunkBB);
                    }
                }

                // Lanterns at wall midpoints
                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    if (layout.isWall(wallPos[0], wallPos[1])) {
                        safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 3, baseZ + wallPos[1]),
                            Blocks.f_50681_.m_49966_(), chunkBB);
                    }
                }

                // Block just below the ceiling at each inner corner
                for (int[] c : corners) {
                    int cx = c[0], cz = c[1];
                    if (!layout.isInShape(cx, cz) || layout.isWall(cx, cz)) continue;
                    // floorY+10 is the top interior layer. In CROSS all four corners coincide with
                    // the single chains that placeSharedChains writes there afterwards, so none of
                    // these blocks survive.
                    safeSetBlock(level, new BlockPos(baseX + cx, floorY + 10, baseZ + cz),
                        Blocks.f_50126_.m_49966_(), chunkBB);
                }

                // Decorations beside the second inner corner
                int[] ifc2 = corners[1];
                int ifc2x = ifc2[0] + (ifc2[0] < BASE_RX ? 1 : -1);
                int ifc2z = ifc2[1] + (ifc2[1] < BASE_RZ ? 1 : -1);
                if (layout.isInShape(ifc2x, ifc2z) && !layout.isWall(ifc2x, ifc2z)) {
                    safeSetBlock(level, new BlockPos(baseX + ifc2x, floorY + 1, baseZ + ifc2z),
                        Blocks.f_152478_.m_49966_().m_61124_(BlockStateProperties.f_61418_, 3), chunkBB);
                    int ifc2x2 = ifc2x + (ifc2x < BASE_RX ? 1 : -1);
                    if (layout.isInShape(ifc2x2, ifc2z) && !layout.isWall(ifc2x2, ifc2z))
                        safeSetBlock(level, new BlockPos(baseX + ifc2x2, floorY + 1, baseZ + ifc2z),
                            Blocks.f_50568_.m_49966_(), chunkBB);
                    // This third block goes at floorY+2, one layer higher than the others beside
                    // the corner.
                    int ifc2z2 = ifc2z + (ifc2z < BASE_RZ ? 1 : -1);
                    if (layout.isInShape(ifc2x, ifc2z2) && !layout.isWall(ifc2x, ifc2z2))
                        safeSetBlock(level, new BlockPos(baseX + ifc2x, floorY + 2, baseZ + ifc2z2),
                            Blocks.f_50681_.m_49966_(), chunkBB); // decorative lantern
                }

                placeSharedChains(level, baseX, baseZ, floorY, chunkBB);
                placeSharedHangingLanterns(level, baseX, baseZ, floorY, chunkBB);
            }

            @Override
            public BlockState pillarBlock(RandomSource r, int ry) {
                if (ry == 1 || ry == 10) return Blocks.f_50568_.m_49966_(); // caps
                // Shaft layers choose between the two blocks on an even roll, so each pillar mixes
                // them layer by layer.
                return r.m_188501_() < 0.5F ? Blocks.f_50354_.m_49966_() : Blocks.f_50568_.m_49966_();
            }

            @Override
            @Nullable
            public BlockState scatterBlock(RandomSource r) {
                float roll = r.m_188501_();
                // Snow takes half the rolls and draws one more value, 1 + m_188503_(2), for its
                // layer property.
                if (roll < 0.5F) return Blocks.f_50125_.m_49966_().m_61124_(
                    SnowLayerBlock.f_56581_, 1 + r.m_188503_(2)); // snow layer
                if (roll < 0.7F) return Blocks.f_152499_.m_49966_();
                return Blocks.f_50126_.m_49966_();
            }

            @Override
            public BlockState wallAccentBlock() {
                return Blocks.f_50568_.m_49966_();
            }
        },

        // ── SCULK ────────────────────────────────────────────────────────
        SCULK {
            @Override
            public BlockState wallBlock(RandomSource r, int ry) {
                // One roll gives 10% f_152594_, 30% f_220855_ and 60% f_152589_; ry is ignored.
                float roll = r.m_188501_();
                if (roll < 0.1F) return Blocks.f_152594_.m_49966_();
                if (roll < 0.4F) return Blocks.f_220855_.m_49966_();
                return Blocks.f_152589_.m_49966_();
            }

            @Override
            public BlockState floorBlock(RandomSource r, int rx, int rz, boolean isEdge) {
                if (isEdge) return Blocks.f_220855_.m_49966_();       // edges
                // Every edge cell, plus 30% of the other interior floor cells, uses f_220855_.
                return r.m_188501_() < 0.3F ? Blocks.f_220855_.m_49966_() : Blocks.f_152559_.m_49966_();
            }

            @Override
            public BlockState ceilingBlock(RandomSource r) {
                float roll = r.m_188501_();
                if (roll < 0.1F) return Blocks.f_152594_.m_49966_();
                if (roll < 0.3F) return Blocks.f_220855_.m_49966_();
                return Blocks.f_152589_.m_49966_();
            }

            @Override
            public BlockState wallShellBlock() {
                return Blocks.f_152589_.m_49966_();
            }

            @Override
            public void placeDecorations(WorldGenLevel level, RandomSource random,
                    int baseX, int baseZ, int floorY,
                    RoomLayout layout, BoundingBox chunkBB) {
                // Wall-midpoint decorations at two heights
                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    if (layout.isWall(wallPos[0], wallPos[1]))
                        safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 2, baseZ + wallPos[1]),
                            Blocks.f_220856_.m_49966_(), chunkBB);
                }

                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    if (layout.isWall(wallPos[0], wallPos[1]))
                        safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 3, baseZ + wallPos[1]),
                            Blocks.f_50682_.m_49966_(), chunkBB);
                }

                // Decoration at the first inner corner
                int[][] corners = layout.innerCorners();
                int[] sc = corners[0];
                // As in CRYPT, the block goes on entry 0 itself, at floorY+1.
                if (layout.isInShape(sc[0], sc[1]) && !layout.isWall(sc[0], sc[1]))
                    safeSetBlock(level, new BlockPos(baseX + sc[0], floorY + 1, baseZ + sc[1]),
                        Blocks.f_220857_.m_49966_(), chunkBB);

                // Decorations beside the second inner corner
                int[][] scorners = layout.innerCorners();
                // scorners is a fresh copy of the same corner list, so entry 1 matches corners[1].
                int[] sfc = scorners[1];
                int sfcx = sfc[0] + (sfc[0] < BASE_RX ? 1 : -1);
                int sfcz = sfc[1] + (sfc[1] < BASE_RZ ? 1 : -1);
                if (layout.isInShape(sfcx, sfcz) && !layout.isWall(sfcx, sfcz)) {
                    safeSetBlock(level, new BlockPos(baseX + sfcx, floorY + 1, baseZ + sfcz),
                        Blocks.f_220858_.m_49966_(), chunkBB);
                    int sfcx2 = sfcx + (sfcx < BASE_RX ? 1 : -1);
                    if (layout.isInShape(sfcx2, sfcz) && !layout.isWall(sfcx2, sfcz))
                        safeSetBlock(level, new BlockPos(baseX + sfcx2, floorY + 1, baseZ + sfcz),
                            Blocks.f_152500_.m_49966_(), chunkBB);
                    // The lit candles step toward the centre on z from (sfcx, sfcz), with
                    // f_155994_ fixed at 3.
                    int sfcz2 = sfcz + (sfcz < BASE_RZ ? 1 : -1);
                    if (layout.isInShape(sfcx, sfcz2) && !layout.isWall(sfcx, sfcz2))
                        safeSetBlock(level, new BlockPos(baseX + sfcx, floorY + 1, baseZ + sfcz2),
                            Blocks.f_152482_.m_49966_().m_61124_(
                                BlockStateProperties.f_155994_, 3)
                                .m_61124_(BlockStateProperties.f_61443_, true), chunkBB); // lit candles
                }

                placeSharedChains(level, baseX, baseZ, floorY, chunkBB);
                placeSharedHangingLanterns(level, baseX, baseZ, floorY, chunkBB);
            }

            @Override
            public BlockState pillarBlock(RandomSource r, int ry) {
                if (ry == 1 || ry == 10) return Blocks.f_220855_.m_49966_(); // caps
                // Caps are always f_220855_, while shafts roll 30% f_220855_ and 70% f_152562_.
                return r.m_188501_() < 0.3F ? Blocks.f_220855_.m_49966_() : Blocks.f_152562_.m_49966_();
            }

            @Override
            @Nullable
            public BlockState scatterBlock(RandomSource r) {
                float roll = r.m_188501_();
                // A single roll splits 50%, 30% and 20%.
                if (roll < 0.5F) return Blocks.f_220855_.m_49966_();
                if (roll < 0.8F) return Blocks.f_220856_.m_49966_();
                return Blocks.f_152543_.m_49966_();
            }

            @Override
            public BlockState wallAccentBlock() {
                return Blocks.f_220857_.m_49966_();
            }
        },

        // ── SANDSTONE ────────────────────────────────────────────────────
        SANDSTONE {
            @Override
            public BlockState wallBlock(RandomSource r, int ry) {
                // One roll gives 10% f_50063_, 20% f_50062_ and 70% f_50064_; ry is ignored.
                float roll = r.m_188501_();
                if (roll < 0.1F) return Blocks.f_50063_.m_49966_();  // rare accent
                if (roll < 0.3F) return Blocks.f_50062_.m_49966_();
                return Blocks.f_50064_.m_49966_();                   // dominant
            }

            @Override
            public BlockState floorBlock(RandomSource r, int rx, int rz, boolean isEdge) {
                // The floor ignores isEdge and position: 15% f_49992_ and 85% f_50471_.
                return r.m_188501_() < 0.15F ? Blocks.f_49992_.m_49966_() : Blocks.f_50471_.m_49966_();
            }

            @Override
            public BlockState ceilingBlock(RandomSource r) {
                return r.m_188501_() < 0.2F ? Blocks.f_50062_.m_49966_() : Blocks.f_50064_.m_49966_();
            }

            @Override
            public BlockState wallShellBlock() {
                return Blocks.f_50064_.m_49966_();
            }

            @Override
            public void placeDecorations(WorldGenLevel level, RandomSource random,
                    int baseX, int baseZ, int floorY,
                    RoomLayout layout, BoundingBox chunkBB) {
                // Wall torches facing inward
                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    // Torches go at floorY+3 on the four midpoints, and the next loop writes
                    // f_50288_ at floorY+2 directly below each one.
                    if (layout.isWall(wallPos[0], wallPos[1])) {
                        Direction torchDir = getTorchDirection(wallPos[0], wallPos[1]);
                        if (torchDir != null) {
                            safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 3, baseZ + wallPos[1]),
                                Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, torchDir), chunkBB);
                        }
                    }
                }

                // Wall-midpoint decoration
                for (int[] wallPos : new int[][] {{BASE_RX, 0}, {BASE_RX, 12}, {0, BASE_RZ}, {12, BASE_RZ}}) {
                    if (layout.isWall(wallPos[0], wallPos[1]))
                        safeSetBlock(level, new BlockPos(baseX + wallPos[0], floorY + 2, baseZ + wallPos[1]),
                            Blocks.f_50288_.m_49966_(), chunkBB);
                }

                // Decoration at the first inner corner
                int[][] corners = layout.innerCorners();
                int[] tc = corners[0];
                if (layout.isInShape(tc[0], tc[1]) && !layout.isWall(tc[0], tc[1]))
                    safeSetBlock(level, new BlockPos(baseX + tc[0], floorY + 1, baseZ + tc[1]),
                        Blocks.f_50077_.m_49966_(), chunkBB);

                // Decorations beside the second inner corner
                int[] ssfc = corners[1];
                int ssfcx = ssfc[0] + (ssfc[0] < BASE_RX ? 1 : -1);
                int ssfcz = ssfc[1] + (ssfc[1] < BASE_RZ ? 1 : -1);
                if (layout.isInShape(ssfcx, ssfcz) && !layout.isWall(ssfcx, ssfcz)) {
                    safeSetBlock(level, new BlockPos(baseX + ssfcx, floorY + 1, baseZ + ssfcz),
                        Blocks.f_50618_.m_49966_(), chunkBB);
                    int ssfcx2 = ssfcx + (ssfcx < BASE_RX ? 1 : -1);
                    if (layout.isInShape(ssfcx2, ssfcz) && !layout.isWall(ssfcx2, ssfcz))
                        safeSetBlock(level, new BlockPos(baseX + ssfcx2, floorY + 1, baseZ + ssfcz),
                            Blocks.f_50276_.m_49966_(), chunkBB);
                    int ssfcz2 = ssfcz + (ssfcz < BASE_RZ ? 1 : -1);
                    if (layout.isInShape(ssfcx, ssfcz2) && !layout.isWall(ssfcx, ssfcz2))
                        safeSetBlock(level, new BlockPos(baseX + ssfcx, floorY + 1, baseZ + ssfcz2),
                            Blocks.f_50288_.m_49966_(), chunkBB);
                }

                placeSharedChains(level, baseX, baseZ, floorY, chunkBB);
                placeSharedHangingLanterns(level, baseX, baseZ, floorY, chunkBB);
            }

            @Override
            public BlockState pillarBlock(RandomSource r, int ry) {
                if (ry == 1 || ry == 10) return Blocks.f_50063_.m_49966_(); // caps
                return Blocks.f_50613_.m_49966_(); // shafts
            }

            @Override
            @Nullable
            public BlockState scatterBlock(RandomSource r) {
                float roll = r.m_188501_();
                if (roll < 0.4F) return Blocks.f_49992_.m_49966_();  // most common
                if (roll < 0.7F) return Blocks.f_50036_.m_49966_();
                // Candles take the remaining 30%, with one more value drawn for f_155994_.
                return Blocks.f_152482_.m_49966_().m_61124_(
                    BlockStateProperties.f_155994_, 1 + r.m_188503_(3)).m_61124_(
                    BlockStateProperties.f_61443_, true);            // lit candles
            }

            @Override
            public BlockState wallAccentBlock() {
                return Blocks.f_50063_.m_49966_();
            }
        };

        // ----------------------------------------------------------------
        // Block palette
        // ----------------------------------------------------------------

        public abstract BlockState wallBlock(RandomSource r, int ry);
        /**
         * rx and rz are grid indices 0..12, and isEdge comes from isWallAdjacent. Only in-shape,
         * non-wall cells on the floor layer reach this method.
         */
        public abstract BlockState floorBlock(RandomSource r, int rx, int rz, boolean isEdge);
        /**
         * Called for every in-shape cell at ry 11, wall ring included.
         */
        public abstract BlockState ceilingBlock(RandomSource r);

        /** Floor-level block placed under the wall ring. */
        public abstract BlockState wallShellBlock();

        // ----------------------------------------------------------------
        // Theme-specific decorations
        // ----------------------------------------------------------------

        /**
         * Theme-specific feature placement. Called after the generic room
         * structure (floor, walls, ceiling) but before shared pillars and
         * chests. Implementations should use {@code layout.isInShape(x, z)}
         * and {@code layout.isWall(x, z)} to stay clear of the room shell.
         */
        public abstract void placeDecorations(
            WorldGenLevel level, RandomSource random,
            int baseX, int baseZ, int floorY,
            RoomLayout layout, BoundingBox chunkBB
        );

        // ----------------------------------------------------------------
        // Shared element block types (themes implement these)
        // ----------------------------------------------------------------

        /** Block for pillar at relative Y; ry is the height above the room floor. */
        public abstract BlockState pillarBlock(RandomSource r, int ry);

        /**
         * Block to scatter on the floor. Return null to skip.
         * Called ~12% of the time for interior floor tiles.
         */
        @Nullable
        public abstract BlockState scatterBlock(RandomSource r);

        /** Accent band block for walls at ry=5 and ry=8. */
        public abstract BlockState wallAccentBlock();

        // ----------------------------------------------------------------
        // Shared pillar placement (identical across themes, use theme blocks)
        // ----------------------------------------------------------------

        /** Four pillar positions around the room centre. */
        private static final int[][] PILLAR_POSITIONS = { {4, 4}, {4, 8}, {8, 4}, {8, 8} };

        /**
         * Runs after placeDecorations, so it replaces any theme block on the four pillar columns.
         * pillarBlock is asked once per layer so that themes can cap both ends or vary the shaft.
         */
        static void placeSharedPillars(WorldGenLevel level, RandomSource random,
                int baseX, int baseZ, int floorY,
                RoomLayout layout, RoomTheme theme, BoundingBox chunkBB) {
            for (int[] p : PILLAR_POSITIONS) {
                // All four positions are interior cells in every layout; CIRCULAR's (4,4) gives
                // 4+4=8, for example.
                if (!layout.isInShape(p[0], p[1]) || layout.isWall(p[0], p[1])) continue;
                // ry 1..10 covers the whole interior height between the floor layer and the
                // ceiling layer.
                for (int ry = 1; ry <= 10; ry++) {
                    safeSetBlock(level, new BlockPos(baseX + p[0], floorY + ry, baseZ + p[1]),
                        theme.pillarBlock(random, ry), chunkBB);
                }
            }
        }

        // ----------------------------------------------------------------
        // Shared floor scatter
        // ----------------------------------------------------------------

        static void placeSharedFloorScatter(WorldGenLevel level, RandomSource random,
                int baseX, int baseZ, int floorY,
                RoomLayout layout, RoomTheme theme, BoundingBox chunkBB) {
            // Example for SQUARE: the 121 cells of 1..11 lose 4 pillar tiles, 9 centre tiles and
            // 16 corner tiles. That leaves 92 candidates and, at 12% each, about 11 scatter
            // blocks.
            for (int rx = 1; rx <= 11; rx++) {
                for (int rz = 1; rz <= 11; rz++) {
                    if (!layout.isInShape(rx, rz) || layout.isWall(rx, rz)) continue;
                    // These are the four PILLAR_POSITIONS, already filled from ry 1 by
                    // placeSharedPillars.
                    if ((rx == 4 || rx == 8) && (rz == 4 || rz == 8)) continue; // skip pillar tiles
                    // The 3x3 block around (6,6) stays clear beneath the cage, whose master sits
                    // at ry 5 above the centre.
                    if (rx >= 5 && rx <= 7 && rz >= 5 && rz <= 7) continue;     // skip cage centre
                    // Skips the 2x2 cells in each corner, which hold the corner set for SQUARE
                    // where decorations and chests go.
                    if ((rx <= 2 || rx >= 10) && (rz <= 2 || rz >= 10)) continue; // skip corners
                    // The roll is drawn only for tiles that pass the filters, and scatterBlock
                    // draws its own values, so the number of draws depends on the layout.
                    if (random.m_188501_() >= 0.12F) continue;
                    BlockState scatter = theme.scatterBlock(random);
                    if (scatter != null) {
                        safeSetBlock(level, new BlockPos(baseX + rx, floorY + 1, baseZ + rz),
                            scatter, chunkBB);
                    }
                }
            }
        }

        // ----------------------------------------------------------------
        // Shared ceiling layer
        // ----------------------------------------------------------------

        /**
         * Cobwebs near the ceiling edges and occasional chains from the ceiling.
         * Applied after theme decorations.
         */
        static void placeSharedCeilingDecor(WorldGenLevel level, RandomSource random,
                int baseX, int baseZ, int floorY,
                RoomLayout layout, BoundingBox chunkBB) {
            // Cobwebs at ceiling edges (just inside the shell)
            int[][] cobwebCandidates = {
                {2,1},{4,1},{8,1},{10,1},
                {2,11},{4,11},{8,11},{10,11},
                {1,4},{1,8},{11,4},{11,8}
            };
            // Each candidate passing the shape test gets a block at floorY+10 with a 45% roll. In
            // CIRCULAR, (4,1) is a wall because (4,0) lies outside, so it is skipped.
            for (int[] pos : cobwebCandidates) {
                if (!layout.isInShape(pos[0], pos[1])) continue;
                if (layout.isWall(pos[0], pos[1])) continue;
                if (random.m_188501_() < 0.45F) {
                    safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 10, baseZ + pos[1]),
                        Blocks.f_50033_.m_49966_(), chunkBB);
                }
            }

            // Chains hanging from ceiling
            int[][] chainCandidates = {{5,3},{7,9},{3,7}};
            // Each chosen spot gets two blocks, at floorY+10 and floorY+9, hanging from the
            // ceiling layer, with a 60% roll per spot.
            for (int[] pos : chainCandidates) {
                if (!layout.isInShape(pos[0], pos[1])) continue;
                if (layout.isWall(pos[0], pos[1])) continue;
                if (random.m_188501_() < 0.6F) {
                    safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 10, baseZ + pos[1]),
                        Blocks.f_50184_.m_49966_(), chunkBB);
                    safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 9, baseZ + pos[1]),
                        Blocks.f_50184_.m_49966_(), chunkBB);
                }
            }
        }

        // ----------------------------------------------------------------
        // Shared wall lighting layer
        // ----------------------------------------------------------------

        /**
         * Lanterns on the floor beside the pillars and, with a 50% chance each,
         * wall torches at positions along each wall face.
         */
        static void placeSharedWallLighting(WorldGenLevel level, RandomSource random,
                int baseX, int baseZ, int floorY,
                RoomLayout layout, BoundingBox chunkBB) {

            // Lanterns beside the 4 pillars
            int[][] pillarLanternPositions = {{5,4},{4,7},{8,5},{7,8}};
            // Each lantern sits on the floor layer one cell beside a pillar: (5,4) beside (4,4),
            // (4,7) beside (4,8), (8,5) beside (8,4) and (7,8) beside (8,8).
            for (int[] pos : pillarLanternPositions) {
                if (!layout.isInShape(pos[0], pos[1])) continue;
                if (layout.isWall(pos[0], pos[1])) continue;
                safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 1, baseZ + pos[1]),
                    Blocks.f_50681_.m_49966_(), chunkBB);
            }

            // Wall torches on each wall face, offset from the middle
            int[][] wallSconces = {
                {4,0},{8,0},{4,12},{8,12},
                {0,4},{0,8},{12,4},{12,8}
            };
            // In SQUARE, OCTAGONAL and CROSS all eight are wall cells. In CIRCULAR none are, for
            // example (4,0) lies outside with 40, so that layout gets no torches from this loop.
            for (int[] pos : wallSconces) {
                if (!layout.isWall(pos[0], pos[1])) continue;
                if (random.m_188501_() < 0.5F) {
                    // Each sconce has rx or rz at 0 or 12, so getTorchDirection gives it an inward
                    // direction.
                    Direction torchDir = getTorchDirection(pos[0], pos[1]);
                    if (torchDir != null) {
                        safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 3, baseZ + pos[1]),
                            Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, torchDir), chunkBB);
                    }
                }
            }
        }

        // ----------------------------------------------------------------
        // Shared wall accent bands (mid-wall and high-wall)
        // ----------------------------------------------------------------

        static void placeSharedWallBands(WorldGenLevel level,
                int baseX, int baseZ, int floorY,
                RoomLayout layout, RoomTheme theme, BoundingBox chunkBB) {
            // Only entries that are walls in the current layout get blocks, so each layout uses a
            // different subset. SQUARE uses the 12 ring entries, while CIRCULAR also uses inset
            // cells such as (4,1).
            int[][] bandPositions = {
                // Front/back centres
                {6,1},{6,11},
                // Left/right centres
                {1,6},{11,6},
                // Corner-inset positions
                {4,1},{8,1},{4,11},{8,11},
                {1,4},{1,8},{11,4},{11,8},
                // Wall-ring positions
                {6,0},{6,12},{0,6},{12,6},
                {4,0},{8,0},{4,12},{8,12},
                {0,4},{0,8},{12,4},{12,8}
            };
            for (int[] pos : bandPositions) {
                if (!layout.isWall(pos[0], pos[1])) continue;
                // floorY+5 and floorY+8 replace whatever wallBlock put there. These heights stay
                // clear of the floorY+2 and floorY+3 midpoint decorations and the floorY+3
                // sconces.
                safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 5, baseZ + pos[1]),
                    theme.wallAccentBlock(), chunkBB);
                safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 8, baseZ + pos[1]),
                    theme.wallAccentBlock(), chunkBB);
            }
        }

        // ----------------------------------------------------------------
        // Helpers shared by multiple themes
        // ----------------------------------------------------------------

        /** Two chain columns beside the centre and single chains under the ceiling at four points. */
        static void placeSharedChains(WorldGenLevel level, int baseX, int baseZ, int floorY,
                BoundingBox chunkBB) {
            // The columns at (3,6) and (9,6) run from ry 5 to 10. No shape check is made here;
            // these cells, like the four single-chain cells, are interior in every layout.
            for (int[] chainPos : new int[][] {{3, 6}, {9, 6}}) {
                for (int ry = 5; ry <= 10; ry++) {
                    safeSetBlock(level, new BlockPos(baseX + chainPos[0], floorY + ry, baseZ + chainPos[1]),
                        Blocks.f_50184_.m_49966_(), chunkBB);
                }
            }
            for (int[] chainPos : new int[][] {{3, 3}, {3, 9}, {9, 3}, {9, 9}}) {
                safeSetBlock(level, new BlockPos(baseX + chainPos[0], floorY + 10, baseZ + chainPos[1]),
                    Blocks.f_50184_.m_49966_(), chunkBB);
            }
        }

        /** Returns the inward-facing torch direction for a wall position. */
        static Direction getTorchDirection(int rx, int rz) {
            // rz is tested first, which matters only for cells with both coordinates on the
            // border; every caller shown passes cells with exactly one coordinate at 0 or 12.
            if (rz == 0)  return Direction.SOUTH;
            if (rz == 12) return Direction.NORTH;
            if (rx == 0)  return Direction.EAST;
            if (rx == 12) return Direction.WEST;
            return null;
        }

        /** Hanging lanterns at two opposite positions, just below the ceiling chains. */
        static void placeSharedHangingLanterns(WorldGenLevel level,
                int baseX, int baseZ, int floorY, BoundingBox chunkBB) {
            // Each lantern hangs at floorY+9, directly under the single chain that
            // placeSharedChains puts at floorY+10 in the same cell.
            for (int[] pos : new int[][] {{3, 3}, {9, 9}}) {
                safeSetBlock(level, new BlockPos(baseX + pos[0], floorY + 9, baseZ + pos[1]),
                    Blocks.f_50681_.m_49966_().m_61124_(
                        LanternBlock.f_153459_, true), chunkBB); // hanging = true
            }
        }
    }

    // ----------------------------------------------------------------
    // Room carving — orchestrator
    // ----------------------------------------------------------------

    /**
     * Carves a 13x13x12 room with a randomly selected theme and layout,
     * then fills it with theme decorations, shared elements, chests, and the
     * hanging cage. The layout determines the floor shape (clipping corners,
     * circular, cross); the theme determines block variety and signature items.
     */
    private void carveAndPlaceRoom(WorldGenLevel level, RandomSource random, int centerX, int centerZ, BoundingBox chunkBB) {
        // Theme and layout are derived from the candidate position, so every chunk that carves
        // part of this room picks the same pair.
        int roomPick = Math.floorMod(candidatePos.hashCode(), RoomTheme.values().length * RoomLayout.values().length);
        // Example: roomPick 17 gives theme index 17 % 6 = 5, SANDSTONE, and layout index 17 / 6 =
        // 2, CIRCULAR. The 24 values cover each of the 6x4 pairs once.
        RoomTheme theme = RoomTheme.values()[roomPick % RoomTheme.values().length];
        RoomLayout layout = RoomLayout.values()[roomPick / RoomTheme.values().length];

        // centerX and centerZ are candidatePos's x and z on every path that calls this, so grid
        // index 6 lands on the candidate column.
        int baseX = centerX - BASE_RX;
        int baseZ = centerZ - BASE_RZ;
        // Five below candidatePos.y, so the cage master written at ry 5 lands exactly on
        // candidatePos.
        int floorY = candidatePos.m_123342_() - 5;

        // --- Generic structure ---
        for (int rx = 0; rx < ROOM; rx++) {
            for (int rz = 0; rz < ROOM; rz++) {
                // Cells outside the layout are left as they are; only in-shape columns are carved.
                if (!layout.isInShape(rx, rz)) continue;
                // Every in-shape column is rewritten on all 12 layers, so any existing terrain
                // inside the shape is replaced, with air filling the interior.
                for (int ry = 0; ry < HEIGHT; ry++) {
                    BlockPos pos = new BlockPos(baseX + rx, floorY + ry, baseZ + rz);
                    boolean isWall    = layout.isWall(rx, rz);
                    boolean isFloor   = ry == 0;
                    boolean isCeiling = ry == HEIGHT - 1;

                    if (isFloor) {
                        if (isWall) {
                            // Floor cells under the wall ring take wallShellBlock rather than
                            // floorBlock, so floorBlock only ever sees interior cells.
                            safeSetBlock(level, pos, theme.wallShellBlock(), chunkBB);
                        } else {
                            boolean isEdge = layout.isWallAdjacent(rx, rz);
                            safeSetBlock(level, pos, theme.floorBlock(random, rx, rz, isEdge), chunkBB);
                        }
                    } else if (isCeiling) {
                        // The ceiling layer covers the wall ring too, closing the room from above.
                        safeSetBlock(level, pos, theme.ceilingBlock(random), chunkBB);
                    } else if (isWall) {
                        // Wall cells get wallBlock for ry 1..10; ry is passed so that themes can
                        // lay a band at ry 1.
                        safeSetBlock(level, pos, theme.wallBlock(random, ry), chunkBB);
                    } else {
                        safeSetBlock(level, pos, Blocks.f_50016_.m_49966_(), chunkBB); // interior = air
                    }
                }
            }
        }

        // --- Shape-adapted theme decorations ---
        theme.placeDecorations(level, random, baseX, baseZ, floorY, layout, chunkBB);

        // --- Shared elements (themed via abstract methods) ---
        RoomTheme.placeSharedPillars(level, random, baseX, baseZ, floorY, layout, theme, chunkBB);
        // Scatter runs after the pillars but skips the pillar tiles and the cage centre, so it
        // never lands on either.
        RoomTheme.placeSharedFloorScatter(level, random, baseX, baseZ, floorY, layout, theme, chunkBB);
        RoomTheme.placeSharedCeilingDecor(level, random, baseX, baseZ, floorY, layout, chunkBB);
        // Wall lighting comes before the bands. The sconces sit at floorY+3 and the bands at
        // floorY+5 and floorY+8, so they never share a cell.
        RoomTheme.placeSharedWallLighting(level, random, baseX, baseZ, floorY, layout, chunkBB);
        RoomTheme.placeSharedWallBands(level, baseX, baseZ, floorY, layout, theme, chunkBB);

        // --- Chests ---
        placeVanillaChest(level, random, baseX, baseZ, floorY, layout, chunkBB);
        // Chests come after every decoration layer. In OUBLIETTE, INFERNO, CRYPT and ICE the
        // corner blocks that placeDecorations put at floorY+1 on entries 2 and 3 are replaced by
        // these chests.
        placeTrappedChest(level, random, baseX, baseZ, floorY, layout, chunkBB);

        // --- Bars above the cage, up to just below the ceiling ---
        for (int ry = 7; ry <= 10; ry++) {
            // Bars fill ry 7..10, from the cage top (master at ry 5 plus CAGE_HEIGHT) up to the
            // ceiling at ry 11, matching the cave path.
            safeSetBlock(level, new BlockPos(centerX, floorY + ry, centerZ),
                Blocks.f_50183_.m_49966_(), chunkBB);
        }

        // --- Cage master + parts ---
        BlockPos masterPos = new BlockPos(centerX, floorY + 5, centerZ);
        BlockState masterState = V2Blocks.PET_CAGE.get().m_49966_()
            .m_61124_(PetCageBlock.FACING, facing);
        // The master replaces the interior air the carve wrote at ry 5 of the centre column.
        safeSetBlock(level, masterPos, masterState, chunkBB);

        BlockState partState = V2Blocks.PET_CAGE_PART.get().m_49966_()
            .m_61124_(PetCagePartBlock.FACING, facing);
        // Part cells come from PetCageBlock for the stored facing, the same call the cave path
        // uses.
        for (BlockPos partPos : PetCageBlock.getPartPositions(masterPos, facing)) {
            safeSetBlock(level, partPos, partState, chunkBB);
        }

        // As in tryPlaceCage, only the chunk that contains the master queues the damsel.
        if (chunkBB.m_71051_(masterPos)) {
            scheduleDamselSpawn(level, masterPos, random);
        }

        RenmeVioMod.LOGGER.info("[HangingCage] Placed cage in carved room (theme={}, layout={}) at {}",
            theme.name(), layout.name(), masterPos.m_123344_());
    }

    /**
     * Places a vanilla chest with a loot table on the floor at the third
     * innerCorners() entry, if that position is an interior block.
     */
    private void placeVanillaChest(WorldGenLevel level, RandomSource random,
            int baseX, int baseZ, int floorY, RoomLayout layout, BoundingBox chunkBB) {
        int[][] corners = layout.innerCorners();
        if (corners.length < 3) return;
        int[] c = corners[2]; // 3rd corner
        // Also stops when the corner is a wall or out of shape, so the chest never lands in the
        // shell.
        if (!layout.isInShape(c[0], c[1]) || layout.isWall(c[0], c[1])) return;

        BlockPos chestPos = new BlockPos(baseX + c[0], floorY + 1, baseZ + c[1]);
        // This chest is set directly instead of through safeSetBlock, so the containment test is
        // made here before the block entity is fetched.
        if (!chunkBB.m_71051_(chestPos)) return;

        // Face toward the room centre
        Direction chestFacing;
        // x is tested before z. SQUARE's entry 2 (11,1) faces WEST and CIRCULAR's entry 2 (1,6)
        // faces EAST; the z branches are used only when x is 6.
        if (c[0] < 6)      chestFacing = Direction.EAST;
        else if (c[0] > 6) chestFacing = Direction.WEST;
        else if (c[1] < 6) chestFacing = Direction.SOUTH;
        else               chestFacing = Direction.NORTH;

        BlockState chestState = Blocks.f_50087_.m_49966_()
            .m_61124_(ChestBlock.f_51478_, chestFacing);
        // Flag 2 is the same value safeSetBlock passes.
        level.m_7731_(chestPos, chestState, 2);

        // The loot table is set only when the block entity is a RandomizableContainerBlockEntity;
        // otherwise no table is assigned.
        BlockEntity be = level.m_7702_(chestPos);
        if (be instanceof RandomizableContainerBlockEntity container) {
            // The seed is a long drawn from this call's random, after all the earlier room draws.
            container.m_59626_(BuiltInLootTables.f_78742_, random.m_188505_());
        }
    }

    /**
     * Places a trapped chest at {@code corners[3]} (4th corner) with a randomly
     * selected bind variant, a 50% chance of a gag and a 30% chance of a blindfold.
     */
    private void placeTrappedChest(WorldGenLevel level, RandomSource random,
            int baseX, int baseZ, int floorY, RoomLayout layout, BoundingBox chunkBB) {
        int[][] corners = layout.innerCorners();
        if (corners.length < 4) return;
        int[] c = corners[3]; // 4th corner
        // As with the vanilla chest, a corner in the shell or outside the shape places nothing.
        if (!layout.isInShape(c[0], c[1]) || layout.isWall(c[0], c[1])) return;

        BlockPos chestPos = new BlockPos(baseX + c[0], floorY + 1, baseZ + c[1]);
        if (!chunkBB.m_71051_(chestPos)) return;

        // Face toward the room centre
        Direction chestFacing;
        // SQUARE's entry 3 (11,11) faces WEST, and CROSS's entry 3 (9,9) also faces WEST.
        if (c[0] < 6)      chestFacing = Direction.EAST;
        else if (c[0] > 6) chestFacing = Direction.WEST;
        else if (c[1] < 6) chestFacing = Direction.SOUTH;
        else               chestFacing = Direction.NORTH;

        BlockState chestState = ModBlocks.TRAPPED_CHEST.get().m_49966_()
            .m_61124_(ChestBlock.f_51478_, chestFacing);
        level.m_7731_(chestPos, chestState, 2);

        BlockEntity be = level.m_7702_(chestPos);
        // Items are set only when the block entity is a TrappedChestBlockEntity. The draws then
        // happen in order: bind index, gag roll, gag index if taken, blindfold roll, blindfold
        // index if taken.
        if (be instanceof TrappedChestBlockEntity trappedChest) {
            // Pre-equip a random bind variant (always present).
            BindVariant[] bindVariants = BindVariant.values();
            // The index is drawn over the full values() length, so any bind variant can be chosen.
            BindVariant chosenBind = bindVariants[random.m_188503_(bindVariants.length)];
            ItemStack bindStack = new ItemStack(ModItems.getBind(chosenBind));
            trappedChest.setBind(bindStack);

            // 50% chance to add a gag.
            if (random.m_188501_() < 0.5f) {
                GagVariant[] gagVariants = GagVariant.values();
                GagVariant chosenGag = gagVariants[random.m_188503_(gagVariants.length)];
                ItemStack gagStack = new ItemStack(ModItems.getGag(chosenGag));
                trappedChest.setGag(gagStack);
            }

            // 30% chance to add a blindfold.
            if (random.m_188501_() < 0.30f) {
                // The blindfold roll is independent of the gag roll, so a chest holds both extras
                // 0.5 x 0.3 = 15% of the time and neither 0.5 x 0.7 = 35% of the time.
                BlindfoldVariant[] bfVariants = BlindfoldVariant.values();
                BlindfoldVariant chosenBf = bfVariants[random.m_188503_(bfVariants.length)];
                ItemStack bfStack = new ItemStack(ModItems.getBlindfold(chosenBf));
                trappedChest.setBlindfold(bfStack);
            }
        }
    }

    /** setBlock helper: only writes if the position is inside the chunk bounding box. */
    private static void safeSetBlock(WorldGenLevel level, BlockPos pos, BlockState state,
            BoundingBox chunkBB) {
        // Every placement in this piece except the two chest blocks goes through here, which is
        // what keeps each call inside its own chunk.
        if (chunkBB.m_71051_(pos)) {
            level.m_7731_(pos, state, 2);
        }
    }

    /** Deferred Damsel entity spawn via ProtoChunk tag. */
    private void scheduleDamselSpawn(WorldGenLevel level, BlockPos masterPos, RandomSource random) {
        // Rolls below 0.25, a quarter of them, give the shiny entity id.
        boolean shiny = random.m_188501_() < 0.25f;
        String entityId = shiny ? "renmevio:damsel_shiny" : "renmevio:damsel";

        CompoundTag entityTag = new CompoundTag();
        entityTag.m_128359_("id", entityId);

        ListTag posList = new ListTag();
        // The entity is centred on the master block in x and z and placed one block above the
        // master's base.
        posList.add(DoubleTag.m_128500_(masterPos.m_123341_() + 0.5));
        posList.add(DoubleTag.m_128500_(masterPos.m_123342_() + 1.0));
        posList.add(DoubleTag.m_128500_(masterPos.m_123343_() + 0.5));
        entityTag.m_128365_("Pos", posList);

        ListTag motionList = new ListTag();
        motionList.add(DoubleTag.m_128500_(0.0));
        motionList.add(DoubleTag.m_128500_(0.0));
        motionList.add(DoubleTag.m_128500_(0.0));
        entityTag.m_128365_("Motion", motionList);

        ListTag rotList = new ListTag();
        // The first value is a roll scaled to 0..360 and the second is fixed at 0.
        rotList.add(FloatTag.m_128566_(random.m_188501_() * 360f));
        rotList.add(FloatTag.m_128566_(0f));
        entityTag.m_128365_("Rotation", rotList);

        // The entity is marked persistent and on the ground, with zero fall distance and an
        // absorption amount of 20.
        entityTag.m_128379_("PersistenceRequired", true);
        entityTag.m_128379_("OnGround", true);
        entityTag.m_128350_("FallDistance", 0.0f);
        entityTag.m_128350_("AbsorptionAmount", 20.0f);
        // The UUID comes from UUID.randomUUID, not from random, so it differs even when the
        // world's random sequence repeats.
        entityTag.m_128362_("UUID", UUID.randomUUID());

        // Random bind variant in full mode.
        BindVariant[] variants = BindVariant.values();
        BindVariant chosenBind = variants[random.m_188503_(variants.length)];
        ItemStack bindStack = new ItemStack(ModItems.getBind(chosenBind));
        // bindMode "full" is written into the stack's own tag before the stack is saved under
        // Bind.
        bindStack.m_41784_().m_128359_("bindMode", "full");
        entityTag.m_128365_("Bind", bindStack.m_41739_(new CompoundTag()));

        // Looks up the chunk that holds the master. The tag is queued only when that chunk is a
        // ProtoChunk; otherwise nothing is added and nothing is logged.
        ChunkAccess chunk = level.m_46865_(masterPos);
        if (chunk instanceof ProtoChunk protoChunk) {
            protoChunk.m_63242_(entityTag);
            RenmeVioMod.LOGGER.info("[HangingCage] Scheduled {} damsel with {} at {}",
                shiny ? "shiny" : "regular", chosenBind.getRegistryName(), masterPos.m_123344_());
        }
    }
}
