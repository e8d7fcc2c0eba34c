package com.renmevio.remake.entities.skins;

import java.util.List;

/**
 * SkinManagers - Central registry of all skin managers for batch reload.
 */
public final class SkinManagers {

    private SkinManagers() {}

    /**
     * All skin manager cores registered for batch reload.
     */
    private static final List<SkinManagerCore<?>> ALL_CORES = List.of(
        DamselSkinManager.CORE,
        ShinyDamselSkinManager.CORE,
        KidnapperSkinManager.CORE,
        EliteKidnapperSkinManager.CORE,
        ArcherKidnapperSkinManager.CORE,
        MerchantKidnapperSkinManager.CORE,
        MasterSkinManager.CORE,
        MaidSkinManager.CORE,
        TraderSkinManager.CORE,
        LaborGuardSkinManager.CORE
    );

    /**
     * Reload all skin managers.
     * Called by SkinReloadListener after skins are loaded from datapacks.
     */
    public static void reloadAll() {
        // This must run after SkinLoader.loadSkins, otherwise every core finds an empty registry
        // and uses hardcoded defaults. A core missing from ALL_CORES is never refreshed.
        for (SkinManagerCore<?> core : ALL_CORES) {
            core.registerDefaults();
        }
    }

    /**
     * Get all registered skin manager cores.
     */
    public static List<SkinManagerCore<?>> getAllCores() {
        return ALL_CORES;
    }
}
