// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Inventory): a player's 36 main slots, 4 armor
// slots and offhand, with the selected hotbar slot. Container index: 0-35 main, 36-39 armor (feet..head), 40 offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    /** The plain-named copy of f_35977_ (the mod reads both); setSelected keeps them equal, getSelected re-syncs. */
    public int selected;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** Plain helper: selects a hotbar slot (sets f_35977_ and selected). */
    public void setSelected(int slot) {
        this.f_35977_ = slot;
        this.selected = slot;
    }

    /** removeFromSelected(all): the selected stack, or one of it */
    public ItemStack m_182403_(boolean all) {
        ItemStack s = m_36056_();
        return s.m_41619_() ? ItemStack.f_41583_ : m_7407_(f_35977_, all ? s.m_41613_() : 1);
    }

    /** getSelected */
    public ItemStack m_36056_() {
        this.selected = f_35977_;
        return m_36045_(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** getDestroySpeed(state): the selected stack's */
    public float m_36020_(net.minecraft.world.level.block.state.BlockState state) { return m_36056_().m_41691_(state); }

    /** isHotbarSlot */
    public static boolean m_36045_(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.m_41619_() && ItemStack.m_150942_(here, stack) && here.m_41753_()
                && here.m_41613_() < here.m_41741_() && here.m_41613_() < m_6893_();
    }

    /** getFreeSlot: first empty main slot, or -1 */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); ++i) if (f_35974_.get(i).m_41619_()) return i;
        return NOT_FOUND_INDEX;
    }

    /** findSlotMatchingItem: a main slot holding the same item and tag, or -1 */
    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); ++i) {
            if (!f_35974_.get(i).m_41619_() && ItemStack.m_150942_(stack, f_35974_.get(i))) return i;
        }
        return NOT_FOUND_INDEX;
    }

    /** getSlotWithRemainingSpace: selected, offhand, then the main slots */
    public int m_36050_(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(m_8020_(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < f_35974_.size(); ++i) {
            if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) return i;
        }
        return NOT_FOUND_INDEX;
    }

    private int addResource(ItemStack stack) {
        int slot = m_36050_(stack);
        if (slot == NOT_FOUND_INDEX) slot = m_36062_();
        return slot == NOT_FOUND_INDEX ? stack.m_41613_() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.m_41613_();
        ItemStack here = m_8020_(slot);
        if (here.m_41619_()) {
            here = stack.m_255036_(0);
            m_6836_(slot, here);
        }
        int room = Math.min(here.m_41741_(), m_6893_()) - here.m_41613_();
        int move = Math.min(count, room);
        if (move <= 0) return count;
        here.m_41769_(move);
        here.m_41754_(5);
        return count - move;
    }

    /** add(stack): puts as much of the stack as fits (the stack shrinks by what went in); true if any went in. */
    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }
    public boolean add(ItemStack stack) { return m_36054_(stack); }

    /** placeItemBackInInventory: what doesn't fit is dropped at the player. */
    public void m_150079_(ItemStack stack) {
        // No slot-update packet is sent for what goes in. Minecraft sends one to a server player's
        // client for each slot it fills.
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    /** add(slot, stack) */
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_41768_()) {
            if (slot == -1) slot = m_36062_();
            if (slot >= 0) {
                f_35974_.set(slot, stack.m_41777_());
                f_35974_.get(slot).m_41754_(5);
                stack.m_41764_(0);
                m_6596_();
                return true;
            }
            if (f_35978_.m_150110_().f_35937_) {
                stack.m_41764_(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        m_6596_();
        return stack.m_41613_() < before;
    }

    private NonNullList<ItemStack> compartmentFor(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        int[] s = {slot};
        NonNullList<ItemStack> list = compartmentFor(s);
        if (list == null || list.get(s[0]).m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = list.get(s[0]).m_41620_(amount);
        // An emptied slot gets the shared empty stack here. Minecraft leaves the zero-count stack
        // left by the split in place.
        if (list.get(s[0]).m_41619_()) list.set(s[0], ItemStack.f_41583_);
        m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = compartmentFor(s);
        if (list == null || list.get(s[0]).m_41619_()) return ItemStack.f_41583_;
        ItemStack out = list.get(s[0]);
        list.set(s[0], ItemStack.f_41583_);
        return out;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> list = compartmentFor(s);
        if (list != null) list.set(s[0], stack);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] s = {slot};
        // A negative slot gives the empty stack here. In Minecraft's getItem, a negative index
        // reaches the main list and throws IndexOutOfBoundsException.
        if (slot < 0) return ItemStack.f_41583_;
        NonNullList<ItemStack> list = compartmentFor(s);
        return list == null ? ItemStack.f_41583_ : list.get(s[0]);
    }

    @Override
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) if (!s.m_41619_()) return false;
        }
        return true;
    }

    /** tick: lets every held stack run its item's inventoryTick */
    public void m_36068_() {
        this.selected = f_35977_;
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); ++i) {
                if (!list.get(i).m_41619_()) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
            }
        }
    }

    /** save(list): main slots as Slot 0-35, armor as 100-103, offhand as 150 */
    public ListTag m_36026_(ListTag list) {
        saveList(list, f_35974_, 0);
        saveList(list, f_35975_, 100);
        saveList(list, f_35976_, 150);
        return list;
    }

    private static void saveList(ListTag out, NonNullList<ItemStack> items, int base) {
        for (int i = 0; i < items.size(); ++i) {
            if (!items.get(i).m_41619_()) {
                CompoundTag c = new CompoundTag();
                c.m_128344_("Slot", (byte) (i + base));
                items.get(i).m_41739_(c);
                out.add(c);
            }
        }
    }

    /** load(list) */
    public void m_36035_(ListTag list) {
        f_35974_.clear();
        f_35975_.clear();
        f_35976_.clear();
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag c = list.m_128728_(i);
            int slot = c.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(c);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < f_35975_.size() + 100) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < f_35976_.size() + 150) f_35976_.set(slot - 150, stack);
        }
    }

    /** contains(stack): a stack of the same item and tag */
    public boolean m_36063_(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true;
        }
        return false;
    }

    /** countItem */
    @Override
    public int m_18947_(Item item) {
        int n = 0;
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    /** replaceWith(other) */
    public void m_36006_(Inventory other) {
        for (int i = 0; i < m_6643_(); ++i) m_6836_(i, other.m_8020_(i));
        setSelected(other.f_35977_);
    }

    /** dropAll */
    public void m_36071_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); ++i) {
                ItemStack s = list.get(i);
                if (!s.m_41619_()) {
                    f_35978_.m_36176_(s, true);
                    list.set(i, ItemStack.f_41583_);
                }
            }
        }
    }

    @Override
    public void m_6596_() { ++timesChanged; }

    @Override
    public boolean m_6542_(Player player) {
        return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }
}
