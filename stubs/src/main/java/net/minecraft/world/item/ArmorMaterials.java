// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ArmorMaterials): the vanilla armor materials.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, new int[]{1, 2, 3, 1}, 0.0F),
    CHAIN("chainmail", 15, new int[]{1, 4, 5, 2}, 0.0F),
    IRON("iron", 15, new int[]{2, 5, 6, 2}, 0.0F),
    GOLD("gold", 7, new int[]{1, 3, 5, 2}, 0.0F),
    DIAMOND("diamond", 33, new int[]{3, 6, 8, 3}, 2.0F),
    TURTLE("turtle", 25, new int[]{2, 5, 6, 2}, 0.0F),
    NETHERITE("netherite", 37, new int[]{3, 6, 8, 3}, 3.0F);

    // helmet, chestplate, leggings, boots
    private static final int[] HEALTH = {11, 16, 15, 13};

    private final int durabilityMultiplier;

    /**
     * Name, defense and toughness are dropped, so unlike vanilla the material gives only
     * durability.
     */
    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, float toughness) {
        this.durabilityMultiplier = durabilityMultiplier;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) { return HEALTH[type.ordinal()] * durabilityMultiplier; }
}
