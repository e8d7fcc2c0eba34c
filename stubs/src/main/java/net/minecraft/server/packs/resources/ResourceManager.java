// Stand-in for Minecraft 1.20.1 (net.minecraft.server.packs.resources.ResourceManager): only what the mod uses.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getNamespaces */
    Set<String> m_7187_();

    /** getResource(location) */
    Optional<Resource> m_213713_(ResourceLocation location);

    /** listResources(path, filter): every file under <namespace>/<path>/ whose location passes the filter. */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
