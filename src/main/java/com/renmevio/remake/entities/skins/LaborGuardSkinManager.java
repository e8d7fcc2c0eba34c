package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.DamselVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin manager for Labor Guard entities only.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class LaborGuardSkinManager {

    /**
     * Built once at class initialization. It produces DamselVariant objects under the labor_guard
     * key.
     */
    public static final SkinManagerCore<DamselVariant> CORE =
        new SkinManagerCore<>(
            "LaborGuardSkinManager",
            "labor_guard",
            SkinDefinition::toDamselVariant,
            LaborGuardSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    /**
     * Register hardcoded default skins.
     *
     * <h3>Available Skins:</h3>
     * <ul>
     *   <li><b>feifei</b> - Female guard</li>
     * </ul>
     */
    private static void loadHardcodedDefaults() {
        // Female guard - Feifei
        CORE.registerVariant(createGuardVariant("feifei", true, "Feifei"));
    }

    /**
     * Helper to create guard variants with consistent path structure.
     */
    private static DamselVariant createGuardVariant(
        String textureName,
        boolean slimArms,
        String displayName
    ) {
        // Example: feifei resolves to renmevio:textures/entity/guard/feifei.png. Every guard built
        // here is FEMALE, so only the texture name, flag and display name vary.
        return new DamselVariant(
            textureName,
            ResourceLocation.fromNamespaceAndPath(
                "renmevio",
                "textures/entity/guard/" + textureName + ".png"
            ),
            slimArms,
            displayName,
            Gender.FEMALE
        );
    }
}
