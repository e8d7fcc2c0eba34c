package com.renmevio.remake.dialogue;

import com.renmevio.remake.personality.PersonalityType;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Interface for entities that can speak in dialogue.
 * Provides dialogue-related data for any entity.
 */
public interface IDialogueSpeaker {

    /**
     * Get the name key for this speaker.
     *
     * @return The dialogue name key (e.g. "damsel", "merchant")
     */
    String getDialogueName();

    /**
     * Get the speaker type classification.
     *
     * @return The speaker type (DAMSEL, KIDNAPPER, MASTER, etc.)
     */
    SpeakerType getSpeakerType();

    /**
     * Get personality type for text filtering.
     *
     * @return The personality type, or null
     */
    @Nullable
    PersonalityType getSpeakerPersonality();

    /**
     * Get the speaker's mood value.
     *
     * @return Mood value
     */
    int getSpeakerMood();

    /**
     * Get the speaker's relationship state toward a player.
     *
     * @param player The player to check relation toward
     * @return Relation state string, or null if not applicable
     */
    @Nullable
    String getTargetRelation(Player player);

    /**
     * Get the speaker as a LivingEntity for interaction logic.
     *
     * @return The speaker as LivingEntity
     */
    LivingEntity asEntity();

    // ========== Cooldown & Gag System ==========

    /**
     * Get the dialogue cooldown tick counter.
     * Default: 0 (no cooldown). Override for entities that support cooldown.
     *
     * @return Current cooldown ticks remaining (0 = ready to talk)
     */
    default int getDialogueCooldown() {
        // Speakers that keep this default are always ready to talk. The setter below also defaults
        // to doing nothing, so a cooldown only takes effect when both methods are overridden
        // together.
        return 0;
    }

    /**
     * Set the dialogue cooldown ticks.
     * Default: no-op. Override for entities that support cooldown.
     *
     * @param ticks Number of ticks to cooldown
     */
    default void setDialogueCooldown(int ticks) {
        // Default: no-op (entities without cooldown management)
    }

    /**
     * Whether this speaker is currently gagged (muffled speech).
     * Default: false. Override for entities with gags.
     *
     * @return True if speech should be muffled
     */
    default boolean isDialogueGagged() {
        // Speakers that keep this default are never treated as gagged, so their dialogue is never
        // muffled.
        return false;
    }
}
