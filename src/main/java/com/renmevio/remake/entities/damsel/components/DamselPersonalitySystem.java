package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueTriggerSystem;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.personality.PersonalityType;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Owns the damsel's personality concerns: state, idle/env dialogue, player
 * approach detection, rest-based speed/damage modifiers, and the whip timestamp.
 *
 * <p>Reads entity state through {@link IPersonalityTickContext}; writes to
 * SynchedEntityData and attributes go through the {@link EntityDamsel}
 * back-reference.
 */
public class DamselPersonalitySystem {

    /**
     * Used directly for synced data, attributes, randomness and as the speaker in dialogue calls.
     * Level, collar, bondage and tick count are read through context.
     */
    private final EntityDamsel entity;
    private final IPersonalityTickContext context;

    // =========================================================================
    // CONSTANTS
    // =========================================================================

    /** Ticks between idle dialogue attempts (4 min - 10 min). */
    private static final int IDLE_DIALOGUE_COOLDOWN_MIN = 4800;
    private static final int IDLE_DIALOGUE_COOLDOWN_MAX = 12000;

    /** Cooldown per player for approach detection (2 min). */
    private static final int APPROACH_COOLDOWN = 2400;

    /** Cooldown for environment dialogue (6 min). */
    private static final int ENVIRONMENT_DIALOGUE_COOLDOWN = 7200;

    /** Approach detection radius. */
    private static final double APPROACH_RADIUS = 5.0;

    /** Attribute modifier UUID for rest-based speed modifier. */
    private static final java.util.UUID REST_SPEED_MODIFIER_UUID = java.util.UUID.fromString(
        "8f4c8c9e-0e5f-5d8b-9f60-2b3c4d5e6f7a"
    );

    /** Attribute modifier UUID for rest-based damage modifier. */
    private static final java.util.UUID REST_DAMAGE_MODIFIER_UUID = java.util.UUID.fromString(
        "9a5d9d0f-1f6a-6e9c-0a70-3c4d5e6f7a8b"
    );

    /** Interval for updating rest-based attribute modifiers (ticks). */
    private static final int REST_MODIFIER_UPDATE_INTERVAL = 20;

    // =========================================================================
    // FIELDS
    // =========================================================================

    /** Personality state (needs, mood, stats). */
    @Nullable
    private PersonalityState personalityState;

    /** Idle dialogue cooldown. */
    private int idleDialogueCooldown = 0;

    /** Per-player approach cooldowns. */
    private final java.util.Map<java.util.UUID, Integer> approachCooldowns =
        new java.util.HashMap<>();

    /** Players nearby last tick (to detect new approaches). */
    private final java.util.Set<java.util.UUID> playersNearbyLastTick =
        new java.util.HashSet<>();

    /** Counter to stagger approach detection checks. */
    private int approachCheckCooldown = 0;

    /** Cooldown for environment dialogue. */
    private int environmentDialogueCooldown = 0;

    /** Per-category dialogue cooldowns (category -> gameTime). */
    private final java.util.Map<EntityDialogueManager.DialogueCategory, Long> dialogueCooldowns =
        new java.util.HashMap<>();

    /** Last applied rest-based speed modifier. */
    private float lastRestSpeedMod = 0.0f;

    /** Last applied rest-based damage modifier. */
    private float lastRestDamageMod = 0.0f;

    /** Last whip timestamp (game time). */
    private long lastWhipTime = 0;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    public DamselPersonalitySystem(EntityDamsel entity, IPersonalityTickContext context) {
        this.entity = entity;
        this.context = context;
    }

    // =========================================================================
    // INITIALIZATION
    // =========================================================================

    /**
     * Initializes personality state with a random personality.
     */
    public void initializePersonality() {
        // Replaces any existing state outright; needs, mood and command from a previous state are
        // not carried over.
        this.personalityState = PersonalityState.generateForDamsel(
            entity.m_20148_()
        );

        // Sync personality to synched data for client access
        syncPersonalityData();

        RenmeVioMod.LOGGER.debug(
            "[EntityDamsel] {} initialized with personality: {}",
            context.getAppearance().getDamselName(), personalityState.getPersonality().name()
        );
    }

