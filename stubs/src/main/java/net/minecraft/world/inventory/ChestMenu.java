// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.ChestMenu): a container's rows of nine slots, then the
// player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    /** threeRows(id, inventory) (the client's menu) */
    public ChestMenu(int containerId, Inventory inventory) {
        this(MenuType.f_39959_, containerId, inventory, new SimpleContainer(27), 3);
    }

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        m_38869_(container, rows * 9);
        this.container = container;
        this.containerRows = rows;
        for (int row = 0; row < rows; ++row)
            for (int col = 0; col < 9; ++col) m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        addPlayerSlots(inventory, 8, 103 + (rows - 4) * 18);
    }

    @Override
    public boolean m_6875_(Player player) { return container.m_6542_(player); }

    /** quickMoveStack: container slots to the player's inventory and back */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack result = stack.m_41777_();
        int n = containerRows * 9;
        if (index < n ? !m_38903_(stack, n, f_38839_.size(), true) : !m_38903_(stack, 0, n, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return result;
    }
}
