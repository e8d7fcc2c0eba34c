package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.MittensVariant;
import com.renmevio.remake.state.PlayerBindState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Goal for master to trigger random events during long observation.
 *
 * Random events make the master feel more alive and dynamic:
 * - Random binding: Apply blindfold/gag/mittens for 2 minutes
 * - Spontaneous dogwalk: Start dogwalk activity with leash
 * - Human chair invitation: Invite pet to become furniture
 *
 * - Chance: 0.002 per tick (scaled by the engagement multiplier)
 * - Cooldown: 2400 ticks (2 minutes) minimum between events
 */
public class MasterRandomEventGoal extends Goal {

    // ========================================================================
    // CONSTANTS
    // ========================================================================

    private final EntityMaster master;

    /** Chance per tick to trigger random event (0.002 = very rare) */
    private static final float EVENT_CHANCE = 0.002f;

    /** Cooldown between random events in ticks (2 minutes) */
    private static final int EVENT_COOLDOWN = 2400;

    /** Duration of random binding in ticks (2 minutes) */
    private static final int RANDOM_BIND_DURATION = 2400;

    // NBT keys for temporary binding
    private static final String NBT_TEMP_MASTER_EVENT = "tempMasterEvent";
    /**
     * Both keys are read back by cleanupExpiredTempItems and isTempMasterEventItem. The tag
     * travels with the stack, so renaming a key leaves already-tagged items unrecognised.
     */
    private static final String NBT_EXPIRATION_TIME = "expirationTime";

    // ========================================================================
    // STATE
    // ========================================================================

    /** Available random events */
    private enum RandomEvent {
        RANDOM_BIND,      // Apply temporary accessory (2 min)
        DOGWALK,          // Start leash activity
        HUMAN_CHAIR       // Invite to become furniture
    }

    /** List of bondage types that can be randomly applied */
    private static final List<BondageItemType> RANDOM_ACCESSORY_TYPES =
            List.of(BondageItemType.BLINDFOLD, BondageItemType.GAG, BondageItemType.MITTENS);

    /** Timestamp of last event */
    private long lastEventTime = 0;

    /** Current event being executed */
    private RandomEvent currentEvent = null;

    /** Timer for current event */
    private int eventTimer = 0;

    /** The type of accessory that was applied (for random bind) */
    private BondageItemType appliedAccessoryType = null;

    /** The accessory ItemStack that was applied (for item check on removal) */
    private ItemStack appliedAccessory = ItemStack.f_41583_;

    // ========================================================================
    // CONSTRUCTOR
    // ========================================================================

    public MasterRandomEventGoal(EntityMaster master) {
        this.master = master;
        // Only LOOK is claimed. MasterTaskAssignGoal also claims LOOK, so the goal selector never
        // runs the two at once.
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

        // Must be in FOLLOWING or OBSERVING state
        MasterState state = master.getStateManager().getCurrentState();
        if (state != MasterState.FOLLOWING && state != MasterState.OBSERVING) {
            return false;
        }

        // Don't trigger during active tasks
        if (master.hasActiveTask()) {
            return false;
        }

        // Check cooldown
        long currentTime = master.m_9236_().m_46467_();
        // lastEventTime starts at 0, so before any event the cooldown only blocks while world time
        // is under 2400 ticks.
        if (currentTime - lastEventTime < EVENT_COOLDOWN) {
            return false;
        }

        // Activity multiplier check
        float multiplier = master.getEngagementMultiplier();
        if (multiplier <= 0) {
            return false;
        }

        // Low chance to trigger
        return master.m_217043_().m_188501_() < EVENT_CHANCE * multiplier;
    }

    @Override
    public boolean m_8045_() {
        // RANDOM_BIND continues for its duration
        return currentEvent == RandomEvent.RANDOM_BIND && eventTimer < RANDOM_BIND_DURATION;
    }

    // ========================================================================
    // GOAL LIFECYCLE
    // ========================================================================

