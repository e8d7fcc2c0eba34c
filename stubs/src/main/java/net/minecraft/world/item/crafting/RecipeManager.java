// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.RecipeManager): recipes by type, holding what the
// vanilla data pack gives of the smelting recipes for the items the stand-in has.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<RecipeType<?>, List<Recipe<?>>> recipes = new LinkedHashMap<>();

    /** Plain constructor: the vanilla smelting recipes (input, result, experience), each 200 ticks. */
    public RecipeManager() {
        Object[][] smelting = {
            {Items.f_151050_, Items.f_42416_, 0.7F}, {Items.f_41834_, Items.f_42416_, 0.7F},
            {Items.f_151053_, Items.f_42417_, 1.0F}, {Items.f_41833_, Items.f_42417_, 1.0F},
            {Items.f_151051_, Items.f_151052_, 0.7F}, {Items.f_150965_, Items.f_151052_, 0.7F},
            {Items.f_42526_, Items.f_42530_, 0.35F}, {Items.f_42527_, Items.f_42531_, 0.35F},
            {Items.f_42579_, Items.f_42580_, 0.35F}, {Items.f_42485_, Items.f_42486_, 0.35F},
            {Items.f_42581_, Items.f_42582_, 0.35F}, {Items.f_42620_, Items.f_42674_, 0.35F},
            {Items.f_41830_, Items.f_41904_, 0.1F}, {Items.f_42594_, Items.f_41905_, 0.1F},
        };
        for (Object[] r : smelting) add(new SmeltingRecipe((Item) r[0], new ItemStack((Item) r[1]), (Float) r[2], 200));
    }

    private void add(Recipe<?> recipe) {
        recipes.computeIfAbsent(recipe.m_6671_(), k -> new ArrayList<>()).add(recipe);
    }

    /** getRecipeFor(type, container, level): the first recipe of the type that matches */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : recipes.getOrDefault(type, List.of())) {
            T t = (T) r;
            if (t.m_5818_(container, level)) return Optional.of(t);
        }
        return Optional.empty();
    }
}
