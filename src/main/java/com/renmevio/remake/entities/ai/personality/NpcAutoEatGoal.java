package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;

import net.minecraft.core.NonNullList;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

/**
 * Auto-eat goal for NPCs.
 *
 * NPCs automatically eat from their own inventory when hungry. This goal
 * works independently of player control.
 *
 * Features:
 * - Automatically eats when hunger below threshold
 * - Scans NPC inventory for best food item (highest nutrition)
 * - Priority adjusted by hunger level (critical hunger = interrupt anything)
 * - Timed feeding process (consume one item + feed NpcNeeds)
 * - Sound effects for eating
 */
public class NpcAutoEatGoal extends Goal {

    private final EntityDamsel npc;

    // Eating process
    private enum EatPhase {
        IDLE, // Waiting / checking
        SEARCHING, // Scanning inventory for food
        EATING, // Eating animation/timer
    }

    private EatPhase phase = EatPhase.IDLE;

    // Timers
    private int scanTimer = 0;
    private int eatTimer = 0;

    // Target food
    private int foodSlot = -1;
    private ItemStack foodToEat = ItemStack.f_41583_;

    // Constants
    private static final int SCAN_INTERVAL = 40; // Scan every 2 seconds
    private static final int EAT_DURATION = 32; // ~1.6 seconds (32 ticks)
    private static final float HUNGER_THRESHOLD = 30.0F; // < 30% = eat
    private static final float CRITICAL_THRESHOLD = 10.0F; // < 10% = critical priority

