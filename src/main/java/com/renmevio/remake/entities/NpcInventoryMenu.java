/*
 * Lets a player move items between an EntityDamsel's own inventory list, its four armor slots and
 * main hand, and the player's inventory. The server constructor wraps the live NPC. The client
 * copy is built by createClientMenu from an entity id, a slot count and a name read from the
 * buffer, and falls back to plain SimpleContainers when that id does not resolve to an
 * EntityDamsel. Both constructors register slots in the same order: NPC inventory, then five
 * equipment slots, then the player's 36 slots. m_7648_ computes its index ranges from that order.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.core.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for NPC inventory GUI.
 * Allows player to view/take items from NPC inventory and equipment.
 */
public class NpcInventoryMenu extends AbstractContainerMenu {

    // The NPC being interacted with
    @Nullable
    private final EntityDamsel npc;

    // Client-side synced data
    private final Container npcContainer;
    /**
     * Fixed at construction, so the grid layout and the index ranges in m_7648_ do not follow
     * later changes to the NPC's inventory size. NpcInventoryContainer.m_6643_, by contrast, asks
     * the NPC on every call.
     */
    private final int npcSlotCount;
    private final String npcName;

    // GUI layout constants
    private static final int SLOT_SIZE = 18;
    /**
     * Used as the width of both the NPC grid and the player grid, and as the divisor for the row
     * count.
     */
    private static final int SLOTS_PER_ROW = 9;

    /**
     * Factory constructor for Forge menu registration.
     */
    public static NpcInventoryMenu createClientMenu(
        int containerId,
        Inventory playerInventory,
        FriendlyByteBuf buf
    ) {
        // The buffer is read in sequence, so the sender must write the entity id, the slot count
        // and then the name in exactly this order.
        int entityId = buf.readInt();
        int inventorySize = buf.readInt();
        String name = buf.m_130136_(64);

        // Get entity from client world
        Entity entity =
            playerInventory.f_35978_.m_9236_().m_6815_(entityId);
        // An id that resolves to nothing, or to another entity type, leaves npc null. That
        // switches the constructor to its fallback containers and makes m_6875_ return false.
        EntityDamsel npc = entity instanceof EntityDamsel ? (EntityDamsel) entity : null;

        return new NpcInventoryMenu(containerId, playerInventory, npc, inventorySize, name);
    }

    /**
     * Server-side constructor.
     */
    public NpcInventoryMenu(int containerId, Inventory playerInventory, EntityDamsel npc) {
        super(ModMenuTypes.NPC_INVENTORY.get(), containerId);
        this.npc = npc;
        this.npcSlotCount = npc.getNpcInventorySize();
        this.npcName = npc.getDamselName();

        // Create container wrapper with size limit
        this.npcContainer = new NpcInventoryContainer(npc);

        // Add NPC inventory slots
        addNpcSlots();

        // Add NPC equipment slots
        addEquipmentSlots();

        // Add player inventory slots
        addPlayerInventorySlots(playerInventory);
    }

    /**
     * Client-side constructor (from network).
     */
    private NpcInventoryMenu(int containerId, Inventory playerInventory, @Nullable EntityDamsel npc, int inventorySize, String npcName) {
        super(ModMenuTypes.NPC_INVENTORY.get(), containerId);
        this.npc = npc;
        this.npcSlotCount = inventorySize;
        this.npcName = npcName;

        // Wrap the NPC's inventory when the entity is known on the client
        if (npc != null) {
            // With the entity known, the NPC slots read and write the entity's own list through
            // the wrapper.
            this.npcContainer = new NpcInventoryContainer(npc);
        } else {
            // Fallback for client-side sync
            this.npcContainer = new SimpleContainer(inventorySize);
        }

        // Same order as the server constructor, so slot indices mean the same thing on both sides.
        addNpcSlots();
        addEquipmentSlots();
        addPlayerInventorySlots(playerInventory);
    }

