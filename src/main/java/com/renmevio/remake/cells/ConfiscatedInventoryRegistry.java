package com.renmevio.remake.cells;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Registry for storing confiscated player inventories during detention.
 *
 * On confiscation:
 * 1. The ENTIRE inventory is recorded here (including armor slots and offhand)
 * 2. The items are moved to a chest and the inventory is cleared
 */
public class ConfiscatedInventoryRegistry extends SavedData {

    // ═══════════════════════════════════════════════════════════════════
    // DATA CLASSES
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Data for a single player's confiscated inventory.
     */
    public static class ConfiscatedData {

        public final UUID prisonerId;
        public final CompoundTag inventoryNbt;
        public final BlockPos chestPos;
        /**
         * cellId is optional. save omits the key when it is null, and load turns a missing key
         * back into null.
         */
        public final UUID cellId; // may be null
        public final long confiscatedTime;

        public ConfiscatedData(
            UUID prisonerId,
            CompoundTag inventoryNbt,
            BlockPos chestPos,
            @Nullable UUID cellId,
            long confiscatedTime
        ) {
            this.prisonerId = prisonerId;
            this.inventoryNbt = inventoryNbt;
            this.chestPos = chestPos;
            this.cellId = cellId;
            this.confiscatedTime = confiscatedTime;
        }

