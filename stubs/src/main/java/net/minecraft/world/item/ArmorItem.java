// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ArmorItem): only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    protected final ArmorItem.Type f_265916_;

    /**
     * Unlike vanilla, no defense, toughness or attribute modifiers come from the material; only
     * durability is set.
     */
    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.f_265916_ = type;
    }

    /** getType */
    public ArmorItem.Type m_266204_() { return f_265916_; }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() { return f_265916_.m_266308_(); }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot, String name) {
            this.slot = slot;
        }

        /** getSlot */
        public EquipmentSlot m_266308_() { return slot; }
    }
}
