package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.KidnapperVariant;

/**
 * Skin manager for Maid entities.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list
 * (with maid-specific texture paths).</p>
 */
public class MaidSkinManager {

    /**
     * Built once at class initialization. Maids use KidnapperVariant with the maid texture
     * subfolder.
     */
    public static final SkinManagerCore<KidnapperVariant> CORE =
        new SkinManagerCore<>(
            "MaidSkinManager",
            "maid",
            SkinDefinition::toKidnapperVariant,
            MaidSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    /**
     * Hardcoded default skins.
     * Uses KidnapperVariant with the "maid" texture subfolder.
     * All maid skins are female.
     */
    private static void loadHardcodedDefaults() {
        // Mobs (generic)
        for (int i = 1; i <= 10; i++) {
            // The bounds are inclusive, so this registers maid_mob_1 through maid_mob_10, each
            // with the flag false and the display name Maid.
            CORE.registerVariant(
                createMaidVariant("maid_mob_" + i, false, null)
            );
        }

        // Named skins
        CORE.registerVariant(createMaidVariant("maid_default", true, "Maid"));
        // Here the id and the display name differ: maid_classic is shown as Sakura.
        CORE.registerVariant(createMaidVariant("maid_classic", true, "Sakura"));
    }

    /**
     * Create a maid variant with proper path.
     * All maid skins are female.
     */
    private static KidnapperVariant createMaidVariant(
        String textureName,
        boolean hasSlimArms,
        String displayName
    ) {
        // A null display name falls back to Maid, so the generic maids share the name of
        // maid_default.
        return KidnapperVariant.createWithSubfolder(
            textureName,
            "maid",
            hasSlimArms,
            displayName != null ? displayName : "Maid",
            Gender.FEMALE
        );
    }
}
