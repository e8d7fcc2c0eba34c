// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Registry): a plain mutable id <-> value registry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T>, HolderGetter<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    /** A registry whose get() answers the value under defaultId for unknown ids (as Minecraft's defaulted ones). */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds a value; an id already taken is replaced (re-registration in tests / reloads). */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        T old = byId.put(id, value);
        if (old != null) {
            byValue.remove(old);
            byNumber.remove(old);
        }
        byValue.put(value, id);
        byNumber.add(value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }

    /** get(id): the value, or the default value (or null) when unknown. */
    public T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        if (v == null && defaultId != null) v = byId.get(defaultId);
        return v;
    }

    public T get(ResourceLocation id) { return m_7745_(id); }

    public T get(ResourceKey<T> key) { return key == null ? null : m_7745_(key.location()); }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

    /** getKey(value) */
    public ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public ResourceLocation getKey(T value) { return m_7981_(value); }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public boolean containsValue(T value) { return byValue.containsKey(value); }

    /** asLookup */
    public HolderGetter<T> m_255303_() { return this; }

    @Override
    public Optional<T> lookup(ResourceLocation id) { return getOptional(id); }

    @Override
    public Iterator<T> iterator() { return new ArrayList<>(byNumber).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
