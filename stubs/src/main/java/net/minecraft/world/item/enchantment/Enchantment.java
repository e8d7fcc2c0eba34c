// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.enchantment.Enchantment): an enchantment known by its id.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class Enchantment {
    private static final Map<ResourceLocation, Enchantment> BY_ID = new ConcurrentHashMap<>();

    private final ResourceLocation id;

    protected Enchantment(ResourceLocation id) {
        this.id = id;
    }

    /** Plain helper: the enchantment with this id (one instance per id). */
    public static Enchantment byId(ResourceLocation id) {
        return BY_ID.computeIfAbsent(id, Enchantment::new);
    }

    @Override
    public String toString() { return id.toString(); }
}
