// Stand-in for Forge 47 (net.minecraftforge.fml.ModList): which mod ids are present.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("renmevio");
        loaded.add("minecraft");
        loaded.add("forge");
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Plain host helper: mark a mod id present (e.g. a stand-in of a compat mod). */
    public void markLoaded(String modId) { loaded.add(modId); }

    /** Plain host helper: mark a mod id absent again. */
    public void markUnloaded(String modId) { loaded.remove(modId); }
}
