// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.DispenserBlockEntity): nine slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(9, ItemStack.f_41583_);

    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58922_, pos, state);
    }

    /** getRandomSlot: one of the filled slots, or -1 */
    public int m_222761_(RandomSource random) {
        // Minecraft first unpacks any loot table into the slots; this stub picks only from the
        // stored items.
        int found = -1, seen = 1;
        for (int i = 0; i < items.size(); ++i) {
            if (!items.get(i).m_41619_() && random.m_188503_(seen++) == 0) found = i;
        }
        return found;
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() { return items; }
}
