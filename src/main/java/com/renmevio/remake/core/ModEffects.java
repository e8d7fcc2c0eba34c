package com.renmevio.remake.core;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom potion effect registry for RenmeVio!.
 *
 * <p>Registered via {@link DeferredRegister} for {@link ForgeRegistries#MOB_EFFECTS}.
 * Other classes can reference the effect holder via {@link #CHOKE}.</p>
 */
public class ModEffects {

    /**
     * Entries are created lazily, so CHOKE resolves only after this register is attached and the
     * registry event fires.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "renmevio");

    /**
     * Choke effect: gradually consumes air and slows the entity down.
     */
    public static final RegistryObject<MobEffect> CHOKE =
        MOB_EFFECTS.register("choke", ChokeEffect::new);
}
