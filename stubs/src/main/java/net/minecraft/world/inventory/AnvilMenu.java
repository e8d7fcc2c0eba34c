// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.AnvilMenu): two inputs and a result, then the player's
// inventory. With two inputs Forge's AnvilUpdateEvent decides the result (the game's own repairing and enchanting are
// not in the stand-in, and it keeps no experience levels, so the cost is not paid).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            m_6640_();
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player player;
    private String itemName;
    private int cost;
    private int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.f_39964_, containerId);
        this.player = inventory.f_35978_;
        m_38897_(new Slot(inputSlots, 0, 27, 47));
        m_38897_(new Slot(inputSlots, 1, 76, 47));
        m_38897_(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) { return false; }

            @Override
            public boolean m_8010_(Player player) { return cost > 0 && m_6657_(); }

            @Override
            public void m_142406_(Player player, ItemStack stack) { onTake(); }
        });
        addPlayerSlots(inventory, 8, 84);
    }

    /** createResult: with two inputs, the result and cost of Forge's AnvilUpdateEvent (nothing when cancelled) */
    public void m_6640_() {
        ItemStack left = inputSlots.m_8020_(0), right = inputSlots.m_8020_(1);
        resultSlots.m_6836_(0, ItemStack.f_41583_);
        cost = 0;
        if (left.m_41619_() || right.m_41619_()) return;
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, itemName, 0, player);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getOutput().m_41619_()) return;
        resultSlots.m_6836_(0, event.getOutput());
        cost = event.getCost();
        repairItemCountCost = event.getMaterialCost();
    }

    /** onTake: the left input is used up, the right one by the material cost (all of it when none) */
    private void onTake() {
        inputSlots.m_6836_(0, ItemStack.f_41583_);
        ItemStack right = inputSlots.m_8020_(1);
        if (repairItemCountCost > 0 && right.m_41613_() > repairItemCountCost) {
            right.m_41774_(repairItemCountCost);
            inputSlots.m_6836_(1, right);
        } else {
            inputSlots.m_6836_(1, ItemStack.f_41583_);
        }
        cost = 0;
    }

    /** removed: the inputs go back to the player */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < 2; i++) if (!inputSlots.m_8020_(i).m_41619_()) player.m_150109_().m_36054_(inputSlots.m_8016_(i));
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    /** quickMoveStack: result and inputs to the player's inventory; from it into the inputs */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_() || !slot.m_8010_(player)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack result = stack.m_41777_();
        if (index < 3 ? !m_38903_(stack, 3, 39, true) : !m_38903_(stack, 0, 2, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        if (index == 2) slot.m_142406_(player, result);
        return result;
    }
}
