// Stand-in for Forge 47 (net.minecraftforge.common.capabilities.CapabilityManager): one Capability object per type.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> BY_TYPE = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return (Capability<T>) BY_TYPE.computeIfAbsent(type.getType(), Capability::new);
    }
}
