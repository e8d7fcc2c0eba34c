// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.PickaxeItem): only what the mod uses (plain, tier-less).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class PickaxeItem extends Item {
    /** Plain constructor (vanilla takes a Tier and attack values; durability comes with the properties here). */
    public PickaxeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(2, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }
}
