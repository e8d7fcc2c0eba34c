package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Goal: Sort items between chests when SORT command is active.
 *
 * Uses MOVE + LOOK flags.
 *
 * The NPC builds an inventory content map of all chests within 16 blocks
 * (cached, refreshed every 200 ticks), then systematically sorts items
 * between chests by matching item types to matching destination chests.
 *
 * Phases: BUILDING_MAP -> MOVING_TO_SOURCE -> COLLECTING ->
 *         FINDING_DEST -> MOVING_TO_DEST -> STORING -> (repeat) or IDLE.
 *
 * Movement is handled internally via the NPC's navigation.
 *
 * Handles master tracking, XP accrual, and outside cell transport.
 */
public class NpcSortCommandGoal extends Goal {

    // ========================================================================
    // PHASE ENUM
    // ========================================================================

    private enum SortPhase {
        BUILDING_MAP, // Scan chests within 16 blocks, build contentMap
        MOVING_TO_SOURCE, // Navigating to the current source chest
        COLLECTING, // At source chest, pulling items from it
        FINDING_DEST, // Determine where held item should be stored
        MOVING_TO_DEST, // Navigating to destination chest
        STORING, // Inserting held item into destination chest
        IDLE, // All chests sorted / nothing to move
    }

    // ========================================================================
    // CONSTANTS
    // ========================================================================

    private static final int CHEST_SEARCH_RADIUS = 16;
    /**
     * Both moving phases compare a squared distance against 2.0 * 2.0 = 4.0, so arriving means a
     * squared distance of at most 4.0 from the chest position.
     */
    private static final double INTERACT_DISTANCE = 2.0;
    private static final int XP_INTERVAL = 1200; // 1 minute = 1200 ticks
    private static final int IDLE_RESCAN_INTERVAL = 100; // 5s
    private static final int ACTION_DELAY = 20; // 1s
    private static final int CACHE_REFRESH_INTERVAL = 200; // 10s
    private static final float WORK_INTENSITY = 0.6f;

    // ========================================================================
    // STATE
    // ========================================================================

    private final EntityDamsel npc;
    private final double speedModifier;

    private SortPhase phase;
    @Nullable
    private BlockPos sourceChest;
    @Nullable
    private BlockPos destChest;
    @Nullable
    private Player master;

    // Item carrying
    @Nullable
    private ItemStack heldItem;

    // Chest content map: Item -> list of chest positions that have this item
    private Map<Item, List<BlockPos>> chestContentMap = new HashMap<>();
    private int cacheAge; // ticks since last cache build

    // Movement throttle
    private int pathRecalcTimer;

    // Timers
    private int xpTimer;
    private int idleTimer;
    private int actionTimer;

    /**
     * MOVE and LOOK are claimed, so lower-priority goals that need either are held off while
     * sorting runs.
     */
    public NpcSortCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    // ========================================================================
    // CAN USE / CAN CONTINUE
    // ========================================================================

    @Override
    public boolean m_8036_() {
        // The commanding player is looked up only here. Continuation does not require it, so
        // sorting goes on if that player can no longer be found.
        if (npc.getActiveCommand() != NpcCommand.SORT) return false;
        if (!npc.hasCollar()) return false;
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return this.master != null;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.SORT) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    // ========================================================================
    // START / STOP
    // ========================================================================

    @Override
    public void m_8056_() {
        // Ensure NPC is outside cell before sorting around village
        NpcGoalHelper.ensureOutsideCell(npc);

        // Without a command target there is no source chest, so the command is cancelled before
        // any sorting state is set.
        var state = npc.getPersonalityState();
        if (state == null || state.getCommandTarget() == null) {
            npc.cancelCommand();
            return;
        }

        // The command target is the source chest. It is the centre of the chest scan and is left
        // out of the map, so it is never picked as a destination.
        this.sourceChest = state.getCommandTarget();
        this.destChest = null;
        this.phase = SortPhase.BUILDING_MAP;
        // An empty map and BUILDING_MAP mean the first tick always rescans before anything is
        // collected.
        this.chestContentMap.clear();
        this.cacheAge = 0;
        this.pathRecalcTimer = 0;
        this.xpTimer = 0;
        this.idleTimer = 0;
        this.actionTimer = 0;
        this.heldItem = null;
    }

