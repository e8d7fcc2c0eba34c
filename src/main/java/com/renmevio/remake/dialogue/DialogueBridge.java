package com.renmevio.remake.dialogue;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.entities.KidnapperTheme;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.util.MessageDispatcher;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Bridges the data-driven DialogueManager with existing EntityDialogueManager.
 *
 * <p>This class provides methods to use JSON-defined dialogues alongside
 * the existing dialogue categories.
 *
 * <p>Dialogue IDs follow this pattern:
 * <ul>
 *   <li>capture.* - Capture dialogues</li>
 *   <li>command.* - Command dialogues</li>
 *   <li>combat.* - Combat dialogues</li>
 *   <li>idle.* - Idle dialogues</li>
 *   <li>needs.* - Need-based dialogues</li>
 *   <li>personality.* - Personality-based dialogue styles</li>
 * </ul>
 */
public class DialogueBridge {

    /**
     * Build a DialogueContext from an EntityDamsel.
     *
     * @param entity The NPC
     * @param player The player (optional, for player-related variables)
     * @return A populated context
     */
    public static DialogueContext buildContext(
        EntityDamsel entity,
        @Nullable Player player
    ) {
        // Unlike the IDialogueSpeaker overload below, this one never sets speakerType, so the
        // context keeps the builder default DAMSEL.
        DialogueContext.Builder builder = DialogueContext.builder()
            .npcName(entity.getDamselName())
            .bound(entity.isRenmeVio())
            .gagged(entity.isGagged())
            .blindfold(entity.isBlindfolded())
            .hasCollar(entity.hasCollar());

        // Player name
        if (player != null) {
            // Without a player, playerName stays null and substituteVariables leaves {player} in
            // the text as written.
            builder.playerName(player.m_7755_().getString());
        }

        // Get personality state
        PersonalityState state = entity.getPersonalityState();
        // With no personality state, mood is set to 50 and hunger keeps the builder default of
        // 100, which reads as "full".
        if (state != null) {
            // The int cast truncates the mood, so 69.9 becomes 69 and reads "neutral" rather than
            // "happy".
            builder.personality(state.getPersonality())
                .mood((int) state.getMood())
                .hunger(state.getNeeds().getHunger());

            // Master name
            if (entity.hasCollar() && state.getCommandingPlayer() != null) {
                // masterName is set only when the addressed player is the commanding player. A
                // collared NPC talking to anyone else leaves {master} unreplaced.
                if (
                    player != null &&
                    player.m_20148_().equals(state.getCommandingPlayer())
                ) {
                    builder.masterName(player.m_7755_().getString());
                }
            }
        } else {
            builder
                .personality(PersonalityType.CALM)
                .mood(50);
        }

        return builder.build();
    }

