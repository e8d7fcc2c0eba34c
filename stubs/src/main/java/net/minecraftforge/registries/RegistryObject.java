// Stand-in for Forge 47 (net.minecraftforge.registries.RegistryObject): a reference filled when its register fires.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id, ResourceKey<? extends Registry<? super T>> registryKey) {
        this.id = id;
        @SuppressWarnings({"unchecked", "rawtypes"})
        ResourceKey<T> k = (ResourceKey<T>) ResourceKey.create((ResourceKey) registryKey, id);
    }

    void updateReference(T value) { this.value = value; }

    /** The registered value; fails when the register has not been filled yet (as Forge does). */
    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    @Override
    public String toString() { return "RegistryObject[" + id + (value == null ? ", empty" : "") + "]"; }
}
