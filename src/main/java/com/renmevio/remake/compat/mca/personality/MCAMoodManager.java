package com.renmevio.remake.compat.mca.personality;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.core.RenmeVioMod;

import java.lang.reflect.Method;
import java.util.Random;

import net.minecraft.world.entity.LivingEntity;

/**
 * Manages mood changes for MCA villagers based on their tied-up status.
 *
 * Mood changes based on:
 * - Personality traits (base susceptibility)
 * - Tied trait (individual bondage response)
 *
 * Uses reflection to call modifyMoodValue on MCA's villager brain.
 */
public class MCAMoodManager {

    /**
     * One shared instance, so the reflection cache below is filled once and reused for every
     * villager.
     */
    private static final MCAMoodManager INSTANCE = new MCAMoodManager();
    /**
     * Only the ODD personality draws from this generator.
     */
    private static final Random RANDOM = new Random();

    public static MCAMoodManager getInstance() {
        return INSTANCE;
    }

    // Reflection cache for MCA brain methods
    private Method modifyMoodMethod;
    private Method getMoodValueMethod;
    /**
     * This flag is set before the lookup is attempted, so the lookup runs at most once for the
     * life of this instance. If that first attempt fails or finds a null brain, both methods stay
     * null and every later mood call does nothing.
     */
    private boolean reflectionInitialized = false;

    private MCAMoodManager() {
        // Singleton
    }

    // ========================================
    // CAPTURE/BONDAGE EVENTS
    // ========================================

    /**
     * Called when a villager is tied up.
     * Mood change depends on personality + trait.
     */
    public void onTied(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        MCAPersonality personality = MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(villager);

        int moodChange;

        // ODD skips the trait entirely and ignores its own baseMoodTied of 0. Other personalities
        // add both tables: FLIRTY 2 + MASO 5 = +7, SENSITIVE -6 + REBELLIOUS -5 = -11.
        if (personality.isUnpredictable()) {
            // Odd villagers: random mood change (-5 to +5)
            moodChange = RANDOM.nextInt(11) - 5;
        } else {
            // Normal: base personality mood + trait modifier
            moodChange = RenmeVioTrait.getCombinedMoodTied(personality, trait);
        }

        // A result of 0 is dropped by modifyMood before any reflection. It can come from an ODD
        // roll or from LAZY 0 + NONE 0.
        modifyMood(villager, moodChange);
        RenmeVioMod.LOGGER.debug("[MCA Mood] {} tied: mood {} (personality={}, trait={})",
                villager.m_7755_().getString(),
                moodChange >= 0 ? "+" + moodChange : moodChange,
                personality.getMcaId(), trait.getId());
    }

    /**
     * Called when a villager is freed (untied).
     * Mood increase depends on personality.
     */
    public void onFreed(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        MCAPersonality personality = MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(villager);

        int moodChange;

        if (personality.isUnpredictable()) {
            // Odd villagers: reaction to freedom is unpredictable
            moodChange = RANDOM.nextInt(11) - 3; // -3 to +7
        } else {
            // Base positive response to freedom
            switch (personality) {
                case SENSITIVE:
                    moodChange = 7;
                    break;
                case FRIENDLY:
                    moodChange = 6;
                    break;
                case SHY:
                case CONFIDENT:
                    moodChange = 5;
                    break;
                case GRUMPY:
                    moodChange = 2;
                    break;
                case LAZY:
                    moodChange = 1;
                    break;
                case FLIRTY:
                    moodChange = 1;
                    break;
                // ATHLETIC, WITTY, GLOOMY, GREEDY, PEPPY and UNKNOWN land here. ODD never reaches
                // this switch.
                default:
                    moodChange = 4;
                    break;
            }

            // Villagers whose trait enjoys bondage feel less relief
            if (trait.enjoysBondage()) {
                // Clamped, so freeing a non-ODD villager never lowers mood. SENSITIVE gives 7 - 3
                // = 4, but LAZY gives 1 - 3 = -2, which becomes 0 and is then skipped. MASO and
                // TRAINED are the traits that count here.
                moodChange = Math.max(0, moodChange - 3);
            }
        }

        // Only the ODD branch can pass a negative value here.
        modifyMood(villager, moodChange);
        RenmeVioMod.LOGGER.debug("[MCA Mood] {} freed: mood +{}",
                villager.m_7755_().getString(), moodChange);
    }

    /**
     * Called when a villager is collared.
     */
    public void onCollared(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        MCAPersonality personality = MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(villager);

        int moodChange;

        if (personality.isUnpredictable()) {
            moodChange = RANDOM.nextInt(13) - 8; // -8 to +4
        } else {
            switch (personality) {
                case SENSITIVE:
                    moodChange = -8;
                    break;
                case FRIENDLY:
                    moodChange = -3;
                    break;
                case SHY:
                    moodChange = -4;
                    break;
                case CONFIDENT:
                    moodChange = -6;
                    break;
                case GRUMPY:
                    moodChange = -4;
                    break;
                case LAZY:
                    moodChange = -1;
                    break;
                case FLIRTY:
                    moodChange = 1;
                    break;
                default:
                    moodChange = -4;
                    break;
            }

            // Traits that enjoy bondage like collars
            if (trait.enjoysBondage()) {
                // For example, FLIRTY gives 1 + 4 = +5, while SENSITIVE gives -8 + 4 = -4 and
                // stays negative.
                moodChange += 4;
            }
        }

        modifyMood(villager, moodChange);
    }

    /**
     * Called when a villager's collar is removed.
     */
    public void onCollarRemoved(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(villager);

        int moodChange;

        // Removing collar is a relief (less intense than other events)
        moodChange = trait.enjoysBondage() ? 1 : 3;

        // Personality has no effect here. MASO and TRAINED get +1, and every other trait gets +3.
        modifyMood(villager, moodChange);
    }

