package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Fetch command goal - NPC picks up the nearest dropped item and brings it to the player.
 *
 * <p>Flow:
 * <ol>
 *   <li>Find nearest ItemEntity within 16 blocks
 *   <li>Navigate to the item
 *   <li>Pick up the item
 *   <li>Navigate back to the master
 *   <li>Deliver the item (transfer to player inventory or drop nearby)
 * </ol>
 *
 * <p>Activation: NPC has collar + FETCH command + an item in range.
 * Deactivation: timeout, master lost, or player issues new command.
 */
public class NpcFetchCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    /**
     * The box grows by 16 on every side of the NPC's own box, so corner items can be farther than
     * 16 blocks away.
     */
    private static final double SEARCH_RADIUS = 16.0;
    private static final double PICKUP_DISTANCE = 1.5;
    private static final double DELIVER_DISTANCE = 2.0;
    /**
     * Counted in ticks of running, across all phases.
     */
    private static final int MAX_TICKS = 600; // 30 seconds total

    private static final float WORK_INTENSITY = 0.7f;

    /**
     * SEARCHING is never entered; the search happens in the start check and the continue check.
     */
    private enum FetchPhase {
        SEARCHING,
        FETCHING,
        RETURNING,
    }

    private FetchPhase phase;
    @Nullable
    private ItemEntity targetItem;
    @Nullable
    private Player master;
    private int ticksRunning;
    private int pathRecalcTimer;

    public NpcFetchCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Starts only when an item is already in range. That item becomes the first target.
     */
    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.FETCH) return false;
        if (!npc.hasCollar()) return false;

        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        if (this.master == null) return false;

        // Need at least one item in range
        this.targetItem = findNearestItem();
        return this.targetItem != null;
    }

    /**
     * A new item is searched for only during FETCHING. If none is found, the goal stops.
     */
    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.FETCH) return false;
        if (!npc.hasCollar()) return false;
        if (master == null || !master.m_6084_()) return false;
        if (ticksRunning >= MAX_TICKS) return false;

        // If fetching and the item despawned, check for new items
        if (
            phase == FetchPhase.FETCHING &&
            (targetItem == null || !targetItem.m_6084_())
        ) {
            targetItem = findNearestItem();
            if (targetItem == null) return false;
        }

        return true;
    }

    /**
     * Keeps the target and master chosen in the start check and goes straight to FETCHING.
     */
    @Override
    public void m_8056_() {
        this.phase = FetchPhase.FETCHING;
        this.ticksRunning = 0;
        this.pathRecalcTimer = 0;
    }

    /**
     * Stopping always cancels the command, so each FETCH command runs one trip at most.
     */
    @Override
    public void m_8041_() {
        if (phase == FetchPhase.RETURNING && master != null) {
            // Delivery itself happens in tickReturning()
            double dist = npc.m_20270_(master);
        }

        // Consume the command
        npc.cancelCommand();

        this.targetItem = null;
        this.master = null;
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        ++ticksRunning;

        switch (phase) {
            case FETCHING -> tickFetching();
            case RETURNING -> tickReturning();
            default -> {}
        }
    }

    private void tickFetching() {
        // No new target is chosen here; the continue check does that on the next tick.
        if (targetItem == null || !targetItem.m_6084_()) {
            return; // m_8045_() will find a new item or stop
        }

        npc.m_21563_().m_24960_(targetItem, 10.0f, 30.0f);

        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            npc.m_21573_().m_5624_(targetItem, speedModifier);
        }

        double dist = npc.m_20270_(targetItem);
        // Plain distance, not squared, so 1.5 blocks.
        if (dist <= PICKUP_DISTANCE) {
            pickUpItem();
        }
    }

    private void tickReturning() {
        if (master == null || !master.m_6084_()) return;

        npc.m_21563_().m_24960_(master, 10.0f, 30.0f);

        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            npc.m_21573_().m_5624_(master, speedModifier);
        }

        double dist = npc.m_20270_(master);
        if (dist <= DELIVER_DISTANCE) {
            deliverItem();
        }
    }

    /**
     * A copy of the stack goes to the main hand and the item entity is removed in the same step.
     */
    private void pickUpItem() {
        if (targetItem == null) return;

        // Pick up the item, dropping anything already held
        ItemStack previousItem = npc.m_21205_();
        if (!previousItem.m_41619_()) {
            npc.m_19983_(previousItem.m_41777_());
        }
        npc.setMainHandItem(targetItem.m_32055_().m_41777_());
        targetItem.m_146870_();
        targetItem = null;

        // Drain needs for physical work
        PersonalityState personalityState = npc.getPersonalityState();
        if (personalityState != null) {
            personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
        }

        // Switch to returning phase
        phase = FetchPhase.RETURNING;
        pathRecalcTimer = 0;
    }

    /**
     * Passes the held stack to the inventory and drops what did not fit, then clears the hand
     * either way. With an empty hand this does nothing.
     */
    private void deliverItem() {
        if (master == null) return;

        ItemStack heldItem = npc.m_21205_();
        if (!heldItem.m_41619_()) {
            // Try to add to master's inventory
            if (!master.m_150109_().m_36054_(heldItem)) {
                // Inventory full: drop what is left at feet
                npc.m_19983_(heldItem.m_41777_());
            }
            npc.setMainHandItem(ItemStack.f_41583_);
        }
    }

    /**
     * Nearest by distance from the NPC, among every item entity in the box, with no filter on item
     * type.
     */
    @Nullable
    private ItemEntity findNearestItem() {
        AABB searchArea = npc.m_20191_().m_82400_(SEARCH_RADIUS);
        List<ItemEntity> items = npc.m_9236_().m_45976_(
            ItemEntity.class,
            searchArea
        );

        ItemEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (ItemEntity item : items) {
            double dist = npc.m_20280_(item);
            if (dist < nearestDist) {
                nearest = item;
                nearestDist = dist;
            }
        }

        return nearest;
    }
}
