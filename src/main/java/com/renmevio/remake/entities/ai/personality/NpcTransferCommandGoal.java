/*
 * Runs an NPC's TRANSFER command as a movement goal that carries item stacks from one container to
 * another through the NPC's own inventory. m_8036_ requires the command, a collar and a commanding
 * player, and m_8056_ reads the source and destination positions from the personality state.
 * m_8037_ then switches on a shared phase field: walk to the source, pull items, walk to the
 * destination, push items, and repeat. An empty source drops the goal into IDLE, which rescans the
 * source every 100 ticks. The phase, the timers and the chest positions are reset in m_8056_ and
 * shared by all tick methods.
 */
package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Transfer command AI goal: move items between two containers.
 *
 * <p>State machine: MOVING_TO_SOURCE -> COLLECTING -> MOVING_TO_DEST -> STORING
 * -> back to MOVING_TO_SOURCE (loop until sources are empty).
 * If NPC's inventory is full but sources remain, goes to MOVING_TO_DEST.</p>
 *
 */
public class NpcTransferCommandGoal extends Goal {

    /**
     * IDLE is both the fallback when a chest position or container is missing and the wait state
     * after an empty source; only the rescan in tickIdle leaves it.
     */
    private enum TransferPhase {
        MOVING_TO_SOURCE,
        COLLECTING,
        MOVING_TO_DEST,
        STORING,
        IDLE
    }

    private final EntityDamsel npc;
    private final double speedModifier;

    private static final double INTERACT_DISTANCE = 2.0;
    private static final int XP_INTERVAL = 1200;
    private static final int IDLE_RESCAN_INTERVAL = 100; // 5 seconds
    /**
     * Passed to drainFromWork once per collect or store pass that moved anything, however many
     * items moved.
     */
    private static final float WORK_INTENSITY = 1.3f;

    private TransferPhase phase;

    @Nullable
    private BlockPos sourceChest;
    @Nullable
    private BlockPos destChest;
    /**
     * Refreshed every time m_8036_ runs and cleared in m_8041_; m_8045_ does not check it again.
     */
    @Nullable
    private Player master;

    /**
     * m_8056_ and every switch into a moving phase set this to 0, so the first moving tick paths
     * at once and later ticks repath every 10 ticks.
     */
    private int pathRecalcTimer;
    private int xpTimer;
    private int idleTimer;
    /**
     * Set to 20 on arrival; because it is decremented before the check, the chest work runs on the
     * 20th tick after arrival.
     */
    private int actionTimer;

    public NpcTransferCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        // Claims only the MOVE flag.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.TRANSFER) return false;
        if (!npc.hasCollar()) return false;

