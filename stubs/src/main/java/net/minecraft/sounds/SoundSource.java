// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundSource): only the constants the mod names.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER("master"),
    MUSIC("music"),
    BLOCKS("blocks"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("players");

    SoundSource(String name) {}
}
