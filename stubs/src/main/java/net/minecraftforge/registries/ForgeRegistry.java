// Stand-in for Forge 47 (net.minecraftforge.registries.ForgeRegistry): IForgeRegistry over a Minecraft Registry (same objects).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Registry<V> registry;

    /**
     * Wraps an existing vanilla registry, unlike Forge, whose ForgeRegistry is built by its
     * RegistryManager and holds its own id map.
     */
    @SuppressWarnings("unchecked")
    public ForgeRegistry(Registry<V> registry) {
        this.registry = registry;
        this.key = (ResourceKey<Registry<V>>) (ResourceKey<?>) registry.key();
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    /** The value under the id; null when unknown (or the registry's default value, e.g. air). */
    @Override
    public V getValue(ResourceLocation id) { return registry.get(id); }

    @Override
    public boolean containsKey(ResourceLocation id) { return registry.m_7804_(id); }

    @Override
    public ResourceLocation getKey(V value) { return registry.getKey(value); }

    @Override
    public Collection<V> getValues() {
        Collection<V> values = new ArrayList<>();
        registry.forEach(values::add);
        return Collections.unmodifiableCollection(values);
    }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public String toString() { return "ForgeRegistry[" + key.location() + "]"; }
}
