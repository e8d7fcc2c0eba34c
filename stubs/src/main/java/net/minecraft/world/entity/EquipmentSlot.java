// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EquipmentSlot): only what the mod uses.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, 5, "offhand"),
    FEET(Type.ARMOR, 0, 1, "feet"),
    LEGS(Type.ARMOR, 1, 2, "legs"),
    CHEST(Type.ARMOR, 2, 3, "chest"),
    HEAD(Type.ARMOR, 3, 4, "head");

    private final Type type;
    private final int index;

    /**
     * The filter flag and name are dropped, though Minecraft keeps both.
     */
    EquipmentSlot(Type type, int index, int filterFlag, String name) {
        this.type = type;
        this.index = index;
    }

    /** getType */
    public Type m_20743_() { return type; }

    /** getIndex */
    public int m_20749_() { return index; }

    public enum Type {
        HAND,
        ARMOR
    }
}
