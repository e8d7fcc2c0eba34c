// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.BlastingRecipe): the blast furnace's recipe type; the host
// holds no blast furnace recipes.
package net.minecraft.world.item.crafting;

public abstract class BlastingRecipe extends AbstractCookingRecipe {
}
