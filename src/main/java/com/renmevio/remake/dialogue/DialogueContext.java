package com.renmevio.remake.dialogue;

import com.renmevio.remake.personality.PersonalityType;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Context for dialogue variable substitution.
 *
 * <p>Contains all the data needed to personalize dialogue messages with
 * player names, NPC states, personality info, etc.
 *
 * <p>Variables can be used in dialogue text:
 * <ul>
 *   <li>{player} - Player's name</li>
 *   <li>{npc} - NPC's name</li>
 *   <li>{master} - Master's name (player who owns this NPC)</li>
 *   <li>{target} - Target of interaction</li>
 *   <li>{mood} - Current mood (happy/neutral/sad/miserable)</li>
 *   <li>{hunger} - Hunger level (full/hungry/starving)</li>
 *   <li>{personality} - Personality type in lower case</li>
 * </ul>
 */
public class DialogueContext {

    /**
     * All fields are final and copied from the builder, so a built context does not change when
     * the builder is reused.
     */
    private final SpeakerType speakerType;
    private final PersonalityType personality;
    private final int mood;

    @Nullable
    private final String kidnapperTheme;

    @Nullable
    private final String merchantMode;

    @Nullable
    private final String npcName;

    @Nullable
    private final String playerName;

    @Nullable
    private final String masterName;

    @Nullable
    private final String targetName;

    // State flags (generic for all speaker types)
    private final boolean isBound;
    private final boolean isGagged;
    private final boolean isBlindfold;
    private final boolean hasCollar;
    private final float hunger;

    private DialogueContext(Builder builder) {
        this.speakerType = builder.speakerType;
        this.personality = builder.personality;
        this.mood = builder.mood;
        this.kidnapperTheme = builder.kidnapperTheme;
        this.merchantMode = builder.merchantMode;
        this.npcName = builder.npcName;
        this.playerName = builder.playerName;
        this.masterName = builder.masterName;
        this.targetName = builder.targetName;
        this.isBound = builder.isBound;
        this.isGagged = builder.isGagged;
        this.isBlindfold = builder.isBlindfold;
        this.hasCollar = builder.hasCollar;
        this.hunger = builder.hunger;
    }

    // ========== Getters ==========

    public SpeakerType getSpeakerType() {
        return speakerType;
    }

    public PersonalityType getPersonality() {
        return personality;
    }

    @Nullable
    public String getKidnapperTheme() {
        return kidnapperTheme;
    }

    @Nullable
    public String getMerchantMode() {
        return merchantMode;
    }

    public int getMood() {
        return mood;
    }

    @Nullable
    public String getNpcName() {
        return npcName;
    }

    @Nullable
    public String getPlayerName() {
        return playerName;
    }

    @Nullable
    public String getMasterName() {
        return masterName;
    }

    @Nullable
    public String getTargetName() {
        return targetName;
    }

    public boolean isBound() {
        return isBound;
    }

    public boolean isGagged() {
        return isGagged;
    }

    public boolean isBlindfold() {
        return isBlindfold;
    }

    public boolean hasCollar() {
        return hasCollar;
    }

    public float getHunger() {
        return hunger;
    }

    // ========== Computed Values ==========

    /**
     * Get mood as a readable string.
     */
    public String getMoodString() {
        // Thresholds are inclusive lower bounds: 70 and up is happy, 40 to 69 neutral, 10 to 39
        // sad, and anything below 10, including negatives, miserable.
        if (mood >= 70) return "happy";
        if (mood >= 40) return "neutral";
        if (mood >= 10) return "sad";
        return "miserable";
    }

    /**
     * Get hunger as a readable string.
     */
    public String getHungerString() {
        // Hunger is a float, so 29.9 reads "starving", 30 reads "hungry" and 70 reads "full".
        if (hunger >= 70) return "full";
        if (hunger >= 30) return "hungry";
        return "starving";
    }

