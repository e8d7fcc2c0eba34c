/*
 * Supplies the elite kidnapper skin set: a SkinManagerCore of KidnapperVariant under the key
 * "kidnapper_elite", loaded with four hand-built skins.
 */
package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.KidnapperVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin manager for Elite kidnapper variants only.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class EliteKidnapperSkinManager {

    /**
     * The converter and loader references follow the same pattern as the other kidnapper managers;
     * only the label, the key and the list differ.
     */
    public static final SkinManagerCore<KidnapperVariant> CORE =
        new SkinManagerCore<>(
            "EliteKidnapperSkinManager",
            "kidnapper_elite",
            SkinDefinition::toKidnapperVariant,
            EliteKidnapperSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        // Forwards only to this class's own CORE, so the call touches elite skins alone.
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    private static void loadHardcodedDefaults() {
        // Built with the constructor instead of create, so the texture path is written in full as
        // textures/entity/kidnapper/elite/<id>.png in the renmevio namespace.
        CORE.registerVariant(
            new KidnapperVariant(
                "suki",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/kidnapper/elite/suki.png"
                ),
                false,
                "Suki",
                Gender.FEMALE
            )
        );
        // Each of the four entries passes false for the flag and Gender.FEMALE; only the id, the
        // file and the display name change between them.
        CORE.registerVariant(
            new KidnapperVariant(
                "carol",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/kidnapper/elite/carol.png"
                ),
                false,
                "Carol",
                Gender.FEMALE
            )
        );
        // The file name matches the id, as athena.png for "athena", the same as in the other
        // entries.
        CORE.registerVariant(
            new KidnapperVariant(
                "athena",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/kidnapper/elite/athena.png"
                ),
                false,
                "Athena",
                Gender.FEMALE
            )
        );
        // Entries register in the order written here; a new skin follows the same five-argument
        // pattern.
        CORE.registerVariant(
            new KidnapperVariant(
                "evelyn",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/kidnapper/elite/evelyn.png"
                ),
                false,
                "Evelyn",
                Gender.FEMALE
            )
        );
    }
}
