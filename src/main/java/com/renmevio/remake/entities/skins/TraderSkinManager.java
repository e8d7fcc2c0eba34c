package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.KidnapperVariant;

/**
 * TraderSkinManager - Manages skin variants for Trader entities.
 * Pool of 12 hardcoded variants: known NPCs + mob fallback.
 */
public class TraderSkinManager {

    /**
     * SkinManagerCore instance - single source of truth for trader variant management.
     */
    public static final SkinManagerCore<KidnapperVariant> CORE = new SkinManagerCore<>(
        "TraderSkinManager",
        "slave_trader",
        SkinDefinition::toKidnapperVariant,
        TraderSkinManager::loadHardcodedDefaults
    );

    /**
     * Register default trader variants.
     */
    public static void registerDefaults() {
        // Reloads go through SkinManagers, which calls CORE directly.
        CORE.registerDefaults();
    }

    /**
     * Hardcoded fallback when datapack JSON not found.
     *
     * <p>Registers 10 mob variants + 2 known NPC skins.</p>
     */
    private static void loadHardcodedDefaults() {
        // 10 mob variants (textures 1-10)
        for (int i = 1; i <= 10; i++) {
            // A null name becomes "Trader" in createTraderVariant. These 12 variants apply only
            // when no slave_trader JSON skins loaded.
            CORE.registerVariant(createTraderVariant("trader_mob_" + i, true, null));
        }

        // Known NPCs with custom names
        CORE.registerVariant(createTraderVariant("trader_default", true, "Madame"));
        CORE.registerVariant(createTraderVariant("trader_noble", true, "Lady Noble"));
    }

    /**
     * Helper to create trader variants with automatic path construction.
     */
    private static KidnapperVariant createTraderVariant(
        String textureName, boolean hasSlimArms, String displayName
    ) {
        // Every hardcoded trader is female whatever its name, while JSON definitions set their own
        // gender.
        return KidnapperVariant.createWithSubfolder(
            textureName, "trader", hasSlimArms,
            displayName != null ? displayName : "Trader",
            Gender.FEMALE
        );
    }
}
