// Stand-in for Wildfire's Female Gender Mod (com.wildfire.main.WildfireGender): only what the mod uses; an in-memory map
// of players. The host marks the mod present with ModList.get().markLoaded(WildfireGender.MODID).
package com.wildfire.main;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WildfireGender {
    private static final Map<UUID, GenderPlayer> PLAYERS = new ConcurrentHashMap<>();

    public static GenderPlayer getOrAddPlayerById(UUID id) { return PLAYERS.computeIfAbsent(id, GenderPlayer::new); }
}
