// Stand-in for Minecraft 1.20.1 (net.minecraft.core.HolderGetter): a lookup of registry values by id.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    /** Plain lookup used by the stand-in (e.g. NbtUtils.readBlockState). */
    Optional<T> lookup(ResourceLocation id);
}
