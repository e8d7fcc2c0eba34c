package com.renmevio.remake.worldgen;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Abstract base class for kidnapper structures (camps and fortresses).
 *
 * <p>Both structures share the following logic:</p>
 * <ul>
 *   <li>Terrain flatness checking</li>
 *   <li>Underwater rejection</li>
 *   <li>Position calculation with configurable Y offset</li>
 *   <li>Surrounding structure piece generation</li>
 * </ul>
 *
 * <p>Subclasses must implement:</p>
 * <ul>
 *   <li>{@link #getCheckRadius()} - Radius for terrain checks</li>
 *   <li>{@link #getMaxHeightDifference()} - Maximum allowed height variation</li>
 *   <li>{@link #generatePieces(StructurePiecesBuilder, GenerationContext, BlockPos, Rotation)} - Piece layout</li>
 * </ul>
 *
 * <p>Subclasses may override {@link #getYOffset()} - Y offset from terrain surface.</p>
 */
public abstract class AbstractKidnapperStructure extends Structure {

    // ========================================
    // CONSTANTS
    // ========================================

    /**
     * Default Y offset - structures are placed slightly underground.
     */
    protected static final int DEFAULT_Y_OFFSET = -2;

    /**
     * Minimum Y level allowed - structures shouldn't generate underwater.
     */
    private static final int SEA_LEVEL = 63;

    // ========================================
    // CONSTRUCTOR
    // ========================================

    protected AbstractKidnapperStructure(StructureSettings settings) {
        super(settings);
    }

    // ========================================
    // ABSTRACT METHODS - Subclasses must implement
    // ========================================

    /**
     * Get the radius used for terrain checks (flatness and water).
     * @return Radius in blocks
     */
    protected abstract int getCheckRadius();

    /**
     * Get the maximum allowed height difference across the structure footprint.
     * @return Maximum height difference in blocks
     */
    protected abstract int getMaxHeightDifference();

    /**
     * Get the Y offset from terrain surface for structure placement.
     * Negative values place the structure underground.
     * @return Y offset in blocks
     */
    protected int getYOffset() {
        return DEFAULT_Y_OFFSET;
    }

    /**
     * Generate the structure pieces (main and surrounding pieces).
     *
     * @param builder Piece builder to add pieces to
     * @param context Generation context
     * @param centerPos Center position of the structure
     * @param rotation Structure rotation
     */
    protected abstract void generatePieces(
        StructurePiecesBuilder builder,
        GenerationContext context,
        BlockPos centerPos,
        Rotation rotation);

    // ========================================
    // STRUCTURE GENERATION
    // ========================================

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        // Checks run cheapest first. The sea-level test needs no extra lookups, flatness needs 13
        // and water needs 26, so most rejections stop early. Every rejection returns
        // Optional.empty() and is logged only at debug level.
        ChunkPos chunkPos = context.f_226628_();
        int x = chunkPos.m_151390_();
        int z = chunkPos.m_151393_();

        // Get terrain height
        int y = context
            .f_226622_()
            .m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());

        BlockPos centerPos = new BlockPos(x, y, z);

        // Check 1: No underwater structures
        if (y < SEA_LEVEL) {
            RenmeVioMod.LOGGER.debug(
                "[{}] Skipping at {} - below sea level (y={})",
                this.getClass().getSimpleName(),
                centerPos.m_123344_(),
                y);
            return Optional.empty();
        }

        // Check 2: Terrain must be relatively flat
        if (!isTerrainFlat(context, centerPos)) {
            RenmeVioMod.LOGGER.debug(
                "[{}] Skipping at {} - terrain not flat enough",
                this.getClass().getSimpleName(),
                centerPos.m_123344_());
            return Optional.empty();
        }

        // Check 3: No water nearby
        if (hasWater(context, centerPos)) {
            RenmeVioMod.LOGGER.debug(
                "[{}] Skipping at {} - water detected",
                this.getClass().getSimpleName(),
                centerPos.m_123344_());
            return Optional.empty();
        }

        return Optional.of(
            new GenerationStub(centerPos, (builder) -> {
                // The rotation is drawn from the context random when the pieces are built, not
                // during the checks. Every piece of one structure gets this single rotation, so
                // rotated offsets stay aligned with the rotated templates.
                Rotation rotation = Rotation.m_221990_(context.f_226626_());
                generatePieces(builder, context, centerPos, rotation);
            }));
    }

    // ========================================
    // TERRAIN CHECKS
    // ========================================

    /**
     * Check if terrain is relatively flat for structure.
     * Samples height at 13 points across the structure footprint.
     *
     * @param context Generation context
     * @param centerPos Center position to check
     * @return true if terrain height variance is within acceptable limits
     */
    private boolean isTerrainFlat(GenerationContext context, BlockPos centerPos) {
        // With radius 8 the points lie at ±8 and ±4 (8/2) on each axis. An odd radius truncates,
        // so 7 gives ±7 and ±3.
        int checkRadius = getCheckRadius();
        int maxDiff = getMaxHeightDifference();

        int centerY = centerPos.m_123342_();
        // centerY is the same heightmap value that the (0, 0) sample returns, so seeding min and
        // max with it never widens the range.
        int minY = centerY;
        int maxY = centerY;

        // Sample at 13 points: center + 4 corners + 4 edges + 4 diagonals
        int[][] sampleOffsets = {
            {0, 0}, // center
            {checkRadius, 0}, {-checkRadius, 0}, {0, checkRadius}, {0, -checkRadius}, // edges
            {checkRadius, checkRadius}, {checkRadius, -checkRadius},
            {-checkRadius, checkRadius}, {-checkRadius, -checkRadius}, // corners
            {checkRadius/2, checkRadius/2}, {checkRadius/2, -checkRadius/2},
            {-checkRadius/2, checkRadius/2}, {-checkRadius/2, -checkRadius/2} // diagonals
        };

        for (int[] offset : sampleOffsets) {
            int sampleX = centerPos.m_123341_() + offset[0];
            int sampleZ = centerPos.m_123343_() + offset[1];

            int sampleY = context.f_226622_()
                .m_223235_(sampleX, sampleZ, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());

            minY = Math.min(minY, sampleY);
            maxY = Math.max(maxY, sampleY);
        }

        // The limit is inclusive: with maxDiff 4, samples spanning 64 to 68 pass and 64 to 69
        // fail. Only these 13 points are tested, so ground between them can vary more.
        return (maxY - minY) <= maxDiff;
    }

    /**
     * Check if there is water nearby (shallow lakes/pools).
     *
     * @param context Generation context
     * @param centerPos Center position to check
     * @return true if water blocks are detected
     */
    private boolean hasWater(GenerationContext context, BlockPos centerPos) {
        int checkRadius = getCheckRadius();

        // These are the same 13 points as in isTerrainFlat. Keep both arrays in step if the
        // pattern changes, so both checks cover one footprint.
        int[][] sampleOffsets = {
            {0, 0}, {checkRadius, 0}, {-checkRadius, 0}, {0, checkRadius}, {0, -checkRadius},
            {checkRadius, checkRadius}, {checkRadius, -checkRadius},
            {-checkRadius, checkRadius}, {-checkRadius, -checkRadius},
            {checkRadius/2, checkRadius/2}, {checkRadius/2, -checkRadius/2},
            {-checkRadius/2, checkRadius/2}, {-checkRadius/2, -checkRadius/2}
        };

        for (int[] offset : sampleOffsets) {
            int sampleX = centerPos.m_123341_() + offset[0];
            int sampleZ = centerPos.m_123343_() + offset[1];

            // Get surface height (top block)
            int surfaceY = context.f_226622_()
                .m_223235_(sampleX, sampleZ, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());

            // Get ocean floor (bottom of water)
            int oceanFloorY = context.f_226622_()
                .m_223235_(sampleX, sampleZ, Heightmap.Types.OCEAN_FLOOR_WG, context.f_226629_(), context.f_226624_());

            // If surface is more than one block above the ocean floor, there's water
            if (surfaceY - oceanFloorY > 1) {
                // For example, a surface of 65 over a floor of 63 rejects the site. A difference
                // of exactly 1 is tolerated.
                return true;
            }
        }

        return false;
    }

    // ========================================
    // HELPER METHODS FOR PIECE GENERATION
    // ========================================

    /**
     * Calculate the Y position for generation at given X,Z coordinates.
     *
     * @param context Generation context
     * @param x X coordinate
     * @param z Z coordinate
     * @return Y position with offset applied
     */
    protected int getGenerationHeight(GenerationContext context, int x, int z) {
        // With the default offset of -2, a surface of 70 gives 68. The fortress overrides the
        // offset to -9.
        return context
            .f_226622_()
            .m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_())
            + getYOffset();
    }

    /**
     * Rotate an [x, z] offset pair by the given rotation.
     *
     * @param offsetX X offset
     * @param offsetZ Z offset
     * @param rotation Rotation to apply
     * @return Rotated [x, z] offset array
     */
    protected int[] rotateOffset(int offsetX, int offsetZ, Rotation rotation) {
        // For (10, 0): CLOCKWISE_90 gives (0, 10), CLOCKWISE_180 gives (-10, 0), and
        // COUNTERCLOCKWISE_90 gives (0, -10).
        return switch (rotation) {
            case CLOCKWISE_90 -> new int[]{-offsetZ, offsetX};
            case CLOCKWISE_180 -> new int[]{-offsetX, -offsetZ};
            case COUNTERCLOCKWISE_90 -> new int[]{offsetZ, -offsetX};
            // NONE, and any other value, leaves the offset unchanged.
            default -> new int[]{offsetX, offsetZ};
        };
    }

    /**
     * Calculate piece position given center, offset and rotation.
     * This executes the rotation + height calculation logic.
     */
    protected BlockPos calculatePiecePosition(
        GenerationContext context,
        BlockPos centerPos,
        int offsetX,
        int offsetZ,
        Rotation rotation) {
        // Rotate offset
        int[] rotatedOffset = rotateOffset(offsetX, offsetZ, rotation);
        // Y is taken separately for each piece at its rotated X and Z, not copied from the centre,
        // so pieces on uneven ground sit at different heights.
        int pieceX = centerPos.m_123341_() + rotatedOffset[0];
        int pieceZ = centerPos.m_123343_() + rotatedOffset[1];

        // Recalculate height for new position
        int pieceY = getGenerationHeight(context, pieceX, pieceZ);

        return new BlockPos(pieceX, pieceY, pieceZ);
    }

    /**
     * Add a set of surrounding pieces with rotation and height calculation.
     *
     * @param builder Piece builder
     * @param context Generation context
     * @param centerPos Center position
     * @param rotation Structure rotation
     * @param offsets Array of [x, z] offsets for pieces
     * @param pieceName Template name for surrounding pieces
     * @param count Number of pieces to generate
     */
    protected void addSurroundingPieces(
        StructurePiecesBuilder builder,
        GenerationContext context,
        BlockPos centerPos,
        Rotation rotation,
        int[][] offsets,
        String pieceName,
        int count) {
        // A count above offsets.length places only offsets.length pieces, and a count of zero or
        // less places none. Each offsets[i] needs at least two entries.
        for (int i = 0; i < count && i < offsets.length; i++) {
            int offsetX = offsets[i][0];
            int offsetZ = offsets[i][1];

            // Calculate position with rotation and height
            BlockPos piecePos = calculatePiecePosition(context, centerPos, offsetX, offsetZ, rotation);

            // Every surrounding piece uses the renmevio namespace and the shared rotation.
            KidnapperCampPiece piece = new KidnapperCampPiece(
                context.f_226625_(),
                ResourceLocation.fromNamespaceAndPath("renmevio", pieceName),
                piecePos,
                rotation);
            builder.m_142679_(piece);
        }
    }
}
