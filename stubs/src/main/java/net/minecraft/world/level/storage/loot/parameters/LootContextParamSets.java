// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParamSets): only what the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    private LootContextParamSets() {}

    /** FISHING */
    public static final LootContextParamSet f_81414_ = new LootContextParamSet("fishing", Set.of(LootContextParams.f_81460_, LootContextParams.f_81463_));
}
