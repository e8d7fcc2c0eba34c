// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.sounds.TickableSoundInstance): only what the mod uses.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
}
