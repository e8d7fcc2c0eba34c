// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootTable): plain tables — the fishing table rolls one
// fish by vanilla's fish weights; every other table yields nothing.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import java.util.function.Function;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    /** EMPTY */
    public static final LootTable f_79105_ = new LootTable(r -> List.of());

    private final Function<RandomSource, List<ItemStack>> roll;

    public LootTable(Function<RandomSource, List<ItemStack>> roll) {
        this.roll = roll;
    }

    /** getRandomItems(params) */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        RandomSource random = params.m_287182_() != null ? params.m_287182_().m_213780_() : RandomSource.m_216327_();
        return new ObjectArrayList<>(roll.apply(random));
    }
}
