// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.RecipeManager): recipes by type, as given to it
// (no vanilla recipe data is loaded here).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<RecipeType<?>, List<Recipe<?>>> recipes = new LinkedHashMap<>();

    /** Plain helper: adds a recipe (what a data pack would load). */
    public void add(Recipe<?> recipe) {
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
