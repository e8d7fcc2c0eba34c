// Stand-in for Minecraft 1.20.1 (net.minecraft.world.SimpleContainer): a plain list of stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;
    /**
     * Nothing can add to this list, so setChanged notifies no one, unlike vanilla, which calls
     * each listener given to addListener.
     */
    private final List<Runnable> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
        for (int i = 0; i < stacks.length; i++) f_19147_.set(i, stacks[i]);
    }

    @Override
    public int m_6643_() { return size; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : f_19147_) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < f_19147_.size() ? f_19147_.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot < 0 || slot >= f_19147_.size() || f_19147_.get(slot).m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = f_19147_.get(slot).m_41620_(amount);
        // Vanilla leaves the emptied stack in the slot; this stub swaps in the shared empty stack.
        if (f_19147_.get(slot).m_41619_()) f_19147_.set(slot, ItemStack.f_41583_);
        m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        f_19147_.set(slot, ItemStack.f_41583_);
        return s;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override
    public void m_6596_() { for (Runnable r : listeners) r.run(); }

    @Override
    public boolean m_6542_(Player player) { return true; }

    @Override
    public void m_6211_() {
        for (int i = 0; i < size; i++) f_19147_.set(i, ItemStack.f_41583_);
        m_6596_();
    }
}
