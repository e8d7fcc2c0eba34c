package com.renmevio.remake.dialogue;

/**
 * SpeakerType - Categorizes entities that can have dialogues.
 *
 * Each type has a folder name for dialogue organization.
 */
public enum SpeakerType {
    DAMSEL("damsel"),

    KIDNAPPER("kidnapper"),

    KIDNAPPER_ELITE("kidnapper_elite"),

    KIDNAPPER_ARCHER("kidnapper_archer"),

    MERCHANT("merchant"),

    MAID("maid"),

    GUARD("guard"),

    TRADER("trader"),

    MASTER("master");

    /**
     * Each folder name equals the lowercase constant name. Renaming a constant does not change its
     * folder name.
     */
    private final String folderName;

    SpeakerType(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Get the folder name for this speaker type.
     *
     * @return Folder name (e.g., "damsel", "kidnapper")
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * Check if this speaker is a kidnapper type (hostile faction).
     *
     * @return true if KIDNAPPER, KIDNAPPER_ELITE, KIDNAPPER_ARCHER, or MERCHANT
     */
    public boolean isKidnapperType() {
        // MERCHANT counts as a kidnapper type. No constant is both kidnapper type and camp
        // management, and DAMSEL and MASTER are neither.
        return (
            this == KIDNAPPER ||
            this == KIDNAPPER_ELITE ||
            this == KIDNAPPER_ARCHER ||
            this == MERCHANT
        );
    }

    /**
     * Check if this speaker is an allied camp management NPC.
     *
     * @return true if MAID, TRADER, or GUARD
     */
    public boolean isCampManagement() {
        return this == MAID || this == TRADER || this == GUARD;
    }
}
