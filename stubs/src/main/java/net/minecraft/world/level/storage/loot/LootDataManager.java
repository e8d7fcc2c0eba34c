// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootDataManager): the loot tables the stand-in knows.
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();

    public LootDataManager() {
        // vanilla's fish pool: cod 60, salmon 25, tropical fish 2, pufferfish 13
        tables.put(BuiltInLootTables.f_78720_, new LootTable(r -> {
            int roll = r.m_188503_(100);
            if (roll < 60) return List.of(new ItemStack(Items.f_42526_));
            if (roll < 85) return List.of(new ItemStack(Items.f_42527_));
            if (roll < 87) return List.of(new ItemStack(Items.f_42528_));
            return List.of(new ItemStack(Items.f_42529_));
        }));
    }

    /** getLootTable(id): EMPTY for unknown ids. */
    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }
}
