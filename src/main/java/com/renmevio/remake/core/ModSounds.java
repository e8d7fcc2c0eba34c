package com.renmevio.remake.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom sound event registry for RenmeVio!.
 *
 * <p>Registered via {@link DeferredRegister} for {@link ForgeRegistries#SOUND_EVENTS}.
 * Played through util/RenmeVioSounds and by a few items directly.</p>
 */
public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "renmevio");

    /** Collar key locks a collar. */
    public static final RegistryObject<SoundEvent> COLLAR_KEY_CLOSE = register("collar_key_close");

    /** Collar key unlocks a collar. */
    public static final RegistryObject<SoundEvent> COLLAR_KEY_OPEN = register("collar_key_open");

    /** Shock collar / taser discharge. */
    public static final RegistryObject<SoundEvent> ELECTRIC_SHOCK = register("electric_shock");

    /** Binding and struggling. */
    public static final RegistryObject<SoundEvent> CHAIN = register("chain");

    /** A collar is put on. */
    public static final RegistryObject<SoundEvent> COLLAR_PUT = register("collar_put");

    public static final RegistryObject<SoundEvent> SLAP = register("slap");

    public static final RegistryObject<SoundEvent> WHIP = register("whip");

    /** Shocker controller / GPS locator triggers a shock. */
    public static final RegistryObject<SoundEvent> SHOCKER_ACTIVATED = register("shocker_activated");

    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name,
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("renmevio", name)));
    }
}
