package com.renmevio.remake.prison.service;

import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.labor.LaborTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Service for managing items across the prison system.
 *
 * <p>Centralizes:
 * <ul>
 *   <li>Confiscation of valuables and contraband</li>
 *   <li>Cell/camp chest operations</li>
 *   <li>Inventory management</li>
 * </ul>
 */
public class ItemService {

    /**
     * INSTANCE is created before VALUABLE_ITEMS and CONTRABAND_ITEMS are initialised. That works
     * only because the constructor reads neither set.
     */
    private static final ItemService INSTANCE = new ItemService();

    public static ItemService get() {
        return INSTANCE;
    }

    private ItemService() {}

    // ========== Confiscation ==========

    /**
     * Confiscate valuable items from player.
     *
     * @param player The player to confiscate from
     * @return List of confiscated item stacks
     */
    public List<ItemStack> confiscateValuables(ServerPlayer player) {
        List<ItemStack> confiscated = new ArrayList<>();
        Inventory inventory = player.m_150109_();

        // Matches on item type alone, so a stack tagged LaborTool is still taken here, unlike in
        // confiscateContraband. Each m_41777_ result is taken before its slot is overwritten.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && isValuable(stack.m_41720_())) {
                confiscated.add(stack.m_41777_());
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }

        if (!confiscated.isEmpty()) {
            RenmeVioMod.LOGGER.info(
                "[ItemService] Confiscated {} valuable stacks from {}",
                confiscated.size(),
                player.m_7755_().getString()
            );
        }

