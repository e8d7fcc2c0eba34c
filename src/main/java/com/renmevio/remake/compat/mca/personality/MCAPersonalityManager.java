package com.renmevio.remake.compat.mca.personality;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.core.RenmeVioMod;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Manager for accessing MCA villager personalities and traits.
 *
 * MCA personalities are accessed via reflection since MCA mod is optional.
 *
 * @see MCAPersonality MCA personality enum
 * @see RenmeVioTrait RenmeVio trait enum
 */
public class MCAPersonalityManager {

    /**
     * MCAMoodManager and all other callers share this instance, so the cache and reflection state
     * are global.
     */
    private static final MCAPersonalityManager INSTANCE = new MCAPersonalityManager();

    /**
     * Get the singleton instance.
     */
    public static MCAPersonalityManager getInstance() {
        return INSTANCE;
    }

    // Cache for MCA personality lookups (entity -> personality)
    // WeakHashMap to avoid memory leaks when entities despawn
    private final Map<LivingEntity, MCAPersonality> personalityCache = new WeakHashMap<>();

    // Reflection cache for MCA getPersonality method
    private Method getVillagerBrainMethod;
    private Method getPersonalityMethod;
    /**
     * getVillagerBrain is looked up once, on the first entity's class. Invoking it on an entity of
     * an unrelated class throws, and getPersonalityIdViaReflection turns that into null.
     */
    private boolean reflectionInitialized = false;

    private MCAPersonalityManager() {
        // Singleton
    }

    // ========================================
    // PERSONALITY ACCESS
    // ========================================

    /**
     * Get the MCA personality of a villager.
     *
     * @param entity The villager entity
     * @return The MCA personality, or UNKNOWN if not MCA or failed to read
     */
    public MCAPersonality getPersonality(LivingEntity entity) {
        if (entity == null || !MCACompat.isMCAVillager(entity)) {
            return MCAPersonality.UNKNOWN;
        }

        // Check cache first
        MCAPersonality cached = personalityCache.get(entity);
        // A cache hit skips reflection. UNKNOWN from a failed read is cached too, so the read is
        // not retried until clearCache or clearAllCache runs.
        if (cached != null) {
            return cached;
        }

        // Read personality via reflection
        String personalityId = getPersonalityIdViaReflection(entity);
        // A null or unrecognised id becomes UNKNOWN.
        MCAPersonality personality = MCAPersonality.fromMcaId(personalityId);

        // Cache the result
        personalityCache.put(entity, personality);

        return personality;
    }

    // ========================================
    // REFLECTION ACCESS (optional MCA dependency)
    // ========================================

    /**
     * Get the personality ID from MCA via reflection.
     *
     * This avoids compile-time dependency on MCA mod classes.
     *
     * @param entity The villager entity
     * @return The personality ID string, or null if failed
     */
    @Nullable
    private String getPersonalityIdViaReflection(LivingEntity entity) {
        try {
            initializeReflection(entity);

            if (getVillagerBrainMethod == null) {
                return null;
            }

            // Get villager brain
            Object brain = getVillagerBrainMethod.invoke(entity);
            if (brain == null) {
                return null;
            }

            // Get personality enum
            if (getPersonalityMethod == null) {
                // Find the method if not already found
                for (Method m : brain.getClass().getMethods()) {
                    // Found lazily from the first non-null brain and kept afterwards; the first
                    // zero-argument match is used.
                    if (m.getName().equals("getPersonality") && m.getParameterCount() == 0) {
                        getPersonalityMethod = m;
                        break;
                    }
                }
            }

            if (getPersonalityMethod == null) {
                return null;
            }

            Object personality = getPersonalityMethod.invoke(brain);
            // A non-enum value is treated as unreadable, so getPersonality returns UNKNOWN.
            if (personality == null || !personality.getClass().isEnum()) {
                return null;
            }

            // Convert enum name to lowercase (e.g., SENSITIVE -> "sensitive")
            return personality.toString().toLowerCase();

        } catch (Exception e) {
            RenmeVioMod.LOGGER.debug("[MCA Personality] Failed to get personality for {}: {}",
                entity.m_7755_().getString(), e.getMessage());
            return null;
        }
    }

