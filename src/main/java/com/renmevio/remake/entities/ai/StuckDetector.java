/*
 * Tracks whether a mob is making progress and escalates from detours to teleporting when it is
 * not. Callers pass the mob to update, add penalties with onPathFailed, and read isStuck. When
 * stuck, tryDetour remembers the spot, picks a random ground position away from every remembered
 * spot, and stays in detour mode until the mob nears that target. Once detourAttempts reaches
 * maxDetours and the mob is stuck again, shouldTeleport becomes true. Only reset clears the
 * attempt count and the remembered spots.
 */
package com.renmevio.remake.entities.ai;

import com.renmevio.remake.util.KidnapperAIHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

public class StuckDetector {

    /**
     * Null until the first update, so that first call only records a position.
     */
    private BlockPos lastProgressPos;
    private int stuckTicks;
    private final int stuckThreshold;
    private final int maxDetours;
    private final int pathFailPenalty;

    private int detourAttempts;
    private boolean inDetour;
    private @Nullable BlockPos detourTarget;

    private final List<BlockPos> avoidedPositions = new ArrayList<>();
    /**
     * At most five stuck spots are kept, and the oldest is dropped first.
     */
    private static final int MAX_AVOIDED = 5;
    /**
     * Threshold for m_123331_ checks, used both to end a detour and to flag remembered spots.
     */
    private static final int AVOID_RADIUS_SQ = 9;

    /**
     * Defaults: stuck after 60 counted updates, with teleporting advised after 3 detours.
     */
    public StuckDetector() {
        this(60, 3);
    }

    public StuckDetector(int stuckThreshold, int maxDetours) {
        this.stuckThreshold = stuckThreshold;
        this.maxDetours = maxDetours;
        // Each failed path adds 20, so three failures alone reach the default threshold of 60.
        this.pathFailPenalty = 20;
        this.stuckTicks = 0;
        this.detourAttempts = 0;
        this.inDetour = false;
        this.detourTarget = null;
    }

    public void reset() {
        this.lastProgressPos = null;
        this.stuckTicks = 0;
        this.detourAttempts = 0;
        this.inDetour = false;
        this.detourTarget = null;
        this.avoidedPositions.clear();
    }

    public void update(Mob entity) {
        BlockPos currentPos = entity.m_20183_();

        // During a detour the remembered-spot check is skipped. Without that, the spot that
        // tryDetour has just recorded would flag the mob as stuck at once.
        if (inDetour) {
            // Detour finished once the entity gets close to its target
            if (detourTarget != null
                    && currentPos.m_123331_(detourTarget) <= AVOID_RADIUS_SQ) {
                inDetour = false;
                detourTarget = null;
                stuckTicks = 0;
                lastProgressPos = currentPos;
                return;
            }

            // A change of less than 2 by m_123333_ counts as no progress. A larger change moves
            // the reference point and restarts the count.
            if (lastProgressPos != null
                    && currentPos.m_123333_(lastProgressPos) < 2) {
                stuckTicks++;
            } else {
                lastProgressPos = currentPos;
                stuckTicks = 0;
            }
            return;
        }

        // Returning to a spot where it got stuck before counts as stuck right away
        for (BlockPos avoided : avoidedPositions) {
            // Near a remembered spot, stuckTicks jumps straight to the threshold, so isStuck is
            // true after this update.
            if (currentPos.m_123331_(avoided) <= AVOID_RADIUS_SQ) {
                stuckTicks = stuckThreshold;
                return;
            }
        }

        if (lastProgressPos != null
                && currentPos.m_123333_(lastProgressPos) < 2) {
            stuckTicks++;
        } else {
            lastProgressPos = currentPos;
            stuckTicks = 0;
        }
    }

    public void onPathFailed() {
        stuckTicks += pathFailPenalty;
    }

    public boolean isStuck() {
        return stuckTicks >= stuckThreshold;
    }

    public boolean shouldTeleport() {
        // With the defaults, this is true only after three tryDetour calls and the mob being stuck
        // again.
        return isStuck() && detourAttempts >= maxDetours;
    }

    public boolean isInDetour() {
        return inDetour;
    }

    public @Nullable BlockPos tryDetour(ServerLevel level, BlockPos current,
            int radius) {
        // Remember the stuck position, dropping the oldest when full
        if (avoidedPositions.size() >= MAX_AVOIDED) {
            avoidedPositions.remove(0);
        }
        avoidedPositions.add(current.m_7949_());

        // Tries up to 15 random candidates. A null result is skipped, and so is any candidate near
        // a remembered spot, including the one just added.
        for (int attempt = 0; attempt < 15; attempt++) {
            BlockPos candidate = KidnapperAIHelper.findRandomGroundPos(level,
                    current, radius, level.m_213780_(), 1);
            if (candidate == null) continue;

            boolean tooClose = false;
            for (BlockPos avoided : avoidedPositions) {
                if (candidate.m_123331_(avoided) <= AVOID_RADIUS_SQ) {
                    tooClose = true;
                    break;
                }
            }
            if (tooClose) continue;

            detourTarget = candidate;
            inDetour = true;
            detourAttempts++;
            stuckTicks = 0;
            return candidate;
        }

        // A failed search still counts as an attempt and restarts the count, so repeated failures
        // also lead to shouldTeleport.
        detourAttempts++;
        stuckTicks = 0;
        return null;
    }
}
