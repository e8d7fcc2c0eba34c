package com.renmevio.remake.entities.ai.master;

/**
 * Types of punishments a Master can inflict on a pet player.
 */
public enum PunishmentType {
    /**
     * Durations are in ticks (20 per second); 0 means instant.
     */
    CHOKE_COLLAR(80, "punishment.choke"), // 4 second choke
    BLINDFOLD(2400, "punishment.blindfold"), // 2 minute blindfold
    GAG(2400, "punishment.gag"), // 2 minute gag
    MITTENS(2400, "punishment.mittens"), // 2 minute mittens
    TIGHTEN_RESTRAINTS(0, "punishment.tighten"), // Instant
    COLD_SHOULDER(1200, "punishment.cold_shoulder"), // 1 minute ignore
    LEASH_TUG(40, "punishment.leash_tug"); // 2 second leash tug

    private final int durationTicks;
    /**
     * Key passed to dialogue lookup, not literal text.
     */
    private final String dialogueId;

    PunishmentType(int durationTicks, String dialogueId) {
        this.durationTicks = durationTicks;
        this.dialogueId = dialogueId;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public String getDialogueId() {
        return dialogueId;
    }
}
