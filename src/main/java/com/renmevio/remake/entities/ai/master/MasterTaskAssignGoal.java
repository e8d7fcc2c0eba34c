package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.util.MessageDispatcher;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Goal for master to assign random tasks to the pet.
 *
 * Behavior:
 * - Has LOW chance to trigger from FOLLOWING or OBSERVING state
 * - Also runs when the master is already in TASK_ASSIGN state
 * - Selects random task from the assignable tasks
 * - Assigns task via dialogue/chat message
 * - Applies engagement multiplier to reduce task frequency when inactive
 */
public class MasterTaskAssignGoal extends Goal {

    // ========================================================================
    // CONSTANTS
    // ========================================================================

    private final EntityMaster master;

    /** Chance per tick to assign a task (0.003 = rare, from FOLLOWING/OBSERVING state) */
    private static final float TASK_CHANCE = 0.003f;

    /** Minimum cooldown between tasks in ticks (1 minute) */
    private static final int TASK_COOLDOWN = 1200;

    /** Duration to stay in TASK_ASSIGN state in ticks (2 seconds) */
    private static final int ASSIGN_DURATION = 40;

    /** Items that can be requested in FETCH_ITEM task */
    private static final List<Item> FETCHABLE_ITEMS = List.of(
        Items.f_42410_, Items.f_42406_, Items.f_42580_,
        Items.f_42582_, Items.f_42436_, Items.f_42572_,
        Items.f_42415_, Items.f_42616_, Items.f_42416_,
        Items.f_42417_, Items.f_42500_, Items.f_42720_,
        Items.f_42208_, Items.f_41939_, Items.f_41940_
    );

    /** Tasks that can be assigned */
    private static final PetTask[] ASSIGNABLE_TASKS = {
        PetTask.HEEL, PetTask.WAIT_HERE, PetTask.FETCH_ITEM,
        PetTask.KNEEL, PetTask.COME, PetTask.PRESENT,
        PetTask.SPEAK, PetTask.DROP, PetTask.FOLLOW_CLOSE,
        PetTask.DEMAND
    };

    /** High value items for DEMAND task */
    private static final Set<Item> HIGH_VALUE_ITEMS = Set.of(
        Items.f_42415_, Items.f_42616_, Items.f_42417_,
        Items.f_42436_, Items.f_42437_, Items.f_42418_,
        Items.f_42686_, Items.f_42747_, Items.f_42388_,
        Items.f_42390_, Items.f_42391_, Items.f_42473_,
        Items.f_42472_, Items.f_42474_, Items.f_42475_,
        Items.f_42393_, Items.f_42395_, Items.f_42396_,
        Items.f_42481_, Items.f_42480_, Items.f_42482_,
        Items.f_42483_, Items.f_42713_, Items.f_42741_,
        Items.f_42584_, Items.f_42585_, Items.f_42586_
    );

    /** Medium value items for DEMAND task */
    private static final Set<Item> MEDIUM_VALUE_ITEMS = Set.of(
        Items.f_42416_, Items.f_42417_, Items.f_42534_,
        Items.f_42451_, Items.f_42383_, Items.f_42385_,
        Items.f_42386_, Items.f_42469_, Items.f_42580_,
        Items.f_42486_, Items.f_42677_, Items.f_42612_,
        Items.f_42517_, Items.f_42656_, Items.f_42450_,
        Items.f_42522_, Items.f_42524_, Items.f_151059_
    );

    // ========================================================================
    // STATE
    // ========================================================================

    /** Timer for TASK_ASSIGN state duration */
    private int assignTimer = 0;

    /** Timestamp of last task assignment */
    private long lastTaskTime = 0;

    /** Flag to track if task has been assigned this cycle */
    private boolean hasAssigned = false;

    /** The task being assigned */
    private PetTask selectedTask = null;

    // ========================================================================
    // CONSTRUCTOR
    // ========================================================================

