/*
 * Runs a collared NPC's fishing command as a per-tick state machine. A scan around the commanded
 * chest position picks the nearest block matching Blocks.f_49990_, the NPC walks next to it, turns
 * toward it, spawns an NpcFishingBobber, and waits until the bobber reports a bite, then rolls
 * loot into an in-memory list. When the list reaches sixteen stacks, or a scan finds nothing while
 * items are held, the NPC walks back to the chest and deposits them through NpcGoalHelper. The
 * phase, both positions, the live bobber and the countdown timers persist between ticks, and each
 * tick handler hands off work by setting phase. The start method must run first because it
 * captures the chest and resets the timers, and the stop method flushes anything still held.
 */
package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.NpcFishingBobber;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class NpcFishCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    private static final int WORK_RADIUS = 8;
    private static final double INTERACT_DISTANCE = 2.5;
    /**
     * Base number of ticks between scans; tickScanning divides it by job efficiency, and each
     * empty scan adds this fixed amount to idleTimer.
     */
    private static final int SCAN_INTERVAL = 40;
    /**
     * Each empty scan adds 40 to idleTimer, so ten consecutive empty scans with nothing held reach
     * this and switch to IDLE.
     */
    private static final int IDLE_TIMEOUT = 400;
    private static final int XP_INTERVAL = 1200;
    /**
     * Counts list entries, which are stacks rather than individual items.
     */
    private static final int MAX_HELD_ITEMS = 16;
    private static final float WORK_INTENSITY = 0.5f;

    private enum FishPhase {
        SCANNING,
        MOVING_TO_WATER,
        CASTING,
        WAITING,
        REELING,
        STORING,
        IDLE
    }

    /**
     * Unset until a start call gets past its target check; the tick method guards against null.
     */
    private FishPhase phase;

    @Nullable
    private BlockPos chestPos;
    @Nullable
    private BlockPos waterPos;
    @Nullable
    private Player master;
    @Nullable
    private NpcFishingBobber activeBobber;

    private List<ItemStack> heldItems = new ArrayList<>();
    private int scanTimer;
    private int idleTimer;
    private int xpTimer;
    /**
     * Shared by MOVING_TO_WATER and STORING and not reset between them, so the first re-path after
     * a phase change can wait up to 10 ticks.
     */
    private int pathRecalcTimer;
    private int castDelay;

    public NpcFishCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Allows a start only while FISH is the active command, a collar is present and the m_21205_
     * item matches f_42523_; it also caches the commanding player, and a null result blocks the
     * start.
     */
    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.FISH) return false;
        if (!npc.hasCollar()) return false;
        if (!npc.m_21205_().m_150930_(Items.f_42523_)) return false;
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return master != null;
    }

    /**
     * Repeats the start checks but skips the player lookup, so master keeps the value cached at
     * start while the goal runs.
     */
    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.FISH) return false;
        if (!npc.hasCollar()) return false;
        if (!npc.m_21205_().m_150930_(Items.f_42523_)) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        NpcGoalHelper.ensureOutsideCell(npc);
        PersonalityState state = npc.getPersonalityState();
        // Without state or a target, the command is cancelled before phase is assigned, and the
        // null-phase guard in the tick method absorbs this.
        if (state == null || state.getCommandTarget() == null) {
            npc.cancelCommand();
            return;
        }
        this.chestPos = state.getCommandTarget();
        this.phase = FishPhase.SCANNING;
        this.heldItems.clear();
        this.scanTimer = 0;
        this.idleTimer = 0;
        this.xpTimer = 0;
        this.pathRecalcTimer = 0;
        this.castDelay = 0;
        this.waterPos = null;
        this.activeBobber = null;
    }

    @Override
    public void m_8041_() {
        discardBobber();
        // Held items are flushed to the chest only when one is known; the list is cleared either
        // way.
        if (!heldItems.isEmpty() && chestPos != null) {
            NpcGoalHelper.storeItemsInChest(
                npc, npc.m_9236_(), chestPos, heldItems
            );
        }
        this.chestPos = null;
        this.waterPos = null;
        this.master = null;
        this.heldItems.clear();
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Passive XP
        if (++xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            awardXP(2);
            NpcGoalHelper.incrementJobExperience(npc, NpcCommand.FISH);
        }

        // The check follows the XP timer, so job experience still accrues every 1200 ticks when
        // start returned early without setting a phase.
        if (phase == null) return;

        switch (phase) {
            case SCANNING: tickScanning(); break;
            case MOVING_TO_WATER: tickMovingToWater(); break;
            case CASTING: tickCasting(); break;
            case WAITING: tickWaiting(); break;
            case REELING: tickReeling(); break;
            case STORING: tickStoring(); break;
            case IDLE: tickIdle(); break;
        }
    }

    // ====== SCANNING ======

    private void tickScanning() {
        if (--scanTimer <= 0) {
            float efficiency = NpcGoalHelper.getJobEfficiency(
                npc, NpcCommand.FISH
            );
            // For example, an efficiency of 2.0 gives 40 / 2.0 = 20 ticks until the next scan, and
            // 0.8 gives 50.
            scanTimer = (int) (SCAN_INTERVAL / efficiency);

            if (heldItems.size() >= MAX_HELD_ITEMS) {
                phase = FishPhase.STORING;
                return;
            }

            waterPos = findWaterBlock();
            if (waterPos != null) {
                phase = FishPhase.MOVING_TO_WATER;
                idleTimer = 0;
            } else {
                // The fixed 40 is added whatever the efficiency-scaled interval was, so the
                // timeout counts scans rather than elapsed ticks.
                idleTimer += SCAN_INTERVAL;
                // Held items take priority over idling, so a failed scan first sends the NPC to
                // the chest.
                if (!heldItems.isEmpty()) {
                    phase = FishPhase.STORING;
                } else if (idleTimer >= IDLE_TIMEOUT) {
                    phase = FishPhase.IDLE;
                }
            }
        }
    }

    // ====== MOVING TO WATER ======

    private void tickMovingToWater() {
        if (waterPos == null) {
            phase = FishPhase.SCANNING;
            return;
        }

        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            // Prefers a standing spot beside the water. Without one, the target falls back to the
            // position one block above the water block.
            BlockPos adjacentPos = findAdjacentSolidBlock(waterPos);
            if (adjacentPos != null) {
                npc.m_21573_().m_26519_(
                    adjacentPos.m_123341_() + 0.5,
                    adjacentPos.m_123342_(),
                    adjacentPos.m_123343_() + 0.5,
                    speedModifier
                );
            } else {
                npc.m_21573_().m_26519_(
                    waterPos.m_123341_() + 0.5,
                    waterPos.m_123342_() + 1,
                    waterPos.m_123343_() + 0.5,
                    speedModifier
                );
            }
        }

        double dist = npc.m_20183_().m_123331_(waterPos);
        // The distance is measured to the water block itself and compared with 2.5 × 2.5 = 6.25.
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            npc.m_21573_().m_26573_();
            phase = FishPhase.CASTING;
            castDelay = 10; // 0.5s look-at delay
        }
    }

    // ====== CASTING ======

    private void tickCasting() {
        if (waterPos == null) {
            phase = FishPhase.SCANNING;
            return;
        }

        npc.m_21563_().m_24946_(
            waterPos.m_123341_() + 0.5,
            waterPos.m_123342_() + 0.5,
            waterPos.m_123343_() + 0.5
        );

        // castDelay starts at 10 and is decremented before the test, so the cast happens on the
        // tenth CASTING tick after nine ticks of looking.
        if (--castDelay > 0) return;

        // Cast the bobber
        npc.m_6674_(InteractionHand.MAIN_HAND);
        Level level = npc.m_9236_();
        NpcFishingBobber bobber = NpcFishingBobber.create(
            level, npc, this.waterPos
        );
        level.m_7967_(bobber);
        // Keeping the reference lets WAITING poll for a bite and lets discardBobber remove it on
        // stop or reel.
        this.activeBobber = bobber;

        level.m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(),
            SoundEvents.f_11941_, SoundSource.NEUTRAL,
            0.5F, 0.4F / (npc.m_217043_().m_188501_() * 0.4F + 0.8F));

        phase = FishPhase.WAITING;
    }

    // ====== WAITING ======

    private void tickWaiting() {
        // If the bobber is gone or fails its m_6084_ check, the goal drops it and rescans on the
        // next tick because scanTimer is zeroed.
        if (activeBobber == null || !activeBobber.m_6084_()) {
            activeBobber = null;
            phase = FishPhase.SCANNING;
            scanTimer = 0;
            return;
        }

        // Look at bobber
        npc.m_21563_().m_24946_(
            activeBobber.m_20185_(),
            activeBobber.m_20186_(),
            activeBobber.m_20189_()
        );

        if (activeBobber.isBiting()) {
            // REELING finishes within a single tick, so the bite is acted on one tick after it is
            // seen.
            phase = FishPhase.REELING;
        }
    }

    // ====== REELING ======

    private void tickReeling() {
        npc.m_6674_(InteractionHand.MAIN_HAND);
        // The bobber is removed before loot is rolled, so the catch comes from the loot table and
        // not from the bobber entity.
        discardBobber();

        Level level = npc.m_9236_();

        // Generate loot using vanilla fishing loot table
        List<ItemStack> loot = generateFishingLoot(level);
        for (ItemStack item : loot) {
            // One catch can add several stacks, so the list can pass MAX_HELD_ITEMS before the
            // size check below.
            heldItems.add(item);
        }

        // Job bonus: extra single copy of a caught item
        float yieldMult = NpcGoalHelper.getJobYieldMultiplier(
            npc, NpcCommand.FISH
        );
        // With a multiplier of 1.3, the float roll is compared with 0.3, giving a 30 percent
        // chance of one extra item taken from a uniformly chosen index in loot, with its count set
        // to 1.
        if (yieldMult > 1.0f &&
            npc.m_217043_().m_188501_() < (yieldMult - 1.0f) &&
            !loot.isEmpty()) {
            ItemStack bonusDrop = loot.get(
                npc.m_217043_().m_188503_(loot.size())
            ).m_41777_();
            bonusDrop.m_41764_(1);
            heldItems.add(bonusDrop);
        }

        level.m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(),
            SoundEvents.f_11939_, SoundSource.NEUTRAL,
            1.0F, 1.0F);

        awardXP(1);

        PersonalityState personalityState = npc.getPersonalityState();
        if (personalityState != null) {
            personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
        }

        // Otherwise scanTimer is zeroed so the next tick picks a new water spot at once.
        if (heldItems.size() >= MAX_HELD_ITEMS) {
            phase = FishPhase.STORING;
        } else {
            phase = FishPhase.SCANNING;
            scanTimer = 0;
        }
    }

    // ====== STORING ======

    private void tickStoring() {
        if (chestPos == null) {
            phase = FishPhase.SCANNING;
            return;
        }

        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            npc.m_21573_().m_26519_(
                chestPos.m_123341_() + 0.5,
                chestPos.m_123342_(),
                chestPos.m_123343_() + 0.5,
                speedModifier
            );
        }

        double dist = npc.m_20183_().m_123331_(chestPos);
        // Uses the same 6.25 squared-range test as the water approach, measured to the chest
        // position.
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            NpcGoalHelper.storeItemsInChest(
                npc, npc.m_9236_(), chestPos, heldItems
            );
            heldItems.clear();
            phase = FishPhase.SCANNING;
            scanTimer = 0;
        }
    }

    // ====== IDLE ======

    private void tickIdle() {
        if (--scanTimer <= 0) {
            // IDLE is only entered with an empty list, so this loop looks for water every 80 ticks
            // and never needs to store.
            scanTimer = SCAN_INTERVAL * 2;
            waterPos = findWaterBlock();
            if (waterPos != null) {
                phase = FishPhase.MOVING_TO_WATER;
                idleTimer = 0;
            }
        }
    }

    // ====== HELPERS ======

    private void discardBobber() {
        // The entity is removed only if it still passes m_6084_, but the reference is always
        // cleared.
        if (activeBobber != null) {
            if (activeBobber.m_6084_()) {
                activeBobber.m_146870_();
            }
            activeBobber = null;
        }
    }

    private List<ItemStack> generateFishingLoot(Level level) {
        // Loot tables are read only on a ServerLevel; any other level goes straight to the
        // hand-rolled fallback.
        if (level instanceof ServerLevel serverLevel) {
            try {
                LootTable lootTable = serverLevel.m_7654_()
                    .m_278653_()
                    .m_278676_(BuiltInLootTables.f_78720_);

                // Luck is the yield multiplier minus one, so a multiplier of 1.25 passes 0.25, and
                // a multiplier below 1 passes negative luck.
                float experienceLuck =
                    NpcGoalHelper.getJobYieldMultiplier(npc, NpcCommand.FISH) - 1.0f;

                LootParams params = new LootParams.Builder(serverLevel)
                    .m_287286_(LootContextParams.f_81460_,
                        new Vec3(npc.m_20185_(), npc.m_20186_(), npc.m_20189_()))
                    .m_287286_(LootContextParams.f_81455_, npc)
                    .m_287286_(LootContextParams.f_81463_, npc.m_21205_())
                    .m_287239_(experienceLuck)
                    .m_287235_(LootContextParamSets.f_81414_);

                return lootTable.m_287195_(params);
            } catch (Exception e) {
                return generateFallbackLoot();
            }
        }
        return generateFallbackLoot();
    }

    private List<ItemStack> generateFallbackLoot() {
        List<ItemStack> loot = new ArrayList<>();
        // Assuming a uniform roll in [0,1), the thresholds give 50, 25, 13 and 7 percent for the
        // first four items and 5 percent for the rare branch.
        float roll = npc.m_217043_().m_188501_();
        if (roll < 0.50f) {
            loot.add(new ItemStack(Items.f_42526_));
        } else if (roll < 0.75f) {
            loot.add(new ItemStack(Items.f_42527_));
        } else if (roll < 0.88f) {
            loot.add(new ItemStack(Items.f_42528_));
        } else if (roll < 0.95f) {
            loot.add(new ItemStack(Items.f_42529_));
        } else {
            // Inside the rare branch the second roll splits 30/30/20/20, so overall each rare item
            // comes out at 1.5, 1.5, 1 or 1 percent.
            float rare = npc.m_217043_().m_188501_();
            if (rare < 0.30f) loot.add(new ItemStack(Items.f_42411_));
            else if (rare < 0.60f) loot.add(new ItemStack(Items.f_42523_));
            else if (rare < 0.80f) loot.add(new ItemStack(Items.f_42450_));
            else loot.add(new ItemStack(Items.f_42656_));
        }
        return loot;
    }

    @Nullable
    private BlockPos findWaterBlock() {
        if (chestPos == null) return null;

        Level level = npc.m_9236_();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // The scan is centred on the chest, not the NPC: 17 × 17 columns by 5 heights, which is
        // 1445 positions per call.
        for (int x = -WORK_RADIUS; x <= WORK_RADIUS; x++) {
            for (int z = -WORK_RADIUS; z <= WORK_RADIUS; z++) {
                for (int y = -2; y <= 2; y++) {
                    mutable.m_122178_(
                        chestPos.m_123341_() + x,
                        chestPos.m_123342_() + y,
                        chestPos.m_123343_() + z
                    );
                    if (level.m_8055_(mutable).m_60734_()
                            == Blocks.f_49990_) {
                        double dist = npc.m_20183_()
                            .m_123331_(mutable);
                        // Distance is measured from the NPC, and the strict comparison keeps the
                        // first match found on ties.
                        if (dist < nearestDist) {
                            nearest = mutable.m_7949_();
                            nearestDist = dist;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    @Nullable
    private BlockPos findAdjacentSolidBlock(BlockPos water) {
        Level level = npc.m_9236_();
        BlockPos[] offsets = {
            water.m_122012_(), water.m_122019_(),
            water.m_122029_(), water.m_122024_()
        };
        // The first neighbour in array order that passes both state checks wins, so this order
        // decides where the NPC stands.
        for (BlockPos adjacent : offsets) {
            if (level.m_8055_(adjacent).m_60795_() &&
                level.m_8055_(adjacent.m_7495_()).m_60804_(
                    level, adjacent.m_7495_())) {
                return adjacent;
            }
        }
        return null;
    }

    private void awardXP(int amount) {
        if (master != null) {
        }
    }
}
