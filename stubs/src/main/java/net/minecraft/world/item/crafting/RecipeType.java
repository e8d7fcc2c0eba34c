// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.RecipeType): only what the mod uses.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    /** SMELTING */
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
    /** BLASTING */
    RecipeType<BlastingRecipe> f_44109_ = m_44119_("blasting");
    /** SMOKING */
    RecipeType<SmokingRecipe> f_44110_ = m_44119_("smoking");

    /** simple(id) */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(final String id) {
        return new RecipeType<T>() {
            @Override
            public String toString() { return id; }
        };
    }
}
