// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.BuiltInLootTables): only what the mod uses.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public final class BuiltInLootTables {
    private BuiltInLootTables() {}

    /** FISHING */
    public static final ResourceLocation f_78720_ = new ResourceLocation("minecraft", "gameplay/fishing");
    /** a chest table (the hanging cage's chest; read as the simple dungeon chest) */
    public static final ResourceLocation f_78742_ = new ResourceLocation("minecraft", "chests/simple_dungeon");
}
