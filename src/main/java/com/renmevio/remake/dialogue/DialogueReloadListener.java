package com.renmevio.remake.dialogue;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reload listener for loading dialogues from resources.
 *
 * <p>
 * Dialogues are loaded from {@code dialogue/{lang}/...} in the renmevio
 * namespace, for the default language "en_us".
 * </p>
 */
public class DialogueReloadListener implements PreparableReloadListener {

    /**
     * All loading runs on the background executor. The returned future finishes only after that
     * task and the barrier step.
     */
    @Override
    public CompletableFuture<Void> m_5540_(
        PreparationBarrier barrier,
        ResourceManager resourceManager,
        ProfilerFiller preparationsProfiler,
        ProfilerFiller reloadProfiler,
        Executor backgroundExecutor,
        Executor gameExecutor) {

        // Run loading on background thread
        return CompletableFuture.runAsync(() -> {
            preparationsProfiler.m_7242_();
            preparationsProfiler.m_6180_("renmevio_dialogue_loading");

            // Errors are logged, not rethrown, so the reload future still completes normally and
            // the previously loaded dialogues stay in use.
            try {
                RenmeVioMod.LOGGER.info("[DialogueReloadListener] Starting dialogue reload...");

                // Load default language (per-language subfolders)
                DialogueManager.reload(resourceManager, "en_us");

                RenmeVioMod.LOGGER.info("[DialogueReloadListener] Dialogue reload complete - {} IDs loaded",
                        DialogueManager.getDialogueCount());
            } catch (Exception e) {
                RenmeVioMod.LOGGER.error("[DialogueReloadListener] Failed to reload dialogues", e);
            }

            // Placed after the try block so these run whether or not loading failed.
            preparationsProfiler.m_7238_();
            preparationsProfiler.m_7241_();
        }, backgroundExecutor)
                .thenCompose(barrier::m_6769_);
    }
}
