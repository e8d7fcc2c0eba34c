// Stand-in for Forge 47 (net.minecraftforge.registries.DeferredRegister): entries registered when RegisterEvent fires on the mod bus.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Suppliers are kept in the order register(name, sup) is called, and a repeated name throws. Once
 * register(bus) adds a listener, the RegisterEvent whose key matches this register runs each
 * supplier in that order, puts its non-null value into the event's registry under modid:name, and
 * fills the matching RegistryObject. Any register(name, sup) call after that event throws.
 */
public class DeferredRegister<T> {
    private static final Set<ResourceKey<? extends Registry<?>>> KEYS_IN_USE = new LinkedHashSet<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final Collection<RegistryObject<T>> entriesView = Collections.unmodifiableSet(entries.keySet());
    private boolean seenRegisterEvent;
    private boolean registeredOnBus;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> reg, String modid) {
        return new DeferredRegister<>(reg.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> ret = new RegistryObject<>(id, registryKey);
        if (entries.putIfAbsent((RegistryObject<T>) ret, sup) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return ret;
    }

    /** Listens for RegisterEvent on the (mod) bus; the entries are created and registered then, in order. */
    public void register(IEventBus bus) {
        if (registeredOnBus) throw new IllegalStateException("DeferredRegister for " + registryKey.location() + " registered on a bus twice");
        registeredOnBus = true;
        synchronized (KEYS_IN_USE) { KEYS_IN_USE.add(registryKey); }
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        seenRegisterEvent = true;
        Registry<T> registry = (Registry<T>) event.getRegistry();
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) throw new NullPointerException("Supplier for " + e.getKey().getId() + " returned null");
            registry.register(e.getKey().getId(), value);
            e.getKey().updateReference(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() { return entriesView; }

    /** Plain loader helper: the registries some DeferredRegister waits for, blocks first, then items, then the rest in first-use order. */
    public static Set<ResourceKey<? extends Registry<?>>> registryKeysInUse() {
        Set<ResourceKey<? extends Registry<?>>> ordered = new LinkedHashSet<>();
        synchronized (KEYS_IN_USE) {
            if (KEYS_IN_USE.contains(BuiltInRegistries.BLOCK.key())) ordered.add(BuiltInRegistries.BLOCK.key());
            if (KEYS_IN_USE.contains(BuiltInRegistries.ITEM.key())) ordered.add(BuiltInRegistries.ITEM.key());
            ordered.addAll(KEYS_IN_USE);
        }
        return ordered;
    }
}