        /**
         * Save to NBT.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("prisonerId", prisonerId);
            tag.m_128365_("inventory", inventoryNbt);
            tag.m_128365_("chestPos", NbtUtils.m_129224_(chestPos));
            if (cellId != null) {
                tag.m_128362_("cellId", cellId);
            }
            tag.m_128356_("time", confiscatedTime);
            return tag;
        }

        /**
         * Load from NBT.
         */
        public static ConfiscatedData load(CompoundTag tag) {
            UUID prisonerId = tag.m_128342_("prisonerId");
            CompoundTag inventoryNbt = tag.m_128469_("inventory");
            BlockPos chestPos = NbtUtils.m_129239_(
                tag.m_128469_("chestPos")
            );
            // A missing key means the record was saved without a cell, so null round-trips.
            UUID cellId = tag.m_128441_("cellId") ? tag.m_128342_("cellId") : null;
            long time = tag.m_128454_("time");
            return new ConfiscatedData(
                prisonerId,
                inventoryNbt,
                chestPos,
                cellId,
                time
            );
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // FIELDS
    // ═══════════════════════════════════════════════════════════════════

    private static final String DATA_NAME = "renmevio_confiscated_inventories";

    /** Map of prisonerId → ConfiscatedData */
    private final Map<UUID, ConfiscatedData> confiscatedInventories = new HashMap<>();

    // ═══════════════════════════════════════════════════════════════════
    // CONSTRUCTOR
    // ═══════════════════════════════════════════════════════════════════

    public ConfiscatedInventoryRegistry() {
        // Empty registry
    }

    // ═══════════════════════════════════════════════════════════════════
    // ACCESSOR
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Get the confiscated inventory registry for a level.
     */
    public static ConfiscatedInventoryRegistry get(ServerLevel level) {
        // Instances come either from load with a saved tag or from the empty constructor. Any new
        // field must be written in m_7176_ and read in load, or it is lost.
        return level
            .m_8895_()
            .m_164861_(
                ConfiscatedInventoryRegistry::load,
                ConfiscatedInventoryRegistry::new,
                DATA_NAME
            );
    }

    // ═══════════════════════════════════════════════════════════════════
    // PUBLIC API
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Confiscate a player's entire inventory.
     * Like a prison, EVERYTHING is taken from the prisoner.
     *
     * @param player The player to confiscate from
     * @param chestPos The confiscation chest position
     * @param cellId Optional cell ID
     * @return true if confiscation was successful AND items were transferred successfully
     *         false indicates a serious issue (e.g., chest not found) and the record has been rolled back
     */
    public boolean confiscate(
        ServerPlayer player,
        BlockPos chestPos,
        @Nullable UUID cellId
    ) {
        // Get the player's inventory
        Inventory inventory = player.m_150109_();

        // SAFETY: Serialize player's inventory NBT BEFORE transfer for rollback capability
        CompoundTag inventoryNbt = savePlayerInventory(player);

        // Create the full confiscated data (for potential rollback)
        ConfiscatedData data = new ConfiscatedData(
            player.m_20148_(),
            inventoryNbt,
            chestPos,
            cellId,
            System.currentTimeMillis()
        );

        // SAFETY: Register the record BEFORE transferring items
        // If transfer fails, we can clean up the orphan record
        confiscatedInventories.put(player.m_20148_(), data);
        // The record exists before any item moves, so the snapshot is already stored if the
        // transfer goes partway.
        m_77762_();

        // Transfer all items (including armor and offhand) to the chest
        boolean transferred = transferToChest(player.m_284548_(), chestPos, inventory);

        // The order is snapshot, record, transfer, clear. On failure nothing has left the
        // inventory, so dropping the record keeps the player's items and the registry consistent.
        if (!transferred) {
            // SAFETY: Transfer failed - critical error!
            // DO NOT clear the player's inventory
            // Roll back the confiscation record to prevent inconsistent state
            confiscatedInventories.remove(player.m_20148_());
            m_77762_();

            RenmeVioMod.LOGGER.error(
                "[ConfiscatedInventoryRegistry] Failed to transfer items for {} - items NOT confiscated, record rolled back",
                player.m_7755_().getString()
            );
            return false;
        }

        // ONLY clear player's inventory AFTER successful item transfer
        inventory.m_6211_();

        RenmeVioMod.LOGGER.info(
            "[ConfiscatedInventoryRegistry] Confiscated inventory from {} (chest: {}, cell: {})",
            player.m_7755_().getString(),
            chestPos.m_123344_(),
            cellId != null ? cellId.toString().substring(0, 8) : "none"
        );

        // Mark dirty again to persist the record
        m_77762_();
        return true;
    }

    /**
     * Dump labor inventory to a chest at the given position.
     * Does NOT store a confiscation record.
     *
     * @param player The player whose inventory to dump
     * @param chestPos The chest position
     * @return true if successful, false if chest issue
     */
    public boolean dumpInventoryToChest(ServerPlayer player, BlockPos chestPos) {
        // No record is kept, so restoreInventory cannot return these items. They stay only in the
        // chest.
        Inventory inventory = player.m_150109_();

        boolean transferred = transferToChest(player.m_284548_(), chestPos, inventory);
        if (!transferred) {
            RenmeVioMod.LOGGER.warn(
                "[ConfiscatedInventoryRegistry] Failed to dump labor inventory for {} - chest issue",
                player.m_7755_().getString()
            );
            return false;
        }

        // ONLY clear player's inventory after successful transfer
        inventory.m_6211_();

        RenmeVioMod.LOGGER.debug(
            "[ConfiscatedInventoryRegistry] Dumped labor inventory from {} to chest at {}",
            player.m_7755_().getString(),
            chestPos.m_123344_()
        );
        return true;
    }

    /**
     * Deposit items into chests at the given positions.
     * For each item: first fill existing stacks of the same type, then fill empty slots.
     * If all chests are full, items are dropped at the first position.
     *
     * @param items The items to deposit
     * @param chestPositions Positions of chests to fill
     * @param level The server level
     * @return Number of items successfully deposited
     */
    public int depositItemsInChests(List<ItemStack> items, List<BlockPos> chestPositions, ServerLevel level) {
        // Empty input returns 0 and drops nothing.
        if (items.isEmpty() || chestPositions.isEmpty()) return 0;

        int deposited = 0;
        List<ItemStack> overflow = new ArrayList<>();

        for (ItemStack stack : items) {
            if (stack.m_41619_()) continue;

            // Try to put into existing stacks of same type first, then empty slots
            boolean placed = false;
            for (BlockPos chestPos : chestPositions) {
                BlockEntity be = level.m_7702_(chestPos);
                // Positions without a chest are skipped. If none hold one, every stack overflows
                // and drops at the first position.
                if (!(be instanceof ChestBlockEntity chest)) continue;

                // Pass 1: Fill existing stacks of the same item type
                for (int i = 0; i < chest.m_6643_(); i++) {
                    ItemStack slot = chest.m_8020_(i);
                    // Only non-full slots holding a matching stack take items. Full or different
                    // slots are passed over.
                    if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack) && slot.m_41613_() < slot.m_41741_()) {
                        int spaceInSlot = slot.m_41741_() - slot.m_41613_();
                        int toAdd = Math.min(spaceInSlot, stack.m_41613_());
                        slot.m_41769_(toAdd);
                        chest.m_6596_();
                        // This shrinks the caller's stack in place, so the passed list is changed.
                        // Example: 40 items into a slot at 50/64 adds 14 and leaves 26.
                        stack.m_41774_(toAdd);
                        deposited += toAdd;
                        if (stack.m_41619_()) {
                            placed = true;
                            break;
                        }
                    }
                }
                // Both passes run on one chest before the next chest is tried. The order is chest
                // A merge, chest A empty slot, then chest B.
                if (placed) break;

                // Pass 2: Put remainder into first empty slot
                if (!stack.m_41619_()) {
                    for (int i = 0; i < chest.m_6643_(); i++) {
                        if (chest.m_8020_(i).m_41619_()) {
                            // A copy goes into the slot. The original stack keeps its count, but
                            // placed stops it from overflowing.
                            chest.m_6836_(i, stack.m_41777_());
                            chest.m_6596_();
                            deposited += stack.m_41613_();
                            placed = true;
                            break;
                        }
                    }
                }
                if (placed) break;
            }

            // Overflow holds whatever was left after partial merges, not the original count.
            if (!placed && !stack.m_41619_()) {
                overflow.add(stack);
            }
        }

