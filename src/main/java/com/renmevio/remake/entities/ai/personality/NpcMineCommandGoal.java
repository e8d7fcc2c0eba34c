package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * MINE command goal — NPC follows the commanding player and mines nearby ores.
 *
 * <p><b>Behavior:</b></p>
 * <ul>
 *   <li><b>Phase 1 (FOLLOWING):</b> Walk near player. Scan for ores within radius 6, height 3.</li>
 *   <li><b>Phase 2 (MOVING_TO_ORE):</b> Navigate to ore position.</li>
 *   <li><b>Phase 3 (MINING):</b> After reach + delay, destroy ore, add drops to the NPC inventory, damage pick.</li>
 *   <li><b>Phase 4 (RETURNING):</b> Return to within 8 blocks of the player, then back to FOLLOWING.</li>
 * </ul>
 *
 * <p><b>Pick durability:</b> drains 1 use per ore mined.</p>
 *
 * <p><b>XP:</b> Job experience is incremented every {@code XP_INTERVAL} ticks.</p>
 *
 * <p><b>Flags:</b> {@code MOVE, LOOK}</p>
 */
public class NpcMineCommandGoal extends Goal {

    /** Phases of the mine routine. */
    private enum MinePhase {
        /** NPC walks within 6 blocks of the player. Looks for ore. */
        FOLLOWING,
        /** NPC navigates toward a detected ore block. */
        MOVING_TO_ORE,
        /** NPC stands at the ore block and mines it (delay + block break). */
        MINING,
        /** NPC returns towards the player after mining (catches up, returns to FOLLOWING). */
        RETURNING,
    }

    private final EntityDamsel npc;
    private final double speedModifier;

    // --- Search constants ---
    private static final int ORE_SEARCH_RADIUS = 6;
    private static final int ORE_SEARCH_Y = 3;

    // --- Distance constants ---
    private static final double INTERACT_DISTANCE = 2.5;
    private static final double FOLLOW_START_DISTANCE = 6.0;
    /**
     * Compared directly against the distance to the master each tick. Anything beyond 20 skips all
     * phase logic.
     */
    private static final double TELEPORT_DISTANCE = 20.0;

    // --- Timers ---
    private static final int BASE_MINE_DELAY = 20;   // 1 second base mine delay
    private static final int SCAN_INTERVAL = 30;      // scan for ores every 1.5s
    private static final int XP_INTERVAL = 1200;      // 60 seconds

    // --- Work drain ---
    /** Energy drained per mine action. */
    private static final float WORK_INTENSITY = 1.5f;

    // --- State ---
    private MinePhase phase;

    @Nullable
    private Player master;

    @Nullable
    private BlockPos targetOre;

    private final Set<BlockPos> unreachableOres = new HashSet<>();

    private int pathRecalcTimer;
    private int scanTimer;
    private int mineTimer;
    private int xpTimer;

