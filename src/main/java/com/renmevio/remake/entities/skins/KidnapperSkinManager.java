/*
 * Supplies the regular kidnapper skin set: a SkinManagerCore of KidnapperVariant under the key
 * "kidnapper", whose converter builds a KidnapperVariant from a SkinDefinition and whose loader is
 * the hardcoded list below. registerDefaults only forwards to that CORE. Generic mobs come first,
 * followed by named skins in id order, each built with KidnapperVariant.create and handed to
 * CORE.registerVariant.
 */
package com.renmevio.remake.entities.skins;

import com.renmevio.remake.entities.KidnapperVariant;

/**
 * Skin manager for Regular Kidnapper entities only.
 *
 * <p>Delegates all shared logic to {@link SkinManagerCore}.
 * Only variant-specific code lives here: the hardcoded skin list.</p>
 */
public class KidnapperSkinManager {

    /**
     * The loader is passed as a method reference, so when it runs is up to CORE; the "kidnapper"
     * key keeps this set apart from the elite, archer and merchant sets.
     */
    public static final SkinManagerCore<KidnapperVariant> CORE =
        new SkinManagerCore<>(
            "KidnapperSkinManager",
            "kidnapper",
            SkinDefinition::toKidnapperVariant,
            KidnapperSkinManager::loadHardcodedDefaults
        );

    // ==================== PUBLIC API (delegates to CORE) ====================

    public static void registerDefaults() {
        // Forwards to this class's own CORE, so only the regular kidnapper skins are affected.
        CORE.registerDefaults();
    }

    // ==================== VARIANT-SPECIFIC CODE ====================

    /**
     * Hardcoded default skins, registered via KidnapperVariant.create().
     */
    private static void loadHardcodedDefaults() {
        // Mobs (generic)
        CORE.registerVariant(KidnapperVariant.create("knp_mob_1", false));
        // Generic ids run from knp_mob_1 to knp_mob_18, each using the two-argument create with no
        // display name and passing false for the flag.
        CORE.registerVariant(KidnapperVariant.create("knp_mob_2", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_3", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_4", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_5", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_6", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_7", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_8", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_9", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_10", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_11", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_12", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_13", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_14", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_15", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_16", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_17", false));
        CORE.registerVariant(KidnapperVariant.create("knp_mob_18", false));

        // Named skins
        CORE.registerVariant(KidnapperVariant.create("blake", true, "Blake"));
        // The twenty-three named skins are listed in id order; dean, jack and teemo are the only
        // named entries that pass false.
        CORE.registerVariant(KidnapperVariant.create("darkie", true, "Darkie"));
        CORE.registerVariant(KidnapperVariant.create("dean", false, "Dean"));
        CORE.registerVariant(KidnapperVariant.create("eleanor", true, "Eleanor"));
        CORE.registerVariant(KidnapperVariant.create("esther", true, "Esther"));
        // A multi-word name becomes an underscore id, as in fleur_dianthus for Fleur Dianthus.
        CORE.registerVariant(
            KidnapperVariant.create("fleur_dianthus", true, "Fleur Dianthus")
        );
        CORE.registerVariant(KidnapperVariant.create("fuya", true, "Fuya"));
        CORE.registerVariant(KidnapperVariant.create("jack", false, "Jack"));
        CORE.registerVariant(KidnapperVariant.create("jass", true, "Jass"));
        CORE.registerVariant(KidnapperVariant.create("ketulu", true, "Ketulu"));
        // The id kitty also appears in the damsel list, but it goes into this separate CORE with
        // its own key.
        CORE.registerVariant(KidnapperVariant.create("kitty", true, "Kitty"));
        CORE.registerVariant(KidnapperVariant.create("kyra", true, "Kyra"));
        CORE.registerVariant(KidnapperVariant.create("lucina", true, "Lucina"));
        CORE.registerVariant(KidnapperVariant.create("misty", true, "Misty"));
        CORE.registerVariant(
            KidnapperVariant.create("nataleigh", true, "Nataleigh")
        );
        CORE.registerVariant(KidnapperVariant.create("nico", true, "Nico"));
        CORE.registerVariant(KidnapperVariant.create("ruby", true, "Ruby"));
        CORE.registerVariant(KidnapperVariant.create("ryuko", true, "Ryuko"));
        CORE.registerVariant(KidnapperVariant.create("teemo", false, "Teemo"));
        CORE.registerVariant(KidnapperVariant.create("welphia", true, "Welphia"));
        CORE.registerVariant(KidnapperVariant.create("wynter", true, "Wynter"));
        CORE.registerVariant(KidnapperVariant.create("yuti", true, "Yuti"));
        // A new skin needs one more create call here, using an id not yet used in this list.
        CORE.registerVariant(KidnapperVariant.create("zephyr", true, "Zephyr"));
    }
}
