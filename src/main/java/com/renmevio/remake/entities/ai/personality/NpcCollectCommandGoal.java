package com.renmevio.remake.entities.ai.personality;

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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

/**
 * Goal that executes the COLLECT command — the NPC gathers loose
 * item entities in a zone and brings them to the master.
 *
 * State machine:
 * <ol>
 *   <li>SCANNING: look for ItemEntities within radius of collect center</li>
 *   <li>COLLECTING: pathfind to nearest item, pick up</li>
 *   <li>RETURNING: walk back to master, hand over items</li>
 * </ol>
 *
 * Increments job experience every 60 seconds of working.
 *
 * Drains needs for each item collected.
 *
 * @see NpcCommand#COLLECT
 */
public class NpcCollectCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    // ================================================================
    // Constants
    // ================================================================

    private static final int COLLECT_RADIUS = 12;
    /**
     * The list can exceed MAX_HELD_ITEMS by one, because a pickup may add a bonus copy: 7 + 2 = 9.
     */
    private static final int MAX_HELD_ITEMS = 8;
    private static final double PICKUP_DISTANCE = 1.5;
    private static final double DELIVER_DISTANCE = 2.0;
    private static final int SCAN_INTERVAL = 60;
    private static final int EMPTY_ZONE_TIMEOUT = 200;
    private static final int XP_INTERVAL = 1200; // 60 seconds

    // Need drain per item collected
    private static final float WORK_INTENSITY = 0.7f;

    // ================================================================
    // State
    // ================================================================

    private enum CollectPhase {
        SCANNING,
        COLLECTING,
        RETURNING,
    }

    private CollectPhase phase;
    @Nullable
    private BlockPos collectCenter;
    @Nullable
    private ItemEntity targetItem;
    @Nullable
    private Player master;

    private List<ItemStack> collectedItems = new ArrayList<>();
    private final Set<ItemEntity> unreachableItems = new HashSet<>();

    // Timers
    private int scanTimer;
    private int emptyZoneTimer;
    private int xpTimer;
    private int pathRecalcTimer;

    public NpcCollectCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        // Only MOVE is claimed, so look control stays free for other goals while collecting.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Starts only for an active COLLECT command on a collared NPC with a commanding player. The
     * player found here is kept as master for the whole run.
     */
    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.COLLECT) return false;
        if (!npc.hasCollar()) return false;
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return this.master != null;
    }

    /**
     * Ends as soon as the command changes, the collar is gone, or master is null or no longer
     * alive.
     */
    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.COLLECT) return false;
        if (!npc.hasCollar()) return false;
        if (master == null || !master.m_6084_()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        NpcGoalHelper.ensureOutsideCell(npc);
        PersonalityState state = npc.getPersonalityState();
        // The command target marks the zone centre. Without one, the NPC's own position at start
        // is used.
        if (state != null && state.getCommandTarget() != null) {
            this.collectCenter = state.getCommandTarget();
        } else {
            this.collectCenter = npc.m_20183_();
        }

        this.phase = CollectPhase.SCANNING;
        this.collectedItems.clear();
        this.unreachableItems.clear();
        // With scanTimer at 0, the first tick takes it below 1 and scans at once.
        this.scanTimer = 0;
        this.emptyZoneTimer = 0;
        this.xpTimer = 0;
        this.pathRecalcTimer = 0;
        this.targetItem = null;
    }

    @Override
    public void m_8041_() {
        // Deliver any remaining items
        if (!collectedItems.isEmpty() && master != null) {
            // Items are handed over before master is cleared below, since deliverItems does
            // nothing once master is null.
            deliverItems();
        }

        this.collectCenter = null;
        this.targetItem = null;
        this.master = null;
        this.collectedItems.clear();
        this.npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // XP timer
        if (++xpTimer >= XP_INTERVAL) {
            // Every 1200 ticks of running, in any phase, adds job experience once.
            xpTimer = 0;
            awardXP(2);
            NpcGoalHelper.incrementJobExperience(npc, NpcCommand.COLLECT);
        }

        switch (phase) {
            case SCANNING -> tickScanning();
            case COLLECTING -> tickCollecting();
            case RETURNING -> tickReturning();
        }
    }

    // ================================================================
    // State handlers
    // ================================================================

    private void tickScanning() {
        if (--scanTimer > 0) return;

        float efficiency = NpcGoalHelper.getJobEfficiency(npc, NpcCommand.COLLECT);
        // Higher efficiency shortens the wait: 60 / 1.5 = 40 ticks between scans.
        scanTimer = (int) (SCAN_INTERVAL / efficiency);

        this.targetItem = findNearestItemInZone();

        if (targetItem != null) {
            phase = CollectPhase.COLLECTING;
            emptyZoneTimer = 0;
        } else {
            // This counts scans, not ticks. Empty scans add 60, 120, 180 and then 240, so the
            // fourth empty scan in a row with nothing held ends the command, whatever the real
            // scan spacing.
            emptyZoneTimer += SCAN_INTERVAL;

            // If we have items but none nearby, return
            if (!collectedItems.isEmpty()) {
                // A partial load is delivered once the zone looks empty, before the timeout can
                // end the command.
                phase = CollectPhase.RETURNING;
            } else if (emptyZoneTimer >= EMPTY_ZONE_TIMEOUT) {
                // Zone is empty, finish task
                awardXP(NpcCommand.COLLECT.getCompletionXP());
                npc.cancelCommand();
            }
        }
    }

    private void tickCollecting() {
        // The target may have been picked up or may have despawned since the scan, so a rescan
        // runs on the next tick.
        if (targetItem == null || !targetItem.m_6084_()) {
            phase = CollectPhase.SCANNING;
            scanTimer = 0;
            return;
        }

        if (--pathRecalcTimer <= 0) {
            // Re-pathing every 10 ticks follows an item that is still moving.
            pathRecalcTimer = 10;
            boolean pathFound = this.npc.m_21573_().m_5624_(targetItem, this.speedModifier);
            Path path = this.npc.m_21573_().m_26570_();
            if (!pathFound || path == null || !path.m_77403_()) {
                // No path reaches the item; it is skipped until the goal starts again.
                unreachableItems.add(targetItem);
                targetItem = null;
                phase = CollectPhase.SCANNING;
                return;
            }
        }

        double dist = this.npc.m_20270_(targetItem);
        if (dist <= PICKUP_DISTANCE) {
            pickUpItem();
        }
    }

    private void tickReturning() {
        // With no living master there is nowhere to deliver, and the continue check ends the goal
        // in that case.
        if (master == null || !master.m_6084_()) return;

        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            this.npc.m_21573_().m_5624_(master, this.speedModifier);
        }

        double dist = this.npc.m_20270_(master);
        if (dist <= DELIVER_DISTANCE) {
            deliverItems();
            // Go back to scanning
            phase = CollectPhase.SCANNING;
            scanTimer = 0;
        }
    }

    // ================================================================
    // Work helpers
    // ================================================================

    private void pickUpItem() {
        if (targetItem == null) return;

        // A copy is stored because the entity is discarded right after.
        collectedItems.add(targetItem.m_32055_().m_41777_());

        // Apply yield multiplier (chance to get double)
        float yieldMult = NpcGoalHelper.getJobYieldMultiplier(npc, NpcCommand.COLLECT);
        // The bonus chance is yieldMult - 1, so 1.25 gives 25%. At 2.0 or above the bonus is
        // certain, but there is never more than one extra copy.
        if (yieldMult > 1.0f && npc.m_217043_().m_188501_() < (yieldMult - 1.0f)) {
            collectedItems.add(targetItem.m_32055_().m_41777_());
        }

        // Remove the item from the world
        targetItem.m_146870_();
        targetItem = null;

        // Drain needs
        PersonalityState personalityState = npc.getPersonalityState();
        if (personalityState != null) {
            // Needs drain once per pickup, whether or not a bonus copy was added.
            personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
        }

        // Check if inventory full
        if (collectedItems.size() >= MAX_HELD_ITEMS) {
            // The check uses >= because a bonus copy can push the count past MAX_HELD_ITEMS.
            phase = CollectPhase.RETURNING;
        } else {
            // Look for more items nearby
            phase = CollectPhase.SCANNING;
            scanTimer = 0;
        }
    }

    private void deliverItems() {
        if (master == null) return;

        for (ItemStack item : collectedItems) {
            // Each stack is inserted directly. Whatever does not fit, or all of it when master is
            // no longer alive, is dropped at the NPC, so nothing remains held after clear().
            if (!master.m_6084_() || !master.m_150109_().m_36054_(item)) {
                // If can't add to inventory, drop what is left at the NPC
                if (!item.m_41619_()) npc.m_19983_(item.m_41777_());
            }
        }

        // The count is taken before clear(). Any non-empty delivery awards once, however many
        // items it held.
        int itemCount = collectedItems.size();
        collectedItems.clear();

        // Award XP per delivery
        if (itemCount > 0) {
            awardXP(1);
        }
    }

    @Nullable
    private ItemEntity findNearestItemInZone() {
        if (collectCenter == null) return null;

        // The box grows by COLLECT_RADIUS on every side of the centre block. Distance is then
        // measured from the NPC, not from the centre.
        AABB searchArea = new AABB(collectCenter).m_82400_(COLLECT_RADIUS);
        List<ItemEntity> items = npc.m_9236_().m_45976_(ItemEntity.class, searchArea);

        // An empty list leaves nearest null, which tickScanning treats as an empty zone.
        ItemEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (ItemEntity item : items) {
            if (unreachableItems.contains(item)) continue;
            double dist = this.npc.m_20280_(item);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = item;
            }
        }

        return nearest;
    }

    // Currently awards nothing
    private void awardXP(int amount) {
        if (master != null) {}
    }
}
