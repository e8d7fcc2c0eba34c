package com.renmevio.remake.labor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.labor.PacketSyncLaborProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A specific labor task assignment.
 * Represents a single gathering job: collect X of item Y to earn a reward of Z.
 * Tasks can optionally include a tool to give the prisoner.
 */
public class LaborTask {

    /**
     * A fresh id is drawn on every construction; load() replaces it with the saved "id" key when
     * present, so the id persists across a save and load.
     */
    private UUID id;
    private final Item targetItem;
    private final int quota;
    private final int value; // reward on completion
    private final ItemStack toolGiven; // Tool to give worker (tagged as labor tool)
    /**
     * checkProgress keeps this between 0 and quota; load() restores the stored value as is,
     * without capping it.
     */
    private int progress;
    /**
     * Only stacks tagged after this is set carry a CampId. toolGiven is tagged in the constructor
     * while this is still null, so it never gets one; bread, torches and retrieved tools get it if
     * it is set before they are handed out.
     */
    private UUID campId; // Camp this task belongs to (stamped on labor tools)

    /**
     * Constructor for LaborTask.
     *
     * @param targetItem Item to collect
     * @param quota Number to collect
     * @param value Reward on completion
     * @param tool Tool to give worker (copied and tagged as labor tool)
     */
    public LaborTask(Item targetItem, int quota, int value, @Nullable ItemStack tool) {
        this.id = UUID.randomUUID();
        this.targetItem = targetItem;
        this.quota = quota;
        this.value = value;
        // Tag it as a labor camp tool so we can identify it later for reclamation
        this.toolGiven = tool != null ? tagAsLaborTool(tool.m_41777_()) : null;
        this.progress = 0;
    }

    // === GETTERS ===

    public UUID getId() {
        return id;
    }

    public Item getTargetItem() {
        return targetItem;
    }

    public int getQuota() {
        return quota;
    }

    public int getProgress() {
        return progress;
    }

    public int getValue() {
        return value;
    }

    @Nullable
    public UUID getCampId() {
        return campId;
    }

    /**
     * Set the camp ID for this task.
     */
    public void setCampId(@Nullable UUID campId) {
        this.campId = campId;
    }

    /**
     * Get the tool that was given to the worker (if any).
     */
    @Nullable
    public ItemStack getToolGiven() {
        return toolGiven;
    }

    /**
     * Get the item type of the tool given, or null if no tool.
     */
    @Nullable
    public Item getToolType() {
        return toolGiven != null ? toolGiven.m_41720_() : null;
    }

    /**
     * Check if this is a combat task (given a sword).
     */
    public boolean isCombatTask() {
        return toolGiven != null && toolGiven.m_41720_() == Items.f_42383_;
    }

    // === PROGRESS TRACKING ===

    /**
     * Check if task is complete.
     */
    public boolean isComplete() {
        // A quota of zero or less counts as complete straight away.
        return progress >= quota;
    }

    /**
     * Get completion percentage (0-100).
     */
    public int getProgressPercent() {
        // Guards the division below. Zero or negative quotas report 100.
        if (quota <= 0) return 100;
        // Example: progress 30, quota 64 gives 3000 / 64 = 46.
        return Math.min(100, (progress * 100) / quota);
    }

