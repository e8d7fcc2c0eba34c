package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.DamselVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin manager for Shiny Damsel entities only.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class ShinyDamselSkinManager {

    /**
     * Built once at class initialization. It produces DamselVariant objects under the damsel_shiny
     * key.
     */
    public static final SkinManagerCore<DamselVariant> CORE =
        new SkinManagerCore<>(
            "ShinyDamselSkinManager",
            "damsel_shiny",
            SkinDefinition::toDamselVariant,
            ShinyDamselSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    /**
     * Textures live under the "damsel/shiny" folder.
     */
    private static void loadHardcodedDefaults() {
        // The only shiny skin. The slim-arms flag is true and the gender is FEMALE, and the
        // texture path is written out in full rather than built by a helper.
        CORE.registerVariant(
            new DamselVariant(
                "ellen",
                ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/damsel/shiny/ellen.png"
                ),
                true,
                "Ellen",
                Gender.FEMALE
            )
        );
    }
}
