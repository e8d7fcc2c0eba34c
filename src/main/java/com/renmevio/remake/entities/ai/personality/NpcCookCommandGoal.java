package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * NPC autonomously cooks items in furnaces near their assigned chest.
 *
 * State machine:
 * <ol>
 *   <li>SCANNING: look for furnaces needing work within {@link #WORK_RADIUS} of chest</li>
 *   <li>LOADING: pathfind to furnace, transfer cookable inputs + fuel from chest</li>
 *   <li>WAITING: wait for furnace to finish cooking</li>
 *   <li>COLLECTING: pathfind to furnace, take finished outputs</li>
 *   <li>STORING: pathfind to chest, deposit outputs</li>
 *   <li>IDLE: no work available, wait or survey</li>
 * </ol>
 *
 * @see NpcCommand#COOK
 */
public class NpcCookCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    // ================================================================
    // Constants
    // ================================================================

    private static final int WORK_RADIUS = 8;
    private static final double INTERACT_DISTANCE = 2.0;
    private static final int SCAN_INTERVAL = 60; // 3 seconds
    private static final int WAIT_CHECK_INTERVAL = 40; // 2 seconds
    private static final int IDLE_TIMEOUT = 600; // before going idle
    private static final int XP_INTERVAL = 1200; // 60 seconds

    // Need drain per work action
    private static final float WORK_INTENSITY = 1.3f;

    // ================================================================
    // State
    // ================================================================

    private enum CookPhase {
        SCANNING,
        LOADING,
        WAITING,
        COLLECTING,
        STORING,
        IDLE,
    }

    private CookPhase phase;
    @Nullable
    private BlockPos chestPos;
    @Nullable
    private BlockPos targetFurnace;
    private ItemStack heldOutput = ItemStack.f_41583_;
    @Nullable
    private Player master;

    // Timers
    private int scanTimer;
    private int waitTimer;
    private int idleTimer;
    private int xpTimer;
    private int pathRecalcTimer;

    public NpcCookCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        // Claims MOVE and LOOK, so no other goal moves or turns the NPC while it works.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Starting requires a commanding player, who is stored as master.
     */
    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.COOK) return false;
        if (!npc.hasCollar()) return false;
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return this.master != null;
    }

    /**
     * Unlike the start check, continuing does not require the master, so work goes on without the
     * player present.
     */
    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.COOK) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        NpcGoalHelper.ensureOutsideCell(npc);
        PersonalityState state = npc.getPersonalityState();
        // The command target is the chest, and every furnace search is centred on it.
        if (state != null && state.getCommandTarget() != null) {
            this.chestPos = state.getCommandTarget();
            this.phase = CookPhase.SCANNING;
            this.heldOutput = ItemStack.f_41583_;
            // With scanTimer at 0, the first scan runs on the first tick.
            this.scanTimer = 0;
            this.waitTimer = 0;
            this.idleTimer = 0;
            this.xpTimer = 0;
            this.pathRecalcTimer = 0;
            this.targetFurnace = null;
        } else {
            // No chest assigned — cannot work
            this.phase = CookPhase.IDLE;
            npc.cancelCommand();
        }
    }

    @Override
    public void m_8041_() {
        // Store any held output in the chest
        if (!heldOutput.m_41619_() && chestPos != null) {
            // Output already taken from a furnace goes to the chest on stop rather than vanishing
            // with the goal state.
            storeInChest(heldOutput);
            heldOutput = ItemStack.f_41583_;
        }

        this.chestPos = null;
        this.targetFurnace = null;
        this.master = null;
        this.npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // XP timer
        if (++xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            awardXP(2);
            NpcGoalHelper.incrementJobExperience(npc, NpcCommand.COOK);
        }

        switch (phase) {
            case SCANNING -> tickScanning();
            case LOADING -> tickLoading();
            case WAITING -> tickWaiting();
            case COLLECTING -> tickCollecting();
            case STORING -> tickStoring();
            case IDLE -> tickIdle();
        }
    }

    // ================================================================
    // State handlers
    // ================================================================

    /**
     * Scan for work: idle furnaces near chest or furnaces with ready outputs.
     */
    private void tickScanning() {
        if (--scanTimer > 0) return;

        float efficiency = NpcGoalHelper.getJobEfficiency(npc, NpcCommand.COOK);
        // Higher efficiency shortens the wait: 60 / 2.0 = 30 ticks between scans.
        scanTimer = (int) (SCAN_INTERVAL / efficiency);

        // Check if we are holding an output that needs to be stored
        if (!heldOutput.m_41619_()) {
            // Held output always goes to the chest before another furnace is chosen, so at most
            // one output stack is held.
            phase = CookPhase.STORING;
            return;
        }

        // Look for furnaces needing work
        this.targetFurnace = findFurnaceNeedingWork();

        if (targetFurnace != null) {
            AbstractFurnaceBlockEntity furnace = getFurnaceEntity(targetFurnace);
            if (furnace != null) {
                // Check output first (collect before loading)
                if (!furnace.m_8020_(2).m_41619_()) {
                    // Slot 2 is output, slot 0 is input and slot 1 is fuel. Output is handled
                    // first so finished items are cleared before new input goes in.
                    phase = CookPhase.COLLECTING;
                } else if (furnace.m_8020_(0).m_41619_() && hasCookableInChest(furnace)) {
                    phase = CookPhase.LOADING;
                } else if (!furnace.m_8020_(0).m_41619_()) {
                    // Furnace is cooking — wait
                    phase = CookPhase.WAITING;
                }
                // else: furnace input empty and nothing cookable in chest
            }
            // Finding any furnace resets the idle count, even when the phase stays SCANNING.
            idleTimer = 0;
        } else {
            // This counts scans, not ticks. Ten empty scans (10 × 60 = 600) switch to IDLE.
            idleTimer += SCAN_INTERVAL;
            if (idleTimer >= IDLE_TIMEOUT) {
                phase = CookPhase.IDLE;
            }
            // else: keep scanning
        }
    }

    /**
     * Walk to a furnace and load cookable items + fuel from chest.
     */
    private void tickLoading() {
        if (targetFurnace == null || chestPos == null) {
            phase = CookPhase.SCANNING;
            return;
        }

        // Loading happens only once within reach; until then each tick only moves.
        if (moveTowards(targetFurnace)) {
            AbstractFurnaceBlockEntity furnace = getFurnaceEntity(targetFurnace);
            if (furnace != null) {
                // Load input
                ItemStack cookable = extractCookableFromChest(furnace);
                if (!cookable.m_41619_()) {
                    // The input goes into slot 0, which was empty at scan time.
                    furnace.m_6836_(0, cookable);

                    // Load fuel if furnace needs it
                    if (furnace.m_8020_(1).m_41619_() || furnace.m_8020_(1).m_41613_() < 8) {
                        // Fuel is topped up only when input was loaded on this visit and the fuel
                        // slot is empty or holds fewer than 8.
                        ItemStack fuel = extractFuelFromChest();
                        if (!fuel.m_41619_()) {
                            ItemStack existingFuel = furnace.m_8020_(1);
                            if (existingFuel.m_41619_()) {
                                furnace.m_6836_(1, fuel);
                            } else if (ItemStack.m_150942_(existingFuel, fuel)) {
                                // A matching fuel stack already in the slot grows by the extracted
                                // count.
                                existingFuel.m_41769_(fuel.m_41613_());
                            } else {
                                storeInChest(fuel);
                            }
                        }
                    }

                    awardXP(1); // Per input loaded

                    // Drain needs
                    PersonalityState personalityState = npc.getPersonalityState();
                    if (personalityState != null) {
                        personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
                    }
                }
            }

            // The target is dropped whether or not loading succeeded, so the next scan picks a
            // furnace afresh.
            targetFurnace = null;
            phase = CookPhase.SCANNING;
            scanTimer = 20; // Brief pause between load and next action
        }
    }

    /**
     * Wait for a furnace to finish cooking. Periodically check for outputs.
     */
    private void tickWaiting() {
        // waitTimer starts at 0 on the first entry, so the first check runs at once. Later checks
        // come every 40 ticks.
        if (--waitTimer <= 0) {
            waitTimer = WAIT_CHECK_INTERVAL;

            // Check if it finished
            if (targetFurnace != null) {
                AbstractFurnaceBlockEntity furnace = getFurnaceEntity(targetFurnace);
                if (furnace != null && !furnace.m_8020_(2).m_41619_()) {
                    phase = CookPhase.COLLECTING;
                    return;
                }
            }
        }

        // Stay near the furnace
        if (targetFurnace != null) {
            double dist = this.npc.m_20183_().m_123331_(targetFurnace);
            // Movement resumes only beyond four times the interaction threshold (16.0 against
            // 4.0), so the NPC can wait nearby without re-pathing every tick.
            if (dist > INTERACT_DISTANCE * INTERACT_DISTANCE * 4) {
                moveTowards(targetFurnace);
            }
        }
    }

    /**
     * Walk to a furnace and collect the output slot.
     */
    private void tickCollecting() {
        if (targetFurnace == null) {
            phase = CookPhase.SCANNING;
            return;
        }

        if (moveTowards(targetFurnace)) {
            AbstractFurnaceBlockEntity furnace = getFurnaceEntity(targetFurnace);
            if (furnace != null) {
                ItemStack output = furnace.m_8020_(2);
                if (!output.m_41619_()) {
                    // The output is copied and its slot emptied, so the furnace can fill it again.
                    heldOutput = output.m_41777_();
                    furnace.m_6836_(2, ItemStack.f_41583_);

                    // Apply yield multiplier
                    float yieldMult = NpcGoalHelper.getJobYieldMultiplier(npc, NpcCommand.COOK);
                    // The bonus chance is yieldMult - 1, so 1.2 gives a 20% chance of one extra
                    // item.
                    if (yieldMult > 1.0f && heldOutput.m_41613_() < heldOutput.m_41741_()
                            && npc.m_217043_().m_188501_() < (yieldMult - 1.0f)) {
                        heldOutput.m_41769_(1);
                    }

                    awardXP(2); // Per output collected

                    // Drain needs
                    PersonalityState personalityState = npc.getPersonalityState();
                    if (personalityState != null) {
                        personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
                    }
                }
            }

            targetFurnace = null;
            // The phase moves to STORING even when nothing was taken; tickStoring falls back to
            // SCANNING when heldOutput is empty.
            phase = CookPhase.STORING;
        }
    }

    /**
     * Walk back to chest and deposit held output.
     */
    private void tickStoring() {
        if (chestPos == null || heldOutput.m_41619_()) {
            // Nothing to store
            heldOutput = ItemStack.f_41583_;
            phase = CookPhase.SCANNING;
            return;
        }

        if (moveTowards(chestPos)) {
            storeInChest(heldOutput);
            heldOutput = ItemStack.f_41583_;
            phase = CookPhase.SCANNING;
            scanTimer = 0; // Immediate next scan
        }
    }

    /**
     * No work available. Periodically re-scan.
     */
    private void tickIdle() {
        if (--scanTimer <= 0) {
            scanTimer = SCAN_INTERVAL * 2; // Check less frequently when idle

            // Check if work appeared
            this.targetFurnace = findFurnaceNeedingWork();
            // Cookable items in the chest are enough on their own to leave IDLE.
            if (targetFurnace != null || hasCookableInChest(null)) {
                phase = CookPhase.SCANNING;
                idleTimer = 0;
            }
        }
    }

    // ================================================================
    // Movement helpers
    // ================================================================

    /**
     * Navigate towards a block position. Returns true when close enough
     * to interact.
     */
    private boolean moveTowards(BlockPos pos) {
        // The timer is shared by every phase. A phase change keeps the running countdown, so a new
        // target can wait up to 10 ticks for its first path.
        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            // Aims at the block centre in x and z.
            this.npc.m_21573_().m_26519_(
                pos.m_123341_() + 0.5,
                pos.m_123342_(),
                pos.m_123343_() + 0.5,
                this.speedModifier
            );
        }

        double dist = this.npc.m_20183_().m_123331_(pos);
        // The threshold is INTERACT_DISTANCE squared: 2.0 * 2.0 = 4.0.
        return dist <= INTERACT_DISTANCE * INTERACT_DISTANCE;
    }

    // ================================================================
    // Furnace interaction
    // ================================================================

    /**
     * Find a furnace within WORK_RADIUS of the chest that needs work.
     * A furnace needs work if: it has output, or its input is empty and
     * there are cookable items in the chest.
     *
     * @return position of the furnace, or null if none found
     */
    @Nullable
    private BlockPos findFurnaceNeedingWork() {
        if (chestPos == null) return null;

        Level level = npc.m_9236_();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Covers 17 × 17 × 5 = 1445 positions around the chest. The first match in x, z, y order
        // is returned, not the nearest.
        for (int x = -WORK_RADIUS; x <= WORK_RADIUS; x++) {
            for (int z = -WORK_RADIUS; z <= WORK_RADIUS; z++) {
                for (int y = -2; y <= 2; y++) {
                    mutable.m_122178_(
                        chestPos.m_123341_() + x,
                        chestPos.m_123342_() + y,
                        chestPos.m_123343_() + z
                    );

                    BlockState state = level.m_8055_(mutable);
                    if (state.m_60734_() instanceof AbstractFurnaceBlock) {
                        AbstractFurnaceBlockEntity furnace = getFurnaceEntity(mutable);
                        if (furnace != null) {
                            // Check output
                            if (!furnace.m_8020_(2).m_41619_()) {
                                return mutable.m_7949_();
                            }
                            // Check idle with work available
                            if (furnace.m_8020_(0).m_41619_() && hasCookableInChest(furnace)) {
                                return mutable.m_7949_();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the furnace block entity at a position.
     */
    @Nullable
    private AbstractFurnaceBlockEntity getFurnaceEntity(BlockPos pos) {
        if (npc.m_9236_().m_7702_(pos) instanceof AbstractFurnaceBlockEntity furnace) {
            return furnace;
        }
        return null;
    }

    // ================================================================
    // Chest interaction
    // ================================================================

    /**
     * Check if the chest contains any items the given furnace can cook (any smeltable item when
     * no furnace is given).
     */
    private boolean hasCookableInChest(@Nullable AbstractFurnaceBlockEntity furnace) {
        if (chestPos == null) return false;

        Container container = getChestContainer();
        // A null container counts as nothing cookable.
        if (container == null) return false;

        Level level = npc.m_9236_();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && isCookable(stack, level, furnace)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if an item has a recipe of the type the given furnace uses (smelting when none).
     */
    private boolean isCookable(ItemStack stack, Level level, @Nullable AbstractFurnaceBlockEntity furnace) {
        RecipeType<? extends AbstractCookingRecipe> type = furnace instanceof SmokerBlockEntity ? RecipeType.f_44110_
            : furnace instanceof BlastFurnaceBlockEntity ? RecipeType.f_44109_ : RecipeType.f_44108_;
        // Cookable means a recipe of this type matches the stack on its own.
        return level.m_7465_()
            .m_44015_(type,
                new SimpleContainer(stack), level)
            .isPresent();
    }

    /**
     * Extract one stack of items the given furnace can cook from the chest.
     */
    private ItemStack extractCookableFromChest(AbstractFurnaceBlockEntity furnace) {
        Container container = getChestContainer();
        if (container == null) return ItemStack.f_41583_;

        Level level = npc.m_9236_();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && isCookable(stack, level, furnace)) {
                // Take a stack (max 8 items per load)
                return stack.m_41620_(Math.min(stack.m_41613_(), 8));
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Extract up to 8 fuel items from the chest.
     */
    private ItemStack extractFuelFromChest() {
        Container container = getChestContainer();
        if (container == null) return ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && isFuel(stack)) {
                // Takes at most 8 from the first fuel stack found, fewer if that stack is smaller.
                return stack.m_41620_(Math.min(stack.m_41613_(), 8));
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Simple fuel check against a fixed set of items.
     */
    private boolean isFuel(ItemStack stack) {
        // Only these five items count as fuel; other items in the chest are ignored.
        return stack.m_150930_(Items.f_42413_)
            || stack.m_150930_(Items.f_42414_)
            || stack.m_150930_(Items.f_42200_)
            || stack.m_150930_(Items.f_42448_)
            || stack.m_150930_(Items.f_42585_);
    }

    /**
     * Get the Container from the assigned chest position.
     */
    @Nullable
    private Container getChestContainer() {
        if (chestPos == null) return null;
        return NpcGoalHelper.getChestContainer(npc.m_9236_(), chestPos);
    }

    /**
     * Store items in the assigned chest.
     */
    private void storeInChest(ItemStack stack) {
        if (chestPos == null) {
            // No chest — drop at feet
            npc.m_19983_(stack);
            return;
        }
        NpcGoalHelper.storeItemsInChest(npc, npc.m_9236_(), chestPos, List.of(stack));
    }

    // ================================================================
    // XP
    // ================================================================

    // Currently awards nothing
    private void awardXP(int amount) {
        if (master != null) {}
    }
}
