// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.geom.EntityModelSet): only what the mod uses, plus the
// registry of layer definitions (Forge's RegisterLayerDefinitions fills it) the host can print.
package net.minecraft.client.model.geom;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> DEFINITIONS = new LinkedHashMap<>();

    /** Forge stand-in: register a layer definition. */
    public static void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
        synchronized (DEFINITIONS) { DEFINITIONS.put(location, supplier); }
    }

    /**
     * bakeLayer: bakes the registered definition; a vanilla layer (player, armor, armor stand ...) bakes the
     * player mesh, which holds every humanoid part.
     */
    public ModelPart m_171103_(ModelLayerLocation location) {
        Supplier<LayerDefinition> def;
        synchronized (DEFINITIONS) { def = DEFINITIONS.get(location); }
        if (def != null) return def.get().m_171564_();
        boolean slim = location.m_171123_().m_135815_().contains("slim");
        return LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, slim), 64, 64).m_171564_();
    }
}
