// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity): the three slots
// (input 0, fuel 1, result 2). Each server tick it burns fuel (coal and charcoal 80 s, a coal block 800 s, a blaze rod
// 120 s) while its input has a smelting recipe and room in the result slot, and smelts one input item per recipe cook
// time; the block is LIT while fuel burns.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractFurnaceBlockEntity extends RandomizableContainerBlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(3, ItemStack.f_41583_);
    private int litTime;
    private int cookingProgress;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.f_58917_, pos, state);
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() { return items; }

    /** getBurnDuration: ticks a fuel item burns (0: not a fuel) */
    public static int burnDuration(ItemStack fuel) {
        if (fuel.m_150930_(Items.f_42413_) || fuel.m_150930_(Items.f_42414_)) return 1600;
        if (fuel.m_150930_(Items.f_42200_)) return 16000;
        return fuel.m_150930_(Items.f_42585_) ? 2400 : 0;
    }

    /** serverTick */
    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.litTime > 0;
        if (wasLit) --furnace.litTime;
        ItemStack input = furnace.items.get(0), fuel = furnace.items.get(1);
        boolean changed = false;
        if (furnace.litTime > 0 || !fuel.m_41619_() && !input.m_41619_()) {
            SmeltingRecipe recipe = level.m_7465_().m_44015_(RecipeType.f_44108_, furnace, level).orElse(null);
            if (furnace.litTime <= 0 && furnace.canBurn(recipe) && burnDuration(fuel) > 0) {
                furnace.litTime = burnDuration(fuel);
                fuel.m_41774_(1);
                changed = true;
            }
            if (furnace.litTime > 0 && furnace.canBurn(recipe)) {
                if (++furnace.cookingProgress >= recipe.m_43753_()) {
                    furnace.cookingProgress = 0;
                    ItemStack result = furnace.items.get(2);
                    if (result.m_41619_()) furnace.items.set(2, recipe.result()); else result.m_41769_(recipe.result().m_41613_());
                    input.m_41774_(1);
                    changed = true;
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, furnace.cookingProgress - 2);
        }
        if (wasLit != furnace.litTime > 0) {
            level.m_7731_(pos, state.m_61124_(AbstractFurnaceBlock.f_48684_, furnace.litTime > 0), 3);
            changed = true;
        }
        if (changed) furnace.m_6596_();
    }

    /** canBurn: an input with a recipe whose result fits in the result slot */
    private boolean canBurn(@Nullable SmeltingRecipe recipe) {
        if (items.get(0).m_41619_() || recipe == null) return false;
        ItemStack result = items.get(2), made = recipe.result();
        return result.m_41619_() || ItemStack.m_150942_(result, made) && result.m_41613_() + made.m_41613_() <= result.m_41741_();
    }
}
