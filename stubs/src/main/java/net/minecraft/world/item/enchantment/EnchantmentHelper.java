// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.enchantment.EnchantmentHelper): reads the Enchantments list.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** getEnchantments(stack): enchantment -> level, from the stack's "Enchantments" list */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.tryParse(e.m_128461_("id"));
            if (id != null) out.put(Enchantment.byId(id), e.m_128451_("lvl"));
        }
        return out;
    }

    /** getItemEnchantmentLevel(enchantment, stack) */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        Integer lvl = m_44831_(stack).get(enchantment);
        return lvl == null ? 0 : lvl;
    }

    /** Plain helper: the stack's unbreaking level (used when a stack is damaged). */
    public static int unbreakingLevel(ItemStack stack) {
        return m_44843_(Enchantment.byId(new ResourceLocation("minecraft", "unbreaking")), stack);
    }
}
