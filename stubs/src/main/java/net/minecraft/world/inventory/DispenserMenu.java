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
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack result = stack.m_41777_();
        if (index < 9 ? !m_38903_(stack, 9, 45, true) : !m_38903_(stack, 0, 9, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return result;
    }
}