    /**
     * Check worker's inventory and update progress.
     * Tracks matching items regardless of slot.
     *
     * @param worker The labor worker
     * @param level The server level (unused)
     * @return true if progress was made
     */
    public boolean checkProgress(ServerPlayer worker, ServerLevel level) {
        // Progress is recounted from scratch each call, so it can drop when matching items leave
        // the inventory.
        int count = 0;
        Inventory inventory = worker.m_150109_();

        // Count matching items in inventory (DO NOT MODIFY THE INVENTORY)
        // Also match category items (e.g., any log counts when task is a log)
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && isAcceptableItem(stack.m_41720_())) {
                count += stack.m_41613_();
            }
        }

        int oldProgress = this.progress;
        // Cap progress at quota (don't go over) - but DON'T remove items!
        this.progress = Math.min(count, quota);

        // A changed count goes to the worker's labour HUD.
        if (this.progress != oldProgress) {
            ModNetwork.sendToPlayer(new PacketSyncLaborProgress(getDescription(), progress, quota, value), worker);
        }
        // Returns false when progress stayed the same or went down.
        return this.progress > oldProgress;
    }

    /**
     * Check if an item is acceptable for this task.
     * Matches exact item OR items in same category (logs, planks)
     */
    private boolean isAcceptableItem(Item item) {
        // Exact match
        if (item == targetItem) return true;

        // Category matching for logs (any log counts for a log task)
        if (isLogItem(targetItem) && isLogItem(item)) return true;

        // Category matching for planks
        if (isPlankItem(targetItem) && isPlankItem(item)) return true;

        return false;
    }

    /**
     * Check if item is any type of log.
     */
    private boolean isLogItem(Item item) {
        // Also drives getTargetName, so adding a type here changes both matching and the "Logs"
        // label.
        return item == Items.f_41837_ || item == Items.f_41839_ ||
               item == Items.f_41838_ || item == Items.f_41842_ ||
               item == Items.f_41840_ || item == Items.f_41841_ ||
               item == Items.f_220179_ || item == Items.f_271090_ ||
               item == Items.f_41843_ || item == Items.f_41844_;
    }

    /**
     * Check if item is any type of plank.
     */
    private boolean isPlankItem(Item item) {
        return item == Items.f_42647_ || item == Items.f_42753_ ||
               item == Items.f_42700_ || item == Items.f_42796_ ||
               item == Items.f_42794_ || item == Items.f_42795_ ||
               item == Items.f_220174_ || item == Items.f_271154_ ||
               item == Items.f_42797_ || item == Items.f_42798_ ||
               item == Items.f_243694_;
    }

    /**
     * Give the worker the tools and supplies they need for labor.
     * All items given are tagged as labor camp tools for reclamation.
     *
     * @param worker The labor worker
     */
    public void giveEquipment(ServerPlayer worker) {
        // Give main tool if specified (already tagged as labor tool in constructor)
        if (toolGiven != null) {
            // Handing out a copy leaves toolGiven unchanged and gives each call its own stack.
            ItemStack tool = toolGiven.m_41777_();
            worker.m_150109_().m_36054_(tool);
        }

        // Always give bread for hunger (tagged as labor tool for reclamation)
        ItemStack bread = new ItemStack(Items.f_42406_, 8);
        // This is tagged at call time, so it carries CampId when setCampId ran first.
        tagAsLaborTool(bread);
        worker.m_150109_().m_36054_(bread);

        // Give torches for certain tools (tagged as labor tool for reclamation)
        if (toolGiven != null && (toolGiven.m_41720_() == Items.f_42385_ ||
            toolGiven.m_41720_() == Items.f_42427_)) {
            // Keep this tool check in step with the one in giveRetrievedEquipment.
            ItemStack torches = new ItemStack(Items.f_42000_, 32);
            tagAsLaborTool(torches);
            worker.m_150109_().m_36054_(torches);
        }
    }

    /**
     * Give a previously-retrieved tool to the worker.
     * The given stack itself is tagged and handed over.
     *
     * @param worker The labor worker
     * @param retrievedTool The tool that was retrieved earlier
     */
    public void giveRetrievedEquipment(ServerPlayer worker, ItemStack retrievedTool) {
        // Tag the retrieved tool and give it back
        tagAsLaborTool(retrievedTool);
        // The caller's stack is tagged in place and handed over, not copied.
        worker.m_150109_().m_36054_(retrievedTool);

        // Give fresh supplies (same as normal giveEquipment)
        ItemStack bread = new ItemStack(Items.f_42406_, 8);
        tagAsLaborTool(bread);
        worker.m_150109_().m_36054_(bread);

        // Give torches for the same tools as giveEquipment
        if (retrievedTool.m_41720_() == Items.f_42385_ || retrievedTool.m_41720_() == Items.f_42427_) {
            ItemStack torches = new ItemStack(Items.f_42000_, 32);
            tagAsLaborTool(torches);
            worker.m_150109_().m_36054_(torches);
        }
    }

    /**
     * Reclaim all equipment given to worker.
     * Only reclaims items tagged as labor camp tools; all of them are removed,
     * and copies of the reusable tools among them are returned.
     *
     * @param worker The labor worker
     * @return List of reusable tools that were reclaimed
     */
    public java.util.List<ItemStack> reclaimEquipment(ServerPlayer worker) {
        java.util.List<ItemStack> reclaimedTools = new java.util.ArrayList<>();
        Inventory inventory = worker.m_150109_();

        // Find and separate labor camp tools
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            // Stacks without a CampId, or reclaimed by a task with no campId, match any camp (see
            // isLaborTool).
            if (!stack.m_41619_() && isLaborTool(stack)) {
                // Keep a copy of reusable tools; supplies are just removed
                if (isReusableTool(stack)) {
                    // Copy before the slot is cleared. The copy keeps its LaborTool, Unbreakable
                    // and CampId tags.
                    reclaimedTools.add(stack.m_41777_());
                }

                // Remove from worker's inventory
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }

        return reclaimedTools;
    }

    /**
     * Collect the target items from worker's inventory.
     * Handles category items (e.g., any log counts for a log task).
     *
     * @param worker The labor worker
     * @return List of collected item stacks
     */
    public List<ItemStack> collectItems(ServerPlayer worker) {
        List<ItemStack> collected = new ArrayList<>();
        Inventory inventory = worker.m_150109_();
        // Takes up to the full quota whether or not progress reached it. Example: quota 48 with
        // two stacks of 32 takes 32, then 16, and stops.
        int remaining = quota;

        // The loop ends as soon as remaining reaches zero, leaving later slots untouched.
        for (int i = 0; i < inventory.m_6643_() && remaining > 0; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && isAcceptableItem(stack.m_41720_())) {
                int toTake = Math.min(stack.m_41613_(), remaining);
                ItemStack taken = stack.m_41620_(toTake);
                collected.add(taken);
                remaining -= toTake;
            }
        }

        return collected;
    }

    /**
     * Check if a stack is marked as a labor camp tool.
     * Checks the tag and, when both are present, that the camp ID matches.
     */
    private boolean isLaborTool(ItemStack stack) {
        // Stacks with no tag data are never labor tools.
        if (!stack.m_41782_()) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;

        // Check 1: Tool must be tagged as labor tool
        if (!tag.m_128471_("LaborTool")) return false;

        // Check 2: Camp ID must match this task's camp
        if (this.campId != null && tag.m_128403_("CampId")) {
            return this.campId.equals(tag.m_128342_("CampId"));
        }

        // No campId on task or on the stack: allow
        return true;
    }

    /**
     * Check if a tool is one of the reusable tools kept after reclamation.
     *
     * @param stack The tool/item to check
     * @return true if this tool should be kept for reuse
     */
    private boolean isReusableTool(ItemStack stack) {
        Item item = stack.m_41720_();
        // Labor tools not listed here, such as bread and torches, are removed on reclaim but not
        // returned.
        return item == Items.f_42385_ || item == Items.f_42427_ ||
               item == Items.f_42386_ || item == Items.f_42383_ ||
               item == Items.f_42384_ || item == Items.f_42387_;
    }

    /**
     * Tag an ItemStack as a labor camp tool for tracking and reclamation.
     * Also makes the tool unbreakable so it survives the task duration.
     * Also tags with CampId when the task has one.
     * Modifies the stack in place and returns it for convenience.
     */
    private ItemStack tagAsLaborTool(ItemStack stack) {
        // The stack is modified in place. The return value is the same stack.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("LaborTool", true);
        tag.m_128379_("Unbreakable", true); // Prevent durability loss during task

        // Add camp ID so the tool can be matched to this camp
        if (this.campId != null) {
            tag.m_128362_("CampId", this.campId);
        }

        return stack;
    }

    // === DESCRIPTIONS ===

    /**
     * Get task description for display.
     */
    public String getDescription() {
        return String.format("Bring %d %s", quota, getTargetName());
    }

    /**
     * Get readable name of target item/category.
     */
    public String getTargetName() {
        // Handle categories
        if (isLogItem(targetItem)) return "Logs";
        if (isPlankItem(targetItem)) return "Planks";

        // Fallback to item name
        return new ItemStack(targetItem).m_41786_().getString();
    }

    // === NBT SERIALIZATION ===

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);

        // Serialize target item
        ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(targetItem);
        // If the item has no registry key, "targetItem" is omitted and load() will reject the tag.
        if (itemKey != null) {
            tag.m_128359_("targetItem", itemKey.toString());
        }

        tag.m_128405_("quota", quota);
        tag.m_128405_("progress", progress);
        tag.m_128405_("value", value);

        // Serialize tool given (if any)
        if (toolGiven != null) {
            CompoundTag toolTag = new CompoundTag();
            // The tool is written with its existing tags, including any CampId.
            toolGiven.m_41739_(toolTag);
            tag.m_128365_("toolGiven", toolTag);
        }

        // Save campId
        if (campId != null) {
            tag.m_128362_("campId", campId);
        }

        return tag;
    }

    @Nullable
    public static LaborTask load(CompoundTag tag) {
        // "progress" and "campId" are optional. These three keys are required, or the task is
        // dropped.
        if (!tag.m_128441_("targetItem") || !tag.m_128441_("quota") || !tag.m_128441_("value")) {
            return null; // Invalid data
        }

        // Deserialize target item
        String itemKeyStr = tag.m_128461_("targetItem");
        // A malformed key gives null, which drops the task.
        ResourceLocation itemKey = ResourceLocation.m_135820_(itemKeyStr);
        if (itemKey == null) return null;

        Item targetItem = ForgeRegistries.ITEMS.getValue(itemKey);
        // An unresolved target makes the task unusable, so it is discarded.
        if (targetItem == null || targetItem == Items.f_41852_) return null;

        // Deserialize tool (if any)
        ItemStack toolGiven = null;
        if (tag.m_128441_("toolGiven")) {
            // The constructor tags a copy again. Because campId is still null then, a CampId saved
            // on the tool is kept and no new one is added.
            toolGiven = ItemStack.m_41712_(tag.m_128469_("toolGiven"));
        }

        // Create task (constructor will tag the tool as labor tool)
        int quota = tag.m_128451_("quota");
        int value = tag.m_128451_("value");

        LaborTask task = new LaborTask(targetItem, quota, value, toolGiven);

        // Restore the saved id
        if (tag.m_128403_("id")) {
            task.id = tag.m_128342_("id");
        }

        // Load progress
        if (tag.m_128441_("progress")) {
            // Restored without capping at quota.
            task.progress = tag.m_128451_("progress");
        }

        // Load campId
        if (tag.m_128441_("campId")) {
            // Set directly after construction, so the tool is not re-tagged with this id.
            task.campId = tag.m_128342_("campId");
        }

        return task;
    }
}