    /**
     * Initialize reflection methods for MCA integration.
     */
    private void initializeReflection(LivingEntity entity) {
        if (reflectionInitialized) {
            return;
        }
        // Set before the lookup, so a missing method is never searched for again. Every later read
        // then returns UNKNOWN.
        reflectionInitialized = true;

        try {
            // Try to find getVillagerBrain() method
            getVillagerBrainMethod = entity.getClass().getMethod("getVillagerBrain");
            RenmeVioMod.LOGGER.debug("[MCA Personality] Found getVillagerBrain method");
        } catch (NoSuchMethodException e) {
            RenmeVioMod.LOGGER.debug("[MCA Personality] getVillagerBrain not found");
        }
    }

    // ========================================
    // TRAIT ACCESS (RenmeVio custom trait)
    // ========================================

    /**
     * Get the RenmeVio trait of a villager.
     * This is stored in our MCAKidnappedCapability.
     *
     * @param entity The villager entity
     * @return The RenmeVio trait, or NONE if not set
     */
    public RenmeVioTrait getTrait(LivingEntity entity) {
        if (entity == null || !MCACompat.isMCAVillager(entity)) {
            return RenmeVioTrait.NONE;
        }

        // An entity without the capability reads as NONE, the same as an unset trait.
        return entity.getCapability(MCACompat.MCA_KIDNAPPED)
            .map(kidnapped -> kidnapped.getTrait())
            .orElse(RenmeVioTrait.NONE);
    }

    /**
     * Set the RenmeVio trait for a villager.
     * This is stored in our MCAKidnappedCapability.
     *
     * @param entity The villager entity
     * @param trait  The trait to set
     */
    public void setTrait(LivingEntity entity, RenmeVioTrait trait) {
        if (entity == null || !MCACompat.isMCAVillager(entity)) {
            return;
        }

        // Without the capability the trait is dropped silently and nothing is logged.
        entity.getCapability(MCACompat.MCA_KIDNAPPED).ifPresent(cap -> {
            cap.setTrait(trait);
            RenmeVioMod.LOGGER.debug("[MCA Personality] Set trait {} for {}",
                trait.getId(), entity.m_7755_().getString());
        });
    }

    // ========================================
    // COMBINED MODIFIERS
    // ========================================

    /**
     * Get combined struggle multiplier for a villager.
     * Combines MCA personality + RenmeVio trait multipliers.
     *
     * @param entity The villager entity
     * @return Combined struggle multiplier
     */
    public float getCombinedStruggle(LivingEntity entity) {
        // For a null or non-MCA entity this is UNKNOWN 1.0 × NONE 1.0 = 1.0.
        MCAPersonality personality = getPersonality(entity);
        RenmeVioTrait trait = getTrait(entity);

        return RenmeVioTrait.getCombinedStruggle(personality, trait);
    }

    /**
     * Get combined compliance for a villager.
     * Combines MCA personality + RenmeVio trait multipliers.
     *
     * @param entity The villager entity
     * @return Combined compliance multiplier (higher = more cooperative)
     */
    public float getCombinedCompliance(LivingEntity entity) {
        MCAPersonality personality = getPersonality(entity);
        RenmeVioTrait trait = getTrait(entity);

        return RenmeVioTrait.getCombinedCompliance(personality, trait);
    }

    /**
     * Get combined mood modifier for being tied.
     *
     * @param entity The villager entity
     * @return Mood value change when tied up (negative = unhappy)
     */
    public int getCombinedMoodTied(LivingEntity entity) {
        // For a non-MCA entity this is UNKNOWN -3 + NONE 0 = -3.
        MCAPersonality personality = getPersonality(entity);
        RenmeVioTrait trait = getTrait(entity);

        return RenmeVioTrait.getCombinedMoodTied(personality, trait);
    }

    /**
     * Does this villager enjoy bondage (combined personality + trait)?
     *
     * @param entity The villager entity
     * @return true if they generally enjoy being tied
     */
    public boolean enjoysBondage(LivingEntity entity) {
        // The combined value can disagree with either part alone. CONFIDENT -4 + MASO 5 = 1 gives
        // true, but SENSITIVE -6 + MASO 5 = -1 gives false despite the trait.
        return getCombinedMoodTied(entity) > 0;
    }

    // ========================================
    // CACHE MANAGEMENT
    // ========================================

    /**
     * Clear the personality cache for an entity.
     *
     * @param entity The villager entity
     */
    public void clearCache(LivingEntity entity) {
        // Without this call the first value read stays until the entity is garbage collected, even
        // if the MCA personality changes.
        personalityCache.remove(entity);
    }

    /**
     * Clear all cached personalities.
     */
    public void clearAllCache() {
        personalityCache.clear();
    }
}
