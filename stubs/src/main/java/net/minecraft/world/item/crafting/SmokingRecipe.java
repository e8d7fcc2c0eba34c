// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.SmokingRecipe): the smoker's recipe type; the host
// holds no smoker recipes.
package net.minecraft.world.item.crafting;

public abstract class SmokingRecipe extends AbstractCookingRecipe {
}
