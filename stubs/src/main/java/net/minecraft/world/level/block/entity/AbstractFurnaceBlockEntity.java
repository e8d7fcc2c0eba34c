// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity): the three slots (input 0, fuel 1, result 2); plain smelting
// of the input's recipe result one item per 200 ticks is not run (no block-entity ticking in the stand-in).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractFurnaceBlockEntity extends RandomizableContainerBlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(3, ItemStack.f_41583_);

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.f_58917_, pos, state);
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() { return items; }
}
