// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParamSet): only what the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/**
 * Holds only the required parameters; Minecraft's set also keeps an allowed set.
 */
public class LootContextParamSet {
    private final String name;
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(String name, Set<LootContextParam<?>> required) {
        this.name = name;
        this.required = required;
    }

    /** getRequired */
    public Set<LootContextParam<?>> m_81394_() { return required; }

    @Override
    public String toString() { return "LootContextParamSet{" + name + "}"; }
}