        // Stores the player as a side effect; the goal starts only if one is found.
        master = NpcGoalHelper.findCommandingPlayer(npc);
        return master != null;
    }

    @Override
    public boolean m_8045_() {
        // Only the command is rechecked while running, so losing the collar does not end the goal.
        if (npc.getActiveCommand() != NpcCommand.TRANSFER) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        PersonalityState state = npc.getPersonalityState();
        // Set before the early returns so that an aborted start still leaves a non-null phase; a
        // switch on null would throw.
        phase = TransferPhase.IDLE;
        if (state == null) {
            npc.cancelCommand();
            return;
        }

        sourceChest = state.getCommandTarget();
        destChest = state.getCommandTarget2();

        if (sourceChest == null || destChest == null) {
            npc.cancelCommand();
            return;
        }

        phase = TransferPhase.MOVING_TO_SOURCE;
        pathRecalcTimer = 0;
        xpTimer = 0;
        idleTimer = 0;
        actionTimer = 0;
    }

    @Override
    public void m_8041_() {
        sourceChest = null;
        destChest = null;
        master = null;
        // Stops any path still heading toward a chest.
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // XP timer
        if (++xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            awardXP(2);
        }

        switch (phase) {
            case MOVING_TO_SOURCE -> tickMovingToSource();
            case COLLECTING -> tickCollecting();
            case MOVING_TO_DEST -> tickMovingToDest();
            case STORING -> tickStoring();
            case IDLE -> tickIdle();
        }
    }

    private void tickMovingToSource() {
        if (sourceChest == null) {
            phase = TransferPhase.IDLE;
            return;
        }

        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            npc.m_21573_().m_26519_(
                sourceChest.m_123341_() + 0.5, sourceChest.m_123342_(), sourceChest.m_123343_() + 0.5,
                speedModifier);
        }

        // Squared distance between block positions, so 4.0 means within 2 blocks: an offset of
        // (1,1,1) gives 3 and starts collecting, while (2,1,0) gives 5 and keeps walking.
        double dist = npc.m_20183_().m_123331_(sourceChest);
        if (dist <= 4.0) { // 2.0^2
            npc.m_21573_().m_26573_();
            phase = TransferPhase.COLLECTING;
            actionTimer = 20; // 1 second to collect
        }
    }

    private void tickCollecting() {
        if (sourceChest == null) {
            phase = TransferPhase.IDLE;
            return;
        }

        if (--actionTimer > 0) return;

        Level level = npc.m_9236_();
        Container container = getChestContainer(level, sourceChest);
        if (container == null) {
            phase = TransferPhase.IDLE;
            return;
        }

        // Try to pick up items into NPC inventory
        NonNullList<ItemStack> npcInventory = npc.getNpcInventory();
        int collectedCount = 0;
        boolean hasMoreItems = false;

        // Moves what fits from each slot in order, working on a copy so the chest is changed only
        // by the amount actually taken.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack chestStack = container.m_8020_(i);
            if (chestStack.m_41619_()) continue;
            hasMoreItems = true;

            // Try to add to NPC inventory
            ItemStack remaining = addToNpcInventory(npcInventory, chestStack.m_41777_());
            // Example: 64 in the slot and room for 10 gives taken 10, leaving 54 in the chest. The
            // check below stops the scan only at a slot from which nothing at all could be taken.
            int taken = chestStack.m_41613_() - remaining.m_41613_();
            if (taken > 0) {
                chestStack.m_41774_(taken);
                // A fully drained slot is set to EMPTY rather than left as a zero-count stack.
                container.m_6836_(i, chestStack.m_41619_() ? ItemStack.f_41583_ : chestStack);
                collectedCount += taken;
            }

            // Check if inventory is now full
            if (!remaining.m_41619_() && remaining.m_41613_() == chestStack.m_41613_() + taken) {
                // Inventory full for this item type, stop trying
                break;
            }
        }

        // One sound and one needs drain per pass, not per slot.
        if (collectedCount > 0) {
            level.m_5594_(null, sourceChest, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.5f, 1.0f);
            PersonalityState personalityState = npc.getPersonalityState();
            if (personalityState != null) {
                personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
            }
        }

        // State transition
        if (hasNpcInventoryItems(npcInventory)) {
            phase = TransferPhase.MOVING_TO_DEST;
            pathRecalcTimer = 0;
        } else if (!hasMoreItems) {
            // Source is empty and inventory is empty
            phase = TransferPhase.IDLE;
            // Restarts the countdown so the first rescan comes a full 100 ticks later.
            idleTimer = 0;
        } else {
            // Inventory full but source has items -> go to dest to free space
            phase = TransferPhase.MOVING_TO_DEST;
            // Reached when the source had items at the start of the scan but the NPC inventory
            // holds nothing after it.
            pathRecalcTimer = 0;
        }
    }

    private void tickMovingToDest() {
        if (destChest == null) {
            phase = TransferPhase.IDLE;
            return;
        }

        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            npc.m_21573_().m_26519_(
                destChest.m_123341_() + 0.5, destChest.m_123342_(), destChest.m_123343_() + 0.5,
                speedModifier);
        }

        double dist = npc.m_20183_().m_123331_(destChest);
        if (dist <= 4.0) { // 2.0^2
            npc.m_21573_().m_26573_();
            phase = TransferPhase.STORING;
            actionTimer = 20;
        }
    }

    private void tickStoring() {
        if (destChest == null) {
            phase = TransferPhase.IDLE;
            return;
        }

        // Same 20-tick delay as collecting.
        if (--actionTimer > 0) return;

        Level level = npc.m_9236_();
        Container container = getChestContainer(level, destChest);
        if (container == null) {
            phase = TransferPhase.IDLE;
            return;
        }

        NonNullList<ItemStack> npcInventory = npc.getNpcInventory();
        int storedCount = 0;

        for (int i = 0; i < npcInventory.size(); i++) {
            ItemStack stack = npcInventory.get(i);
            if (stack.m_41619_()) continue;

            // Works on a copy and reads back whatever insertIntoContainer leaves in it: empty
            // clears the slot, a smaller count replaces the slot, and an unchanged count keeps it.
            ItemStack toStore = stack.m_41777_();
            insertIntoContainer(container, toStore);

            if (toStore.m_41619_()) {
                npcInventory.set(i, ItemStack.f_41583_);
                // storedCount counts slots that changed, not items.
                storedCount++;
            } else if (toStore.m_41613_() < stack.m_41613_()) {
                npcInventory.set(i, toStore);
                storedCount++;
            }
        }

        if (storedCount > 0) {
            level.m_5594_(null, destChest, SoundEvents.f_11747_, SoundSource.BLOCKS, 0.5f, 1.0f);
            PersonalityState personalityState = npc.getPersonalityState();
            if (personalityState != null) {
                personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
            }
        }

        // Go back to source to continue
        phase = TransferPhase.MOVING_TO_SOURCE;
        // The NPC heads back to the source even when nothing could be stored.
        pathRecalcTimer = 0;
    }

    private void tickIdle() {
        // With no source position or no container there, the NPC stays idle and checks again 100
        // ticks later.
        if (++idleTimer >= IDLE_RESCAN_INTERVAL) {
            idleTimer = 0;

            // Re-scan source for items
            if (sourceChest != null) {
                Level level = npc.m_9236_();
                Container container = getChestContainer(level, sourceChest);
                if (container != null && !isContainerEmpty(container)) {
                    phase = TransferPhase.MOVING_TO_SOURCE;
                    pathRecalcTimer = 0;
                }
            }
        }
    }

    // ==================== HELPER METHODS ====================

    @Nullable
    private Container getChestContainer(Level level, BlockPos pos) {
        // Returns null when no container is found at pos, and callers then drop to IDLE.
        return NpcGoalHelper.getChestContainer(level, pos);
    }

    private boolean isContainerEmpty(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            if (!container.m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    private boolean hasNpcInventoryItems(NonNullList<ItemStack> inventory) {
        for (ItemStack stack : inventory) {
            if (!stack.m_41619_()) return true;
        }
        return false;
    }

    /**
     * Mutates both the inventory and the given stack, and returns that stack holding the
     * remainder, which is empty when everything fit. Example: a slot with 60 of a 64-max item plus
     * 10 more fills to 64, and the other 6 go into the first empty slot.
     */
    private ItemStack addToNpcInventory(NonNullList<ItemStack> inventory, ItemStack stack) {
        // First try to merge with existing stacks
        for (int i = 0; i < inventory.size() && !stack.m_41619_(); i++) {
            ItemStack slotStack = inventory.get(i);
            if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, stack)) {
                // Merging requires the same item and the same tags, and is capped by the max stack
                // size of the slot.
                int space = slotStack.m_41741_() - slotStack.m_41613_();
                int toTransfer = Math.min(space, stack.m_41613_());
                if (toTransfer > 0) {
                    slotStack.m_41769_(toTransfer);
                    stack.m_41774_(toTransfer);
                }
            }
        }
        // Then try to place in empty slots
        for (int i = 0; i < inventory.size() && !stack.m_41619_(); i++) {
            if (inventory.get(i).m_41619_()) {
                // The first empty slot takes all of the rest, and the loop ends once the stack
                // count reaches 0.
                inventory.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        return stack;
    }

    private void insertIntoContainer(Container container, ItemStack stack) {
        // Delegates to NpcGoalHelper; tickStoring then reads the stack back to see how much is
        // left.
        NpcGoalHelper.insertIntoContainer(container, stack);
    }

    private void awardXP(int amount) {
        if (master != null) {
        }
    }
}
