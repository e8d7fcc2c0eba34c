package com.renmevio.remake.util;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.MagmaBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class for EntityKidnapper AI navigation and safety checks.
 *
 * <p>Centralizes common logic used across kidnapper goals.</p>
 *
 * <p><b>Usage:</b></p>
 * <pre>{@code
 * BlockPos groundPos = KidnapperAIHelper.findGroundPos(level, targetPos);
 *
 * // Safety checks:
 * if (KidnapperAIHelper.canKidnapperAct(kidnapper)) {
 *     // Do something
 * }
 * }</pre>
 */
public final class KidnapperAIHelper {

    private KidnapperAIHelper() {
        // Utility class - prevent instantiation
    }

    // ========================================================================
    // GROUND POSITION VALIDATION
    // ========================================================================

    /**
     * Checks if a position is valid for a kidnapper to stand on.
     *
     * <p>Requirements:</p>
     * <ul>
     *   <li>Solid ground below</li>
     *   <li>Air at feet level</li>
     *   <li>Air at head level</li>
     * </ul>
     *
     * @param level The level
     * @param pos The position to check
     * @return true if the position is valid for standing
     */
    public static boolean isValidGroundPosition(Level level, BlockPos pos) {
        // The ground must be solid (m_280296_), and feet and head must pass the air check
        // (m_60795_). Any other block at feet or head rejects the position, even one an entity
        // could walk through.
        BlockPos below = pos.m_7495_();

        // Check for solid ground below
        if (!level.m_8055_(below).m_280296_()) {
            return false;
        }

        // Check for air at feet level
        if (!level.m_8055_(pos).m_60795_()) {
            return false;
        }

        // Check for air at head level
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return false;
        }

