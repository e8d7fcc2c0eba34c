// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.sounds.SimpleSoundInstance): a sound at a point, as the
// client plays a level sound the server sent.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final double x, y, z;

    /**
     * The random source is dropped; Minecraft keeps it to pick among the event's variants.
     */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        this.location = sound.m_11660_();
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public ResourceLocation m_7904_() { return location; }
    @Override public WeighedSoundEvents m_6775_(SoundManager soundManager) { return soundManager.m_120384_(location); }
    /**
     * A fresh sound each call; Minecraft answers the one resolve picked, null before.
     */
    @Override public Sound m_5891_() { return new Sound(location); }
    @Override public SoundSource m_8070_() { return source; }
    @Override public boolean m_7775_() { return false; }
    @Override public boolean m_7796_() { return false; }
    @Override public int m_7766_() { return 0; }
    @Override public float m_7769_() { return volume; }
    @Override public float m_7783_() { return pitch; }
    @Override public double m_7772_() { return x; }
    @Override public double m_7780_() { return y; }
    @Override public double m_7778_() { return z; }
    @Override public Attenuation m_7438_() { return Attenuation.LINEAR; }
}
