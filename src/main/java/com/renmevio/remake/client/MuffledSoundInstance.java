/*
 * Wraps another sound instance and passes each query straight through to it, except volume and
 * pitch, which it scales by two multipliers fixed at construction. Callers can use isTickable and
 * getWrapped to reach the wrapped instance.
 */
package com.renmevio.remake.client;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Wrapper for SoundInstance that applies volume and pitch multipliers.
 */
@OnlyIn(Dist.CLIENT)
public class MuffledSoundInstance implements SoundInstance {

    /**
     * The delegate. Every getter except volume and pitch returns its value unchanged, and
     * getWrapped hands it back.
     */
    private final SoundInstance wrapped;
    private final float volumeMultiplier;

    private final float pitchMultiplier;

    public MuffledSoundInstance(
        SoundInstance wrapped,
        float volumeMultiplier,
        float pitchMultiplier
    ) {
        this.wrapped = wrapped;
        // Applied on each volume query rather than stored as a result, so changes in the wrapped
        // volume still come through. Example: wrapped volume 0.8 with multiplier 0.5 gives 0.4.
        // Nothing here clamps the result, so a multiplier above 1 raises the volume.
        this.volumeMultiplier = volumeMultiplier;
        this.pitchMultiplier = pitchMultiplier;
    }

    @Override
    public ResourceLocation m_7904_() {
        return wrapped.m_7904_();
    }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager soundManager) {
        return wrapped.m_6775_(soundManager);
    }

    @Override
    public Sound m_5891_() {
        return wrapped.m_5891_();
    }

    @Override
    public SoundSource m_8070_() {
        return wrapped.m_8070_();
    }

    @Override
    public boolean m_7775_() {
        return wrapped.m_7775_();
    }

    @Override
    public boolean m_7796_() {
        return wrapped.m_7796_();
    }

    @Override
    public int m_7766_() {
        return wrapped.m_7766_();
    }

    /**
     * Returns the modified volume (wrapped volume * multiplier).
     * This is the core of the muffling effect.
     */
    @Override
    public float m_7769_() {
        return wrapped.m_7769_() * volumeMultiplier;
    }

    @Override
    public float m_7783_() {
        // Pitch is scaled the same way. Example: 1.0 * 0.9 gives 0.9.
        return wrapped.m_7783_() * pitchMultiplier;
    }

    @Override
    public double m_7772_() {
        return wrapped.m_7772_();
    }

    @Override
    public double m_7780_() {
        return wrapped.m_7780_();
    }

    @Override
    public double m_7778_() {
        return wrapped.m_7778_();
    }

    @Override
    public SoundInstance.Attenuation m_7438_() {
        return wrapped.m_7438_();
    }

    /**
     * Check if the wrapped instance is tickable.
     */
    public boolean isTickable() {
        // The wrapper implements only SoundInstance, so an instanceof TickableSoundInstance test
        // on it is false. This reports whether the delegate itself is tickable.
        return wrapped instanceof TickableSoundInstance;
    }

    public SoundInstance getWrapped() {
        return wrapped;
    }
}