    /**
     * Syncs personality data to SynchedEntityData for client access.
     */
    public void syncPersonalityData() {
        // While state is null nothing is written, so the synced values keep what they held;
        // getPersonalityType then falls back to CALM for unknown names.
        if (personalityState != null) {
            // Both values are stored by enum name() and parsed back by getPersonalityType and
            // getActiveCommand, so renaming a constant breaks that round trip.
            entity.m_20088_().m_135381_(
                EntityDamsel.DATA_PERSONALITY_TYPE,
                personalityState.getPersonality().name()
            );
            entity.m_20088_().m_135381_(
                EntityDamsel.DATA_ACTIVE_COMMAND,
                personalityState.getActiveCommand().name()
            );
        }
    }

    // =========================================================================
    // PERSONALITY TICK
    // =========================================================================

    /**
     * Personality tick - called each server tick.
     * Updates needs, passing the collar owner for proximity detection.
     * If there is no owner, hunger is held at 100%.
     */
    public void tickPersonality() {
        // This tick never creates state itself (unlike getPersonalityState); it stays a no-op
        // until something initializes or loads it.
        if (personalityState == null) {
            return;
        }

        // Get master UUID from collar (null if no collar or no owners)
        UUID masterUUID = null;
        if (context.hasCollar()) {
            ItemStack collar = context.getCurrentCollar();
            // A collar stack whose item is not an ItemCollar leaves masterUUID null, which also
            // pins hunger below.
            if (
                collar.m_41720_() instanceof
                ItemCollar collarItem
            ) {
                List<UUID> owners = collarItem.getOwners(
                    collar
                );
                if (!owners.isEmpty()) {
                    // Only the first owner counts as master; additional owners play no part in
                    // proximity detection.
                    masterUUID = owners.get(0);
                }
            }
        }

        // Tick personality state (needs) - pass master UUID for proximity detection
        NpcNeeds.NeedTransitions transitions = personalityState.tick(
            entity,
            !context.level().m_46461_(),
            masterUUID,
            context.getBondageManager().isCaptive()
        );

        // If no master present (no collar/owner), lock hunger at 100%
        if (masterUUID == null) {
            // Runs after tick(), overwriting whatever it did to hunger; the transitions already
            // returned are not recomputed.
            personalityState.getNeeds().setHunger(100.0f);
        }

        // React to need transitions with dialogue
        // Skip dialogue if damsel is gagged - can't speak
        if (transitions.hasAny() && !context.getBondageManager().isGagged()) {
            // Transitions are local to this call, so a crossing that happens while gagged is never
            // voiced later.
            triggerNeedDialogue(transitions);
        }

        // Update rest-based attribute modifiers periodically (every 20 ticks = 1s)
        if (context.getTickCount() % REST_MODIFIER_UPDATE_INTERVAL == 0) {
            // Fires when tickCount is a multiple of 20, including tick 0, so at most once per
            // second at 20 ticks/s.
            updateRestModifiers();
        }
    }

    /**
     * Triggers dialogue when needs cross thresholds.
     */
    private void triggerNeedDialogue(NpcNeeds.NeedTransitions transitions) {
        // With nobody within 16 blocks the transitions are dropped, not queued.
        Player nearestPlayer = context.level().m_45930_(entity, 16.0);
        if (nearestPlayer == null) {
            return;
        }

        String dialogueId = null;
        // Only one line per tick, with priority starving, then tired, then hungry. Tiredness uses
        // the "needs.dignity_low" id, the same mapping as selectIdleDialogueId.
        if (transitions.becameStarving) {
            dialogueId = "needs.starving";
        } else if (transitions.becameTired) {
            dialogueId = "needs.dignity_low";
        } else if (transitions.becameHungry) {
            dialogueId = "needs.hungry";
        }

        if (dialogueId != null) {
            EntityDialogueManager.talkByDialogueId(entity, nearestPlayer, dialogueId);
        }
    }

