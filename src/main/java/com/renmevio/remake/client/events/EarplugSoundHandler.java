package com.renmevio.remake.client.events;

import com.renmevio.remake.client.MuffledSoundInstance;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handler for muffling sounds when player wears earplugs.
 *
 * <p><b>Configurable via ModConfig:</b></p>
 * <ul>
 *   <li>earplugVolumeMultiplier - How much volume to keep</li>
 * </ul>
 *
 * <p>Sounds NOT affected by earplugs:</p>
 * - Master category
 * - Music category
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class EarplugSoundHandler {

    /** Pitch modifier when earplugs are worn (lower = deeper/muffled). */
    private static final float MUFFLED_PITCH_MODIFIER = 0.6f;

    /** Sound categories unaffected by earplugs (master + music). */
    private static final SoundSource[] UNAFFECTED_CATEGORIES = {
        SoundSource.MASTER,
        SoundSource.MUSIC,
    };

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // With no sound to wrap, the event is left as is.
        if (sound == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;

        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        // A missing state and a player without earplugs are treated the same way: the sound plays
        // unchanged.
        if (state == null || !state.hasEarplugs()) return;

        // Check if this sound category is unaffected
        SoundSource source = sound.m_8070_();
        for (SoundSource unaffected : UNAFFECTED_CATEGORIES) {
            // Matching by identity is enough because SoundSource values are enum constants.
            if (source == unaffected) return;
        }

        // Don't double-wrap already muffled sounds
        if (sound instanceof MuffledSoundInstance) return;

        // Get configured values
        float volumeMultiplier = ModConfig.CLIENT.earplugVolumeMultiplier.get().floatValue();
        // Pitch is fixed. Only the volume comes from config.
        float pitchModifier = MUFFLED_PITCH_MODIFIER;

        // Create muffled sound wrapper with custom pitch
        SoundInstance muffledSound = new MuffledSoundInstance(
            sound,
            volumeMultiplier,
            pitchModifier
        );

        // Replace with muffled version
        event.setSound(muffledSound);
    }
}