    @Override
    public void m_8041_() {
        // Safety: if carrying an item, try returning it to the source chest
        if (heldItem != null && !heldItem.m_41619_() && sourceChest != null) {
            Container sourceContainer = NpcGoalHelper.getChestContainer(
                npc.m_9236_(), sourceChest
            );
            if (sourceContainer != null) {
                heldItem = NpcGoalHelper.insertIntoContainer(
                    sourceContainer, heldItem
                );
            }
            // If still carrying, drop the item
            if (heldItem != null && !heldItem.m_41619_()) {
                npc.m_19983_(heldItem);
            }
        }
        this.sourceChest = null;
        this.destChest = null;
        this.master = null;
        this.heldItem = null;
        this.chestContentMap.clear();
        // Navigation is stopped so a path toward a chest does not keep moving the NPC after the
        // goal ends.
        npc.m_21573_().m_26573_();
    }

    // ========================================================================
    // MAIN TICK
    // ========================================================================

    @Override
    public void m_8037_() {
        // XP accrual
        this.xpTimer++;
        // This counts on every tick, including IDLE and travel, so waiting time also earns XP and
        // job experience.
        if (this.xpTimer >= XP_INTERVAL) {
            this.xpTimer = 0;
            awardXP(2); // 2 XP per minute for sorting
            NpcGoalHelper.incrementJobExperience(npc, NpcCommand.SORT);
        }

        // Increment cache age
        this.cacheAge++;

        // No phase yet when start() cancelled the command for lack of a target
        if (phase == null) return;

        switch (phase) {
            case BUILDING_MAP -> tickBuildingMap();
            case MOVING_TO_SOURCE -> tickMovingToSource();
            case COLLECTING -> tickCollecting();
            case FINDING_DEST -> tickFindingDest();
            case MOVING_TO_DEST -> tickMovingToDest();
            case STORING -> tickStoring();
            case IDLE -> tickIdle();
        }
    }

    // ========================================================================
    // PHASE: BUILDING_MAP
    // Scan all chests within 16 blocks, build item -> chest position map
    // ========================================================================

    private void tickBuildingMap() {
        // A rebuild always resets cacheAge and returns to the source chest. If the NPC is already
        // in range, the next tick moves straight to COLLECTING.
        buildChestContentMap();
        this.cacheAge = 0;
        this.phase = SortPhase.MOVING_TO_SOURCE;
        this.pathRecalcTimer = 0;
    }

    // ========================================================================
    // PHASE: MOVING_TO_SOURCE
    // Navigate to source chest
    // ========================================================================

