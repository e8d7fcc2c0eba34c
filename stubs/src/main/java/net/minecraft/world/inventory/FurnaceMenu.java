// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.FurnaceMenu): the furnace's input, fuel and result slots,
// then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public class FurnaceMenu extends AbstractContainerMenu {
    private final Container furnace;

    public FurnaceMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3));
    }

    public FurnaceMenu(int containerId, Inventory inventory, Container furnace) {
        super(MenuType.f_39970_, containerId);
        m_38869_(furnace, 3);
        this.furnace = furnace;
        m_38897_(new Slot(furnace, 0, 56, 17));
        // Unlike vanilla's fuel slot, this one refuses an empty bucket.
        m_38897_(new Slot(furnace, 1, 56, 53) {
            @Override
            public boolean m_5857_(ItemStack stack) { return AbstractFurnaceBlockEntity.burnDuration(stack) > 0; }
        });
        // Taking the result awards no experience, unlike vanilla's result slot.
        m_38897_(new Slot(furnace, 2, 116, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) { return false; }
        });
        addPlayerSlots(inventory, 8, 84);
    }

    @Override
    public boolean m_6875_(Player player) { return furnace.m_6542_(player); }

    /** quickMoveStack: furnace slots to the player's inventory; from it, what smelts to the input, fuel to the fuel slot */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 3) return quickMoveBetweenContainerAndInventory(index, 3);
        Slot slot = f_38839_.get(index);
        ItemStack stack = slot.m_7993_(), moved = stack.m_41777_();
        int to = player.m_9236_().m_7465_().m_44015_(RecipeType.f_44108_, new SimpleContainer(stack), player.m_9236_()).isPresent() ? 0
            : AbstractFurnaceBlockEntity.burnDuration(stack) > 0 ? 1 : -1;
        // Vanilla shifts other stacks between main inventory and hotbar; here they stay put.
        if (to < 0 || !m_38903_(stack, to, to + 1, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return moved;
    }
}