    /**
     * Updates attribute modifiers based on current rest level.
     * Low rest = slower movement + weaker attacks.
     */
    private void updateRestModifiers() {
        if (personalityState == null) return;

        NpcNeeds needs = personalityState.getNeeds();
        float rest = needs.getRest();

        // Calculate modifiers: starts at 0, only activates below 50% rest
        // Below 50% rest: -0.15 speed, -0.2 damage
        // Below 25% rest: -0.3 speed, -0.4 damage
        float speedMod = 0.0f;
        float damageMod = 0.0f;

        // Strict comparisons: rest exactly 25 gets the moderate tier, rest exactly 50 gets none.
        // Under MULTIPLY_TOTAL the values scale speed by 0.85 or 0.7 and damage by 0.8 or 0.6.
        if (rest < 25.0f) {
            // Exhausted: significant penalties (capped)
            speedMod = -0.3f;
            damageMod = -0.4f;
        } else if (rest < 50.0f) {
            // < 50%: moderate penalty
            speedMod = -0.15f;
            damageMod = -0.2f;
        }

        // Only update if changed (avoid unnecessary attribute operations)
        if (speedMod != lastRestSpeedMod) {
            AttributeInstance speedAttr = entity.m_21051_(
                Attributes.f_22279_
            );
            if (speedAttr != null) {
                // The old modifier is removed by its fixed UUID before any new one is added, so at
                // most one rest modifier exists on the attribute.
                speedAttr.m_22120_(REST_SPEED_MODIFIER_UUID);
                // Returning to 0 only removes the modifier; nothing is added back.
                if (speedMod != 0) {
                    speedAttr.m_22118_(
                        new AttributeModifier(
                            REST_SPEED_MODIFIER_UUID,
                            "Rest fatigue",
                            speedMod,
                            AttributeModifier.Operation.MULTIPLY_TOTAL
                        )
                    );
                }
            }
            // Recorded even when the attribute is absent, so the same value is not retried every
            // second.
            lastRestSpeedMod = speedMod;
        }

        // Same remove-then-add pattern as speed, using its own UUID so the two never clash.
        if (damageMod != lastRestDamageMod) {
            AttributeInstance damageAttr = entity.m_21051_(
                Attributes.f_22281_
            );
            if (damageAttr != null) {
                damageAttr.m_22120_(REST_DAMAGE_MODIFIER_UUID);
                if (damageMod != 0) {
                    damageAttr.m_22118_(
                        new AttributeModifier(
                            REST_DAMAGE_MODIFIER_UUID,
                            "Rest fatigue",
                            damageMod,
                            AttributeModifier.Operation.MULTIPLY_TOTAL
                        )
                    );
                }
            }
            lastRestDamageMod = damageMod;
        }
    }

    // =========================================================================
    // IDLE DIALOGUE
    // =========================================================================

    /**
     * Idle dialogue tick - occasionally plays contextual idle dialogue.
     * Adds humanization by having the damsel comment on her situation.
     */
    public void tickIdleDialogue() {
        // While the cooldown runs it counts down once per call and no random roll is made.
        if (idleDialogueCooldown > 0) {
            idleDialogueCooldown--;
            return;
        }

        // Only a roll of at most 0.001 continues, so a line is rare even once the cooldown is
        // over.
        if (entity.m_217043_().m_188501_() > 0.001f) {
            return;
        }

        if (context.getBondageManager().isGagged()) {
            return;
        }

        // Any active command other than NONE silences idle talk. A null state does not block it.
        if (personalityState != null && personalityState.getActiveCommand() != NpcCommand.NONE) {
            return;
        }

        Player nearestPlayer = context.level().m_45930_(entity, 16.0);
        if (nearestPlayer == null) {
            return;
        }

        // The cooldown starts only after a line is actually spoken.
        String dialogueId = selectIdleDialogueId();
        if (dialogueId != null) {
            EntityDialogueManager.talkByDialogueId(entity, nearestPlayer, dialogueId);
            // Example: 4800 plus a random offset bounded by 7200 puts the next attempt between 4
            // and 10 minutes away at 20 ticks/s.
            idleDialogueCooldown = IDLE_DIALOGUE_COOLDOWN_MIN + entity.m_217043_().m_188503_(
                IDLE_DIALOGUE_COOLDOWN_MAX - IDLE_DIALOGUE_COOLDOWN_MIN
            );
        }
    }

