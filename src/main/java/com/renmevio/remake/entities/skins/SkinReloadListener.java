package com.renmevio.remake.entities.skins;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * SkinReloadListener - Handles resource reload for skin definitions.
 *
 * <p>On reload, it loads all skin JSON files from the datapacks
 * and refreshes the skin managers.</p>
 *
 * <p><b>Reload Order:</b></p>
 * <ol>
 *   <li>Load skins from JSON (SkinLoader.loadSkins)</li>
 *   <li>Refresh skin managers (SkinManagers.reloadAll)</li>
 * </ol>
 */
public class SkinReloadListener implements PreparableReloadListener {

    @Override
    public CompletableFuture<Void> m_5540_(
            PreparationBarrier barrier,
            ResourceManager resourceManager,
            ProfilerFiller preparationsProfiler,
            ProfilerFiller reloadProfiler,
            Executor backgroundExecutor,
            Executor gameExecutor) {

        // Loading and manager refresh both run on the game executor, after waiting on the
        // barrier. Nothing is done in the preparation stage.
        return barrier.m_6769_(null).thenRunAsync(() -> {
            reloadProfiler.m_7242_();
            reloadProfiler.m_6180_("renmevio_skin_loading");

            // Any failure is logged and swallowed. If it happens during loading, refreshManagers
            // is not reached and managers keep their previous variants.
            try {
                RenmeVioMod.LOGGER.info("[SkinReloadListener] Starting skin reload...");

                // Load all skins from datapacks
                SkinLoader.loadSkins(resourceManager);

                // Refresh skin managers to use newly loaded data
                refreshManagers();

                RenmeVioMod.LOGGER.info("[SkinReloadListener] Skin reload complete");

            } catch (Exception e) {
                RenmeVioMod.LOGGER.error("[SkinReloadListener] Failed to reload skins", e);
            }

            // These close the profiler section opened above and run whether or not loading failed.
            reloadProfiler.m_7238_();
            reloadProfiler.m_7241_();
        }, gameExecutor);
    }

    /**
     * Refresh all skin managers to reload from the new skin data.
     */
    private void refreshManagers() {
        SkinManagers.reloadAll();
    }
}