    @Override
    public void m_8056_() {
        // These are reset before the trigger because the stop logic reads them to decide on
        // removal.
        eventTimer = 0;
        appliedAccessoryType = null;
        appliedAccessory = ItemStack.f_41583_;

        // Select random event
        RandomEvent[] events = RandomEvent.values();
        // Each of the three events is picked with equal odds. HUMAN_CHAIR can still turn into
        // RANDOM_BIND when the pet is already tied.
        currentEvent = events[master.m_217043_().m_188503_(events.length)];

        master.markEngagement();

        triggerEvent();

        // By this point currentEvent may already be null, since the immediate events clear it
        // while running.
        RenmeVioMod.LOGGER.debug("[MasterRandomEventGoal] {} triggered event: {}",
                master.getDamselName(), currentEvent);
    }

    @Override
    public void m_8041_() {
        // The cooldown counts from the end, so two random binds start at least 4800 ticks apart
        // (2400 running plus 2400 cooldown).
        lastEventTime = master.m_9236_().m_46467_();

        // Random bind cleanup
        if (currentEvent == RandomEvent.RANDOM_BIND && appliedAccessoryType != null
                && eventTimer >= RANDOM_BIND_DURATION) {
            removeAppliedAccessory();
        }

        currentEvent = null;
        eventTimer = 0;
        appliedAccessoryType = null;
        appliedAccessory = ItemStack.f_41583_;

        RenmeVioMod.LOGGER.debug("[MasterRandomEventGoal] {} event completed",
                master.getDamselName());
    }

    @Override
    public void m_8037_() {
        if (currentEvent == RandomEvent.RANDOM_BIND) {
            // Only RANDOM_BIND advances the timer, one per tick, until it reaches
            // RANDOM_BIND_DURATION.
            eventTimer++;
        }
    }

    // ========================================================================
    // EVENT TRIGGERS
    // ========================================================================

