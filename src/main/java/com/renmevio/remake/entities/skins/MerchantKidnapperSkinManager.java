package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.KidnapperVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin manager for Merchant kidnapper variants only.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class MerchantKidnapperSkinManager {

    /**
     * Built once at class initialization. The loader reference is handed to CORE rather than
     * called here.
     */
    public static final SkinManagerCore<KidnapperVariant> CORE =
        new SkinManagerCore<>(
            "MerchantKidnapperSkinManager",
            "kidnapper_merchant",
            SkinDefinition::toKidnapperVariant,
            MerchantKidnapperSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    private static void loadHardcodedDefaults() {
        // The only merchant skin. Its texture is at textures/entity/kidnapper/merchant/goldy.png,
        // with the flag true and gender FEMALE.
        CORE.registerVariant(
            new KidnapperVariant(
                "goldy",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/kidnapper/merchant/goldy.png"
                ),
                true,
                "Goldy",
                Gender.FEMALE
            )
        );
    }
}
