package com.renmevio.remake.client.renderer.obj;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client cache of parsed OBJ models, keyed by the full .obj location
 * (e.g. renmevio:models/obj/ball_gag/model.obj).
 *
 * Models load lazily on the first get. A model that fails to load is remembered as absent and
 * logged once, so a bad path is not re-parsed every frame.
 */
@OnlyIn(Dist.CLIENT)
public class ObjModelRegistry {

    private static final Map<ResourceLocation, Optional<ObjModel>> MODELS = new ConcurrentHashMap<>();

    private ObjModelRegistry() {}

    /**
     * Called on client setup: start from an empty cache (models load on first use).
     */
    public static void init() {
        MODELS.clear();
        RenmeVioMod.LOGGER.info("[ObjModelRegistry] Initialized (models load on first use)");
    }

    /**
     * The model at objLocation, or null when it does not exist or cannot be parsed.
     */
    @Nullable
    public static ObjModel get(ResourceLocation objLocation) {
        if (objLocation == null) return null;
        Optional<ObjModel> cached = MODELS.get(objLocation);
        if (cached != null) return cached.orElse(null);
        // Before resources exist nothing is cached, so the model is tried again later.
        ResourceManager resourceManager = Minecraft.m_91087_().m_91098_();
        if (resourceManager == null) return null;
        return MODELS.computeIfAbsent(objLocation, loc -> load(resourceManager, loc)).orElse(null);
    }

    private static Optional<ObjModel> load(ResourceManager resourceManager, ResourceLocation objLocation) {
        try {
            ObjModel model = ObjModel.load(resourceManager, objLocation);
            RenmeVioMod.LOGGER.debug("[ObjModelRegistry] Loaded {} ({} material groups)",
                objLocation, model.getFacesByMaterial().size());
            return Optional.of(model);
        } catch (Exception e) {
            RenmeVioMod.LOGGER.warn("[ObjModelRegistry] Failed to load OBJ model {}: {}", objLocation, e.toString());
            return Optional.empty();
        }
    }
}