    /**
     * Map EntityDialogueManager.DialogueCategory to dialogue IDs.
     *
     * @param category The category from the old system
     * @return The equivalent dialogue ID
     */
    public static String categoryToDialogueId(
        EntityDialogueManager.DialogueCategory category
    ) {
        // There is no default branch, so a new DialogueCategory constant without a case here fails
        // to compile. Every category maps to exactly one ID.
        return switch (category) {
            // Capture dialogues
            case CAPTURE_START -> "capture.start";
            case CAPTURE_APPROACHING -> "capture.approaching";
            case CAPTURE_CHASE -> "capture.chase";
            case CAPTURE_TYING -> "capture.tying";
            case CAPTURE_TIED -> "capture.tied";
            case CAPTURE_GAGGING -> "capture.gagging";
            case CAPTURE_GAGGED -> "capture.gagged";
            case CAPTURE_ENSLAVED -> "capture.enslaved";
            case CAPTURE_ESCAPE -> "capture.escape";
            case DAMSEL_PANIC -> "capture.panic";
            case DAMSEL_FLEE -> "capture.flee";
            case DAMSEL_CAPTURED -> "capture.captured";
            case DAMSEL_FREED -> "capture.freed";
            case DAMSEL_GREETING -> "idle.greeting";
            case DAMSEL_IDLE -> "idle.free";
            case DAMSEL_CALL_FOR_HELP -> "capture.call_for_help";

            // Idle/slave dialogues
            case SLAVE_TALK_RESPONSE -> "idle.slave_talk";
            // This ID uses the "struggle." prefix, not "idle.", so the JSON must define it under
            // that name.
            case SLAVE_STRUGGLE -> "struggle.warned";
            case SLAVE_TRANSPORT -> "idle.transport";
            case SLAVE_ARRIVE_PRISON -> "idle.arrive_prison";
            case SLAVE_TIED_TO_POLE -> "idle.tied_to_pole";
            case PUNISH -> "idle.punish";

            // Sale dialogues
            case SALE_WAITING -> "idle.sale_waiting";
            case SALE_ANNOUNCE -> "idle.sale_announce";
            case SALE_OFFER -> "idle.sale_offer";
            case SALE_COMPLETE -> "idle.sale_complete";
            case SALE_ABANDONED -> "idle.sale_abandoned";
            case SALE_KEPT -> "idle.sale_kept";

            // Job dialogues
            case JOB_ASSIGNED -> "jobs.assigned";
            case JOB_HURRY -> "jobs.hurry";
            case JOB_COMPLETE -> "jobs.complete";
            case JOB_FAILED -> "jobs.failed";
            case JOB_LAST_CHANCE -> "jobs.last_chance";
            case JOB_KILL -> "jobs.kill";

            // Combat dialogues
            case ATTACKED_RESPONSE -> "combat.attacked_response";
            case ATTACK_SLAVE -> "combat.attack_slave";
            case GENERIC_THREAT -> "combat.threat";
            case GENERIC_TAUNT -> "combat.taunt";

            // Farewell dialogues
            case FREED -> "idle.freed_captor";
            case GOODBYE -> "idle.goodbye";
            case GET_OUT -> "idle.get_out";

            // Command dialogues
            case COMMAND_ACCEPT -> "command.generic.accept";
            case COMMAND_REFUSE -> "command.generic.refuse";
            case COMMAND_HESITATE -> "command.generic.hesitate";

            // Need dialogues
            case NEED_HUNGRY -> "needs.hungry";
            case NEED_TIRED -> "needs.tired";
            case NEED_UNCOMFORTABLE -> "needs.uncomfortable";
            case NEED_DIGNITY_LOW -> "needs.dignity_low";

            // Personality hints all share one dialogue ID
            case PERSONALITY_HINT_TIMID -> "personality.hint";
            case PERSONALITY_HINT_GENTLE -> "personality.hint";
            case PERSONALITY_HINT_SUBMISSIVE -> "personality.hint";
            case PERSONALITY_HINT_CALM -> "personality.hint";
            case PERSONALITY_HINT_CURIOUS -> "personality.hint";
            case PERSONALITY_HINT_PROUD -> "personality.hint";
            case PERSONALITY_HINT_FIERCE -> "personality.hint";
            case PERSONALITY_HINT_DEFIANT -> "personality.hint";
            case PERSONALITY_HINT_PLAYFUL -> "personality.hint";
            case PERSONALITY_HINT_MASOCHIST -> "personality.hint";
            case PERSONALITY_HINT_SADIST -> "personality.hint";

            // Discipline reaction dialogues
            case PRAISE_RESPONSE -> "discipline.praise";
            case SCOLD_RESPONSE -> "discipline.scold";
            case THREATEN_RESPONSE -> "discipline.threaten";
        };
    }

    /**
     * Get a data-driven dialogue for the given category.
     *
     * @param entity The NPC
     * @param player The player
     * @param category The dialogue category
     * @return Formatted dialogue string, or null if not found
     */
    @Nullable
    public static String getDataDrivenDialogue(
        EntityDamsel entity,
        @Nullable Player player,
        EntityDialogueManager.DialogueCategory category
    ) {
        // Before initialization this returns null, the same result as a missing dialogue, so
        // callers cannot tell the two apart.
        if (!DialogueManager.isInitialized()) {
            return null;
        }

        DialogueContext context = buildContext(entity, player);
        String dialogueId = categoryToDialogueId(category);

        return DialogueManager.getDialogue(dialogueId, context);
    }

