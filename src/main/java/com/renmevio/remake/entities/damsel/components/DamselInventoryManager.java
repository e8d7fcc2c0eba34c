package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.NpcInventoryMenu;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.util.FoodEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Manages inventory state and operations for a Damsel NPC.
 *
 * Handles NPC inventory (9, 18 or 27 slots), armor inventory (4 slots), and main hand (synced).
 */
public class DamselInventoryManager {

    /** The entity this manager belongs to */
    private final EntityDamsel entity;

    /** NPC Inventory - configurable 9, 18, or 27 slots */
    private NonNullList<ItemStack> npcInventory;

    /** Current inventory size: 9, 18, or 27 */
    private int npcInventorySize;

    /** NPC Armor inventory (4 slots: head, chest, legs, feet) */
    private final NonNullList<ItemStack> armorInventory;

    /**
     * Create an inventory manager for the given entity.
     *
     * @param entity The entity that owns this inventory
     */
    public DamselInventoryManager(EntityDamsel entity) {
        this.entity = entity;

        // Initialize inventories with default size (9 slots)
        this.npcInventory = NonNullList.m_122780_(9, ItemStack.f_41583_);
        // npcInventorySize must always equal npcInventory.size(). The feeding loops iterate up to
        // npcInventorySize and index into the list.
        this.npcInventorySize = 9;
        this.armorInventory = NonNullList.m_122780_(4, ItemStack.f_41583_);
    }

    // ==================== Equipment Methods ====================

