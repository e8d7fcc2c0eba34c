/*
 * Supplies the damsel skin set: a SkinManagerCore typed to DamselVariant under the key "damsel",
 * whose converter turns a SkinDefinition into a DamselVariant and whose loader is the hardcoded
 * list below. registerDefaults only forwards to that CORE instance. Each entry is built with
 * DamselVariant.create and handed to CORE.registerVariant in the order written.
 */
package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.DamselVariant;

/**
 * Skin manager for Damsel entities only.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class DamselSkinManager {

    /**
     * Passing the loader as a method reference leaves the choice of when the list runs to CORE;
     * the label and the "damsel" key identify this set apart from the other managers' COREs.
     */
    public static final SkinManagerCore<DamselVariant> CORE =
        new SkinManagerCore<>(
            "DamselSkinManager",
            "damsel",
            SkinDefinition::toDamselVariant,
            DamselSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        // Each skin manager holds its own CORE, so this forwards for damsel skins only.
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    /**
     * Hardcoded default skins, registered via DamselVariant.create().
     */
    private static void loadHardcodedDefaults() {
        // Mobs (generic)
        CORE.registerVariant(DamselVariant.create("dam_mob_1", false));
        // Generic mob ids run from dam_mob_1 to dam_mob_19 in order, using the two-argument create
        // with no display name.
        CORE.registerVariant(DamselVariant.create("dam_mob_2", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_3", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_4", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_5", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_6", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_7", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_8", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_9", false));
        // Mobs 10, 11 and 15 are the only generic entries that pass true for the flag.
        CORE.registerVariant(DamselVariant.create("dam_mob_10", true));
        CORE.registerVariant(DamselVariant.create("dam_mob_11", true));
        CORE.registerVariant(DamselVariant.create("dam_mob_12", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_13", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_14", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_15", true));
        CORE.registerVariant(DamselVariant.create("dam_mob_16", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_17", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_18", false));
        CORE.registerVariant(DamselVariant.create("dam_mob_19", false));

        // Named skins
        CORE.registerVariant(DamselVariant.create("anastasia", true, "Anastasia"));
        // All twenty named skins pass true and a display name; the id is the name in lower case
        // with an underscore for a space, as in fuya_kitty for Fuya Kitty.
        CORE.registerVariant(DamselVariant.create("blizz", true, "Blizz"));
        CORE.registerVariant(DamselVariant.create("ceras", true, "Ceras"));
        CORE.registerVariant(DamselVariant.create("creamy", true, "Creamy"));
        CORE.registerVariant(DamselVariant.create("el", true, "El"));
        CORE.registerVariant(DamselVariant.create("fuya_kitty", true, "Fuya Kitty"));
        CORE.registerVariant(DamselVariant.create("glacie", true, "Glacie"));
        CORE.registerVariant(DamselVariant.create("hazey", true, "Hazey"));
        CORE.registerVariant(DamselVariant.create("junichi", true, "Junichi"));
        CORE.registerVariant(DamselVariant.create("kitty", true, "Kitty"));
        CORE.registerVariant(DamselVariant.create("kyky", true, "Kyky"));
        CORE.registerVariant(DamselVariant.create("laureen", true, "Laureen"));
        CORE.registerVariant(DamselVariant.create("mani", true, "Mani"));
        CORE.registerVariant(DamselVariant.create("nobu", true, "Nobu"));
        CORE.registerVariant(DamselVariant.create("pika", true, "Pika"));
        CORE.registerVariant(DamselVariant.create("raph", true, "Raph"));
        CORE.registerVariant(DamselVariant.create("risette", true, "Risette"));
        CORE.registerVariant(DamselVariant.create("roxy", true, "Roxy"));
        CORE.registerVariant(DamselVariant.create("sayari", true, "Sayari"));
        // A new skin needs one more create call here, using an id not yet used in this list.
        CORE.registerVariant(DamselVariant.create("sui", true, "Sui"));
    }
}
