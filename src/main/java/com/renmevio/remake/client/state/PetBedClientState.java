package com.renmevio.remake.client.state;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client side cache for pet bed state (mode + facing) per UUID.
 */
@OnlyIn(Dist.CLIENT)
public class PetBedClientState {

    /**
     * Mode and facing are stored together, so one put replaces both at once.
     */
    private record Entry(byte mode, float facingYRot) {}

    private static final Map<UUID, Entry> states = new ConcurrentHashMap<>();

    /** Store mode + facing for a pet. */
    public static void set(UUID uuid, byte mode, float facingYRot) {
        states.put(uuid, new Entry(mode, facingYRot));
    }

    /**
     * Current mode for a pet (0 if none stored).
     *
     * @param uuid pet UUID
     * @return current mode
     */
    public static byte get(UUID uuid) {
        Entry e = states.get(uuid);
        // An unknown UUID reads as mode 0 and facing 0, which looks the same as stored zeros.
        return e != null ? e.mode : 0;
    }

    /**
     * Facing Y-rot for a pet (0F if none stored).
     *
     * @param uuid pet UUID
     * @return facing Y-rot
     */
    public static float getFacing(UUID uuid) {
        Entry e = states.get(uuid);
        return e != null ? e.facingYRot : 0F;
    }

    /** Clear state for a pet. */
    public static void clear(UUID uuid) {
        states.remove(uuid);
    }

    /** Clear all stored states. */
    public static void clearAll() {
        states.clear();
    }
}
