// Stand-in for Minecraft 1.20.1 (net.minecraft.client.sounds.SoundManager): only what the mod uses. No audio: play posts
// Forge's PlaySoundEvent (so listeners may change or silence the sound) and records what would be heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> unprinted = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        if (sound == null) return;
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance result = event.getSound();
        if (result != null) {
            synchronized (played) {
                played.add(result);
                unprinted.add(result);
                if (played.size() > 100) played.remove(0);
            }
        }
    }

    /** getSoundEvent */
    public WeighedSoundEvents m_120384_(net.minecraft.resources.ResourceLocation location) { return new WeighedSoundEvents(null); }

    /** Host: take (and clear) the sounds played since the last call. */
    public List<SoundInstance> drainPlayedForHost() {
        synchronized (played) {
            List<SoundInstance> out = new ArrayList<>(unprinted);
            unprinted.clear();
            return out;
        }
    }

    /** Host: the sounds played so far (after listeners), oldest first; up to the last 100. */
    public List<SoundInstance> playedForHost() {
        synchronized (played) { return Collections.unmodifiableList(new ArrayList<>(played)); }
    }
}