        return true;
    }

    /**
     * Finds a valid ground position near a target position.
     * Searches up and down from the target Y level.
     *
     * @param level The level
     * @param targetPos The target position (X/Z preferred, Y adjusted)
     * @return A valid ground position, or null if none found
     */
    @Nullable
    public static BlockPos findGroundPos(Level level, BlockPos targetPos) {
        // The default range of 5 checks 11 heights, from targetPos Y-5 through Y+5.
        return findGroundPos(level, targetPos, 5);
    }

    /**
     * Finds a valid ground position near a target position.
     * Searches up and down from the target Y level within the specified range.
     *
     * @param level The level
     * @param targetPos The target position (X/Z preferred, Y adjusted)
     * @param ySearchRange How many blocks to search up and down
     * @return A valid ground position, or null if none found
     */
    @Nullable
    public static BlockPos findGroundPos(Level level, BlockPos targetPos, int ySearchRange) {
        // Search from the lowest offset upward
        for (int yOffset = -ySearchRange; yOffset <= ySearchRange; yOffset++) {
            // Offsets run lowest first, so the lowest valid height in range wins, not the nearest
            // one. With range 0 only targetPos itself is tested, and a negative range tests
            // nothing and returns null.
            BlockPos checkPos = targetPos.m_7918_(0, yOffset, 0);

            if (isValidGroundPosition(level, checkPos)) {
                return checkPos;
            }
        }

        return null;
    }

    // ========================================================================
    // RANDOM POSITION SELECTION
    // ========================================================================

    /**
     * Finds a random valid ground position within a radius of a center point.
     *
     * @param level The level
     * @param center The center position
     * @param radius Maximum horizontal distance from center
     * @param random Random number generator
     * @param attempts Number of attempts to find valid position
     * @return A valid ground position, or null if none found after all attempts
     */
    @Nullable
    public static BlockPos findRandomGroundPos(Level level, BlockPos center, int radius,
            RandomSource random, int attempts) {
        // Offsets are drawn per axis, so positions cover a square. Radius 3 gives nextInt(7)-3,
        // which is -3..3 on each axis, so corners sit about 4.2 blocks away. With 0 attempts the
        // method returns null. Each attempt runs findGroundPos with its default range of 5.
        for (int i = 0; i < attempts; i++) {
            // Random XZ offset within radius
            int offsetX = random.m_188503_(radius * 2 + 1) - radius;
            int offsetZ = random.m_188503_(radius * 2 + 1) - radius;

            // Y stays at the center's height; findGroundPos then adjusts it within ±5.
            BlockPos targetPos = center.m_7918_(offsetX, 0, offsetZ);
            BlockPos groundPos = findGroundPos(level, targetPos);

            if (groundPos != null) {
                return groundPos;
            }
        }

        return null;
    }

    // ========================================================================
    // SAFE POSITION FINDING
    // ========================================================================

    /**
     * Finds a safe surface position at a random angle around a position,
     * between 70% and 100% of the given distance away.
     *
     * @param level The level
     * @param threatPos The center position
     * @param distance Desired distance from the center
     * @param random Random number generator for variation
     * @return A safe position, or null if none found after 20 attempts
     */
    @Nullable
    public static BlockPos findSafePosition(ServerLevel level, BlockPos threatPos, int distance,
            RandomSource random) {

        // Try several random directions
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2;

            // The distance falls in [0.7, 1.0) of the requested value: distance 10 gives 7 to just
            // under 10 blocks.
            double targetDistance = distance * 0.7 + random.m_188500_() * distance * 0.3;
            // The cast truncates toward zero, so negative coordinates shift toward the origin
            // (-3.7 becomes -3).
            int targetX = (int) (threatPos.m_123341_() + Math.cos(angle) * targetDistance);
            int targetZ = (int) (threatPos.m_123343_() + Math.sin(angle) * targetDistance);

            // Y comes from the MOTION_BLOCKING_NO_LEAVES heightmap, so candidates sit on the top
            // surface of the column, ignoring leaves. Spaces under overhangs are never tried.
            int targetY = level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                targetX,
                targetZ
            );

            BlockPos candidate = new BlockPos(targetX, targetY, targetZ);

            if (isSafeForTeleport(level, candidate)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Finds a safe position, with fallback to a simple offset position.
     *
     * @param level The level
     * @param threatPos The center position
     * @param distance Desired distance
     * @param random Random generator
     * @return A position that should be safe (may not be optimal)
     */
    public static BlockPos findSafePositionOrFallback(ServerLevel level, BlockPos threatPos,
            int distance, RandomSource random) {

        // If all 20 tries fail, the result is threatPos moved +distance on X at the same Y, with
        // no safety check.
        BlockPos safePos = findSafePosition(level, threatPos, distance, random);
        if (safePos != null) {
            return safePos;
        }

        // Fallback to simple offset position
        return threatPos.m_7918_(distance, 0, 0);
    }

    /**
     * Checks if a position is safe for teleportation.
     *
     * @param level The level
     * @param pos The position to check
     * @return true if safe to teleport there
     */
    public static boolean isSafeForTeleport(Level level, BlockPos pos) {
        // The feet block is tested for fluid and hazard blocks. The head block only has to be
        // non-solid, and the ground must be solid and not magma.
        BlockState feetBlock = level.m_8055_(pos);
        BlockState headBlock = level.m_8055_(pos.m_7494_());
        BlockState groundBlock = level.m_8055_(pos.m_7495_());

        // Need solid ground
        if (!groundBlock.m_280296_()) {
            return false;
        }

        // Need space for player (2 blocks)
        if (feetBlock.m_280296_() || headBlock.m_280296_()) {
            return false;
        }

        // No dangerous blocks
        if (!feetBlock.m_60819_().m_76178_()) {
            // Any non-empty fluid state at the feet rejects the position, including waterlogged
            // blocks.
            return false; // Don't teleport into water/lava
        }

        if (feetBlock.m_60734_() instanceof FireBlock
                || feetBlock.m_60734_() instanceof CactusBlock
                || feetBlock.m_60734_() instanceof SweetBerryBushBlock
                || groundBlock.m_60734_() instanceof MagmaBlock) {
            return false;
        }

        return true;
    }

    // ========================================================================
    // SAFETY CHECKS
    // ========================================================================

    /**
     * Checks if a kidnapper can perform a general action (attack, move, etc.).
     *
     * <p>Returns false if:</p>
     * <ul>
     *   <li>Kidnapper is tied up</li>
     * </ul>
     *
     * @param kidnapper The kidnapper
     * @return true if kidnapper can act
     */
    public static boolean canKidnapperAct(EntityKidnapper kidnapper) {
        return !kidnapper.isRenmeVio();
    }

    /**
     * Checks if a kidnapper can search for players/targets to capture.
     *
     * <p>Returns false if:</p>
     * <ul>
     *   <li>Kidnapper is tied up</li>
     *   <li>Kidnapper already has captives</li>
     *   <li>Kidnapper has a current target</li>
     * </ul>
     *
     * @param kidnapper The kidnapper
     * @return true if kidnapper can search for targets
     */
    public static boolean canKidnapperSearch(EntityKidnapper kidnapper) {
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        if (kidnapper.hasCaptives()) {
            return false;
        }

        if (kidnapper.m_5448_() != null) {
            return false;
        }

        return true;
    }

    /**
     * Checks if a kidnapper can handle captives (transport, release, etc.).
     *
     * <p>Returns false if:</p>
     * <ul>
     *   <li>Kidnapper is tied up</li>
     *   <li>Kidnapper has no captives</li>
     *   <li>Kidnapper is in GetOut state</li>
     * </ul>
     *
     * @param kidnapper The kidnapper
     * @return true if kidnapper can handle captives
     */
    public static boolean canKidnapperHandleCaptive(EntityKidnapper kidnapper) {
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        if (!kidnapper.hasCaptives()) {
            return false;
        }

        if (kidnapper.isGetOutState()) {
            return false;
        }

        return true;
    }

    /**
     * Checks if a kidnapper can transport captives.
     *
     * <p>Additional checks beyond canKidnapperHandleCaptive:</p>
     * <ul>
     *   <li>Captive is not for sale</li>
     *   <li>Kidnapper is not waiting for a job to be completed</li>
     * </ul>
     *
     * @param kidnapper The kidnapper
     * @return true if kidnapper can transport
     */
    public static boolean canKidnapperTransport(EntityKidnapper kidnapper) {
        if (!canKidnapperHandleCaptive(kidnapper)) {
            return false;
        }

        // A null captive does not block transport; only a captive marked for sale does.
        I_Kidnapped captive = kidnapper.getCaptive();
        if (captive != null && captive.isForSell()) {
            return false;
        }

        if (kidnapper.isWaitingForJobToBeCompleted()) {
            return false;
        }

        return true;
    }

    // ========================================================================
    // CELL NAVIGATION HELPERS
    // ========================================================================

    /**
     * Gets the delivery/spawn point for a cell, preferring delivery point.
     *
     * @param cell The cell data
     * @param level The level
     * @return Position to navigate to
     */
    public static BlockPos getDeliveryOrSpawnPoint(CellDataV2 cell, Level level) {
        BlockPos deliveryPoint = cell.getDeliveryPoint();

        if (deliveryPoint != null) {
            // Only the delivery point is moved to a standable spot. The spawn point is returned as
            // stored, and the core fallback is one block above the core with no check.
            return findStandablePosition(deliveryPoint, level);
        }

        // Fallback to cell spawn point or core position
        return cell.getSpawnPoint() != null ? cell.getSpawnPoint() :
                cell.getCorePos().m_7494_();
    }

    /**
     * Finds a standable position near a marker block.
     * Checks if the marker itself is standable, or finds nearby standable position.
     *
     * @param marker The marker position
     * @param level The level
     * @return A standable position
     */
    public static BlockPos findStandablePosition(BlockPos marker, Level level) {
        // Search order is the marker, then one above, then 1 to 5 below, and the first standable
        // spot wins. This never returns null: if nothing fits, one above the marker is returned
        // unchecked.
        if (isStandable(level, marker)) {
            return marker;
        }

        // Try above
        if (isStandable(level, marker.m_7494_())) {
            return marker.m_7494_();
        }

        // Search below
        for (int y = 1; y <= 5; y++) {
            BlockPos below = marker.m_6625_(y);
            if (isStandable(level, below)) {
                return below;
            }
        }

        return marker.m_7494_(); // Fallback
    }

    /**
     * Checks if a position is standable for a player.
     *
     * @param level The level
     * @param pos The position
     * @return true if standable
     */
    public static boolean isStandable(Level level, BlockPos pos) {
        // Feet and head use m_280555_ here, not the air check in isValidGroundPosition, so the two
        // methods can disagree about the same position.
        BlockState below = level.m_8055_(pos.m_7495_());
        BlockState atPos = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());

        return below.m_280296_() &&
               !atPos.m_280555_() &&
               !above.m_280555_();
    }
}
