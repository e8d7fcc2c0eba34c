// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.EntityRenderers): the registry of entity renderer
// providers (vanilla's armor stand; Forge's RegisterRenderers adds the mods') and building the renderers from it.
package net.minecraft.client.renderer.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        m_174036_(EntityType.f_20529_, ArmorStandRenderer::new);
    }

    /** register */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        synchronized (PROVIDERS) { PROVIDERS.put(type, provider); }
    }

    /** Host: the providers registered so far. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> registered() {
        synchronized (PROVIDERS) { return Collections.unmodifiableMap(new LinkedHashMap<>(PROVIDERS)); }
    }

    /** createEntityRenderers: builds one renderer per registered provider (a failing provider is reported and skipped). */
    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> out = new LinkedHashMap<>();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : registered().entrySet()) {
            try {
                out.put(e.getKey(), e.getValue().m_174009_(context));
            } catch (RuntimeException ex) {
                throw new IllegalStateException("Failed to create renderer for " + e.getKey(), ex);
            }
        }
        return out;
    }

    /** createPlayerRenderers: "default" and "slim". */
    public static Map<String, EntityRenderer<?>> m_174051_(EntityRendererProvider.Context context) {
        Map<String, EntityRenderer<?>> out = new LinkedHashMap<>();
        out.put("default", new PlayerRenderer(context, false));
        out.put("slim", new PlayerRenderer(context, true));
        return out;
    }
}