        return confiscated;
    }

    /**
     * Confiscate contraband items from player.
     *
     * @param player The player to confiscate from
     * @return List of confiscated item stacks
     */
    public List<ItemStack> confiscateContraband(ServerPlayer player) {
        List<ItemStack> confiscated = new ArrayList<>();
        Inventory inventory = player.m_150109_();

        // Same slot walk as confiscateValuables. Labor tools are excluded by isContraband, not
        // here.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && isContraband(stack)) {
                confiscated.add(stack.m_41777_());
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }

        if (!confiscated.isEmpty()) {
            RenmeVioMod.LOGGER.info(
                "[ItemService] Confiscated {} contraband stacks from {}",
                confiscated.size(),
                player.m_7755_().getString()
            );
        }

        return confiscated;
    }

    /**
     * Check if an item is considered valuable/confiscatable.
     */
    public boolean isValuable(net.minecraft.world.item.Item item) {
        return VALUABLE_ITEMS.contains(item);
    }

    /**
     * Check if an item is considered contraband.
     * Filters out labor tools.
     */
    public boolean isContraband(ItemStack stack) {
        if (stack.m_41619_()) return false;

        // Labor tools should NOT be confiscated
        if (isLaborTool(stack)) return false;

        return CONTRABAND_ITEMS.contains(stack.m_41720_());
    }

    /**
     * Check if an item is a labor tool (tagged with "LaborTool").
     * These should NOT be confiscated.
     */
    private boolean isLaborTool(ItemStack stack) {
        // The tag is read only after m_41782_ passes. A null tag also counts as not a labor tool.
        if (!stack.m_41782_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("LaborTool");
    }

    // ========== Labor Task Items ==========

    /**
     * Collect task output items from player based on task type.
     * Uses the task's own collectItems() method.
     *
     * @param player The player (labourer)
     * @param task The completed labor task
     * @return List of collected items
     */
    public List<ItemStack> collectTaskItems(ServerPlayer player, LaborTask task) {
        return task.collectItems(player);
    }

    /**
     * Reclaim labor equipment from player after task completion.
     * Wrapper method - actual logic is in task.reclaimEquipment().
     *
     * @param player The player (labourer)
     * @param task The completed labor task
     * @return List of reclaimed equipment items
     */
    public List<ItemStack> reclaimEquipment(
        ServerPlayer player,
        LaborTask task
    ) {
        return task.reclaimEquipment(player);
    }

    // ========== Camp Chest Operations ==========

    /**
     * Find the primary camp loot chest.
     * Uses level-specific CampOwnership to look up camps.
     * Falls back to lazy discovery if no cached position holds a chest.
     *
     * @param level The server level
     * @param campId The camp ID
     * @return BlockPos of the chest, or null if not found
     */
    @Nullable
    public BlockPos findCampChest(ServerLevel level, UUID campId) {
        CampOwnership ownership = CampOwnership.get(level);
        CampOwnership.CampData camp = ownership.getCamp(campId);

        if (camp != null) {
            // First try cached loot chest positions
            if (!camp.getLootChestPositions().isEmpty()) {
                // Cached positions that no longer hold a ChestBlockEntity are skipped but stay in
                // the cache. The first one that still holds a chest is returned.
                for (BlockPos pos : camp.getLootChestPositions()) {
                    BlockEntity be = level.m_7702_(pos);
                    if (be instanceof ChestBlockEntity) {
                        return pos;
                    }
                }
            }

            // Fallback: perform lazy discovery
            if (camp.getCenter() != null) {
                // Runs only when no cached position held a chest, including when the cache is
                // empty. With radius 30 and yRange 15 it checks 61 × 61 × 31 = 115,351 positions.
                List<BlockPos> discovered = discoverLootChests(level, camp, 30);
                if (!discovered.isEmpty()) {
                    // The scan runs x, then z, then y, so this is the match with the lowest x
                    // offset, then lowest z, then lowest y.
                    return discovered.get(0);
                }
            }
        }

        return null;
    }

    /**
     * Find all loot chests in camp.
     * Uses level-specific CampOwnership to look up camps.
     * Performs lazy discovery if no cached position holds a chest.
     *
     * @param level The server level
     * @param campId The camp ID
     * @return List of chest positions
     */
    public List<BlockPos> findAllCampChests(ServerLevel level, UUID campId) {
        CampOwnership ownership = CampOwnership.get(level);
        CampOwnership.CampData camp = ownership.getCamp(campId);

        if (camp == null) {
            // List.of() is immutable, so callers must not add to the result.
            return List.of();
        }

        // First try cached loot chest positions
        if (!camp.getLootChestPositions().isEmpty()) {
            // Unlike findCampChest, this collects every cached position that still holds a chest.
            // Discovery runs only if none do.
            List<BlockPos> valid = new ArrayList<>();
            for (BlockPos pos : camp.getLootChestPositions()) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof ChestBlockEntity) {
                    valid.add(pos);
                }
            }
            if (!valid.isEmpty()) {
                return valid;
            }
        }

        // Fallback: perform lazy discovery
        if (camp.getCenter() != null) {
            return discoverLootChests(level, camp, 30);
        }

        return List.of();
    }

    // ========== Cell Chest Operations ==========

    /**
     * Find a chest in the cell's interior.
     *
     * @param level The server level
     * @param cellId The cell ID
     * @return BlockPos of the chest, or null if none found
     */
    @Nullable
    public BlockPos findCellChest(ServerLevel level, UUID cellId) {
        CellRegistryV2 registry = CellRegistryV2.get(level);
        CellDataV2 cell = registry.getCell(cellId);

        if (cell == null) {
            return null;
        }

        // Find any chest block in the cell's interior
        for (BlockPos pos : cell.getInteriorBlocks()) {
            // Returns the first chest in getInteriorBlocks order. Returns null when the cell is
            // unknown or its interior holds no chest.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ChestBlockEntity) {
                return pos;
            }
        }

        return null;
    }

    // ========== Lazy Discovery ==========

    /**
     * Lazy discovery of loot chests near camp center.
     * Scans for chests with a LOOT marker block directly above.
     *
     * @param level The server level
     * @param camp The camp data
     * @param radius Scan radius
     * @return List of discovered LOOT chest positions
     */
    private List<BlockPos> discoverLootChests(ServerLevel level, CampOwnership.CampData camp, int radius) {
        BlockPos center = camp.getCenter();
        List<BlockPos> found = new ArrayList<>();
        int yRange = 15; // Y-range for scanning

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -yRange; y <= yRange; y++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    BlockEntity be = level.m_7702_(pos);

                    // Check if this is a chest
                    if (be instanceof ChestBlockEntity) {
                        // Check if there's a LOOT marker above
                        BlockPos above = pos.m_7494_();
                        // A chest counts only if a MarkerBlockEntity of type LOOT sits directly
                        // above it. Other chests in range are ignored.
                        BlockEntity markerBe = level.m_7702_(above);

                        if (markerBe instanceof MarkerBlockEntity marker) {
                            if (marker.getMarkerType() == MarkerType.LOOT) {
                                found.add(pos);
                                // Add to camp cache
                                camp.addLootChestPosition(pos);
                            }
                        }
                    }
                }
            }
        }

        // Cache additions happen only when a chest is found, so the dirty mark is needed exactly
        // when found is non-empty.
        if (!found.isEmpty()) {
            // Mark camps as dirty to persist the updated lootChestPositions cache
            CampOwnership.get(level).m_77762_();
            // The log shows only the first 8 characters of the camp UUID string.
            RenmeVioMod.LOGGER.info(
                "[ItemService] Lazy discovery: found {} LOOT chests for camp {} (scanned {}r around {})",
                found.size(),
                camp.getCampId().toString().substring(0, 8),
                radius,
                center.m_123344_()
            );
        }

        return found;
    }

    /**
     * Store items in a container.
     *
     * @param level The server level
     * @param chestPos Position of the container
     * @param items Items to store
     * @return Number of items that couldn't be stored
     */
    public int storeInChest(ServerLevel level, BlockPos chestPos, List<ItemStack> items) {
        // If no Container is at chestPos, the count of every stack is returned as not stored.
        BlockEntity be = level.m_7702_(chestPos);
        if (be instanceof Container container) {
            int notStored = 0;

            for (ItemStack stack : items) {
                // insertIntoContainer gets the m_41777_ result, not the list's stack. A partly
                // stored stack adds only its remainder. Example: stacks of 64 and 10 into a
                // container with room for 50 return 14 + 10 = 24.
                ItemStack remaining = insertIntoContainer(container, stack.m_41777_());
                notStored += remaining.m_41613_();
            }

            return notStored;
        }

        // No container found - all items not stored
        return items.stream().mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Retrieve labor tool from camp chest.
     */
    public ItemStack retrieveToolFromChest(ServerLevel level, BlockPos chestPos, net.minecraft.world.item.Item toolType) {
        BlockEntity be = level.m_7702_(chestPos);
        if (be instanceof Container container) {
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                // Only a stack carrying the LaborTool flag matches, so an untagged item of the
                // same type stays in the chest. Only the first match is taken. f_41583_ is
                // returned when nothing matches or no container is present.
                if (!stack.m_41619_() && stack.m_41720_() == toolType && isLaborTool(stack)) {
                    ItemStack retrieved = stack.m_41777_();
                    container.m_6836_(i, ItemStack.f_41583_);
                    container.m_6596_();
                    return retrieved;
                }
            }
            return ItemStack.f_41583_;
        }
        return ItemStack.f_41583_;
    }

    private ItemStack insertIntoContainer(Container container, ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;

        // Try to stack with existing items first
        for (int i = 0; i < container.m_6643_() && !stack.m_41619_(); i++) {
            ItemStack slotStack = container.m_8020_(i);
            if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, stack)
                    && slotStack.m_41613_() < slotStack.m_41741_()) {
                int space = slotStack.m_41741_() - slotStack.m_41613_();
                int toAdd = Math.min(space, stack.m_41613_());
                slotStack.m_41769_(toAdd);
                stack.m_41774_(toAdd);
            }
        }

        // Put remaining in empty slots
        for (int i = 0; i < container.m_6643_() && !stack.m_41619_(); i++) {
            if (container.m_8020_(i).m_41619_()) {
                container.m_6836_(i, stack.m_41777_());
                // Setting the count to 0 ends the loop after the first empty slot is used.
                stack.m_41764_(0);
            }
        }

        // Mark container as modified
        if (container instanceof BlockEntity blockEntity) {
            blockEntity.m_6596_();
        }

        return stack;
    }

    // ========== Utility ==========

    /**
     * Clear the player's hotbar, main inventory and offhand.
     */
    public List<ItemStack> clearInventory(ServerPlayer player) {
        List<ItemStack> cleared = new ArrayList<>();
        Inventory inventory = player.m_150109_();

        // Clear hotbar and main inventory
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                cleared.add(stack.m_41777_());
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }

        // Clear offhand
        ItemStack offhand = inventory.f_35976_.get(0);
        if (!offhand.m_41619_()) {
            cleared.add(offhand.m_41777_());
            inventory.f_35976_.set(0, ItemStack.f_41583_);
        }

        RenmeVioMod.LOGGER.info(
            "[ItemService] Cleared {} stacks from {}'s inventory",
            cleared.size(),
            player.m_7755_().getString()
        );

        return cleared;
    }

    // ========== Item Lists ==========

    private static final Set<Item> VALUABLE_ITEMS = Set.of(
        Items.f_42415_,
        Items.f_42616_,
        Items.f_42417_,
        Items.f_42416_,
        Items.f_42418_,
        Items.f_42419_,
        Items.f_41959_,
        Items.f_42110_,
        Items.f_41912_,
        Items.f_41913_,
        Items.f_42791_,
        Items.f_42534_,
        Items.f_41854_,
        Items.f_151049_
    );

    /**
     * Items confiscated by confiscateContraband().
     */
    private static final Set<Item> CONTRABAND_ITEMS = Set.of(
        Items.f_42388_,
        Items.f_42383_,
        Items.f_42430_,
        Items.f_42425_,
        Items.f_42420_,
        Items.f_42393_,
        Items.f_42411_,
        Items.f_42717_,
        Items.f_42713_,
        Items.f_42391_,
        Items.f_42386_,
        Items.f_42433_,
        Items.f_42428_,
        Items.f_42423_,
        Items.f_42396_,
        Items.f_42390_,
        Items.f_42395_,
        Items.f_42584_,
        Items.f_42730_,
        Items.f_42741_,
        Items.f_42409_,
        Items.f_42613_,
        Items.f_41996_
    );

}
