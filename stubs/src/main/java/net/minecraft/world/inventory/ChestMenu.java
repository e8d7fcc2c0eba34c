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
        // Unlike vanilla, which calls startOpen on the container here and stopOpen on close, the
        // stub never tells the container.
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
        return quickMoveBetweenContainerAndInventory(index, containerRows * 9);
    }
}
