// Stand-in for Forge 47 (net.minecraftforge.common.capabilities.Capability): one capability, identified by its type name.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public class Capability<T> {
    private final String name;

    Capability(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean isRegistered() { return true; }

    /** Hands out a provider's LazyOptional under this capability's type (same object). */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