    private void tickMovingToSource() {
        if (sourceChest == null) {
            this.phase = SortPhase.IDLE;
            return;
        }

        // Recalculate path periodically
        this.pathRecalcTimer--;
        // The path is re-issued every 10 ticks, so an outdated path gets replaced. A timer of 0,
        // set by other phases, forces an immediate path. The target is the block centre, +0.5 on x
        // and z.
        if (this.pathRecalcTimer <= 0) {
            this.pathRecalcTimer = 10;
            npc.m_21573_().m_26519_(
                sourceChest.m_123341_() + 0.5,
                sourceChest.m_123342_(),
                sourceChest.m_123343_() + 0.5,
                speedModifier
            );
        }

        // Check if near chest
        double dist = npc.m_20183_().m_123331_(sourceChest);
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            npc.m_21573_().m_26573_();
            this.phase = SortPhase.COLLECTING;
            this.actionTimer = ACTION_DELAY;
        }
    }

    // ========================================================================
    // PHASE: COLLECTING
    // At source chest, pull one item and pick a destination
    // ========================================================================

    private void tickCollecting() {
        if (sourceChest == null) {
            this.phase = SortPhase.IDLE;
            return;
        }

        // The decrement comes before the check. Set to 20 on arrival, the action runs on the 20th
        // tick, one second later.
        this.actionTimer--;
        if (this.actionTimer > 0) return;

        // Check cache freshness
        if (cacheAge >= CACHE_REFRESH_INTERVAL) {
            // Staleness is checked only here, before anything is taken. After 200 ticks the map is
            // rebuilt, and the NPC goes back through MOVING_TO_SOURCE and waits another
            // ACTION_DELAY.
            this.phase = SortPhase.BUILDING_MAP;
            return;
        }

        Level level = npc.m_9236_();
        Container sourceContainer = NpcGoalHelper.getChestContainer(
            level, sourceChest
        );
        // If the source chest is no longer a container, there is nothing to sort. IDLE rebuilds
        // later and returns here.
        if (sourceContainer == null) {
            this.phase = SortPhase.IDLE;
            return;
        }

        // Scan source chest for any item that has a known destination
        for (int i = 0; i < sourceContainer.m_6643_(); i++) {
            ItemStack stack = sourceContainer.m_8020_(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();
            // An item is taken only if some other chest in range already holds it. Items found
            // only in the source chest stay put.
            List<BlockPos> destinations = chestContentMap.get(item);

            // Skip items with no known destinations
            if (destinations == null || destinations.isEmpty()) continue;

            // Pick this item - extract one stack
            this.heldItem = stack.m_41777_();
            // The whole slot is carried in one trip, not a single item, and the slot is emptied
            // before the NPC walks off.
            sourceContainer.m_6836_(i, ItemStack.f_41583_);
            sourceContainer.m_6596_();

            // Play pickup sound
            level.m_5594_(
                null,
                sourceChest,
                SoundEvents.f_11749_,
                SoundSource.BLOCKS,
                0.5f,
                1.0f
            );

            // Tick needs for work
            var personalityState = npc.getPersonalityState();
            if (personalityState != null) {
                personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
            }

            this.phase = SortPhase.FINDING_DEST;
            return;
        }

        // Nothing to pick up from this chest, done sorting
        this.phase = SortPhase.IDLE;
        // This is reached only when no slot matched. idleTimer starts at 0, so the rescan comes
        // 100 ticks (5 s) later.
        this.idleTimer = 0;
    }

    // ========================================================================
    // PHASE: FINDING_DEST
    // Look up destination for held item from the cached map
    // ========================================================================

    private void tickFindingDest() {
        if (heldItem == null || heldItem.m_41619_()) {
            this.phase = SortPhase.MOVING_TO_SOURCE;
            return;
        }

        Item item = heldItem.m_41720_();
        List<BlockPos> destinations = chestContentMap.get(item);

        // This is a guard. COLLECTING only takes mapped items, and the map is never rebuilt while
        // an item is carried.
        if (destinations == null || destinations.isEmpty()) {
            // No known destination - return item to source chest
            returnItemToSource();
            this.phase = SortPhase.MOVING_TO_SOURCE;
            this.pathRecalcTimer = 0;
            return;
        }

        // Find the best destination: most items of this type and has space
        BlockPos bestDest = findBestDestination(destinations, item);
        // Null means every listed chest is gone or has neither an empty slot nor a partial stack
        // of this item.
        if (bestDest == null) {
            // No space anywhere - return item to source
            returnItemToSource();
            this.phase = SortPhase.IDLE;
            this.idleTimer = 0;
            return;
        }

        this.destChest = bestDest;
        this.phase = SortPhase.MOVING_TO_DEST;
        this.pathRecalcTimer = 0;
    }

    // ========================================================================
    // PHASE: MOVING_TO_DEST
    // Navigate to destination chest
    // ========================================================================

    private void tickMovingToDest() {
        if (destChest == null) {
            this.phase = SortPhase.FINDING_DEST;
            return;
        }

        // Recalculate path periodically
        this.pathRecalcTimer--;
        if (this.pathRecalcTimer <= 0) {
            this.pathRecalcTimer = 10;
            npc.m_21573_().m_26519_(
                destChest.m_123341_() + 0.5,
                destChest.m_123342_(),
                destChest.m_123343_() + 0.5,
                speedModifier
            );
        }

        // Check if near dest chest
        double dist = npc.m_20183_().m_123331_(destChest);
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            npc.m_21573_().m_26573_();
            this.phase = SortPhase.STORING;
            this.actionTimer = ACTION_DELAY;
        }
    }

    // ========================================================================
    // PHASE: STORING
    // Insert held item into destination chest
    // ========================================================================

    private void tickStoring() {
        // This is checked before the delay, so an empty hand or a missing destination costs no
        // wait.
        if (destChest == null || heldItem == null || heldItem.m_41619_()) {
            this.heldItem = null;
            this.destChest = null;
            this.phase = SortPhase.MOVING_TO_SOURCE;
            this.pathRecalcTimer = 0;
            return;
        }

        this.actionTimer--;
        if (this.actionTimer > 0) return;

        Level level = npc.m_9236_();
        Container destContainer = NpcGoalHelper.getChestContainer(
            level,
            destChest
        );

        // If the destination is no longer a container, heldItem is unchanged and FINDING_DEST runs
        // again. findBestDestination then skips that position because it has no container.
        if (destContainer != null) {
            ItemStack remainder = NpcGoalHelper.insertIntoContainer(
                destContainer,
                heldItem
            );
            // hasSpace only promised one empty slot or one partial stack, so part of the stack may
            // not fit. The remainder goes through FINDING_DEST again.
            if (!remainder.m_41619_()) {
                // Could not fully insert - try another destination or return
                heldItem = remainder;
            } else {
                heldItem = null;
            }

            // Play place sound
            level.m_5594_(
                null,
                destChest,
                SoundEvents.f_11747_,
                SoundSource.BLOCKS,
                0.5f,
                1.0f
            );
        }

        awardXP(1); // 1 XP per item sorted

        // If we still have the item, find another destination
        this.destChest = null;
        if (heldItem != null && !heldItem.m_41619_()) {
            this.phase = SortPhase.FINDING_DEST;
        } else {
            // Done with this item, go back for more
            this.phase = SortPhase.MOVING_TO_SOURCE;
            this.pathRecalcTimer = 0;
        }
    }

    // ========================================================================
    // PHASE: IDLE
    // Re-scan after waiting
    // ========================================================================

    private void tickIdle() {
        // Every 100 idle ticks the map is rebuilt and the source chest is checked again. Newly
        // added items are sorted without a new command.
        this.idleTimer++;
        if (this.idleTimer >= IDLE_RESCAN_INTERVAL) {
            this.idleTimer = 0;
            // Rebuild cache in case player added items
            this.phase = SortPhase.BUILDING_MAP;
        }
    }

    // ========================================================================
    // HELPER: buildChestContentMap
    // Scan all chests within 16 blocks of sourceChest
    // Uses the source chest position as center (NOT master's position)
    // ========================================================================

    private void buildChestContentMap() {
        // The map is cleared first, so chests that were removed or lost an item type drop out.
        // With no source chest the map stays empty, and nothing has a destination.
        this.chestContentMap.clear();
        if (sourceChest == null) return;

        Level level = npc.m_9236_();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Scan a horizontal square around the source chest
        for (int x = -CHEST_SEARCH_RADIUS; x <= CHEST_SEARCH_RADIUS; x++) {
            // 33 x 33 columns (-16..16) times 5 layers (-2..2) gives 5445 positions per rebuild.
            // The scan is centred on the source chest.
            for (int z = -CHEST_SEARCH_RADIUS; z <= CHEST_SEARCH_RADIUS; z++) {
                // Only check Y levels near the source chest (within 2 blocks)
                for (int y = -2; y <= 2; y++) {
                    mutable.m_122178_(
                        sourceChest.m_123341_() + x,
                        sourceChest.m_123342_() + y,
                        sourceChest.m_123343_() + z
                    );

                    // Skip the source chest itself
                    if (mutable.equals(sourceChest)) continue;

                    // Only chest block entities are indexed. Other containers in range are
                    // ignored.
                    if (!(level.m_7702_(
                        mutable
                    ) instanceof ChestBlockEntity)) continue;

                    BlockPos chestPos = mutable.m_7949_();
                    Container container = NpcGoalHelper.getChestContainer(
                        level,
                        chestPos
                    );
                    if (container == null) continue;

                    // Index each unique item type in this chest
                    Set<Item> indexedItems = new HashSet<>();
                    for (
                        int i = 0;
                        i < container.m_6643_();
                        i++
                    ) {
                        ItemStack stack = container.m_8020_(i);
                        if (stack.m_41619_()) continue;

                        Item item = stack.m_41720_();
                        // The per-chest set adds each chest at most once to an item's list. A
                        // chest holding three stacks of one item adds one entry.
                        if (indexedItems.add(item)) {
                            chestContentMap.computeIfAbsent(
                                item,
                                k -> new ArrayList<>()
                            ).add(chestPos);
                        }
                    }
                }
            }
        }
    }

    // ========================================================================
    // HELPER: findBestDestination
    // From a list of candidate chests, pick the one with the most items
    // of this type (organizing similar items together) and enough space
    // ========================================================================

    @Nullable
    private BlockPos findBestDestination(
        List<BlockPos> candidates,
        Item item
    ) {
        Level level = npc.m_9236_();
        BlockPos best = null;
        // Starting below zero lets a candidate with no matching items left (count 0) still win
        // when it has space.
        int bestCount = -1;

        for (BlockPos pos : candidates) {
            Container container = NpcGoalHelper.getChestContainer(
                level,
                pos
            );
            if (container == null) continue;

            int count = 0;
            boolean hasSpace = false;
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                // An empty slot counts as space for any item.
                if (stack.m_41619_()) {
                    hasSpace = true;
                } else if (stack.m_41720_() == item) {
                    count += stack.m_41613_();
                    // Check if we can add to this stack
                    if (stack.m_41613_() < stack.m_41741_()) {
                        hasSpace = true;
                    }
                }
            }

            // The comparison is strict, so on a tie the earlier candidate wins. Example: chest A
            // holds 40 of the item and has an empty slot, and chest B holds 128 with every slot
            // full. B has no space, so A is chosen.
            if (hasSpace && count > bestCount) {
                bestCount = count;
                best = pos;
            }
        }

        return best;
    }

    // ========================================================================
    // HELPER: returnItemToSource
    // Return held item to the source chest (fallback)
    // ========================================================================

    private void returnItemToSource() {
        // This does nothing without a carried stack or a source chest. Otherwise heldItem is
        // always cleared at the end.
        if (heldItem == null || heldItem.m_41619_() || sourceChest == null) {
            return;
        }

        Container sourceContainer = NpcGoalHelper.getChestContainer(
            npc.m_9236_(), sourceChest
        );
        if (sourceContainer != null) {
            heldItem = NpcGoalHelper.insertIntoContainer(
                sourceContainer, heldItem
            );
        }
        // If still carrying, drop it
        if (heldItem != null && !heldItem.m_41619_()) {
            npc.m_19983_(heldItem);
        }
        this.heldItem = null;
    }

    // ========================================================================
    // HELPER: awardXP
    // ========================================================================

    private void awardXP(int amount) {
        if (master != null) {
        }
    }
}