    /**
     * Substitute variables in a dialogue template.
     *
     * @param template Template with {variables}
     * @return Template with variables replaced
     */
    public String substituteVariables(String template) {
        // Replacement is literal and hits every occurrence. A null name leaves its placeholder in
        // the text as written.
        String result = template;

        if (npcName != null) {
            result = result.replace("{npc}", npcName);
        }
        if (playerName != null) {
            result = result.replace("{player}", playerName);
        }
        if (masterName != null) {
            result = result.replace("{master}", masterName);
        }
        if (targetName != null) {
            result = result.replace("{target}", targetName);
        }

        // Computed values
        result = result.replace("{mood}", getMoodString());
        result = result.replace("{hunger}", getHungerString());

        // Personality
        result = result.replace("{personality}", personality.name().toLowerCase());

        return result;
    }

    // ========== Builder ==========

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for DialogueContext.
     */
    public static class Builder {

        /**
         * The defaults are DAMSEL, CALM, mood 50 (reads "neutral") and hunger 100 (reads "full").
         * Callers that set nothing get these values.
         */
        private SpeakerType speakerType = SpeakerType.DAMSEL;
        private PersonalityType personality = PersonalityType.CALM;
        private int mood = 50;

        private String kidnapperTheme = null;
        private String merchantMode = null;
        private String npcName = null;
        private String playerName = null;
        private String masterName = null;
        private String targetName = null;
        private boolean isBound = false;
        private boolean isGagged = false;
        private boolean isBlindfold = false;
        private boolean hasCollar = false;
        private float hunger = 100f;

        public Builder speakerType(SpeakerType speakerType) {
            this.speakerType = speakerType;
            return this;
        }

        public Builder personality(PersonalityType personality) {
            this.personality = personality;
            return this;
        }

        public Builder kidnapperTheme(String theme) {
            this.kidnapperTheme = theme;
            return this;
        }

        public Builder merchantMode(String mode) {
            this.merchantMode = mode;
            return this;
        }

        public Builder mood(int mood) {
            this.mood = mood;
            return this;
        }

        public Builder npcName(String name) {
            this.npcName = name;
            return this;
        }

        public Builder playerName(String name) {
            this.playerName = name;
            return this;
        }

        public Builder masterName(String name) {
            this.masterName = name;
            return this;
        }

        public Builder targetName(String name) {
            this.targetName = name;
            return this;
        }

        public Builder bound(boolean bound) {
            this.isBound = bound;
            return this;
        }

        public Builder gagged(boolean gagged) {
            this.isGagged = gagged;
            return this;
        }

        public Builder blindfold(boolean blindfold) {
            this.isBlindfold = blindfold;
            return this;
        }

        public Builder hasCollar(boolean collar) {
            this.hasCollar = collar;
            return this;
        }

        public Builder hunger(float hunger) {
            this.hunger = hunger;
            return this;
        }

        /**
         * Set player name from a Player entity.
         */
        public Builder fromPlayer(Player player) {
            // This sets the same field as playerName(), so whichever call comes last wins.
            this.playerName = player.m_7755_().getString();
            return this;
        }

        /**
         * Set target name from an entity.
         */
        public Builder fromTarget(LivingEntity target) {
            this.targetName = target.m_7755_().getString();
            return this;
        }

        /**
         * Build the context.
         *
         * @return A new DialogueContext
         */
        public DialogueContext build() {
            return new DialogueContext(this);
        }

        /**
         * Populate context from any IDialogueSpeaker.
         *
         * <p>Works with all NPC types
         * (EntityDamsel, EntityKidnapper, EntityKidnapperMerchant, etc.)
         *
         * @param speaker The NPC implementing IDialogueSpeaker
         * @param player The player interacting with the NPC
         * @return This builder
         */
        public Builder fromSpeaker(
            IDialogueSpeaker speaker,
            @Nullable Player player
        ) {
            // Mood is always overwritten, while personality changes only when the speaker supplies
            // a non-null one. Otherwise the earlier value or CALM remains.
            this.speakerType = speaker.getSpeakerType();
            this.npcName = speaker.getDialogueName();
            this.mood = speaker.getSpeakerMood();

            // Get personality from speaker if available
            if (speaker.getSpeakerPersonality() != null) {
                this.personality = speaker.getSpeakerPersonality();
            }

            if (player != null) {
                this.playerName = player.m_7755_().getString();
            }

            return this;
        }
    }
}
