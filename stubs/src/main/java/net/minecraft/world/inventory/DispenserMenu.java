// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.DispenserMenu): the dispenser's nine slots, then the
// player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DispenserMenu extends AbstractContainerMenu {
    private final Container dispenser;

    public DispenserMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(9));
    }

    public DispenserMenu(int containerId, Inventory inventory, Container dispenser) {
        super(MenuType.f_39963_, containerId);
        // Unlike vanilla, the dispenser gets no startOpen call here and no stopOpen on close.
        m_38869_(dispenser, 9);
        this.dispenser = dispenser;
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 3; ++col) m_38897_(new Slot(dispenser, col + row * 3, 62 + col * 18, 17 + row * 18));
        addPlayerSlots(inventory, 8, 84);
    }

    @Override
    public boolean m_6875_(Player player) { return dispenser.m_6542_(player); }

    /** quickMoveStack: dispenser slots to the player's inventory and back */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveBetweenContainerAndInventory(index, 9);
    }
}
