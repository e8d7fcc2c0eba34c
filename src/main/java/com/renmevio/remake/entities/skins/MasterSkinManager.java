package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.KidnapperVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin manager for Master (pet-owning) entities.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class MasterSkinManager {

    /**
     * Built once at class initialization. The loader reference is handed to CORE rather than
     * called here.
     */
    public static final SkinManagerCore<KidnapperVariant> CORE =
        new SkinManagerCore<>(
            "MasterSkinManager",
            "master",
            SkinDefinition::toKidnapperVariant,
            MasterSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    private static void loadHardcodedDefaults() {
        // The only master skin. Its texture is at textures/entity/master/amy.png, with the flag
        // false and gender FEMALE.
        CORE.registerVariant(
            new KidnapperVariant(
                "amy",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/master/amy.png"
                ),
                false,
                "Amy",
                Gender.FEMALE
            )
        );
    }
}