    public NpcMineCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    // ════════════════════════════════════════════════════════
    //  CONDITIONS
    // ════════════════════════════════════════════════════════

    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.MINE) return false;
        if (!npc.hasCollar()) return false;
        // A pickaxe is needed only to start. The continue check ignores it, and the tick method
        // drops back to FOLLOWING instead.
        if (!this.isPickaxe(npc.m_21205_())) return false;
        // The master is captured once here and never refreshed while the goal runs.
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return this.master != null;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.MINE) return false;
        if (!npc.hasCollar()) return false;
        if (
            this.master == null ||
            !this.master.m_6084_() ||
            this.master.m_9236_() != npc.m_9236_()
        ) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        NpcGoalHelper.ensureOutsideCell(npc);
        this.phase = MinePhase.FOLLOWING;
        this.pathRecalcTimer = 0;
        this.scanTimer = 0;
        this.mineTimer = 0;
        this.xpTimer = 0;
        this.targetOre = null;
        this.unreachableOres.clear();
    }

    @Override
    public void m_8041_() {
        this.master = null;
        this.targetOre = null;
        npc.m_21573_().m_26573_();
    }

    // ════════════════════════════════════════════════════════
    //  TICK
    // ════════════════════════════════════════════════════════

    @Override
    public void m_8037_() {
        if (this.master == null) return;

        // Verify pick is still in hand
        if (!this.isPickaxe(npc.m_21205_())) {
            this.phase = MinePhase.FOLLOWING;
            this.targetOre = null;
        }

        // Handle XP
        this.xpTimer++;
        if (this.xpTimer >= XP_INTERVAL) {
            this.xpTimer = 0;
            NpcGoalHelper.incrementJobExperience(npc, NpcCommand.MINE);
        }

        // Teleport if too far from master
        double distToMaster = npc.m_20270_(this.master);
        // If the teleport fails (tied up, or no free space), the phase resets and the method
        // returns every tick. The NPC then does not walk toward the master until it is within 20
        // blocks.
        if (distToMaster > TELEPORT_DISTANCE) {
            this.tryTeleportNear();
            this.phase = MinePhase.FOLLOWING;
            this.targetOre = null;
            return;
        }

        switch (this.phase) {
            case FOLLOWING -> this.tickFollowing();
            case MOVING_TO_ORE -> this.tickMovingToOre();
            case MINING -> this.tickMining();
            case RETURNING -> this.tickReturning();
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    // ════════════════════════════════════════════════════════
    //  PHASE IMPLEMENTATIONS
    // ════════════════════════════════════════════════════════

    /** Follow the commanding player at close range and periodically scan for ores. */
    private void tickFollowing() {
        if (this.master == null) return;

        double distToMaster = npc.m_20270_(this.master);

        // Follow master if too far
        if (distToMaster > FOLLOW_START_DISTANCE) {
            if (--this.pathRecalcTimer <= 0) {
                // Re-paths at most every 10 ticks rather than every tick.
                this.pathRecalcTimer = 10;
                npc.m_21573_().m_5624_(this.master, this.speedModifier);
            }
        } else {
            npc.m_21573_().m_26573_();
        }

        npc.m_21563_().m_24960_(this.master, 30.0F, 30.0F);

        // Only scan for ores near master (within 10 blocks)
        if (distToMaster <= FOLLOW_START_DISTANCE + 4 && this.isPickaxe(npc.m_21205_())) {
            if (--this.scanTimer <= 0) {
                float efficiency = NpcGoalHelper.getJobEfficiency(
                    npc,
                    NpcCommand.MINE
                );
                // Higher efficiency scans more often. At 1.5, the interval is 30 / 1.5 = 20 ticks.
                // At 0.5, it is 60 ticks.
                this.scanTimer = (int) (SCAN_INTERVAL / efficiency);
                this.targetOre = this.findOreNearPlayer();
                if (this.targetOre != null) {
                    this.phase = MinePhase.MOVING_TO_ORE;
                    // Zeroed so tickMovingToOre paths to the ore on its first tick.
                    this.pathRecalcTimer = 0;
                }
            }
        }
    }

    /** Navigate toward the target ore block. */
    private void tickMovingToOre() {
        if (this.targetOre == null || this.master == null) {
            this.phase = MinePhase.FOLLOWING;
            return;
        }

        // Verify ore still exists
        BlockState blockState = npc
            .m_9236_()
            .m_8055_(this.targetOre);
        if (!this.isOre(blockState)) {
            this.targetOre = null;
            this.phase = MinePhase.FOLLOWING;
            return;
        }

        // Check master distance — don't stray too far
        double distToMaster = npc.m_20270_(this.master);
        // A limit between the follow distance (6) and the teleport distance (20). Ores near the
        // master can be reached, but chasing one does not trigger a teleport.
        if (distToMaster > 15.0) {
            this.targetOre = null;
            this.phase = MinePhase.FOLLOWING;
            return;
        }

        // Navigate toward ore
        if (--this.pathRecalcTimer <= 0) {
            this.pathRecalcTimer = 10;
            npc.m_21573_().m_26519_(
                this.targetOre.m_123341_() + 0.5,
                this.targetOre.m_123342_(),
                this.targetOre.m_123343_() + 0.5,
                this.speedModifier
            );
        }

        npc.m_21563_().m_24946_(
            this.targetOre.m_123341_() + 0.5,
            this.targetOre.m_123342_() + 0.5,
            this.targetOre.m_123343_() + 0.5
        );

        // Close enough to mine?
        double dist = npc.m_20183_().m_123331_(this.targetOre);
        // The distance is squared, so it is compared against 2.5 × 2.5 = 6.25. It is measured from
        // the NPC's block position, not its exact position.
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            npc.m_21573_().m_26573_();
            float efficiency = NpcGoalHelper.getJobEfficiency(
                npc,
                NpcCommand.MINE
            );
            // For example, efficiency 1.25 gives 20 / 1.25 = 16 ticks. Decimal results are
            // truncated toward zero.
            this.mineTimer = (int) (BASE_MINE_DELAY / efficiency);
            this.phase = MinePhase.MINING;
        } else if (npc.m_21573_().m_26571_()) {
            // Path ended (or none was found) without reaching the ore; it is skipped from now on.
            this.unreachableOres.add(this.targetOre);
            this.targetOre = null;
            this.phase = MinePhase.FOLLOWING;
        }
    }

    /** Mine the ore block with a delay. */
    private void tickMining() {
        if (this.targetOre == null) {
            this.phase = MinePhase.FOLLOWING;
            return;
        }

        // Face the ore
        npc.m_21563_().m_24946_(
            this.targetOre.m_123341_() + 0.5,
            this.targetOre.m_123342_() + 0.5,
            this.targetOre.m_123343_() + 0.5
        );

        // Wait for mining delay
        if (--this.mineTimer > 0) return;

        // Mine the block
        Level level = npc.m_9236_();
        BlockState blockState = level.m_8055_(this.targetOre);

        // If the ore vanished during the delay, or the level isn't a server level, nothing drops.
        // The phase still moves to RETURNING below.
        if (this.isOre(blockState) && level instanceof ServerLevel serverLevel) {
            // Get drops before breaking
            List<ItemStack> drops = Block.m_49874_(
                blockState,
                serverLevel,
                this.targetOre,
                level.m_7702_(this.targetOre),
                npc,
                npc.m_21205_()
            );

            // Add drops to NPC inventory
            for (ItemStack drop : drops) {
                NpcGoalHelper.addToNpcInventory(npc, drop);
            }

            // Check yield multiplier for bonus drops
            float yieldMult = NpcGoalHelper.getJobYieldMultiplier(
                npc,
                NpcCommand.MINE
            );
            // Chance of one extra item is yieldMult - 1. For example, 1.3 gives a 30% chance of
            // one more copy of a random drop, count 1. At a multiplier of 2.0 or higher, it always
            // happens.
            if (
                yieldMult > 1.0f
                    && npc.m_217043_().m_188501_() < (yieldMult - 1.0f)
                    && !drops.isEmpty()
            ) {
                ItemStack bonusDrop = drops
                    .get(npc.m_217043_().m_188503_(drops.size()))
                    .m_41777_();
                bonusDrop.m_41764_(1);
                NpcGoalHelper.addToNpcInventory(npc, bonusDrop);
            }

            // Break the block (no drops — we collected them)
            level.m_46961_(this.targetOre, false);

            // Damage pick
            ItemStack pick = npc.m_21205_();
            if (this.isPickaxe(pick)) {
                // Empty callback: the NPC gets no side effect when the pick takes damage.
                pick.m_41622_(1, npc, e -> {});
            }

            // Play mining sound
            level.m_5594_(
                null,
                this.targetOre,
                SoundEvents.f_12442_,
                SoundSource.BLOCKS,
                1.0f,
                1.0f
            );

            // Drain needs
            PersonalityState personalityState = npc.getPersonalityState();
            if (personalityState != null) {
                personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
            }
        }

        // Return to master
        this.targetOre = null;
        // Always returns to the master after a mining attempt, whether or not a block was broken.
        this.phase = MinePhase.RETURNING;
        this.pathRecalcTimer = 0;
    }

    /** Return to the master, then go back to following. */
    private void tickReturning() {
        if (this.master == null) {
            this.phase = MinePhase.FOLLOWING;
            return;
        }

        double distToMaster = npc.m_20270_(this.master);

        // Close enough -- go back to following
        if (distToMaster <= FOLLOW_START_DISTANCE + 2) {
            this.phase = MinePhase.FOLLOWING;
            // Delays the next scan by 10 ticks, so the next ore is not picked on the very tick the
            // NPC arrives.
            this.scanTimer = 10; // wait a bit before scanning again
            return;
        }

        // Navigate back
        if (--this.pathRecalcTimer <= 0) {
            this.pathRecalcTimer = 10;
            npc.m_21573_().m_5624_(this.master, this.speedModifier);
        }

        npc.m_21563_().m_24960_(this.master, 30.0F, 30.0F);
    }

    // ════════════════════════════════════════════════════════
    //  HELPERS
    // ════════════════════════════════════════════════════════

    /**
     * Find the nearest ore block within a search box around the master player.
     * Uses box radius 6, Y=3.
     */
    @Nullable
    private BlockPos findOreNearPlayer() {
        if (this.master == null) return null;

        BlockPos masterPos = this.master.m_20183_();
        Level level = npc.m_9236_();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // Scans 13 × 13 × 7 = 1183 blocks around the master. Distance is measured from the NPC,
        // and on equal distance the first block found is kept.
        for (int x = -ORE_SEARCH_RADIUS; x <= ORE_SEARCH_RADIUS; x++) {
            for (int z = -ORE_SEARCH_RADIUS; z <= ORE_SEARCH_RADIUS; z++) {
                for (int y = -ORE_SEARCH_Y; y <= ORE_SEARCH_Y; y++) {
                    mutable.m_122178_(
                        masterPos.m_123341_() + x,
                        masterPos.m_123342_() + y,
                        masterPos.m_123343_() + z
                    );

                    BlockState state = level.m_8055_(mutable);
                    if (this.isOre(state) && !this.unreachableOres.contains(mutable)) {
                        double dist = npc.m_20183_().m_123331_(mutable);
                        if (dist < nearestDist) {
                            // mutable is overwritten each iteration, so it is not stored directly.
                            nearest = mutable.m_7949_();
                            nearestDist = dist;
                        }
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Check if a block state is one of the recognised ore blocks.
     */
    private boolean isOre(BlockState state) {
        Block block = state.m_60734_();
        return block == Blocks.f_49996_
            || block == Blocks.f_49997_
            || block == Blocks.f_49995_
            || block == Blocks.f_152505_
            || block == Blocks.f_50089_
            || block == Blocks.f_50059_
            || block == Blocks.f_50173_
            || block == Blocks.f_50264_
            || block == Blocks.f_49998_
            || block == Blocks.f_50331_
            || block == Blocks.f_152468_
            || block == Blocks.f_152469_
            || block == Blocks.f_152467_
            || block == Blocks.f_152506_
            || block == Blocks.f_152474_
            || block == Blocks.f_152472_
            || block == Blocks.f_152473_
            || block == Blocks.f_152479_;
    }

    /** Check if an item is one of the vanilla pickaxes. */
    private boolean isPickaxe(ItemStack stack) {
        return stack.m_150930_(Items.f_42422_)
            || stack.m_150930_(Items.f_42427_)
            || stack.m_150930_(Items.f_42385_)
            || stack.m_150930_(Items.f_42432_)
            || stack.m_150930_(Items.f_42390_)
            || stack.m_150930_(Items.f_42395_);
    }

    /** Attempt a random teleport near the master when too far away. */
    private void tryTeleportNear() {
        if (this.master == null) return;
        // A tied-up NPC is never moved. Together with the early return in the tick method, it then
        // stays put while far away.
        if (npc.isRenmeVio()) return;

        // Random offset of up to ±2 blocks on x and z, at the master's y.
        double x = this.master.m_20185_() + (npc.m_217043_().m_188500_() - 0.5) * 4.0;
        double y = this.master.m_20186_();
        double z = this.master.m_20189_() + (npc.m_217043_().m_188500_() - 0.5) * 4.0;

        // The NPC moves only if the check on its bounding box, shifted to the new spot, passes.
        // Otherwise it stays and tries again next tick.
        if (
            npc.m_9236_().m_45756_(
                npc,
                npc
                    .m_20191_()
                    .m_82386_(x - npc.m_20185_(), y - npc.m_20186_(), z - npc.m_20189_())
            )
        ) {
            npc.m_6021_(x, y, z);
            npc.m_21573_().m_26573_();
        }
    }
}
