/*
 * Picks a chat line for a captive villager at each stage (being tied, waiting while tied, a
 * struggle that succeeds or fails, being freed, being collared) and sends a chosen line as chat to
 * nearby players. Each selector reads the villager's MCA personality and RenmeVio trait from the
 * MCAPersonalityManager singleton; the idle selector also reads a mood value from MCAMoodManager.
 * Trait checks run first and return early, so a matching trait overrides personality, and a switch
 * on personality with a default branch handles the rest. Selecting and sending are separate steps:
 * callers take the string from a get method and pass it to broadcastDialogue. The only state is
 * the shared Random used by pickRandom.
 */
package com.renmevio.remake.compat.mca.dialogue;

import com.renmevio.remake.compat.mca.personality.MCAMoodManager;
import com.renmevio.remake.compat.mca.personality.MCAPersonality;
import com.renmevio.remake.compat.mca.personality.MCAPersonalityManager;
import com.renmevio.remake.compat.mca.personality.RenmeVioTrait;

import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * MCA Compatibility - Contextual Dialogue Manager.
 *
 * <p>Selects dialogue lines based on the villager's RenmeVio trait,
 * MCA personality and mood.
 *
 * @see MCAPersonalityManager
 * @see MCAMoodManager
 */
public class MCADialogueManager {

    /**
     * One static generator serves every call from every villager, so the lines chosen follow no
     * per-villager sequence and cannot be replayed for a given villager.
     */
    private static final Random RANDOM = new Random();

    /**
     * Get dialogue when a villager is being tied up.
     *
     * @param villager The villager being tied
     * @return Appropriate protest/complaint message
     */
    public static String getBeingTiedDialogue(LivingEntity villager) {
        // Personality and trait are looked up again on every call, so a trait or personality
        // change takes effect on the next line picked without any cache to clear.
        MCAPersonality personality =
            MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(
            villager
        );

        // MASO is tested before every other check, so a masochistic villager gets these lines
        // whatever its personality.
        if (trait == RenmeVioTrait.MASO) {
            return pickRandom(
                "Oh yes... tie me up~",
                "Mmm, tighter please...",
                "I've been waiting for this~",
                "Don't stop..."
            );
        }

        // BROKEN villagers give muted lines here and never reach the personality switch.
        if (trait == RenmeVioTrait.BROKEN) {
            return pickRandom("...", "*doesn't resist*", "*stares blankly*");
        }

        // REBELLIOUS is only checked in this method and in the failed-struggle branch; in the
        // idle, freed and collar methods a rebellious villager falls through to its personality
        // lines.
        if (trait == RenmeVioTrait.REBELLIOUS) {
            return pickRandom(
                "GET YOUR HANDS OFF ME!",
                "I'LL NEVER SUBMIT!",
                "You'll pay for this!",
                "*fights back violently*"
            );
        }

        // Each listed personality has its own set of four lines; any personality not named here,
        // and any villager whose trait matched none of the checks above, gets the generic pleas
        // from the default branch.
        return switch (personality) {
            case CONFIDENT -> pickRandom(
                "You'll regret this!",
                "I won't submit to you!",
                "This won't hold me!",
                "You're making a mistake!"
            );
            case ATHLETIC -> pickRandom(
                "You won't hold me for long!",
                "I'll break free from this!",
                "These bonds can't stop me!",
                "*struggles powerfully*"
            );
            case SHY -> pickRandom(
                "P-please... don't hurt me...",
                "*whimpers quietly*",
                "No... please no...",
                "*trembles*"
            );
            case SENSITIVE -> pickRandom(
                "*sobs*",
                "Why... why are you doing this?",
                "Please... I'm scared...",
                "*cries*"
            );
            case FRIENDLY -> pickRandom(
                "Why are you doing this?",
                "This isn't necessary...",
                "Can't we talk about this?",
                "I thought we were friends..."
            );
            case FLIRTY -> pickRandom(
                "Oh my, how forward of you~",
                "I didn't say stop...",
                "Mmm, tighter please~",
                "If you wanted me tied up, you could have just asked..."
            );
            case GRUMPY -> pickRandom(
                "Ugh, not this again.",
                "Of course this is happening.",
                "Just my luck...",
                "Great. Just great."
            );
            case LAZY -> pickRandom(
                "*sighs* Fine...",
                "This better not take long...",
                "Whatever...",
                "At least I don't have to work..."
            );
            case ODD -> pickRandom(
                "The ropes smell like Tuesday.",
                "My left elbow predicts rain.",
                "Interesting knot technique.",
                "Did you know butterflies can't fly in the rain?"
            );
            case GREEDY -> pickRandom(
                "I'll pay you to stop!",
                "How much to let me go?",
                "Name your price!",
                "This is bad for business..."
            );
            case PEPPY -> pickRandom(
                "Hey! That's not nice!",
                "Ow ow ow! Too tight!",
                "This is NOT fun!",
                "*squirms energetically*"
            );
            case WITTY -> pickRandom(
                "Well, this is a bind.",
                "I see you've taken things into your own hands.",
                "Tied up with work, I see.",
                "Quite the knotty situation."
            );
            case GLOOMY -> pickRandom(
                "I knew this would happen eventually...",
                "My life just gets worse...",
                "*sighs deeply*",
                "Why do I even bother..."
            );
            default -> pickRandom(
                "Help! Someone help me!",
                "No! Let me go!",
                "Please... stop...",
                "*struggles*"
            );
        };
    }

