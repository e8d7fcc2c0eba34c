package com.renmevio.remake.util;

import com.renmevio.remake.core.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Plays mod sounds at an entity's position.
 * Sounds are only played from the server side, which broadcasts them to nearby clients.
 */
public class RenmeVioSounds {

    public static void playLockSound(Entity entity) {
        playSound(entity, ModSounds.COLLAR_KEY_CLOSE.get(), 1.0F);
    }

    public static void playUnlockSound(Entity entity) {
        playSound(entity, ModSounds.COLLAR_KEY_OPEN.get(), 1.0F);
    }

    public static void playShockSound(Entity entity) {
        playSound(entity, ModSounds.ELECTRIC_SHOCK.get(), 1.0F);
    }

    public static void playBindSound(Entity entity) {
        playSound(entity, ModSounds.CHAIN.get(), 0.8F);
    }

    /**
     * Same chain sound as binding, but quieter and higher pitched so struggling sounds different.
     */
    public static void playStruggleSound(Entity entity) {
        playSound(entity, ModSounds.CHAIN.get(), 0.6F, 1.2F);
    }

    public static void playCollarSound(Entity entity) {
        playSound(entity, ModSounds.COLLAR_PUT.get(), 1.0F);
    }

    public static void playSlapSound(Entity entity) {
        playSound(entity, ModSounds.SLAP.get(), 1.0F);
    }

    public static void playWhipSound(Entity entity) {
        playSound(entity, ModSounds.WHIP.get(), 1.0F);
    }

    public static void playShockerActivatedSound(Entity entity) {
        playSound(entity, ModSounds.SHOCKER_ACTIVATED.get(), 1.0F);
    }

    /**
     * Play earplug equip sound.
     */
    public static void playEarplugsEquipSound(Entity entity) {
        // Use COLLAR_PUT with higher pitch for earplugs
        playSound(entity, ModSounds.COLLAR_PUT.get(), 0.5F, 1.3F);
    }

    /**
     * Play earplug remove sound.
     */
    public static void playEarplugsRemoveSound(Entity entity) {
        // Use COLLAR_PUT with lower pitch for removal
        playSound(entity, ModSounds.COLLAR_PUT.get(), 0.4F, 0.9F);
    }

    public static void playSound(Entity entity, SoundEvent sound, float volume) {

        // A null entity, level or sound is ignored silently.
        if (entity == null || entity.m_9236_() == null || sound == null) {
            return;
        }

        Level level = entity.m_9236_();

        // only play sound server side
        if (level.f_46443_ == false) {
            // A null player argument excludes nobody, so every nearby client hears the sound, the
            // source entity included. Client-side calls do nothing because playback from the
            // server already reaches clients. Pitch is fixed at 1.0 in this overload.
            level.m_5594_(null, entity.m_20183_(), sound, SoundSource.NEUTRAL, volume, 1.0F);
        }

    }

    public static void playSound(Entity entity, SoundEvent sound, float volume, float pitch) {

        if (entity == null || entity.m_9236_() == null || sound == null) {
            return;
        }

        Level level = entity.m_9236_();

        // only play sound server side
        if (level.f_46443_ == false) {
            level.m_5594_(null, entity.m_20183_(), sound, SoundSource.NEUTRAL, volume, pitch);
        }

    }
}