        // Drop overflow items at the first chest position
        if (!overflow.isEmpty() && !chestPositions.isEmpty()) {
            BlockPos dropPos = chestPositions.get(0);
            for (ItemStack stack : overflow) {
                // Drops spawn at the block's horizontal centre, one block above it.
                ItemEntity itemEntity = new ItemEntity(
                    level,
                    dropPos.m_123341_() + 0.5, dropPos.m_123342_() + 1.0, dropPos.m_123343_() + 0.5,
                    stack
                );
                level.m_7967_(itemEntity);
            }
            // This logs the total item count, not the number of stacks.
            RenmeVioMod.LOGGER.warn(
                "[ConfiscatedInventoryRegistry] {} items overflowed - dropped at {}",
                overflow.stream().mapToInt(ItemStack::m_41613_).sum(),
                dropPos.m_123344_()
            );
        }

        // Counts items placed in chests. Dropped overflow is excluded.
        return deposited;
    }

    /**
     * Save a player's entire inventory to NBT.
     */
    private CompoundTag savePlayerInventory(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();

        // Save all items using the inventory's own serializer
        tag.m_128365_("Items", player.m_150109_().m_36026_(new ListTag()));

        return tag;
    }

    /**
     * Transfer all items from inventory to the confiscation chest.
     * @return true if all items were transferred (even if some dropped as overflow)
     *         false if critical error (no chest found)
     */
    private boolean transferToChest(ServerLevel level, BlockPos chestPos, Inventory inventory) {
        // Find an ACTUAL EXISTING chest nearby instead of using the given position directly
        BlockPos actualChestPos = findExistingChestNear(level, chestPos);

        // The only way to get false without a block entity check. confiscate then leaves the
        // inventory untouched.
        if (actualChestPos == null) {
            RenmeVioMod.LOGGER.warn(
                "[ConfiscatedInventoryRegistry] No existing chest found near {} - structure may be damaged",
                chestPos.m_123344_()
            );
            return false; // SAFETY: Signal failure so inventory is NOT cleared
        }

        BlockEntity be = level.m_7702_(actualChestPos);
        // Any Container is accepted here, but findExistingChestNear only returns positions holding
        // a ChestBlockEntity.
        if (be instanceof Container chest) {
            int mainItems = 0;
            int armorItems = 0;
            int offhandItems = 0;
            int droppedItems = 0;

            // Transfer every slot (main 0-35, armor 36-39, offhand after that)
            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (!stack.m_41619_()) {
                    // A copy is sent, so the player's slot keeps its stack until the caller clears
                    // the inventory afterwards.
                    ItemStack remaining = addToContainer(chest, stack.m_41777_());

                    // These counters count slots whose stack fit completely, while droppedItems
                    // counts individual items. A slot split between chest and ground counts only
                    // as dropped.
                    if (remaining.m_41619_()) {
                        if (i < 36) mainItems++;
                        else if (i < 40) armorItems++;
                        else offhandItems++;
                    } else {
                        // Chest full - drop item at chest position as overflow
                        ItemEntity itemEntity =
                            new ItemEntity(
                                level,
                                actualChestPos.m_123341_() + 0.5,
                                actualChestPos.m_123342_() + 1.0,
                                actualChestPos.m_123343_() + 0.5,
                                remaining
                            );
                        // Each horizontal offset is (r - 0.5) * 0.2 around zero. For r = 0.75 that
                        // gives 0.05. The upward value is always 0.2.
                        itemEntity.m_20334_(
                            (level.f_46441_.m_188500_() - 0.5) * 0.2,
                            0.2,
                            (level.f_46441_.m_188500_() - 0.5) * 0.2
                        );
                        level.m_7967_(itemEntity);
                        droppedItems += remaining.m_41613_();
                    }
                }
            }

            // Log any dropped items
            if (droppedItems > 0) {
                RenmeVioMod.LOGGER.info(
                    "[ConfiscatedInventoryRegistry] Dropped {} overflow items at {}",
                    droppedItems,
                    actualChestPos.m_123344_()
                );
            }

            int totalTransferred = mainItems + armorItems + offhandItems;
            RenmeVioMod.LOGGER.info(
                "[ConfiscatedInventoryRegistry] Confiscated {} items (inventory: {}, armor: {}, offhand: {})",
                totalTransferred,
                mainItems,
                armorItems,
                offhandItems
            );
            // Returns true even when items were dropped. Overflow is not treated as failure.
            return true; // SAFETY: Transfer successful
        } else {
            RenmeVioMod.LOGGER.warn(
                "[ConfiscatedInventoryRegistry] Block at {} is not a container",
                actualChestPos.m_123344_()
            );
            return false; // SAFETY: Not a container
        }
    }

    /**
     * Add an ItemStack to a Container, returning any overflow.
     */
    private ItemStack addToContainer(Container container, ItemStack stack) {
        // A copy is worked on, so the argument is never changed.
        ItemStack remaining = stack.m_41777_();

        // Walk the slots: fill empty ones, merge into matching ones
        for (int i = 0; i < container.m_6643_() && !remaining.m_41619_(); i++) {
            ItemStack slotStack = container.m_8020_(i);

            // An empty slot takes the whole remainder at once. Matching stacks in later slots are
            // not merged into once an earlier empty slot is reached.
            if (slotStack.m_41619_()) {
                // Empty slot - place the item
                container.m_6836_(i, remaining.m_41777_());
                remaining = ItemStack.f_41583_;
            } else if (ItemStack.m_150942_(slotStack, remaining)) {
                // Same item - try to merge
                int space = slotStack.m_41741_() - slotStack.m_41613_();
                int toTransfer = Math.min(space, remaining.m_41613_());
                if (toTransfer > 0) {
                    slotStack.m_41769_(toTransfer);
                    remaining.m_41774_(toTransfer);
                }
            }
        }

        // This runs once after the loop, even if nothing was placed.
        container.m_6596_();
        return remaining;
    }

    /**
     * Find an existing chest near the marker position.
     * Checks below the marker and the marker itself first, then searches
     * up to 3 blocks horizontally, from 2 blocks below to 1 block above.
     *
     * @param level The server level
     * @param markerPos The marker block position
     * @return Position of an existing ChestBlockEntity, or null if none found
     */
    @Nullable
    private static BlockPos findExistingChestNear(ServerLevel level, BlockPos markerPos) {
        // First check the expected position (marker.below())
        BlockPos expectedPos = markerPos.m_7495_();
        // The check order is below the marker, then the marker, then the rings. The first hit
        // wins.
        if (level.m_7702_(expectedPos) instanceof ChestBlockEntity) {
            return expectedPos;
        }

        // Also check at marker position itself
        if (level.m_7702_(markerPos) instanceof ChestBlockEntity) {
            return markerPos;
        }

        // Search in expanding radius pattern
        for (int radius = 1; radius <= 3; radius++) {
            // Each radius scans its full box again, including inner cells. Radius 3 alone covers 7
            // × 4 × 7 = 196 positions. The hit returned is the first in dx, dy, dz order, not
            // necessarily the nearest.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -2; dy <= 1; dy++) { // Search mostly below marker
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Skip the marker position itself, already checked
                        if (dx == 0 && dy == 0 && dz == 0) continue;

                        BlockPos testPos = markerPos.m_7918_(dx, dy, dz);
                        if (level.m_7702_(testPos) instanceof ChestBlockEntity) {
                            RenmeVioMod.LOGGER.debug(
                                "[ConfiscatedInventoryRegistry] Found existing chest at {} (offset from marker {})",
                                testPos.m_123344_(),
                                markerPos.m_123344_()
                            );
                            return testPos;
                        }
                    }
                }
            }
        }

        RenmeVioMod.LOGGER.warn(
            "[ConfiscatedInventoryRegistry] No existing chest found near marker at {}",
            markerPos.m_123344_()
        );
        // Null makes transferToChest fail, so no inventory is cleared.
        return null;
    }

    /**
     * Check if a player has confiscated items.
     */
    public boolean hasConfiscatedInventory(UUID playerId) {
        return confiscatedInventories.containsKey(playerId);
    }

    /**
     * Get the confiscated data for a player.
     */
    @Nullable
    public ConfiscatedData getConfiscatedData(UUID playerId) {
        return confiscatedInventories.get(playerId);
    }

    /**
     * Get the chest position for a player's confiscated items.
     */
    @Nullable
    public BlockPos getChestPosition(UUID playerId) {
        ConfiscatedData data = confiscatedInventories.get(playerId);
        return data != null ? data.chestPos : null;
    }

    /**
     * Restore a player's confiscated items: take what the chest still holds of them back out of
     * it and add it to what the player carries now.
     */
    public boolean restoreInventory(ServerPlayer player) {
        ConfiscatedData data = confiscatedInventories.get(player.m_20148_());
        if (data == null) {
            RenmeVioMod.LOGGER.debug(
                "[ConfiscatedInventoryRegistry] No confiscated inventory for {}",
                player.m_7755_().getString()
            );
            return false;
        }
        BlockPos chestPos = findExistingChestNear(player.m_284548_(), data.chestPos);
        if (!(chestPos != null && player.m_284548_().m_7702_(chestPos) instanceof Container chest)) {
            return false;
        }

        // Move each recorded stack out of the chest into the inventory
        if (data.inventoryNbt.m_128441_("Items")) {
            ListTag items = data.inventoryNbt.m_128437_("Items", 10);
            for (int i = 0; i < items.size(); i++) {
                ItemStack wanted = ItemStack.m_41712_(items.m_128728_(i));
                for (int slot = 0; slot < chest.m_6643_() && !wanted.m_41619_(); slot++) {
                    if (ItemStack.m_150942_(chest.m_8020_(slot), wanted)) {
                        ItemStack taken = chest.m_7407_(slot, wanted.m_41613_());
                        wanted.m_41774_(taken.m_41613_());
                        player.m_150109_().m_150079_(taken);
                    }
                }
            }
            RenmeVioMod.LOGGER.info(
                "[ConfiscatedInventoryRegistry] Restored {} inventory slots to {}",
                items.size(),
                player.m_7755_().getString()
            );
        }

        // Remove from registry after successful restore
        confiscatedInventories.remove(player.m_20148_());
        m_77762_();
        return true;
    }

    /**
     * Remove a confiscation record without restoring items.
     */
    public void clearConfiscationRecord(UUID playerId) {
        // The save state is changed only when a record actually existed.
        if (confiscatedInventories.remove(playerId) != null) {
            RenmeVioMod.LOGGER.debug(
                "[ConfiscatedInventoryRegistry] Cleared confiscation record for {}",
                playerId.toString().substring(0, 8)
            );
            m_77762_();
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // NBT SERIALIZATION
    // ═══════════════════════════════════════════════════════════════════

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();

        // List order follows HashMap iteration, so it is unspecified.
        for (ConfiscatedData data : confiscatedInventories.values()) {
            list.add(data.save());
        }

        tag.m_128365_("confiscated", list);
        return tag;
    }

    public static ConfiscatedInventoryRegistry load(CompoundTag tag) {
        ConfiscatedInventoryRegistry registry = new ConfiscatedInventoryRegistry();

        if (tag.m_128441_("confiscated")) {
            ListTag list = tag.m_128437_("confiscated", 10);
            for (int i = 0; i < list.size(); i++) {
                ConfiscatedData data = ConfiscatedData.load(list.m_128728_(i));
                // Records are keyed by prisonerId. If a saved list repeats an id, the later entry
                // wins.
                registry.confiscatedInventories.put(data.prisonerId, data);
            }
        }

        RenmeVioMod.LOGGER.info(
            "[ConfiscatedInventoryRegistry] Loaded {} confiscated inventory records",
            registry.confiscatedInventories.size()
        );

        return registry;
    }
}