    /**
     * Get dialogue for idle prisoner state (tied and waiting).
     *
     * @param villager The tied villager
     * @return Contextual idle message
     */
    public static String getTiedIdleDialogue(LivingEntity villager) {
        MCAPersonality personality =
            MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(
            villager
        );
        // Mood is only read in the idle method; the other selectors ignore it.
        int mood = MCAMoodManager.getInstance().getMoodValue(villager);

        if (trait == RenmeVioTrait.MASO) {
            return pickRandom(
                "*content sigh*",
                "This is nice...",
                "*relaxes into the bonds*",
                "Mmm..."
            );
        }

        if (trait == RenmeVioTrait.BROKEN) {
            return pickRandom("...", "*stares*", "*empty eyes*");
        }

        // The threshold is strict: a mood of -6 gives these distress lines, while -5 falls through
        // to the personality switch. Because the trait checks come first, MASO and BROKEN
        // villagers never reach this test, but it does override every personality.
        if (mood < -5) {
            return pickRandom(
                "*sobs quietly*",
                "Someone... please...",
                "Why is this happening to me...",
                "*whimpers*"
            );
        }

        // Only five personalities have idle lines of their own; the rest, such as ATHLETIC or
        // GREEDY, use the default set.
        return switch (personality) {
            case CONFIDENT -> pickRandom(
                "*struggles against the bonds*",
                "I will get out of this.",
                "*glares defiantly*",
                "You won't break me."
            );
            case SHY -> pickRandom(
                "*trembles*",
                "*looks around nervously*",
                "*stays very quiet*",
                "*avoids eye contact*"
            );
            case FLIRTY -> pickRandom(
                "*winks*",
                "See something you like?",
                "*poses suggestively*",
                "Like what you see?"
            );
            case LAZY -> pickRandom(
                "*yawns*",
                "At least I don't have to work...",
                "*naps*",
                "Wake me when this is over..."
            );
            case ODD -> pickRandom(
                "*hums tunelessly*",
                "I wonder what clouds taste like...",
                "*counts ceiling tiles*",
                "The floor has a nice texture."
            );
            default -> pickRandom(
                "*struggles*",
                "*looks around for help*",
                "*tests the bonds*",
                "*sighs*"
            );
        };
    }

    /**
     * Get dialogue for struggle attempt.
     *
     * @param villager The struggling villager
     * @param success  Whether struggle succeeded
     * @return Contextual struggle message
     */
    public static String getStruggleDialogue(
        LivingEntity villager,
        boolean success
    ) {
        MCAPersonality personality =
            MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(
            villager
        );

        // A success and a failure are handled in separate branches with different trait overrides:
        // success checks only MASO, failure checks MASO then REBELLIOUS.
        if (success) {
            if (trait == RenmeVioTrait.MASO) {
                return pickRandom(
                    "Oh... it's over already?",
                    "Aww...",
                    "*slightly disappointed*"
                );
            }

            // Named personalities return one fixed line with no random choice, so repeated
            // successes by the same villager repeat the same text.
            return switch (personality) {
                case CONFIDENT -> "I knew I'd break free!";
                case ATHLETIC -> "Finally! I'm free!";
                case SHY -> "I-I did it...";
                case FLIRTY -> "That was... intense~";
                default -> "I'm free!";
            };
        } else {
            // MASO still comes first on failure, so a villager holding that trait never produces
            // the REBELLIOUS lines below.
            if (trait == RenmeVioTrait.MASO) {
                return pickRandom("Good... still tied~", "*secretly pleased*");
            }

            if (trait == RenmeVioTrait.REBELLIOUS) {
                return pickRandom(
                    "I'LL NEVER STOP TRYING!",
                    "YOU CAN'T BREAK ME!",
                    "*struggles violently*"
                );
            }

            // Only the default branch picks randomly here; CONFIDENT, ATHLETIC and LAZY always
            // give their single line.
            return switch (personality) {
                case CONFIDENT -> "These bonds are tougher than I thought...";
                case ATHLETIC -> "*pants* Need to try harder...";
                case LAZY -> "Eh, not worth the effort...";
                default -> pickRandom(
                    "*struggles futilely*",
                    "It's too tight...",
                    "I can't break free..."
                );
            };
        }
    }

