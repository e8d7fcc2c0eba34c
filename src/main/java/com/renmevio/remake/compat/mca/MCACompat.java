package com.renmevio.remake.compat.mca;

import com.renmevio.remake.compat.mca.capability.MCAKidnappedCapability;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * MCA (Minecraft Comes Alive) compatibility module entry point.
 *
 * <ul>
 *   <li>MCACompat - Entry point, initialization, public API</li>
 *   <li>MCAHandler - MCA villager detection and render layers</li>
 *   <li>MCABondageManager - Central bondage logic coordinator</li>
 *   <li>MCANetworkHandler - Network protocol for MCA-specific data</li>
 * </ul>
 *
 * @see MCAHandler for MCA villager detection
 * @see MCABondageManager for bondage logic coordination
 */
public class MCACompat {

    // ==================== CAPABILITY ====================

    /** Custom bondage capability for MCA villagers */
    public static final Capability<MCAKidnappedCapability> MCA_KIDNAPPED =
        CapabilityManager.get(new CapabilityToken<>() {});

    /** Capability resource location */
    public static final ResourceLocation MCA_KIDNAPPED_CAP_ID =
        ResourceLocation.fromNamespaceAndPath("renmevio", "mca_kidnapped");

    // ==================== MOD ID ====================

    /** MCA mod ID */
    private static final String MCA_MOD_ID = "mca";

    // ==================== STATIC STATE ====================

    /** Cached state flag - set during init() */
    private static boolean mcaLoaded = false;

    // ==================== INITIALIZATION ====================

    /**
     * Initialize MCA integration.
     *
     * This method sets up hooks if MCA is present in the environment.
     */
    public static void init() {
        // Until init runs, mcaLoaded is false and every query here returns false or null.
        mcaLoaded = ModList.get().isLoaded(MCA_MOD_ID);

        if (mcaLoaded) {
            RenmeVioMod.LOGGER.info("[MCA Compat] MCA detected! Initializing handler.");

            // Load MCA handler class (lazy class loading)
            try {
                // Catches Throwable rather than Exception, so linkage errors such as
                // NoClassDefFoundError disable the integration instead of failing mod setup.
                MCAHandler.init();
            } catch (Throwable e) {
                RenmeVioMod.LOGGER.error("[MCA Compat] Failed to load MCA handler (class missing?)", e);
                mcaLoaded = false; // Disable if init fails
            }
        }
    }

    // ==================== UTILITY METHODS ====================

    /**
     * Check if MCA is loaded.
     * Returns cached state to avoid repeated ModList lookups.
     *
     * @return true if MCA was detected and the handler initialized
     */
    public static boolean isMCALoaded() {
        return mcaLoaded;
    }

    /**
     * Check if an entity is an MCA villager.
     * Convenience method that delegates to MCAHandler.
     *
     * <p>Uses reflection-based detection (no direct MCA references).
     *
     * @param entity The entity to check
     * @return true if entity is an MCA villager
     */
    public static boolean isMCAVillager(Entity entity) {
        // Short-circuits, so MCAHandler is never touched when MCA is absent or its init failed.
        return mcaLoaded && MCAHandler.isMCAVillager(entity);
    }

    /**
     * Get the IKidnapped state wrapper for an MCA villager.
     * Returns an adapter that delegates to MCA_KIDNAPPED capability.
     *
     * <p>Uses MCAKidnappedAdapter (no direct MCA references).
     *
     * @param entity The entity
     * @return IKidnapped wrapper or null if not applicable
     */
    @Nullable
    public static I_Kidnapped getKidnappedState(LivingEntity entity) {
        if (!mcaLoaded) return null;
        return MCAHandler.getKidnappedState(entity);
    }

    /**
     * Check whether the MCA capability should be attached to an entity.
     *
     * @param entity The entity to potentially add capability to
     * @return true if capability should be added
     */
    public static boolean shouldAttachCapability(Entity entity) {
        return isMCAVillager(entity);
    }

    /**
     * Sync bondage state for an MCA villager to nearby players.
     *
     * @param villager The villager whose state changed
     */
    public static void syncBondageState(LivingEntity villager) {
        MCABondageManager.getInstance().syncBondageState(villager);
    }

    /**
     * Register MCA bondage render layers.
     *
     * @param event The AddLayers event
     */
    @OnlyIn(Dist.CLIENT)
    public static void registerRenderLayers(EntityRenderersEvent.AddLayers event) {
        // Does nothing unless init detected MCA and MCAHandler.init did not throw.
        if (!mcaLoaded) return;

        int layersAdded = 0;
        // Matches entity types with namespace "mca" and a path containing "villager". This is the
        // same rule as the registry check in MCAHandler.isMCAVillager.
        for (EntityType<?> entityType : ForgeRegistries.ENTITY_TYPES.getValues()) {
            var typeId = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
            if (typeId != null &&
                MCA_MOD_ID.equals(typeId.getNamespace()) &&
                typeId.getPath().contains("villager")) {
                try {
                    LivingEntityRenderer<?, ?> renderer = event.getRenderer(entityType);
                    // Types with no living renderer are skipped.
                    if (renderer != null) {
                        MCAHandler.addBondageLayer(renderer, event);
                        layersAdded++;
                    }
                } catch (Exception e) {
                    RenmeVioMod.LOGGER.warn("[MCA Compat] Failed to add layer to {}: {}",
                        typeId, e.getMessage());
                }
            }
        }

        if (layersAdded > 0) {
            RenmeVioMod.LOGGER.info("[MCA Compat] Added layers to {} MCA renderers", layersAdded);
        }
    }
}