    /**
     * Selects an appropriate idle dialogue ID based on current state.
     */
    @Nullable
    private String selectIdleDialogueId() {
        // Without state this returns "idle.free" even if she is tied up, because the captive check
        // is never reached.
        if (personalityState == null) {
            return "idle.free";
        }

        NpcNeeds needs = personalityState.getNeeds();
        // Checks run in priority order: needs, then mood, then bondage. The first match wins.
        if (needs.isStarving()) return "needs.starving";
        if (needs.isHungry()) return "needs.hungry";
        if (needs.isTired()) return "needs.dignity_low";

        float mood = personalityState.getMood();
        // Mood below 10 is miserable, 10 up to below 40 is sad, and anything higher falls through.
        if (mood < 10.0f) return "mood.miserable";
        if (mood < 40.0f) return "mood.sad";

        if (context.getBondageManager().isRenmeVio()) return "idle.captive";

        return "idle.free";
    }

    // =========================================================================
    // APPROACH DETECTION
    // =========================================================================

    /**
     * Approach detection - detects when players approach the damsel.
     * Triggers approach dialogue with per-player cooldown.
     */
    public void tickApproachDetection() {
        // The counter is decremented first and starts at 0, so the first call runs. After that the
        // body runs on every 10th call.
        if (--approachCheckCooldown > 0) {
            return;
        }
        approachCheckCooldown = 10;

        // Each pass subtracts 10 to match the 10-call stride. An entry of 2400 is dropped after
        // 240 passes, so a player can trigger again roughly 2400 calls later.
        approachCooldowns.entrySet().removeIf(e -> {
            int newVal = e.getValue() - 10;
            if (newVal <= 0) {
                return true;
            }
            e.setValue(newVal);
            return false;
        });

        if (context.getBondageManager().isGagged()) {
            // Clearing means everyone in range counts as newly arrived on the first pass after the
            // gag comes off, still subject to approachCooldowns.
            playersNearbyLastTick.clear();
            return;
        }

        java.util.Set<java.util.UUID> currentNearby = new java.util.HashSet<>();
        // The expanded box is only a coarse pre-filter; the predicate keeps players at a distance
        // of at most 5.
        List<Player> nearbyPlayers = context.level().m_6443_(
            Player.class,
            entity.m_20191_().m_82400_(APPROACH_RADIUS),
            p -> p.m_6084_() && entity.m_20270_(p) <= APPROACH_RADIUS
        );

        for (Player player : nearbyPlayers) {
            java.util.UUID uuid = player.m_20148_();
            currentNearby.add(uuid);

            // Only the step from outside to inside the radius fires; a player who stays nearby is
            // not greeted again.
            if (!playersNearbyLastTick.contains(uuid)) {
                if (!approachCooldowns.containsKey(uuid)) {
                    onPlayerApproach(player);
                    // The cooldown is set even when onPlayerApproach said nothing (null state or
                    // no dialogue selected).
                    approachCooldowns.put(uuid, APPROACH_COOLDOWN);
                }
            }
        }

        // The set is replaced wholesale, so a player who walked away counts as new on return.
        playersNearbyLastTick.clear();
        playersNearbyLastTick.addAll(currentNearby);
    }

    /**
     * Called when a player approaches. Triggers contextual dialogue.
     */
    private void onPlayerApproach(Player player) {
        if (personalityState == null) {
            return;
        }

        String dialogueId = DialogueTriggerSystem.selectApproachDialogue(entity, player);
        if (dialogueId != null) {
            EntityDialogueManager.talkByDialogueId(entity, player, dialogueId);
        }
    }

    // =========================================================================
    // ENVIRONMENT DIALOGUE
    // =========================================================================

