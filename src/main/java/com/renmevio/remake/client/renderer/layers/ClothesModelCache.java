package com.renmevio.remake.client.renderer.layers;

import com.renmevio.remake.core.RenmeVioMod;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Cache for player models used in clothes rendering.
 *
 * <p>Instances are created once and reused to avoid recreating them constantly.
 *
 * <p>One model for normal (Steve) and one for slim (Alex) to match player models.
 */
@OnlyIn(Dist.CLIENT)
public class ClothesModelCache {

    private static PlayerModel<AbstractClientPlayer> normalModel;
    private static PlayerModel<AbstractClientPlayer> slimModel;
    private static boolean initialized = false;

    /**
     * Initialize model cache from EntityModelSet. Subsequent calls are ignored.
     */
    public static void init(EntityModelSet modelSet) {
        // Later calls are ignored, even with a different EntityModelSet. Nothing in this class
        // clears the cache.
        if (initialized) return;

        // The boolean passed to the constructor matches the slim flag that getModel uses.
        normalModel = new PlayerModel<>(modelSet.m_171103_(ModelLayers.f_171162_), false);
        slimModel = new PlayerModel<>(modelSet.m_171103_(ModelLayers.f_171166_), true);

        // This flag is set only after both models exist. If building either model throws, the next
        // init call tries again.
        initialized = true;
        RenmeVioMod.LOGGER.info("[ClothesModelCache] Initialized normal and slim player models for clothes rendering");
    }

    /**
     * Get cached player model for clothes rendering.
     *
     * @param slim true for Alex (slim arms), false for Steve (normal)
     * @return Cached PlayerModel instance, or null if not initialized
     */
    public static PlayerModel<AbstractClientPlayer> getModel(boolean slim) {
        if (!initialized) {
            RenmeVioMod.LOGGER.warn("[ClothesModelCache] Not initialized! Returning null.");
            // Callers must handle null until init has run.
            return null;
        }
        return slim ? slimModel : normalModel;
    }

    /**
     * Check if cache is initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