    /**
     * Get dialogue after being freed.
     *
     * @param villager The freed villager
     * @return Grateful or contextual message
     */
    public static String getFreedDialogue(LivingEntity villager) {
        MCAPersonality personality =
            MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(
            villager
        );

        // Trait overrides here mirror those for being tied: MASO, then BROKEN, with REBELLIOUS not
        // checked.
        if (trait == RenmeVioTrait.MASO) {
            return pickRandom(
                "Aww, already?",
                "That was... fun~",
                "Maybe again sometime?",
                "*reluctantly stands up*"
            );
        }

        if (trait == RenmeVioTrait.BROKEN) {
            return pickRandom("...thank you.", "*nods slowly*", "...");
        }

        // All personality lines here are fixed strings; only the MASO and BROKEN paths above vary
        // from call to call.
        return switch (personality) {
            case CONFIDENT -> "About time. I was about to break free anyway.";
            case SHY -> "T-thank you... *sniffles*";
            case SENSITIVE -> "*hugs you* Thank you so much!";
            case FRIENDLY -> "Thank you so much! You saved me!";
            case FLIRTY -> "My hero~ How can I ever repay you?";
            case GRUMPY -> "Hmph. Took you long enough.";
            case LAZY -> "Finally... that was exhausting.";
            case GREEDY -> "I'll remember this! Here's something for your trouble...";
            default -> "Thank you for freeing me!";
        };
    }

    /**
     * Get dialogue when collar is placed.
     *
     * @param villager The villager receiving collar
     * @return Contextual collar reaction
     */
    public static String getCollarPutOnDialogue(LivingEntity villager) {
        MCAPersonality personality =
            MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(
            villager
        );

        // Same override order as the other selectors: MASO first, then BROKEN, then personality.
        if (trait == RenmeVioTrait.MASO) {
            return pickRandom(
                "Yes... I'm yours now~",
                "*happy shiver*",
                "Finally... a collar~",
                "Mark me as yours..."
            );
        }

        if (trait == RenmeVioTrait.BROKEN) {
            return pickRandom("*accepts silently*", "...", "*nods*");
        }

        // Fixed lines per personality; unlisted personalities, including SENSITIVE and FRIENDLY,
        // share the default refusal.
        return switch (personality) {
            case CONFIDENT -> "You think a collar makes me yours? Think again.";
            case SHY -> "*whimpers* N-no... please not that...";
            case FLIRTY -> "A collar? How... possessive of you~";
            case GRUMPY -> "A collar? Really? How degrading.";
            case LAZY -> "Ugh, this is uncomfortable...";
            case GREEDY -> "Is there something in it for me at least?";
            default -> "No... not a collar...";
        };
    }

    /**
     * Broadcast dialogue to nearby players.
     *
     * @param villager The speaking villager
     * @param message  The message to broadcast
     * @param radius   Broadcast radius
     */
    public static void broadcastDialogue(
        LivingEntity villager,
        String message,
        double radius
    ) {
        // Returns before formatting anything when the level reports the client side, so chat is
        // only sent from the server.
        if (villager.m_9236_().m_5776_()) return;
        // A null or empty message sends nothing, so a caller can pass a selector's result straight
        // in without checking it.
        if (message == null || message.isEmpty()) return;

        // Format message
        String villagerName = villager.m_7755_().getString();
        // The text is built as a literal, untranslated component in the form name in angle
        // brackets, a space, then the message; a villager named Ann saying "Help!" gives "<Ann>
        // Help!". The villager's bounding box is then grown by radius on every side and each
        // Player inside it receives the message, because the filter accepts every player it finds.
        Component chatMessage = Component.m_237113_(
            "<" + villagerName + "> " + message
        );

        // Broadcast to nearby players
        villager
            .m_9236_()
            .m_6443_(
                Player.class,
                villager.m_20191_().m_82400_(radius),
                player -> true
            )
            .forEach(player -> player.m_213846_(chatMessage));
    }

    /**
     * nextInt(length) returns an index from 0 to length minus 1 with equal odds, so with four
     * options each line has a one-in-four chance. An empty array would make nextInt throw, but
     * every caller in this class passes at least two options.
     */
    private static String pickRandom(String... options) {
        return options[RANDOM.nextInt(options.length)];
    }
}