    /**
     * Trigger the selected random event.
     */
    private void triggerEvent() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        switch (currentEvent) {
            case RANDOM_BIND:
                triggerRandomBind(pet);
                break;
            case DOGWALK:
                triggerDogwalk(pet);
                break;
            case HUMAN_CHAIR:
                triggerHumanChair(pet);
                break;
        }
    }

    /**
     * Trigger random binding - apply a random accessory temporarily.
     * The accessory is tagged with an expiration time so it can be cleaned up later.
     */
    private void triggerRandomBind(ServerPlayer pet) {
        PlayerBindState bindState = PlayerBindState.getInstance(pet);
        if (bindState == null) return;

        // Find available slots to apply accessory
        List<BondageItemType> emptySlots = new ArrayList<>();
        for (BondageItemType type : RANDOM_ACCESSORY_TYPES) {
            ItemStack existing = BondageInventoryHelper.getItemStackFromSlot(pet, type);
            // Only empty slots count as free; occupied ones are reached only through the swap roll
            // below.
            if (existing.m_41619_()) {
                emptySlots.add(type);
            }
        }

        // If no empty slots, try to swap an existing accessory (30% chance)
        BondageItemType selectedType = null;
        // Empty slots are preferred. With all three filled there is a 30% roll to pick an occupied
        // slot, and otherwise no event happens.
        if (!emptySlots.isEmpty()) {
            // Random choice from available slots
            selectedType = emptySlots.get(
                    master.m_217043_().m_188503_(emptySlots.size()));
        } else if (master.m_217043_().m_188501_() < 0.3f) {
            // 30% chance to swap - pick any accessory slot
            selectedType = RANDOM_ACCESSORY_TYPES.get(
                    master.m_217043_().m_188503_(RANDOM_ACCESSORY_TYPES.size()));
        }

        if (selectedType == null) {
            // A null event ends the goal immediately and starts the cooldown without applying
            // anything.
            currentEvent = null;
            return;
        }

        // Create accessory
        ItemStack accessory = createRandomAccessory(selectedType);
        if (accessory.m_41619_()) {
            currentEvent = null;
            return;
        }

        // Mark as temporary master event item
        long expirationTime = master.m_9236_().m_46467_() + RANDOM_BIND_DURATION;
        CompoundTag tag = accessory.m_41784_();
        tag.m_128379_(NBT_TEMP_MASTER_EVENT, true);
        tag.m_128356_(NBT_EXPIRATION_TIME, expirationTime);
        tag.m_128362_("masterUUID", master.m_20148_());

        // Store for later reference (ItemStack for item check, type for slot lookup)
        appliedAccessoryType = selectedType;
        // Both are kept so removal can find the slot and check its item is still the one applied.
        appliedAccessory = accessory;

        // Apply accessory using BondageInventoryHelper, handing the pet's own swapped-out item back
        ItemStack previous = BondageInventoryHelper.getItemStackFromSlot(pet, selectedType).m_41777_();
        BondageInventoryHelper.setStackInSlot(pet, selectedType, accessory);
        if (!previous.m_41619_() && !isTempMasterEventItem(previous) && !pet.m_36356_(previous)) {
            pet.m_36176_(previous, false);
        }

        // Message
        DialogueBridge.talkTo(master, pet, "petplay.random_bind");

        BondageItemType accessoryTypeName = selectedType;
        RenmeVioMod.LOGGER.debug("[MasterRandomEventGoal] {} applied {} to {}",
                master.getDamselName(), accessoryTypeName, pet.m_7755_().getString());
    }

    /**
     * Create the accessory for temp binding.
     *
     * @param type The bondage item type to create
     * @return The created accessory ItemStack, or EMPTY if failed
     */
    private ItemStack createRandomAccessory(BondageItemType type) {
        // Types outside the three accessories map to null, which the caller treats as an empty
        // stack and cancels the event.
        Item accessoryItem = switch (type) {
            case BLINDFOLD -> ModItems.getBlindfold(BlindfoldVariant.CLASSIC);
            case GAG -> ModItems.getGag(GagVariant.BALL_GAG);
            case MITTENS -> ModItems.getMittens(MittensVariant.LEATHER);
            default -> null;
        };

        if (accessoryItem == null) {
            return ItemStack.f_41583_;
        }

        return new ItemStack(accessoryItem);
    }

    /**
     * Remove the applied accessory when timer expires.
     * Only removes if the same item is still in the slot.
     */
    private void removeAppliedAccessory() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        if (appliedAccessoryType == null) {
            return;
        }

        // Verify the same item is still in place
        ItemStack current = BondageInventoryHelper.getItemStackFromSlot(pet, appliedAccessoryType);
        // The Item and the temporary event tag are compared, so the pet's own untagged stack of
        // the same item is left alone.
        if (current.m_41720_() == appliedAccessory.m_41720_() && isTempMasterEventItem(current)) {
            // Same item type still in place - remove it
            BondageInventoryHelper.setStackInSlot(pet, appliedAccessoryType, ItemStack.f_41583_);
            DialogueBridge.talkTo(master, pet, "petplay.random_bind_remove");
            RenmeVioMod.LOGGER.debug("[MasterRandomEventGoal] {} removed {} from {}",
                    master.getDamselName(), appliedAccessoryType, pet.m_7755_().getString());
        }
        // else: Different item is now in slot, don't touch it
    }

    /**
     * Trigger dogwalk - applies bindings and starts dogwalk activity.
     * Ensures the pet is bound before starting dogwalk mode.
     */
    private void triggerDogwalk(ServerPlayer pet) {
        PlayerBindState bindState = PlayerBindState.getInstance(pet);
        // A pet already tied keeps its current bind. With no bind state, the leash and DOGWALK
        // state still follow.
        if (bindState != null && !bindState.isRenmeVio()) {
            // Apply dogbinder before starting dogwalk
            ItemStack dogbind = new ItemStack(
                    ModItems.getBind(BindVariant.DOGBINDER));
            bindState.putBindOn(dogbind);
        }
        // Attach leash
        master.attachLeashToPet();

        // Set dogwalk mode
        master.setDogwalkMode(true);

        // Change state
        master.setMasterState(MasterState.DOGWALK);

        DialogueBridge.talkTo(master, pet, "petplay.start_dogwalk");

        RenmeVioMod.LOGGER.debug("[MasterRandomEventGoal] {} started dogwalk with {}",
                master.getDamselName(), pet.m_7755_().getString());

        // Event completed immediately
        currentEvent = null;
    }

    /**
     * Trigger human chair mode.
     * If the pet is already tied, a random accessory is applied instead.
     */
    private void triggerHumanChair(ServerPlayer pet) {
        PlayerBindState bindState = PlayerBindState.getInstance(pet);

        // If pet is already tied, apply an accessory instead
        if (bindState != null && bindState.isRenmeVio()) {
            currentEvent = RandomEvent.RANDOM_BIND;
            triggerRandomBind(pet);
            return;
        }

        // Pet is unbound - proceed with human chair
        master.setMasterState(MasterState.HUMAN_CHAIR);

        DialogueBridge.talkTo(master, pet, "petplay.human_chair_start");

        RenmeVioMod.LOGGER.debug("[MasterRandomEventGoal] {} started human chair with {}",
                master.getDamselName(), pet.m_7755_().getString());

        // Event completed immediately
        currentEvent = null;
    }

    // ========================================================================
    // STATIC CLEANUP METHODS
    // Expiration-based cleanup for temporary bindings
    // ========================================================================

    /** Item types to check during temp event cleanup (all items that can be temp-bound) */
    private static final List<BondageItemType> TEMP_ITEM_CLEANUP_TYPES = List.of(
            BondageItemType.BIND, BondageItemType.BLINDFOLD,
            BondageItemType.GAG, BondageItemType.MITTENS
    );

    /**
     * Clean up expired master event items for a player.
     *
     * <p>Checks ALL temp bondage item types: if expired, removes them one slot at a time.
     * Non-expired temp items are left untouched.</p>
     *
     * @param pet The player to clean up
     * @param currentTime Current game time in ticks
     */
    public static void cleanupExpiredTempItems(ServerPlayer pet, long currentTime) {
        // BIND is checked here even though triggerRandomBind never picks it. Each slot is handled
        // independently.
        for (BondageItemType type : TEMP_ITEM_CLEANUP_TYPES) {
            ItemStack item = BondageInventoryHelper.getItemStackFromSlot(pet, type);
            if (item.m_41619_()) continue;

            CompoundTag tag = item.m_41783_();
            // Untagged stacks are never removed, whatever their age.
            if (tag == null || !tag.m_128471_(NBT_TEMP_MASTER_EVENT)) continue;

            long expirationTime = tag.m_128454_(NBT_EXPIRATION_TIME);
            // Expiry is inclusive: at time 12400 an item tagged to expire at 12400 is removed.
            if (currentTime >= expirationTime) {
                if (type == BondageItemType.BIND) {
                    // Use PlayerBindState for bind
                    var bindState = PlayerBindState.getInstance(pet);
                    // The bind is only taken off while the pet is still tied up.
                    if (bindState != null && bindState.isRenmeVio()) {
                        bindState.takeBindOff();
                    }
                } else {
                    BondageInventoryHelper.unequipItem(pet, type);
                }
                RenmeVioMod.LOGGER.info("[MasterRandomEventGoal] Removed expired temp {} from {}",
                    type, pet.m_7755_().getString());
            }
        }
    }

    /**
     * Check if an item is a temp master event item.
     *
     * @param stack The item to check
     * @return True if this is a temp master event item
     */
    public static boolean isTempMasterEventItem(ItemStack stack) {
        // Empty stacks are never event items.
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(NBT_TEMP_MASTER_EVENT);
    }
}