    /**
     * Get item in the specified equipment slot.
     *
     * @param slot The equipment slot
     * @return The ItemStack in that slot
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> armorInventory.get(0);
            case CHEST -> armorInventory.get(1);
            case LEGS -> armorInventory.get(2);
            case FEET -> armorInventory.get(3);
            // The main hand is not stored in this class. It lives in the entity's synced data
            // under DATA_MAIN_HAND, so reads and writes go through m_20088_().
            case MAINHAND -> entity.m_20088_().m_135370_(EntityDamsel.DATA_MAIN_HAND);
            // There is no off-hand storage, so this always returns the shared empty stack.
            case OFFHAND -> ItemStack.f_41583_;
        };
    }

    /**
     * Set item in the specified equipment slot.
     *
     * @param slot The equipment slot
     * @param stack The ItemStack to set
     */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case HEAD -> this.armorInventory.set(0, stack);
            case CHEST -> this.armorInventory.set(1, stack);
            case LEGS -> this.armorInventory.set(2, stack);
            case FEET -> this.armorInventory.set(3, stack);
            case MAINHAND -> this.entity.m_20088_().m_135381_(EntityDamsel.DATA_MAIN_HAND, stack);
            // Off-hand writes are silently dropped, matching the getter above.
            default -> {}
        }
    }

    /**
     * Get iterable of armor slots.
     *
     * @return Iterable of armor inventory items
     */
    public Iterable<ItemStack> getArmorSlots() {
        // This returns the live list, not a copy, so any change a caller makes edits the armor
        // directly.
        return this.armorInventory;
    }

    /**
     * Get the main hand item from synced data.
     *
     * @return The weapon ItemStack
     */
    public ItemStack getMainHandItem() {
        return this.entity.m_20088_().m_135370_(EntityDamsel.DATA_MAIN_HAND);
    }

    /**
     * Set the main hand item in synced data.
     *
     * @param stack The weapon ItemStack
     */
    public void setMainHandItem(ItemStack stack) {
        this.entity.m_20088_().m_135381_(EntityDamsel.DATA_MAIN_HAND, stack);
    }

    // ==================== Inventory Management ====================

    /**
     * Get the NPC inventory
     *
     * @return The NPC's item inventory
     */
    public NonNullList<ItemStack> getNpcInventory() {
        return npcInventory;
    }

    /**
     * Get the current inventory size
     *
     * @return Inventory size (9, 18, or 27)
     */
    public int getNpcInventorySize() {
        return npcInventorySize;
    }

    /**
     * Set the NPC inventory size (expand only, preserves items)
     *
     * @param newSize The new inventory size (must be 9, 18, or 27)
     */
    public void setNpcInventorySize(int newSize) {
        // Only 9, 18 and 27 are accepted. Any other value is logged and ignored, leaving the
        // inventory unchanged.
        if (newSize != 9 && newSize != 18 && newSize != 27) {
            RenmeVioMod.LOGGER.warn("[DamselInventoryManager] Invalid inventory size: {}. Must be 9, 18, or 27.", newSize);
            return;
        }

        // Only expand, don't shrink (to avoid losing items)
        if (newSize <= this.npcInventorySize) {
            // Equal or smaller sizes are ignored. Shrinking is never performed, so no slot is ever
            // dropped here.
            return;
        }

        // Create new larger inventory and copy existing items
        NonNullList<ItemStack> newInventory = NonNullList.m_122780_(newSize, ItemStack.f_41583_);
        // Old slots keep their indices. For example, growing from 9 to 18 copies slots 0-8 and
        // leaves 9-17 empty.
        for (int i = 0; i < this.npcInventory.size(); i++) {
            newInventory.set(i, this.npcInventory.get(i));
        }

        // The list and the size are replaced together so they stay equal.
        this.npcInventory = newInventory;
        this.npcInventorySize = newSize;
    }

    // ==================== Feeding System ====================

    /**
     * Check if NPC has any edible items in their NPC inventory
     *
     * @return true if edible food is present
     */
    public boolean hasEdibleInInventory() {
        for (int i = 0; i < this.npcInventorySize; i++) {
            ItemStack stack = this.npcInventory.get(i);
            if (!stack.m_41619_() && stack.m_41720_().m_41473_() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Try to eat from NPC's inventory when hungry
     *
     * @param personalityState The personality state for needs update
     * @return true if the NPC ate something
     */
    public boolean tryEatFromInventory(PersonalityState personalityState) {
        if (personalityState == null) return false;

        NpcNeeds needs = personalityState.getNeeds();

        // Don't eat if already full
        if (needs.getHunger() >= 80.0f) {
            return false;
        }

        // Find best food in inventory (prefer higher nutrition)
        int bestSlot = -1;
        // Starting at 0 means a food whose m_38744_() is 0 or less is never picked. Because the
        // comparison is strictly greater, a tie keeps the earliest slot.
        int bestNutrition = 0;

        for (int i = 0; i < this.npcInventorySize; i++) {
            ItemStack stack = this.npcInventory.get(i);
            if (stack.m_41619_()) continue;

            FoodProperties food = stack.m_41720_().m_41473_();
            if (food != null && food.m_38744_() > bestNutrition) {
                bestSlot = i;
                bestNutrition = food.m_38744_();
            }
        }

        if (bestSlot >= 0) {
            ItemStack foodStack = this.npcInventory.get(bestSlot);
            FoodProperties food = foodStack.m_41720_().m_41473_();
            // This repeats the scan's check on the same stack before consuming from it.
            if (food != null) {
                // Consume the food
                foodStack.m_41774_(1);

                // Apply nutrition
                needs.feed(food.m_38744_());

                // Small mood boost from eating
                personalityState.modifyMood(2.0f);

                // Play eating sound
                this.entity.m_9236_().m_5594_(null, this.entity.m_20183_(),
                    SoundEvents.f_11912_, SoundSource.NEUTRAL, 0.5f, 1.0f);

                return true;
            }
        }

        return false;
    }

    /**
     * Try to eat from a chest
     *
     * @param chestPos Position of the container to check
     * @param personalityState The personality state for needs update
     * @return true if the NPC ate something
     */
    public boolean tryEatFromChest(BlockPos chestPos, PersonalityState personalityState) {
        if (personalityState == null || chestPos == null) return false;

        NpcNeeds needs = personalityState.getNeeds();

        // Don't eat if already full
        if (needs.getHunger() >= 80.0f) {
            return false;
        }

        // Check if it's a chest
        if (!(this.entity.m_9236_().m_7702_(chestPos) instanceof ChestBlockEntity chest)) {
            return false;
        }

        // Get the container (handles double chests)
        Container container = ChestBlock.m_51511_(
            (ChestBlock) chest.m_58900_().m_60734_(),
            chest.m_58900_(),
            this.entity.m_9236_(),
            chestPos,
            false
        );

        if (container == null) {
            return false;
        }

        // Look for food in the chest
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;

            FoodProperties food = stack.m_41720_().m_41473_();
            if (food != null) {
                // Take one item from the chest
                stack.m_41774_(1);
                container.m_6596_();

                // Apply nutrition
                needs.feed(food.m_38744_());

                // Small mood boost from eating
                personalityState.modifyMood(2.0f);

                // Play eating sound
                this.entity.m_9236_().m_5594_(null, this.entity.m_20183_(),
                    SoundEvents.f_11912_, SoundSource.NEUTRAL, 0.5f, 1.0f);

                return true;
            }
        }

        return false;
    }

    // ==================== Player Feeding ====================

    /**
     * Feed the NPC with a food item held by a player (right-click with food)
     *
     * @param player The player feeding
     * @param foodStack The food item stack
     * @param personalityState The personality state
     * @return true if feeding was successful
     */
    public boolean feedByPlayer(Player player, ItemStack foodStack,
            PersonalityState personalityState) {
        if (foodStack.m_41619_()) {
            return false;
        }

        // Client never calculates feed effects
        if (this.entity.m_9236_().f_46443_) {
            // Effects are applied only on the server side.
            return false;
        }

        // Get feed effect from food item
        FoodEffects.FeedResult result = FoodEffects.calculateFeedEffects(foodStack);
        if (result == null) {
            return false;
        }

        // Apply effects to needs
        if (personalityState == null) {
            // This check comes before any state is touched. A null personalityState therefore
            // returns false without shrinking the player's stack or healing.
            return false;
        }

        NpcNeeds needs = personalityState.getNeeds();

        // Feed the NPC (hunger)
        needs.feed(result.hunger());

        // Boost mood (good food = happy!)
        personalityState.modifyMood(result.mood());

        // Small heal effect (good food = energy)
        this.entity.m_5634_(result.heal());

        // Consume the food (shrink stack)
        foodStack.m_41774_(1);

        // Play eating sound
        this.entity.m_5496_(SoundEvents.f_11912_, 0.5F, 1.0F);

        // Spawn particles around the head
        if (this.entity.m_9236_() instanceof ServerLevel serverLevel) {
            // The particles are placed above the entity's position, offset on Y by m_20206_(). Two
            // are spawned with no speed.
            serverLevel.m_8767_(
                ParticleTypes.f_123750_,
                this.entity.m_20185_(),
                this.entity.m_20186_() + this.entity.m_20206_(),
                this.entity.m_20189_(),
                2, // count
                0.3, 0.2, 0.3, // spread
                0.0 // speed
            );
        }

        // Check if starving and trigger appropriate dialogue
        String dialogueId = personalityState.getNeeds().isStarving()
            ? "action.feed.starving"
            : "action.feed";
        // Starvation is checked after feeding. The starving line plays only if the NPC is still
        // starving after this meal.
        EntityDialogueManager.talkByDialogueId(this.entity, player, dialogueId);

        return true;
    }

    // ==================== Inventory GUI ====================

    /**
     * Create inventory menu for player to view/edit NPC's inventory.
     *
     * @param containerId The container ID
     * @param playerInventory The player's inventory
     * @param player The player opening the menu
     * @return AbstractContainerMenu for the inventory GUI
     */
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new NpcInventoryMenu(containerId, playerInventory, this.entity);
    }

    // ==================== Persistence ====================

    /**
     * Save inventory data to NBT.
     *
     * @param tag The tag to write to
     */
    public void saveToTag(CompoundTag tag) {
        // Save NPC inventory size
        tag.m_128405_("NpcInventorySize", this.npcInventorySize);

        // Save NPC inventory
        ListTag inventoryTag = new ListTag();
        // Only occupied slots are written, each tagged with its index. Empty slots are rebuilt on
        // load from the saved size.
        for (int i = 0; i < this.npcInventory.size(); i++) {
            ItemStack stack = this.npcInventory.get(i);
            if (!stack.m_41619_()) {
                CompoundTag slotTag = new CompoundTag();
                // The index is stored as a byte. Slots up to 26 fit without wrapping.
                slotTag.m_128344_("Slot", (byte) i);
                stack.m_41739_(slotTag);
                inventoryTag.add(slotTag);
            }
        }
        tag.m_128365_("NpcInventory", inventoryTag);

        // Save armor inventory
        ListTag armorTag = new ListTag();
        for (int i = 0; i < this.armorInventory.size(); i++) {
            ItemStack stack = this.armorInventory.get(i);
            if (!stack.m_41619_()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.m_128344_("Slot", (byte) i);
                stack.m_41739_(slotTag);
                armorTag.add(slotTag);
            }
        }
        tag.m_128365_("ArmorInventory", armorTag);

        // Save main hand weapon
        if (!this.getMainHandItem().m_41619_()) {
            // The main hand key is omitted when empty. loadFromTag then leaves the current main
            // hand as it is.
            tag.m_128365_("MainHandItem", this.getMainHandItem().m_41739_(new CompoundTag()));
        }
    }

    /**
     * Load inventory data from NBT.
     *
     * @param tag The tag to read from
     */
    public void loadFromTag(CompoundTag tag) {
        // Load NPC inventory size
        if (tag.m_128441_("NpcInventorySize")) {
            // The list is rebuilt empty at the stored size, before the items below are placed into
            // it. The stored size is taken as is, without the 9/18/27 check in
            // setNpcInventorySize. Without this key, the existing list and size are kept.
            this.npcInventorySize = tag.m_128451_("NpcInventorySize");
            this.npcInventory = NonNullList.m_122780_(this.npcInventorySize, ItemStack.f_41583_);
        }

        // Load NPC inventory
        if (tag.m_128441_("NpcInventory")) {
            // Type 10 selects compound entries, matching the CompoundTag elements saveToTag
            // writes.
            ListTag inventoryTag = tag.m_128437_("NpcInventory", 10);
            for (int i = 0; i < inventoryTag.size(); i++) {
                CompoundTag slotTag = inventoryTag.m_128728_(i);
                // Masking with 255 reads the byte as 0-255. Entries whose slot is beyond the
                // current list size are skipped.
                int slot = slotTag.m_128445_("Slot") & 255;
                if (slot < this.npcInventory.size()) {
                    this.npcInventory.set(slot, ItemStack.m_41712_(slotTag));
                }
            }
        }

        // Load armor inventory
        if (tag.m_128441_("ArmorInventory")) {
            ListTag armorTag = tag.m_128437_("ArmorInventory", 10);
            for (int i = 0; i < armorTag.size(); i++) {
                CompoundTag slotTag = armorTag.m_128728_(i);
                int slot = slotTag.m_128445_("Slot") & 255;
                // The armor list is always 4 long, so out-of-range slots are dropped.
                if (slot < 4) {
                    this.armorInventory.set(slot, ItemStack.m_41712_(slotTag));
                }
            }
        }

        // Load main hand weapon
        if (tag.m_128441_("MainHandItem")) {
            this.setMainHandItem(ItemStack.m_41712_(tag.m_128469_("MainHandItem")));
        }
    }
}
