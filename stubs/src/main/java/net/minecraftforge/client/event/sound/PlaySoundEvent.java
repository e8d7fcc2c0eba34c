// Stand-in for Forge 47 (net.minecraftforge.client.event.sound.PlaySoundEvent): only what the mod uses.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

/** Fired when a sound is about to play; setting the sound to null silences it. */
public class PlaySoundEvent extends Event {
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance newSound) { this.sound = newSound; }
}
