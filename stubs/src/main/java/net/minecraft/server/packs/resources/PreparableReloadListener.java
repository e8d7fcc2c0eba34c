// Stand-in for Minecraft 1.20.1 (net.minecraft.server.packs.resources.PreparableReloadListener): only what the mod uses.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** reload(barrier, manager, preparationsProfiler, reloadProfiler, backgroundExecutor, gameExecutor) */
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
                                    ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        /** wait(value): the stand-in has no other listeners to wait for. */
        <T> CompletableFuture<T> m_6769_(T value);
    }
}
