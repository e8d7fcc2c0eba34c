// Stand-in for Minecraft 1.20.1 (net.minecraft.world.food.FoodProperties): nutrition and saturation of a food.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final boolean fastFood;

    /**
     * isMeat is dropped and no effects are kept, unlike Minecraft's FoodProperties, which stores
     * both.
     */
    FoodProperties(int nutrition, float saturationModifier, boolean isMeat, boolean canAlwaysEat, boolean fastFood) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
        this.fastFood = fastFood;
    }

    /** getNutrition */
    public int m_38744_() { return nutrition; }
    /** getSaturationModifier */
    public float m_38745_() { return saturationModifier; }
    /** canAlwaysEat */
    public boolean m_38747_() { return canAlwaysEat; }
    /** isFastFood */
    public boolean m_38748_() { return fastFood; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean isMeat;
        private boolean canAlwaysEat;
        private boolean fastFood;

        /** nutrition */
        public Builder m_38760_(int n) { this.nutrition = n; return this; }
        /** saturationMod */
        public Builder m_38758_(float s) { this.saturationModifier = s; return this; }
        /** alwaysEat */
        public Builder m_38765_() { this.canAlwaysEat = true; return this; }
        /** build */
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier, isMeat, canAlwaysEat, fastFood); }
    }
}
