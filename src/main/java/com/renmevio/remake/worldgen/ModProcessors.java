/*
 * Registers MarkerProcessor's type as renmevio:marker_processor through a Forge deferred register,
 * which must be attached to the mod event bus before MARKER_PROCESSOR resolves.
 */
package com.renmevio.remake.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for custom StructureProcessors
 */
public class ModProcessors {

    public static final DeferredRegister<StructureProcessorType<?>> PROCESSORS =
            DeferredRegister.create(Registries.f_256983_, "renmevio");

    /**
     * The outer supplier runs at registration, and the inner lambda is the processor type itself,
     * returning the unit codec.
     */
    public static final RegistryObject<StructureProcessorType<MarkerProcessor>> MARKER_PROCESSOR =
            PROCESSORS.register("marker_processor", () -> () -> MarkerProcessor.CODEC);
}