    /**
     * Get dialogue for a slave commanding action.
     *
     * @param entity The NPC
     * @param player The player
     * @param commandName The command name (follow, stay, home, etc.)
     * @param accepted True if accepting, false if refusing
     * @param hesitated True if hesitating (only relevant when accepted)
     * @return Formatted dialogue string
     */
    @Nullable
    public static String getCommandDialogue(
        EntityDamsel entity,
        @Nullable Player player,
        String commandName,
        boolean accepted,
        boolean hesitated)
    {
        if (!DialogueManager.isInitialized()) {
            return null;
        }

        DialogueContext context = buildContext(entity, player);

        String suffix;
        if (!accepted) {
            suffix = ".refuse";
        } else if (hesitated) {
            suffix = ".hesitate";
        } else {
            suffix = ".accept";
        }

        // hesitated only matters when accepted is true. Example: "Follow" refused gives
        // "command.follow.refuse". toLowerCase uses the default locale.
        String dialogueId = "command." + commandName.toLowerCase() + suffix;

        return DialogueManager.getDialogue(dialogueId, context);
    }

    // ================================================================
    // IDialogueSpeaker support methods
    // ================================================================

    /**
     * Build a DialogueContext from any IDialogueSpeaker.
     *
     * <p>Unified method that works with EntityDamsel, EntityKidnapper, etc.
     *
     * @param speaker The NPC implementing IDialogueSpeaker
     * @param player The player (optional, for player-related variables)
     * @return A populated context
     */
    public static DialogueContext buildContext(
        IDialogueSpeaker speaker,
        @Nullable Player player
    ) {
        // fromSpeaker sets speaker type, name, mood, personality and player name. The branches
        // below only add entity-specific fields, so bound, gagged, blindfold and collar stay false
        // for non-damsel speakers.
        DialogueContext.Builder builder = DialogueContext.builder()
            .fromSpeaker(speaker, player);

        LivingEntity entity = speaker.asEntity();

        // Extra context for kidnappers
        if (entity instanceof EntityKidnapper kidnapper) {
            KidnapperTheme theme = kidnapper.getTheme();
            if (theme != null) {
                // The theme is stored as its enum constant name, for example "ROPE".
                builder.kidnapperTheme(theme.name());
            }
        }

        // Extra context for merchants
        if (entity instanceof EntityKidnapperMerchant merchant) {
            // merchantMode only ever takes one of these two strings.
            builder.merchantMode(merchant.isHostile() ? "HOSTILE" : "MERCHANT");
        }

        // Check if speaker is tied (for DAMSEL)
        if (entity instanceof EntityDamsel damsel) {
            builder
                .bound(damsel.isRenmeVio())
                .gagged(damsel.isGagged())
                .blindfold(damsel.isBlindfolded())
                .hasCollar(damsel.hasCollar());

            PersonalityState state = damsel.getPersonalityState();
            // Unlike the damsel overload, mood and personality here come from the speaker, not
            // from PersonalityState. Only hunger and the master name are taken from the state.
            if (state != null) {
                builder.hunger(state.getNeeds().getHunger());

                if (
                    damsel.hasCollar() &&
                    state.getCommandingPlayer() != null &&
                    player != null &&
                    player.m_20148_().equals(state.getCommandingPlayer())
                ) {
                    builder.masterName(player.m_7755_().getString());
                }
            }
        }

        return builder.build();
    }

    /**
     * Get a dialogue for any IDialogueSpeaker.
     *
     * <p>Unified method that works with EntityDamsel, EntityKidnapper, etc.
     *
     * @param speaker The NPC implementing IDialogueSpeaker
     * @param player The player
     * @param dialogueId The dialogue ID (e.g., "capture.start")
     * @return Formatted dialogue string, or null if not found
     */
    @Nullable
    public static String getDialogue(
        IDialogueSpeaker speaker,
        @Nullable Player player,
        String dialogueId)
    {
        if (!DialogueManager.isInitialized()) {
            return null;
        }

        DialogueContext context = buildContext(speaker, player);
        return DialogueManager.getDialogue(dialogueId, context);
    }

