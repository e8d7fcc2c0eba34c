package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.KidnapperVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin manager for Archer variants only.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class ArcherKidnapperSkinManager {

    /**
     * The loader is passed as a method reference rather than called here. When the archer skins
     * get registered is up to CORE.
     */
    public static final SkinManagerCore<KidnapperVariant> CORE =
        new SkinManagerCore<>(
            "ArcherKidnapperSkinManager",
            "kidnapper_archer",
            SkinDefinition::toKidnapperVariant,
            ArcherKidnapperSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    private static void loadHardcodedDefaults() {
        // The only archer skin. Its texture sits at textures/entity/kidnapper/archer/bowy.png,
        // with the flag true and gender FEMALE.
        CORE.registerVariant(
            new KidnapperVariant(
                "bowy",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/kidnapper/archer/bowy.png"
                ),
                true,
                "Bowy",
                Gender.FEMALE
            )
        );
    }
}
