// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.DimensionDataStorage): saved data of one level, kept in memory by name.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** What a save() of each entry wrote last (for a "save and reload" by the host). */
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    public DimensionDataStorage() {}

    /** computeIfAbsent(load, create, name): the cached data, else loaded from the last save, else created. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        CompoundTag tag = saved.get(name);
        T data = tag != null ? load.apply(tag.m_128469_("data")) : create.get();
        cache.put(name, data);
        return data;
    }
}