    public NpcAutoEatGoal(EntityDamsel npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.noneOf(Flag.class)); // No exclusive flags
    }

    /**
     * Hunger exactly at HUNGER_THRESHOLD (30) counts as not hungry. A null PersonalityState never
     * starts the goal. Whether the inventory holds food is not checked here, so an NPC with none
     * still starts and drops to IDLE after one scan.
     */
    @Override
    public boolean m_8036_() {
        // Check if NPC is hungry
        PersonalityState state = npc.getPersonalityState();
        if (state == null) {
            return false;
        }

        NpcNeeds needs = state.getNeeds();

        if (needs.getHunger() >= HUNGER_THRESHOLD) {
            return false; // Not hungry enough
        }

        return true;
    }

    @Override
    public boolean m_8045_() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) {
            return false;
        }

        // Stop if no longer hungry (got enough food)
        if (state.getNeeds().getHunger() >= 80.0F) {
            return false;
        }

        // From 30 up to 80, the goal continues only while a scan or meal is in progress; once the
        // phase falls back to IDLE it ends. At 80 or more it ends even mid-meal, and nothing is
        // consumed.
        return phase != EatPhase.IDLE || state.getNeeds().getHunger() < HUNGER_THRESHOLD;
    }

    @Override
    public void m_8056_() {
        this.phase = EatPhase.SEARCHING;
        // Starting at 0 makes the first tickSearching call scan at once, because the decrement
        // takes it to -1.
        this.scanTimer = 0;
        this.eatTimer = 0;
        this.foodSlot = -1;
        this.foodToEat = ItemStack.f_41583_;
    }

    @Override
    public void m_8041_() {
        this.phase = EatPhase.IDLE;
        this.foodSlot = -1;
        this.foodToEat = ItemStack.f_41583_;
    }

    @Override
    public boolean m_183429_() {
        return true; // Need ticks for eating timer
    }

    @Override
    public void m_8037_() {
        switch (phase) {
            case SEARCHING -> tickSearching();
            case EATING -> tickEating();
            case IDLE -> {
            } // Idle
        }
    }

    /**
     * Searching phase: scan inventory for food.
     */
    private void tickSearching() {
        // The decrement comes before the check, so a timer of 10 scans on the 10th tick and
        // SCAN_INTERVAL 40 scans on the 40th.
        scanTimer--;
        if (scanTimer > 0) return;
        scanTimer = SCAN_INTERVAL;

        NonNullList<ItemStack> inventory = npc.getNpcInventory();

        // Find best food item (highest nutrition)
        int bestSlot = -1;
        // Starting at 0 with a strict greater-than means zero-nutrition food is never picked, and
        // on equal nutrition the lowest slot wins.
        int bestNutrition = 0;

        // The bound is getNpcInventorySize(), not the list size, so the two must agree for get(i)
        // to stay in range.
        for (int i = 0; i < npc.getNpcInventorySize(); i++) {
            ItemStack stack = inventory.get(i);
            if (stack.m_41619_()) continue;

            FoodProperties food = stack.m_41720_().m_41473_();

            if (food != null) {
                // Valid food item - check nutrition value
                int nutrition = food.m_38744_();
                if (nutrition > bestNutrition) {
                    bestSlot = i;
                    bestNutrition = nutrition;
                }
            }
        }

        if (bestSlot >= 0) {
            // Found food - start eating
            foodSlot = bestSlot;
            // This holds the slot's own stack object. The check before consuming compares against
            // whatever that slot holds when the meal ends.
            foodToEat = inventory.get(bestSlot); // Copy reference
            phase = EatPhase.EATING;
            // Consumption happens on the 32nd EATING tick, because tickEating decrements before
            // testing.
            eatTimer = EAT_DURATION;

            // Play eating start sound (atmosphere)
            npc.m_9236_().m_5594_(
                null,
                npc.m_20183_(),
                SoundEvents.f_11912_,
                SoundSource.NEUTRAL,
                0.5f,
                1.0f + (npc.m_217043_().m_188501_() - 0.5f) * 0.2f // Slight pitch variation
            );
        } else {
            // No food found - return to idle
            phase = EatPhase.IDLE;
        }
    }

    /**
     * Eating phase: consume food over time.
     */
    private void tickEating() {
        eatTimer--;

        // Play eating sound periodically
        if (eatTimer > 0) {
            // Plays at remaining ticks 24, 16 and 8. Tick 0 plays the completion sound instead.
            if (eatTimer % 8 == 0) { // Sound every 8 ticks (0.4 seconds)
                npc.m_9236_().m_5594_(
                    null,
                    npc.m_20183_(),
                    SoundEvents.f_11912_,
                    SoundSource.NEUTRAL,
                    0.3f,
                    1.0f + (npc.m_217043_().m_188501_() - 0.5f) * 0.4f
                );
            }
            return; // Still eating
        }

        // Eating finished - consume food and restore hunger
        if (foodSlot >= 0 && !foodToEat.m_41619_()) {
            NonNullList<ItemStack> inventory = npc.getNpcInventory();
            ItemStack currentStack = inventory.get(foodSlot);

            // Verify food item is still at that slot
            if (!currentStack.m_41619_() && ItemStack.m_41656_(currentStack, foodToEat)) {
                FoodProperties food = currentStack.m_41720_().m_41473_();

                if (food != null) {
                    // Consume 1 item
                    currentStack.m_41774_(1);

                    // Feed NPC (restore hunger)
                    PersonalityState state = npc.getPersonalityState();
                    if (state != null) {
                        state.getNeeds().feed(food.m_38744_());
                        // Slight mood boost from eating
                        state.modifyMood(2.0f);
                    }

                    // Play eat complete sound
                    npc.m_9236_().m_5594_(
                        null,
                        npc.m_20183_(),
                        SoundEvents.f_12321_,
                        SoundSource.NEUTRAL,
                        0.5f,
                        1.0f
                    );
                }
            }
        }

        // Reset eating state
        foodSlot = -1;
        foodToEat = ItemStack.f_41583_;

        // Check if still hungry (might need to eat again)
        PersonalityState state = npc.getPersonalityState();
        if (state != null && state.getNeeds().getHunger() < HUNGER_THRESHOLD) {
            phase = EatPhase.SEARCHING;
            // This is shorter than SCAN_INTERVAL, so a still-hungry NPC picks its next item after
            // 10 ticks.
            scanTimer = 10; // Quick rescan (0.5 seconds)
        } else {
            phase = EatPhase.IDLE;
        }
    }

    /**
     * Get adjusted goal priority based on hunger level.
     */
    public int getAdjustedPriority() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) {
            return 2; // Default priority
        }

        float hunger = state.getNeeds().getHunger();

        // Returns 1 only below CRITICAL_THRESHOLD (10). Every other case, including a missing
        // state, returns 2.
        if (hunger < CRITICAL_THRESHOLD) {
            return 1; // Critical - interrupt almost anything
        } else if (hunger < HUNGER_THRESHOLD) {
            return 2; // Normal - regular priority
        }

        return 2; // Not hungry - default priority
    }
}