    /**
     * Tick environment dialogue - triggers contextual dialogue based on surroundings.
     * Much less frequent than idle dialogue.
     */
    public void tickEnvironmentDialogue() {
        // Same cooldown-then-roll shape as idle dialogue, but the roll threshold is half as large
        // and there is no active-command check.
        if (environmentDialogueCooldown > 0) {
            environmentDialogueCooldown--;
            return;
        }

        if (entity.m_217043_().m_188501_() > 0.0005f) {
            return;
        }

        if (context.getBondageManager().isGagged()) {
            return;
        }

        Player nearestPlayer = context.level().m_45930_(entity, 16.0);
        if (nearestPlayer == null) {
            return;
        }

        String dialogueId = DialogueTriggerSystem.selectEnvironmentDialogue(entity);
        if (dialogueId != null) {
            EntityDialogueManager.talkByDialogueId(entity, nearestPlayer, dialogueId);
            // Fixed 7200 ticks, which is 6 minutes at 20 ticks/s, with no random spread.
            environmentDialogueCooldown = ENVIRONMENT_DIALOGUE_COOLDOWN;
        }
    }

    // =========================================================================
    // GETTERS/SETTERS
    // =========================================================================

    /**
     * Returns the personality state, initializing it on the server if missing.
     */
    @Nullable
    public PersonalityState getPersonalityState() {
        // Lazy creation happens only when the level flag is false. Otherwise this can still return
        // null, so callers must handle null.
        if (personalityState == null && !context.level().f_46443_) {
            initializePersonality();
        }
        return personalityState;
    }

    /**
     * Returns the personality type (synced from server).
     */
    public PersonalityType getPersonalityType() {
        // Reads the synced string rather than personalityState, so it answers even where state was
        // never created.
        String typeName = entity.m_20088_().m_135370_(
            EntityDamsel.DATA_PERSONALITY_TYPE
        );
        try {
            return PersonalityType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            // Any name that matches no constant resolves to CALM.
            return PersonalityType.CALM;
        }
    }

    /**
     * Sets the personality type (server-side only).
     */
    public void setPersonalityType(PersonalityType newType) {
        if (context.level().f_46443_) {
            return;
        }

        // Throws away the previous state object, including needs, mood and active command, in
        // favour of one built from newType.
        this.personalityState = new PersonalityState(newType);
        syncPersonalityData();

        RenmeVioMod.LOGGER.info(
            "[EntityDamsel] {} personality set to: {}",
            context.getAppearance().getDamselName(), newType.name()
        );
    }

    /**
     * Returns the active command (synced from server).
     */
    public NpcCommand getActiveCommand() {
        String cmdName = entity
            .m_20088_()
            .m_135370_(EntityDamsel.DATA_ACTIVE_COMMAND);
        return NpcCommand.fromString(cmdName);
    }

    // =========================================================================
    // INTERACTION WINDOWS
    // =========================================================================

    /**
     * Checks if the damsel was whipped recently (within last 60 seconds).
     */
    public boolean wasRecentlyWhipped() {
        // 1200 ticks is 60 seconds at 20 ticks/s. Whipped at time 5000 means true through 6199.
        // lastWhipTime is not written by saveToTag.
        return context.level().m_46467_() - lastWhipTime < 1200;
    }

    /**
     * Returns the last whip timestamp (game time).
     */
    public long getLastWhipTime() {
        return lastWhipTime;
    }

    /**
     * Sets the last whip timestamp (game time).
     */
    public void setLastWhipTime(long time) {
        this.lastWhipTime = time;
    }

    // =========================================================================
    // PERSISTENCE
    // =========================================================================

    /**
     * Saves personality state to NBT.
     */
    public void saveToTag(CompoundTag tag) {
        if (personalityState != null) {
            // Only personality state is persisted. Cooldowns, approach tracking and the whip time
            // start fresh after a reload.
            tag.m_128365_("Personality", personalityState.save());
        }
    }

    /**
     * Loads personality state from NBT.
     */
    public void loadFromTag(CompoundTag tag) {
        // If the key is absent the current state is left as is, possibly null, and is then
        // generated lazily by getPersonalityState.
        if (tag.m_128441_("Personality")) {
            personalityState = PersonalityState.load(
                tag.m_128469_("Personality")
            );
            // Resync so the synced type and command match the loaded state rather than whatever
            // was set before loading.
            syncPersonalityData();
        }
    }
}