    // ========================================
    // STRUGGLE EVENTS
    // ========================================

    /**
     * Called when a struggle minigame fails.
     */
    public void onStruggleFailed(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        MCAPersonality personality = MCAPersonalityManager.getInstance().getPersonality(villager);
        // ODD also gets the fixed -1 here. Random rolls are used only for tie, free and collar
        // events.
        int moodChange = (personality == MCAPersonality.CONFIDENT) ? -2 : -1;
        modifyMood(villager, moodChange);
    }

    /**
     * Called when a struggle succeeds.
     */
    public void onStruggleSuccess(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        // The same +3 applies to every personality and trait.
        modifyMood(villager, 3);
    }

    // ========================================
    // GAG/BLINDFOLD
    // ========================================

    /**
     * Called when a villager is gagged.
     */
    public void onGagged(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        MCAPersonality personality = MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(villager);

        int moodChange;

        if (trait.enjoysBondage()) {
            moodChange = 1; // Slight pleasure
        } else {
            moodChange = -2; // Slight negative
        }

        // SENSITIVE hates gags
        if (personality == MCAPersonality.SENSITIVE) {
            // Applied after the trait, so a SENSITIVE villager ends at -4, or at -1 if the trait
            // enjoys bondage.
            moodChange -= 2;
        }

        modifyMood(villager, moodChange);
    }

    /**
     * Called when a villager is blindfolded.
     */
    public void onBlindfolded(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) {
            return;
        }

        MCAPersonality personality = MCAPersonalityManager.getInstance().getPersonality(villager);
        RenmeVioTrait trait = MCAPersonalityManager.getInstance().getTrait(villager);

        int moodChange;

        if (trait.enjoysBondage()) {
            moodChange = 1;
        } else {
            moodChange = -2;
        }

        // SHY or SENSITIVE react more negatively to blindfold
        if (personality == MCAPersonality.SHY || personality == MCAPersonality.SENSITIVE) {
            // The result runs from +1 (an enjoying trait on another personality) down to -4 (a
            // non-enjoying SHY or SENSITIVE villager).
            moodChange -= 2;
        }

        modifyMood(villager, moodChange);
    }

    // ========================================
    // MOOD MODIFICATION (via reflection)
    // ========================================

    /**
     * Directly modify a villager's mood value.
     * Positive values improve mood, negative values decrease it.
     *
     * @param villager The villager entity
     * @param amount   The mood change amount
     */
    public void modifyMood(LivingEntity villager, int amount) {
        // Zero returns before any reflection, so no-op events do no lookup and log nothing.
        if (amount == 0) {
            return;
        }

        try {
            initializeReflection(villager);
            if (modifyMoodMethod == null) {
                return;
            }

            // Get villager brain
            Method getBrainMethod = villager.getClass().getMethod("getVillagerBrain");
            // The brain getter is looked up on each villager's own class on every call; only the
            // brain methods are cached.
            Object brain = getBrainMethod.invoke(villager);
            if (brain != null) {
                // The int is boxed here. A mismatched parameter type, or a brain of a different
                // class, makes invoke throw, and the catch below handles it.
                modifyMoodMethod.invoke(brain, amount);
            }
        } catch (Exception e) {
            // Failures go only to the debug log; callers get no signal that the mood did not
            // change.
            RenmeVioMod.LOGGER.debug("[MCA Mood] Failed to modify mood: {}", e.getMessage());
        }
    }

    /**
     * Get the current mood value of a villager.
     *
     * @param villager The villager entity
     * @return The mood value, or 0 if not available
     */
    public int getMoodValue(LivingEntity villager) {
        // 0 is returned both when the mood cannot be read and when the mood really is 0, so
        // callers cannot tell the two apart.
        try {
            initializeReflection(villager);
            if (getMoodValueMethod == null) {
                return 0;
            }

            Method getBrainMethod = villager.getClass().getMethod("getVillagerBrain");
            Object brain = getBrainMethod.invoke(villager);
            if (brain == null) {
                return 0;
            }

            // A non-Integer return throws ClassCastException, which also ends in 0.
            return (Integer) getMoodValueMethod.invoke(brain);
        } catch (Exception e) {
            RenmeVioMod.LOGGER.debug("[MCAMoodManager] Failed to get mood value via reflection", e);
            return 0;
        }
    }

    /**
     * Initialize reflection methods for mood modification.
     */
    private void initializeReflection(LivingEntity villager) {
        if (reflectionInitialized) {
            return;
        }
        reflectionInitialized = true;

        try {
            // Try to find modifyMoodValue method on the villager brain
            Method getBrainMethod = villager.getClass().getMethod("getVillagerBrain");
            // The methods are taken from the first villager's brain class and reused for all later
            // villagers.
            Object brain = getBrainMethod.invoke(villager);

            if (brain != null) {
                Class<?> brainClass = brain.getClass();

                // Look for modifyMoodValue and getMoodValue methods
                for (Method m : brainClass.getMethods()) {
                    // Methods are matched by name and argument count only. If several match,
                    // whichever getMethods lists last is kept, and getMethods gives no order.
                    if (m.getName().equals("modifyMoodValue") && m.getParameterCount() == 1) {
                        modifyMoodMethod = m;
                    }
                    if (m.getName().equals("getMoodValue") && m.getParameterCount() == 0) {
                        getMoodValueMethod = m;
                    }
                }

                if (modifyMoodMethod != null) {
                    RenmeVioMod.LOGGER.debug("[MCA Mood] Found mood methods via reflection");
                }
            }
        } catch (Exception e) {
            RenmeVioMod.LOGGER.debug("[MCA Mood] Reflection init failed: {}", e.getMessage());
        }
    }
}