    /**
     * Make an NPC talk to a player with automatic cooldown.
     *
     * <p>Unified method for talking that works with any IDialogueSpeaker.
     *
     * @param speaker The NPC implementing IDialogueSpeaker
     * @param player The player
     * @param dialogueId The dialogue ID
     * @return true if talked, false if on cooldown or no dialogue was found
     */
    public static boolean talkTo(
        IDialogueSpeaker speaker,
        Player player,
        String dialogueId)
    {
        // While on cooldown the dialogue ID is not even looked up.
        if (speaker.getDialogueCooldown() > 0) {
            return false;
        }

        String dialogue = getDialogue(speaker, player, dialogueId);
        // The cooldown starts only after something was sent, so a missing or empty dialogue lets
        // the next call try again at once.
        if (dialogue != null && !dialogue.isEmpty()) {
            broadcastDialogue(speaker.asEntity(), player, dialogue, false);
            speaker.setDialogueCooldown(600);  // 30 seconds
            return true;
        }

        return false;
    }

    /**
     * Make an NPC perform an action to a player.
     *
     * <p>Unified method for actions that works with any IDialogueSpeaker.
     *
     * @param speaker The NPC implementing IDialogueSpeaker
     * @param player The player
     * @param dialogueId The dialogue ID
     * @return true if acted, false if on cooldown or no dialogue was found
     */
    public static boolean actionTo(
        IDialogueSpeaker speaker,
        Player player,
        String dialogueId)
    {
        if (speaker.getDialogueCooldown() > 0) {
            return false;
        }

        String dialogue = getDialogue(speaker, player, dialogueId);
        if (dialogue != null && !dialogue.isEmpty()) {
            // The text is not wrapped in asterisks here. The action flag only selects
            // MessageDispatcher.actionTo.
            broadcastDialogue(speaker.asEntity(), player, dialogue, true);
            speaker.setDialogueCooldown(600);
            return true;
        }

        return false;
    }

    /**
     * Send an NPC dialogue to a player.
     *
     * <p>Delegates to {@link MessageDispatcher#talkTo} or
     * {@link MessageDispatcher#actionTo}.
     *
     * @param entity The speaking NPC
     * @param player The player being addressed
     * @param text The formatted dialogue text
     * @param isAction True for action (*emote*), false for talk
     */
    private static void broadcastDialogue(
        LivingEntity entity,
        Player player,
        String text,
        boolean isAction)
    {
        String senderName = entity.m_7755_().getString();

        if (isAction) {
            MessageDispatcher.actionTo(entity, player, text);
        } else {
            MessageDispatcher.talkTo(entity, player, text);
        }
    }

    /**
     * Make an NPC talk to all nearby players.
     *
     * @param speaker The NPC
     * @param dialogueId The dialogue ID
     * @param radius Detection radius
     * @return true if talked to at least one player
     */
    public static boolean talkToNearby(
        IDialogueSpeaker speaker,
        String dialogueId,
        double radius)
    {
        // One cooldown covers the whole group. Each player below gets a separate lookup, with
        // their own name in the context.
        if (speaker.getDialogueCooldown() > 0) {
            return false;
        }

        LivingEntity entity = speaker.asEntity();
        List<Player> nearbyPlayers = entity.m_9236_().m_45976_(
            Player.class,
            entity
                .m_20191_()
                .m_82400_(radius)
        );

        if (nearbyPlayers.isEmpty()) {
            return false;
        }

        boolean sentAny = false;
        for (Player player : nearbyPlayers) {
            String dialogue = getDialogue(speaker, player, dialogueId);
            if (dialogue != null && !dialogue.isEmpty()) {
                broadcastDialogue(entity, player, dialogue, false);
                sentAny = true;
            }
        }

        // The cooldown is set once, and only if at least one player received a non-empty line.
        if (sentAny) {
            speaker.setDialogueCooldown(600);
        }

        return sentAny;
    }

    /**
     * Map KidnapperTheme to personality folder name.
     *
     * @param theme The kidnapper theme
     * @return The personality folder name
     */
    public static String mapThemeToPersonalityFolder(KidnapperTheme theme) {
        // A null theme and BEAM or WRAP all give "default". The switch has no default branch, so a
        // new theme must be added here before it compiles.
        if (theme == null) return "default";

        return switch (theme) {
            case ROPE, SHIBARI -> "traditional";
            case TAPE, LEATHER, CHAIN -> "rough";
            case MEDICAL, ASYLUM -> "clinical";
            case LATEX, RIBBON -> "playful";
            case BEAM, WRAP -> "default";
        };
    }
}
