// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.TagKey): a named tag whose members are a plain set.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla's tag key is only a name, with members bound to registry holders on datapack load; this
 * stub keeps members in a static map filled by add and by class-path JSON.
 */
public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create(registry, location) */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return m_203882_(registry, location);
    }

    /** Plain helper: adds members to this tag (filled by the stand-in or the host, as tag data would be). */
    @SafeVarargs
    public final TagKey<T> add(T... values) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        Collections.addAll(set, values);
        return this;
    }

    /** Plain helper: whether value is a member of this tag. */
    public boolean contains(Object value) { return members().contains(value); }

    /** Plain helper: the current members (the tag's data/<ns>/tags/... JSON on the class path is read on first use). */
    public Set<Object> members() {
        loadFromClassPath(this, new HashSet<>());
        Set<Object> set = MEMBERS.get(this);
        return set == null ? Set.of() : Collections.unmodifiableSet(set);
    }

    private static final Set<TagKey<?>> LOADED = ConcurrentHashMap.newKeySet();

    private static String folder(ResourceKey<?> registry) {
        String path = registry.location().getPath();
        switch (path) {
            case "item": return "items";
            case "block": return "blocks";
            case "entity_type": return "entity_types";
            default: return path;
        }
    }

    private static void loadFromClassPath(TagKey<?> tag, Set<TagKey<?>> visiting) {
        // Each key's file is read at most once per run, so later edits go unseen.
        if (!visiting.add(tag) || !LOADED.add(tag)) return;
        String file = "data/" + tag.location.getNamespace() + "/tags/" + folder(tag.registry) + "/" + tag.location.getPath() + ".json";
        Registry<?> registry = BuiltInRegistries.byKey(tag.registry);
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null || registry == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Set<Object> set = MEMBERS.computeIfAbsent(tag, k -> ConcurrentHashMap.newKeySet());
            for (JsonElement e : json.getAsJsonArray("values")) {
                String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (id.startsWith("#")) {
                    TagKey<?> inner = new TagKey<>(tag.registry, new ResourceLocation(id.substring(1)));
                    loadFromClassPath(inner, visiting);
                    set.addAll(inner.members());
                } else {
                    ResourceLocation rl = new ResourceLocation(id);
                    // Unknown ids are dropped silently, and replace and required are ignored,
                    // whereas vanilla fails to load a tag that is missing a required entry.
                    if (registry.containsKey(rl)) set.add(registry.get(rl));
                }
            }
        } catch (IOException | RuntimeException ex) {
            System.err.println("[TagKey] could not read " + file + ": " + ex.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.registry.equals(registry) && t.location.equals(location);
    }

    @Override
    public int hashCode() { return Objects.hash(registry, location); }

    @Override
    public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