    public MasterTaskAssignGoal(EntityMaster master) {
        this.master = master;
        // LOOK is shared with MasterRandomEventGoal, so the two never run together.
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    // ========================================================================
    // GOAL CONDITIONS
    // ========================================================================

    @Override
    public boolean m_8036_() {
        // Must have pet
        if (!master.hasPet()) {
            return false;
        }

        // Check if already in TASK_ASSIGN state (state-driven trigger)
        MasterState state = master.getStateManager().getCurrentState();
        // This state skips the active-task, cooldown and chance checks, which is how
        // forceAssignTask starts the goal.
        if (state == MasterState.TASK_ASSIGN) {
            return true;
        }

        // Must not already have active task (prevents conflicts)
        if (master.hasActiveTask()) {
            return false;
        }

        // If not in TASK_ASSIGN, check chance-based trigger
        // Only trigger from FOLLOWING or OBSERVING states
        if (state != MasterState.FOLLOWING && state != MasterState.OBSERVING) {
            return false;
        }

        // Check cooldown
        long currentTime = master.m_9236_().m_46467_();
        if (currentTime - lastTaskTime < TASK_COOLDOWN) {
            return false;
        }

        // Activity multiplier check
        float multiplier = master.getEngagementMultiplier();
        if (multiplier <= 0) {
            return false;
        }

        // Low chance to trigger - effective = TASK_CHANCE * multiplier
        return master.m_217043_().m_188501_() < TASK_CHANCE * multiplier;
    }

    @Override
    public boolean m_8045_() {
        // Continue while in TASK_ASSIGN state and timer not done
        return master.hasPet() &&
               master.getStateManager().getCurrentState() == MasterState.TASK_ASSIGN &&
               assignTimer < ASSIGN_DURATION;
    }

    // ========================================================================
    // GOAL LIFECYCLE
    // ========================================================================

    @Override
    public void m_8056_() {
        assignTimer = 0;
        hasAssigned = false;

        // Select task, keeping one that was forced beforehand
        if (selectedTask == null) {
            selectedTask = selectRandomTask();
        }

        // Transition to TASK_ASSIGN state
        master.setMasterState(MasterState.TASK_ASSIGN);

        // Mark engagement
        master.markEngagement();

        RenmeVioMod.LOGGER.debug("[MasterTaskAssignGoal] {} assigning task: {}",
                master.getDamselName(), selectedTask);
    }

    @Override
    public void m_8041_() {
        // The cooldown counts from the end of assignment, including forced ones.
        lastTaskTime = master.m_9236_().m_46467_();
        assignTimer = 0;
        hasAssigned = false;

        // Transition to TASK_WATCH if task was assigned, else return to FOLLOWING
        if (master.hasPet() && master.hasActiveTask()) {
            master.setMasterState(MasterState.TASK_WATCH);
        } else if (master.hasPet()) {
            master.setMasterState(MasterState.FOLLOWING);
        }

        selectedTask = null;

        RenmeVioMod.LOGGER.debug("[MasterTaskAssignGoal] {} task assignment complete",
                master.getDamselName());
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        // Look at pet during assignment
        master.m_21563_().m_24960_(pet, 30f, 30f);

        // At start, assign the task
        if (!hasAssigned && selectedTask != null) {
            assignTask(pet, selectedTask);
            hasAssigned = true;
        }

        // The timer only advances on ticks where the pet is found; 40 ticks is two seconds at 20
        // ticks per second.
        assignTimer++;
    }

    // ========================================================================
    // TASK MANAGEMENT
    // ========================================================================

    /**
     * Select a random task to assign.
     */
    private PetTask selectRandomTask() {
        // Each of the ten tasks has a 10% chance, though DEMAND may turn into FETCH_ITEM.
        return ASSIGNABLE_TASKS[master.m_217043_().m_188503_(ASSIGNABLE_TASKS.length)];
    }

    /**
     * Assign the task to the pet via dialogue.
     *
     * @param pet The player pet to assign the task to
     * @param task The task to assign
     */
    private void assignTask(ServerPlayer pet, PetTask task) {
        String message;
        Item requestedItem = null;

        switch (task) {
            case HEEL:
            case FOLLOW_CLOSE:
                message = task.getMessageTemplate();
                break;
            case WAIT_HERE:
                message = task.getMessageTemplate();
                // Store current position for verification
                master.setTaskStartPosition(pet.m_20182_());
                break;
            case FETCH_ITEM: {
                // Select random fetchable item
                requestedItem = FETCHABLE_ITEMS.get(
                    master.m_217043_().m_188503_(FETCHABLE_ITEMS.size()));
                String itemName = requestedItem.m_41466_().getString();
                // The FETCH_ITEM and DEMAND templates are run through String.format, so they need
                // one placeholder for the item name. Other templates are used as written.
                message = String.format(task.getMessageTemplate(), itemName);
                master.setRequestedItem(requestedItem);
                break;
            }
            case KNEEL:
                message = task.getMessageTemplate();
                master.setTaskStartPosition(pet.m_20182_());
                break;
            case PRESENT:
                message = task.getMessageTemplate();
                break;
            case COME:
                message = task.getMessageTemplate();
                break;
            case SPEAK:
                message = task.getMessageTemplate();
                break;
            case DROP:
                message = task.getMessageTemplate();
                break;
            case DEMAND:
                // Find most valuable item in pet's inventory
                requestedItem = findMostValuableItem(pet);
                if (requestedItem == null) {
                    // No items to take - fall back to FETCH_ITEM
                    RenmeVioMod.LOGGER.debug("[MasterTaskAssignGoal] {} found nothing to demand, falling back to FETCH",
                            master.getDamselName());
                    // Reassigning task makes the active task, dialogue and log all read FETCH_ITEM
                    // rather than DEMAND.
                    task = PetTask.FETCH_ITEM;
                    requestedItem = FETCHABLE_ITEMS.get(
                        master.m_217043_().m_188503_(FETCHABLE_ITEMS.size()));
                    String fallbackName = requestedItem.m_41466_().getString();
                    message = String.format(PetTask.FETCH_ITEM.getMessageTemplate(), fallbackName);
                    master.setRequestedItem(requestedItem);
                    master.setActiveTask(task);
                } else {
                    String itemName = requestedItem.m_41466_().getString();
                    message = String.format(task.getMessageTemplate(), itemName);
                    master.setRequestedItem(requestedItem);
                }
                break;
            default:
                message = task.getMessageTemplate();
                break;
        }

        // Set as active task
        master.setActiveTask(task);

        // Send message to pet
        MessageDispatcher.sendChat(pet,
                Component.m_237113_(master.getDamselName() + ": \"" + message + "\"")
                        .m_130948_(Style.f_131099_.m_178520_(0x8B008B))); // Dark magenta

        // Dialogue integration: Select task order dialogue
        String dialogueId = switch (task) {
            case HEEL, FOLLOW_CLOSE -> "petplay.task_heel";
            case WAIT_HERE -> "petplay.task_wait";
            case FETCH_ITEM -> "petplay.task_fetch";
            case KNEEL -> "petplay.task_kneel";
            case PRESENT -> "petplay.task_present";
            case COME -> "petplay.task_come";
            case SPEAK -> "petplay.task_speak";
            case DROP -> "petplay.task_drop";
            case DEMAND -> "petplay.task_demand";
            // A task without a dialogue id still gets the chat message, just no dialogue line.
            default -> null;
        };
        if (dialogueId != null) {
            DialogueBridge.talkTo(master, pet, dialogueId);
        }

        RenmeVioMod.LOGGER.debug("[MasterTaskAssignGoal] {} assigned {} task to {}{}",
                master.getDamselName(), task, pet.m_7755_().getString(),
                requestedItem != null ? " (item: " + requestedItem.m_41466_().getString() + ")" : "");
    }

    // ========================================================================
    // PUBLIC API
    // ========================================================================

    /**
     * Force assign a specific task.
     */
    public void forceAssignTask(PetTask task) {
        // Setting TASK_ASSIGN lets the goal start on its next check, bypassing cooldown and
        // chance. Start then keeps selectedTask.
        selectedTask = task;
        hasAssigned = false;
        master.setMasterState(MasterState.TASK_ASSIGN);
    }

    /**
     * Find a valuable item in the pet's inventory for DEMAND tasks.
     * Picks randomly within the best tier present: enchanted, then high-value, then medium-value.
     *
     * @param pet The player whose inventory to search
     * @return The item found, or null if no valuable items
     */
    @Nullable
    private Item findMostValuableItem(ServerPlayer pet) {
        // Track items by tier: enchanted > high-value > medium-value
        List<ItemStack> highValue = new ArrayList<>();
        List<ItemStack> mediumValue = new ArrayList<>();
        List<ItemStack> enchantedItems = new ArrayList<>();

        // Check inventory
        for (int i = 0; i < pet.m_150109_().m_6643_(); i++) {
            ItemStack stack = pet.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();

            // Check for enchanted items first (highest priority)
            if (stack.m_41793_() || !EnchantmentHelper
                    .m_44831_(stack).isEmpty()) {
                enchantedItems.add(stack);
                continue;
            }

            // Check tier
            if (HIGH_VALUE_ITEMS.contains(item)) {
                highValue.add(stack);
            } else if (MEDIUM_VALUE_ITEMS.contains(item)) {
                mediumValue.add(stack);
            }
        }

        // Pick highest tier item available
        if (!enchantedItems.isEmpty()) {
            // Pick random enchanted item (variety)
            return enchantedItems.get(
                master.m_217043_().m_188503_(enchantedItems.size())).m_41720_();
        }
        if (!highValue.isEmpty()) {
            return highValue.get(
                master.m_217043_().m_188503_(highValue.size())).m_41720_();
        }
        if (!mediumValue.isEmpty()) {
            return mediumValue.get(
                master.m_217043_().m_188503_(mediumValue.size())).m_41720_();
        }

        // No valuable items found
        return null;
    }
}