    /**
     * Adds NPC inventory slots (rows of 9).
     */
    private void addNpcSlots() {
        // Rounds up to whole rows: 20 slots give (20 + 8) / 9 = 3 rows, 9 give 1, and 0 give none.
        int rows = (npcSlotCount + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW;
        int startX = 8;
        int startY = 18;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < SLOTS_PER_ROW; col++) {
                int slotIndex = row * SLOTS_PER_ROW + col;
                // Cuts off the last, partial row; with 20 slots the third row holds only indices
                // 18 and 19.
                if (slotIndex >= npcSlotCount) break;

                int x = startX + col * SLOT_SIZE;
                int y = startY + row * SLOT_SIZE;
                this.m_38897_(new Slot(npcContainer, slotIndex, x, y));
            }
        }
    }

    /**
     * Adds player inventory slots (3 rows + hotbar).
     */
    private void addPlayerInventorySlots(Inventory playerInventory) {
        // Recomputed from npcSlotCount so that the player grid starts 13 pixels below the last NPC
        // row; for 20 NPC slots that is 18 + 3 * 18 + 13 = 85.
        int rows = (npcSlotCount + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW;
        int playerInvY = 18 + rows * SLOT_SIZE + 13;

        // Main inventory (3 rows of 9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < SLOTS_PER_ROW; col++) {
                int x = 8 + col * SLOT_SIZE;
                int y = playerInvY + row * SLOT_SIZE;
                // Indices 9 to 35 of the player's inventory fill the three main rows; indices 0 to
                // 8 go to the hotbar below.
                this.m_38897_(new Slot(playerInventory, col + row * SLOTS_PER_ROW + 9, x, y));
            }
        }

        // Hotbar
        int hotbarY = playerInvY + 3 * SLOT_SIZE + 4;
        // The hotbar sits 4 pixels under the main rows; with 20 NPC slots that is 85 + 54 + 4 =
        // 143.
        for (int col = 0; col < SLOTS_PER_ROW; col++) {
            int x = 8 + col * SLOT_SIZE;
            this.m_38897_(new Slot(playerInventory, col, x, hotbarY));
        }
    }

    /**
     * Adds equipment slots on the right side.
     * Uses custom slots that read/write directly from NPC's equipment.
     */
    private void addEquipmentSlots() {
        // Armor slots stack at y 29, 47, 65 and 83. The main hand goes one slot lower plus a
        // 4-pixel gap, at 29 + 72 + 4 = 105.
        int equipX = 185;
        int equipY = 29;

        // Order matters: m_7648_ treats the first four equipment indices as the armor range, so
        // the main hand must stay fifth.
        EquipmentSlot[] armorSlots = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
        };

        if (npc != null) {
            // Use NPC-connected slots that sync with actual equipment
            for (int i = 0; i < 4; i++) {
                // Each armor slot reads and writes the NPC's equipment directly rather than a
                // container of its own.
                this.m_38897_(new NpcArmorSlot(npc, armorSlots[i], equipX, equipY + i * SLOT_SIZE));
            }

            // Main hand slot
            this.m_38897_(new NpcMainHandSlot(npc, equipX, equipY + 4 * SLOT_SIZE + 4));
        } else {
            // Fallback for client: use dummy slots
            SimpleContainer dummyContainer = new SimpleContainer(5);
            // The fallback slots repeat NpcArmorSlot's placement rule and its limit of one. Their
            // stacks, however, live in a local container that is not connected to any entity.
            for (int i = 0; i < 4; i++) {
                final EquipmentSlot slotType = armorSlots[i];
                this.m_38897_(new Slot(dummyContainer, i, equipX, equipY + i * SLOT_SIZE) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        if (stack.m_41619_()) return true;
                        if (stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem armor) {
                            return armor.m_40402_() == slotType;
                        }
                        return false;
                    }

                    @Override
                    public int m_6641_() {
                        return 1;
                    }
                });
            }
            // This fifth dummy slot stands in the main hand's place and keeps the equipment count
            // at five, which m_7648_ relies on.
            this.m_38897_(new Slot(dummyContainer, 4, equipX, equipY + 4 * SLOT_SIZE + 4));
        }
    }

    /**
     * Moves the stack in slotIndex to the other side and returns a copy of what the slot held
     * before. If the move fails, it returns the empty stack and leaves the slot untouched.
     */
    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(slotIndex);

        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            result = slotStack.m_41777_();

            int equipmentStart = npcSlotCount;
            // Five equipment slots follow the NPC inventory. With 20 NPC slots, indices 20 to 24
            // are equipment and 25 onward belong to the player.
            int equipmentEnd = npcSlotCount + 5;
            int playerInvStart = equipmentEnd;

            // NPC inventory -> player inventory
            if (slotIndex < npcSlotCount) {
                if (!this.m_38903_(slotStack, playerInvStart, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            }
            // Equipment slots -> player inventory
            else if (slotIndex < equipmentEnd) {
                if (!this.m_38903_(slotStack, playerInvStart, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            }
            // Player inventory -> NPC / equipment
            else {
                // Try equipment first if armor
                boolean moved = false;
                // Armor first tries only the four indices ending at equipmentStart + 4, so the
                // main hand slot is never a target for this path.
                if (slotStack.m_41720_() instanceof net.minecraft.world.item.ArmorItem) {
                    moved = this.m_38903_(slotStack, equipmentStart, equipmentStart + 4, false);
                }

                // Then try NPC inventory
                if (!moved && !slotStack.m_41619_()) {
                    moved = this.m_38903_(slotStack, 0, npcSlotCount, false);
                }

                if (!moved) {
                    return ItemStack.f_41583_;
                }
            }

            // An emptied stack is written back through m_269060_, which NpcArmorSlot and
            // NpcMainHandSlot override so that the NPC's equipment is cleared. Otherwise the slot
            // is only notified through m_6654_.
            if (slotStack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }

        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        if (npc == null || !npc.m_6084_()) {
            return false;
        }
        // Same 64.0 limit as NpcInventoryContainer.m_6542_.
        return player.m_20280_(npc) <= 64.0;
    }

    /**
     * Gets the NPC name for display.
     */
    public String getNpcName() {
        return this.npcName;
    }

    /**
     * Gets the NPC entity.
     */
    @Nullable
    public EntityDamsel getNpc() {
        return this.npc;
    }

    /**
     * Gets the NPC inventory size.
     */
    public int getNpcSlotCount() {
        return this.npcSlotCount;
    }

    /**
     * Container wrapper that delegates to NPC's inventory.
     */
    private static class NpcInventoryContainer implements Container {
        private final EntityDamsel npc;

        NpcInventoryContainer(EntityDamsel npc) {
            this.npc = npc;
        }

        /**
         * Reads the size from the NPC on every call, while the menu's slot count was fixed when
         * the menu was built.
         */
        @Override
        public int m_6643_() {
            return npc.getNpcInventorySize();
        }

        @Override
        public boolean m_7983_() {
            // Reports empty only when every index below the current size holds an empty stack.
            for (int i = 0; i < m_6643_(); i++) {
                if (!m_8020_(i).m_41619_()) return false;
            }
            return true;
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return npc.getNpcInventory().get(slot);
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            ItemStack stack = m_8020_(slot);
            if (stack.m_41619_()) return ItemStack.f_41583_;

            // Taking the full count or more puts an empty stack in the list and returns a copy;
            // asking for 10 of a 6-stack returns all 6.
            if (amount >= stack.m_41613_()) {
                ItemStack removed = stack.m_41777_();
                npc.getNpcInventory().set(slot, ItemStack.f_41583_);
                m_6596_();
                return removed;
            } else {
                // A smaller amount is split from the stored stack object without any set on the
                // list; asking for 2 of a 6-stack returns 2.
                ItemStack split = stack.m_41620_(amount);
                m_6596_();
                return split;
            }
        }

        @Override
        public ItemStack m_8016_(int slot) {
            // Reads the stack before clearing, so the returned stack is what the slot held.
            ItemStack stack = m_8020_(slot).m_41777_();
            npc.getNpcInventory().set(slot, ItemStack.f_41583_);
            return stack;
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            npc.getNpcInventory().set(slot, stack);
            m_6596_();
        }

        @Override
        public void m_6596_() {
            // No-op: changes are written straight into the NPC's inventory list
        }

        @Override
        public boolean m_6542_(Player player) {
            return npc.m_6084_() && player.m_20280_(npc) <= 64.0;
        }

        @Override
        public void m_6211_() {
            // Clears only up to the size the NPC reports at the time of the call.
            for (int i = 0; i < m_6643_(); i++) {
                npc.getNpcInventory().set(i, ItemStack.f_41583_);
            }
            m_6596_();
        }
    }

    /**
     * Custom slot that reads/writes directly from NPC's armor slots.
     */
    private static class NpcArmorSlot extends Slot {
        private final EntityDamsel npc;
        private final EquipmentSlot equipmentSlot;

        NpcArmorSlot(EntityDamsel npc, EquipmentSlot slot, int x, int y) {
            // The one-slot SimpleContainer only satisfies the Slot constructor; every read and
            // write below goes to the NPC's equipment instead.
            super(new SimpleContainer(1), 0, x, y);
            this.npc = npc;
            this.equipmentSlot = slot;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Empty stacks are always accepted. Otherwise the item must be an ArmorItem whose
            // m_40402_ equals this slot's EquipmentSlot, so an item reporting CHEST fits only the
            // CHEST slot.
            if (stack.m_41619_()) return true;
            if (stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem armor) {
                return armor.m_40402_() == equipmentSlot;
            }
            return false;
        }

        @Override
        public ItemStack m_7993_() {
            return npc.m_6844_(equipmentSlot);
        }

        @Override
        public void m_5852_(ItemStack stack) {
            npc.m_8061_(equipmentSlot, stack);
        }

        @Override
        public void m_269060_(ItemStack stack) {
            npc.m_8061_(equipmentSlot, stack);
        }

        @Override
        public ItemStack m_6201_(int amount) {
            ItemStack current = m_7993_();
            if (current.m_41619_()) return ItemStack.f_41583_;

            // A full take clears the equipment slot. A partial take splits the stack and writes
            // the remainder back through m_8061_.
            if (amount >= current.m_41613_()) {
                ItemStack removed = current.m_41777_();
                npc.m_8061_(equipmentSlot, ItemStack.f_41583_);
                return removed;
            } else {
                ItemStack split = current.m_41620_(amount);
                npc.m_8061_(equipmentSlot, current);
                return split;
            }
        }

        @Override
        public boolean m_6657_() {
            return !m_7993_().m_41619_();
        }

        @Override
        public int m_6641_() {
            // Armor slots hold one item at a time, while the main hand slot allows 64.
            return 1;
        }
    }

    /**
     * Custom slot that reads/writes directly from NPC's main hand.
     */
    private static class NpcMainHandSlot extends Slot {
        private final EntityDamsel npc;

        NpcMainHandSlot(EntityDamsel npc, int x, int y) {
            // The backing container is unused, as in NpcArmorSlot; the main hand is read through
            // m_21205_ and written through setMainHandItem.
            super(new SimpleContainer(1), 0, x, y);
            this.npc = npc;
        }

        @Override
        public ItemStack m_7993_() {
            return npc.m_21205_();
        }

        @Override
        public void m_5852_(ItemStack stack) {
            npc.setMainHandItem(stack);
        }

        @Override
        public void m_269060_(ItemStack stack) {
            npc.setMainHandItem(stack);
        }

        @Override
        public ItemStack m_6201_(int amount) {
            ItemStack current = m_7993_();
            if (current.m_41619_()) return ItemStack.f_41583_;

            if (amount >= current.m_41613_()) {
                ItemStack removed = current.m_41777_();
                npc.setMainHandItem(ItemStack.f_41583_);
                return removed;
            } else {
                ItemStack split = current.m_41620_(amount);
                // Writes the remainder back after a partial take, so the NPC's hand is updated
                // through setMainHandItem.
                npc.setMainHandItem(current);
                return split;
            }
        }

        @Override
        public boolean m_6657_() {
            return !m_7993_().m_41619_();
        }

        @Override
        public int m_6641_() {
            return 64;
        }
    }
}
