// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.SmeltingRecipe): one input item cooks into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe extends AbstractCookingRecipe {
    private final Item input;
    private final ItemStack result;
    private final int cookingTime;

    /** Plain constructor (vanilla takes an id, group, category and an ingredient). */
    public SmeltingRecipe(Item input, ItemStack result, float experience, int cookingTime) {
        this.input = input;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    /** matches: slot 0 holds the input */
    @Override
    public boolean m_5818_(Container container, Level level) {
        return container.m_6643_() > 0 && container.m_8020_(0).m_150930_(input);
    }

    @Override
    public RecipeType<?> m_6671_() { return RecipeType.f_44108_; }

    /** getCookingTime */
    public int m_43753_() { return cookingTime; }

    /** Plain helper: a copy of the result. */
    public ItemStack result() { return result.m_41777_(); }
}
