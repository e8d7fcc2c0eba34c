/*
 * Drives a collared NPC under the FARM command through a phase loop centred on a chest position,
 * which comes from its personality state's command target. Each tick advances the harvest cooldown
 * and the XP timer, then runs the handler for the current phase. SCANNING picks the nearest mature
 * crop in the zone, MOVING paths to it, and HARVESTING breaks it, collects its drops into
 * heldItems and replants. STORING walks back to the chest and hands heldItems to NpcGoalHelper,
 * while IDLE rescans slowly and may chat. The handlers only pass control by writing phase,
 * targetCrop and the timers, so m_8056_ must run first to set chestPos and clear that state.
 */
package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.dialogue.DialogueTriggerSystem;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.ArrayList;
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
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Farm command goal — NPC scans the area around its command target for mature
 * crops, harvests them, replants seeds, and stores produce in the chest at the
 * command target.
 *
 * <p>Activation: NPC has collar + FARM command with a command target set.</p>
 */
public class NpcFarmCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    /**
     * Half-width of the square work zone around chestPos; with the fixed -2..+2 vertical band the
     * scan covers 17 x 17 x 5 = 1445 block positions.
     */
    private static final int WORK_RADIUS = 8;
    private static final double INTERACT_DISTANCE = 2.0;
    /**
     * Base tick count between scans; tickScanning divides it by job efficiency, so an efficiency
     * of 2.0 gives 20 ticks and 0.5 gives 80.
     */
    private static final int SCAN_INTERVAL = 40; // 2 seconds between scans
    /**
     * Compared against idleTimer, which grows by SCAN_INTERVAL on each empty scan, so ten empty
     * scans in a row (10 x 40 = 400) switch to IDLE.
     */
    private static final int IDLE_TIMEOUT = 400; // 20 seconds idle before slowing down
    private static final int XP_INTERVAL = 1200; // Award XP every 60 seconds

    /**
     * Counts list entries, not items: heldItems gains one entry per drop stack, so 16 entries can
     * hold far more than 16 items.
     */
    private static final int MAX_HELD_ITEMS = 16; // Store after filling this many slots
    private static final int JOB_IDLE_TALK_MIN = 600; // 30s min
    private static final int JOB_IDLE_TALK_MAX = 1800; // 90s max
    private static final float WORK_INTENSITY = 1.0f; // Harvesting is hard physical work

    /**
     * Shared by tickScanning and tickIdle as a countdown; other phases set it to 0 or 20 to
     * control how soon the next scan happens.
     */
    private int scanTimer;
    private int idleTimer;
    private int xpTimer;
    private int pathRecalcTimer;
    private int harvestCooldown;
    private int jobIdleTalkCooldown;

    private enum FarmPhase {
        SCANNING,
        MOVING,
        HARVESTING,
        STORING,
        IDLE,
    }

    private FarmPhase phase;
    @Nullable
    private BlockPos chestPos;
    @Nullable
    private BlockPos targetCrop;
    @Nullable
    private Player master;
    private List<ItemStack> heldItems = new ArrayList<>();
    /**
     * Positions whose path request failed; findMatureCropInZone skips them, and only m_8056_
     * clears the set, so a crop stays skipped until the goal restarts.
     */
    private final Set<BlockPos> unreachableCrops = new HashSet<>();

    public NpcFarmCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Returns true only when FARM is active, the collar is worn and NpcGoalHelper finds a
        // commanding player, which is cached in master for the dialogue fallback.
        if (npc.getActiveCommand() != NpcCommand.FARM) return false;
        if (!npc.hasCollar()) return false;
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return this.master != null;
    }

    @Override
    public boolean m_8045_() {
        // Unlike m_8036_, this does not look for the commanding player again, so the goal keeps
        // running even if master is null.
        if (npc.getActiveCommand() != NpcCommand.FARM) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        // Auto-exit visiting cell before farming
        NpcGoalHelper.ensureOutsideCell(this.npc);

        PersonalityState state = npc.getPersonalityState();
        // The command target is both the chest and the centre of the work zone. Without it the
        // command is cancelled and only the phase is reset.
        if (state == null || state.getCommandTarget() == null) {
            // chestPos stays null on this path, so findMatureCropInZone and tickStoring both do
            // nothing until the goal is started again with a target.
            this.phase = FarmPhase.SCANNING;
            npc.cancelCommand();
            return;
        }

        this.chestPos = state.getCommandTarget();
        this.phase = FarmPhase.SCANNING;
        // Clearing here, rather than only on stop, also discards crops marked unreachable during a
        // previous run.
        this.heldItems.clear();
        this.unreachableCrops.clear();
        this.scanTimer = 0;
        this.idleTimer = 0;
        this.xpTimer = 0;
        this.pathRecalcTimer = 0;
        this.harvestCooldown = 0;
        this.jobIdleTalkCooldown = 0;
        this.targetCrop = null;
    }

    @Override
    public void m_8041_() {
        // Deposit any held items
        if (!heldItems.isEmpty() && chestPos != null) {
            // Hands over whatever was collected before the goal ends; without a chest, the clear
            // below drops the list contents instead.
            storeItemsInChest();
        }

        this.chestPos = null;
        this.targetCrop = null;
        this.master = null;
        this.heldItems.clear();
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // This countdown runs in every phase, so by the time a new target is reached the 10-tick
        // post-harvest cooldown has usually expired.
        if (harvestCooldown > 0) --harvestCooldown;

        // Award XP periodically for jobs mastery tracking
        if (++xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            awardXP(2);
            NpcGoalHelper.incrementJobExperience(
                npc,
                com.renmevio.remake.personality.NpcCommand.FARM
            );
        }

        switch (phase) {
            case SCANNING -> tickScanning();
            case MOVING -> tickMoving();
            case HARVESTING -> tickHarvesting();
            case STORING -> tickStoring();
            case IDLE -> tickIdle();
        }
    }

    private void tickScanning() {
        // scanTimer starts at 0 after m_8056_, so the first pre-decrement gives -1 and the first
        // scan happens on the first tick.
        if (--scanTimer > 0) return;
        // Job efficiency reduces scan interval (higher efficiency → faster scans)
        float efficiency = NpcGoalHelper.getJobEfficiency(
            npc,
            NpcCommand.FARM
        );
        this.scanTimer = (int) (SCAN_INTERVAL / efficiency);

        // The storage check comes after the timer reset, so a full NPC still waits one scan
        // interval before heading to the chest.
        if (this.heldItems.size() >= MAX_HELD_ITEMS) {
            this.phase = FarmPhase.STORING;
            return;
        }

        this.targetCrop = findMatureCropInZone();
        if (this.targetCrop != null) {
            this.phase = FarmPhase.MOVING;
            this.idleTimer = 0;
        } else {
            // The fixed SCAN_INTERVAL is added here, not the efficiency-adjusted interval, so the
            // IDLE switch always needs ten empty scans.
            this.idleTimer += SCAN_INTERVAL;
            if (!this.heldItems.isEmpty()) {
                // No crops but have items — store what we've collected
                this.phase = FarmPhase.STORING;
            } else if (this.idleTimer >= IDLE_TIMEOUT) {
                this.phase = FarmPhase.IDLE;
            }
        }
    }

    private void tickMoving() {
        if (this.targetCrop == null) {
            this.phase = FarmPhase.SCANNING;
            return;
        }

        // Check if target crop is still valid
        BlockState state = npc.m_9236_().m_8055_(this.targetCrop);
        // The crop is re-read every tick because a player or another harvester may have taken it;
        // scanTimer 0 makes the next scan immediate.
        if (!isMatureCrop(state)) {
            this.targetCrop = null;
            this.phase = FarmPhase.SCANNING;
            this.scanTimer = 0;
            return;
        }

        // The path is requested only every 10 ticks, and pathRecalcTimer is shared with
        // tickStoring, so switching phases can delay the first request.
        if (--this.pathRecalcTimer <= 0) {
            this.pathRecalcTimer = 10;
            boolean pathFound = npc.m_21573_().m_26519_(
                targetCrop.m_123341_() + 0.5,
                targetCrop.m_123342_(),
                targetCrop.m_123343_() + 0.5,
                speedModifier
            );
            Path path = npc.m_21573_().m_26570_();
            // Marking the crop unreachable stops findMatureCropInZone from picking the same
            // nearest target every scan; scanTimer is left unchanged here, so the next scan waits
            // for whatever time remains.
            if (!pathFound || path == null || !path.m_77403_()) {
                this.unreachableCrops.add(this.targetCrop);
                this.targetCrop = null;
                this.phase = FarmPhase.SCANNING;
                return;
            }
        }

        double dist = npc.m_20183_().m_123331_(targetCrop);
        // The distance is compared with INTERACT_DISTANCE squared (4.0), so the NPC harvests once
        // it is within two blocks of the crop position.
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            this.phase = FarmPhase.HARVESTING;
        }
    }

    private void tickHarvesting() {
        if (targetCrop == null || harvestCooldown > 0) {
            this.phase = FarmPhase.SCANNING;
            return;
        }

        Level level = npc.m_9236_();
        BlockState state = level.m_8055_(targetCrop);
        if (!isMatureCrop(state)) {
            targetCrop = null;
            this.phase = FarmPhase.SCANNING;
            // A 20-tick delay before the next scan, shorter than the normal interval, when the
            // target disappeared between reaching it and harvesting.
            this.scanTimer = 20;
            return;
        }

        // Harvest: collect drops, reset crop
        Block cropBlock = state.m_60734_();
        // The cast requires this tick to run on a ServerLevel; a null entity is passed as the
        // breaker, and the drops are collected into heldItems instead of being spawned.
        List<ItemStack> drops = Block.m_49869_(
            state,
            (ServerLevel) level,
            this.targetCrop,
            null
        );

        // Separate seeds for replanting
        ItemStack seedForReplant = ItemStack.f_41583_;
        for (ItemStack drop : drops) {
            // Only the first seed stack is split; one item from it becomes the replant seed, and
            // later seed stacks fall through to heldItems.
            if (isSeed(drop) && seedForReplant.m_41619_()) {
                seedForReplant = drop.m_41620_(1);
                if (!drop.m_41619_()) {
                    // Extra seeds go to storage
                    heldItems.add(drop);
                }
            } else {
                heldItems.add(drop);
            }
        }

        // Yield multiplier — chance for bonus produce
        float yieldMult = NpcGoalHelper.getJobYieldMultiplier(
            npc,
            NpcCommand.FARM
        );
        // The bonus chance is the part of the multiplier above 1, so 1.25 gives a 25% chance per
        // harvest of adding one extra item copied from a random drop.
        if (
            yieldMult > 1.0f &&
            npc.m_217043_().m_188501_() < (yieldMult - 1.0f) &&
            !drops.isEmpty()
        ) {
            // Add a bonus copy of a random drop
            ItemStack bonusDrop = drops.get(
                npc.m_217043_().m_188503_(drops.size())
            ).m_41777_();
            bonusDrop.m_41764_(1);
            heldItems.add(bonusDrop);
        }

        // Break crop
        level.m_46961_(targetCrop, false);
        // The bush is put back at age 1, below the age-2 maturity threshold in isMatureCrop, so it
        // regrows in place instead of being removed.
        if (cropBlock instanceof SweetBerryBushBlock) {
            level.m_7731_(targetCrop, state.m_61124_(SweetBerryBushBlock.f_57244_, 1), 3);
        }

        // Replant if we have a seed
        if (!seedForReplant.m_41619_()) {
            // Only the four seed items mapped in getCropStateForSeed are replanted; for the other
            // two items accepted by isSeed the split-off seed is neither planted nor added to
            // heldItems.
            BlockState newCrop = getCropStateForSeed(seedForReplant);
            if (newCrop != null) {
                level.m_7731_(targetCrop, newCrop, 3);
            }
        }

        level.m_5594_(
            null,
            targetCrop,
            SoundEvents.f_11838_,
            SoundSource.BLOCKS,
            1.0f,
            1.0f
        );
        npc.m_21563_().m_24946_(
            targetCrop.m_123341_() + 0.5,
            targetCrop.m_123342_() + 0.5,
            targetCrop.m_123343_() + 0.5
        );
        // A 10-tick cooldown; if HARVESTING is entered while it is still running, tickHarvesting
        // drops straight back to SCANNING.
        harvestCooldown = 10;

        awardXP(1);

        // Drain needs for physical work
        PersonalityState personalityState = npc.getPersonalityState();
        if (personalityState != null) {
            personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
        }

        // Find next crop
        this.targetCrop = null;
        this.phase = FarmPhase.SCANNING;
        this.scanTimer = 20; // Quick scan for next target
    }

    private void tickStoring() {
        if (chestPos == null) {
            this.phase = FarmPhase.SCANNING;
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
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            storeItemsInChest();
            this.phase = FarmPhase.SCANNING;
            this.scanTimer = 0;
        }
    }

    private void tickIdle() {
        // Keep checking for crops occasionally
        if (--scanTimer <= 0) {
            // The idle rescan period is fixed at 80 ticks and ignores job efficiency; a hit resets
            // idleTimer so the next empty streak starts from zero.
            this.scanTimer = SCAN_INTERVAL * 2; // Slower idle scans
            this.targetCrop = findMatureCropInZone();
            if (this.targetCrop != null) {
                this.phase = FarmPhase.MOVING;
                this.idleTimer = 0;
                return;
            }
        }

        // Reactive dialogue while farming
        if (
            --this.jobIdleTalkCooldown <= 0 &&
            !npc.isGagged() &&
            npc.m_217043_().m_188501_() < 0.01f
        ) {
            // The cooldown is decremented every idle tick but only matters once it reaches zero;
            // then each tick has a 1% chance to speak.
            speakJobIdleDialogue();
            // The next allowed chat comes 600 plus a random 0..1199 ticks later, that is 600 to
            // 1799 ticks.
            this.jobIdleTalkCooldown =
                JOB_IDLE_TALK_MIN +
                npc.m_217043_().m_188503_(JOB_IDLE_TALK_MAX - JOB_IDLE_TALK_MIN);
        }
    }

    /**
     * Trigger a farm-themed dialogue with the master, or the nearest player.
     */
    private void speakJobIdleDialogue() {
        Player player = master;
        if (player == null) {
            // When no master is cached, the fallback is a player lookup within 16.0 of the NPC;
            // with nobody found, nothing is said.
            player = npc.m_9236_().m_45930_(npc, 16.0);
        }
        if (player == null) return;

        String dialogueId = DialogueTriggerSystem.selectProactiveDialogue(npc);
        if (
            dialogueId == null ||
            dialogueId.startsWith("idle.")
        ) {
            // A null selection and any generic "idle." dialogue are both replaced so the line fits
            // the farming job.
            dialogueId = "jobs.idle.farm";
        }
        EntityDialogueManager.talkByDialogueId(npc, player, dialogueId);
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    @Nullable
    private BlockPos findMatureCropInZone() {
        // The zone is anchored on the chest, not the NPC, while the choice among candidates uses
        // distance from the NPC.
        if (chestPos == null) return null;
        Level level = npc.m_9236_();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (int x = -WORK_RADIUS; x <= WORK_RADIUS; x++) {
            for (int z = -WORK_RADIUS; z <= WORK_RADIUS; z++) {
                for (int y = -2; y <= 2; y++) {
                    mutable.m_122178_(
                        chestPos.m_123341_() + x,
                        chestPos.m_123342_() + y,
                        chestPos.m_123343_() + z
                    );
                    BlockState state = level.m_8055_(mutable);
                    // Maturity is tested before the set lookup; mutable can be passed to contains
                    // because BlockPos compares by coordinates.
                    if (isMatureCrop(state) && !unreachableCrops.contains(mutable)) {
                        double dist = npc.m_20183_().m_123331_(mutable);
                        if (dist < nearestDist) {
                            // The result is stored via m_7949_ rather than as mutable itself,
                            // because the loop rewrites mutable on every iteration.
                            nearest = mutable.m_7949_();
                            nearestDist = dist;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    private boolean isMatureCrop(BlockState state) {
        Block block = state.m_60734_();
        if (block instanceof CropBlock crop) {
            return crop.m_52307_(state);
        }
        // Stems are never targeted, so gourds are only gathered through the two fruit-block checks
        // below.
        if (block instanceof StemBlock) {
            // Stems are mature when fully grown (age 7), but they spawn
            // fruit not produce — handled separately
            return false;
        }
        if (
            block == Blocks.f_50133_ ||
            block == Blocks.f_50186_
        ) {
            // Fruit blocks are always "mature" when present
            return true;
        }
        if (block instanceof SweetBerryBushBlock) {
            // Bush ages 2 and above count as mature; tickHarvesting later resets the bush to age
            // 1.
            return (int) state.m_61143_(SweetBerryBushBlock.f_57244_) >= 2;
        }
        return false;
    }

    private boolean isSeed(ItemStack stack) {
        return (
            stack.m_150930_(Items.f_42404_) ||
            stack.m_150930_(Items.f_42733_) ||
            stack.m_150930_(Items.f_42619_) ||
            stack.m_150930_(Items.f_42620_) ||
            stack.m_150930_(Items.f_42578_) ||
            stack.m_150930_(Items.f_42577_)
        );
    }

    @Nullable
    private BlockState getCropStateForSeed(ItemStack seed) {
        if (seed.m_150930_(Items.f_42404_)) {
            return Blocks.f_50092_.m_49966_();
        }
        if (seed.m_150930_(Items.f_42733_)) {
            return Blocks.f_50444_.m_49966_();
        }
        if (seed.m_150930_(Items.f_42619_)) {
            return Blocks.f_50249_.m_49966_();
        }
        if (seed.m_150930_(Items.f_42620_)) {
            return Blocks.f_50250_.m_49966_();
        }
        // Can't replant non-seed items (pumpkin/melon seeds need different handling)
        return null;
    }

    private void storeItemsInChest() {
        // This guard also protects the m_8041_ path; the list is cleared only after the helper
        // call returns.
        if (chestPos == null || heldItems.isEmpty()) {
            return;
        }
        NpcGoalHelper.storeItemsInChest(
            npc,
            npc.m_9236_(),
            chestPos,
            heldItems
        );
        heldItems.clear();
    }

    private void awardXP(int amount) {
        if (master == null) return;
        // Currently a no-op
    }
}
