package com.renmevio.remake.compat.wildfire;

import com.renmevio.remake.compat.wildfire.physics.NpcBreastPhysics;
import com.renmevio.remake.compat.wildfire.render.WildfireDamselLayer;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.skins.Gender;
import com.wildfire.main.GenderPlayer;
import com.wildfire.main.WildfireGender;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModList;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Compatibility layer for Wildfire's Gender Mod.
 *
 * <p>Wildfire's Gender Mod is an optional dependency that provides
 * breast physics simulation for players. This class detects its presence
 * and provides access to NPC breast physics for EntityDamsel rendering.</p>
 *
 * <p>Usage pattern (to avoid ClassNotFoundException):</p>
 * <pre>
 * // ALWAYS check isLoaded() before accessing any Wildfire classes
 * if (WildfireCompat.isLoaded()) {
 *     // Safe: Wildfire classes load only here
 *     GenderPlayer info = WildfireCompat.getGenderInfo(entity);
 * }
 * </pre>
 */
public class WildfireCompat {

    /** Mod identifier for Wildfire's Gender Mod */
    public static final String MOD_ID = "wildfire_gender";

    /** Cached result of mod presence check */
    private static boolean loaded = false;

    /** Cache NPC physics instances to avoid reallocation (weak keys allow GC of entities) */
    private static final Map<
        LivingEntity,
        Pair<
            NpcBreastPhysics,
            NpcBreastPhysics
        >
    > NPC_PHYSICS_CACHE = new WeakHashMap<>();

    /**
     * Default NPC breast physics values.
     */
    private static final float DEFAULT_BUST_SIZE = 0.8f;
    /**
     * Separation, bounce and floppiness are the centres that the per-NPC randomization varies
     * around.
     */
    private static final float DEFAULT_SEPARATION = -0.2f;
    private static final float DEFAULT_BOUNCE = 0.34f;
    private static final float DEFAULT_FLOPPY = 0.75f;

    /**
     * Initialize the compatibility layer.
     */
    public static void init() {
        // Set only here; every other method returns early until this is true, so Wildfire classes
        // are touched only after the mod is found.
        loaded = ModList.get().isLoaded(MOD_ID);

        if (loaded) {
            RenmeVioMod.LOGGER.info(
                "[Wildfire Compat] Wildfire's Gender Mod detected! Enabling physics."
            );
        }
    }

    /**
     * Check if Wildfire's Gender Mod is loaded.
     *
     * @return true if the mod is present
     */
    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Get breast physics state for an NPC entity.
     *
     * <p>Returns the cached physics pair (left and right breast)
     * for smooth simulation.</p>
     *
     * @param entity The NPC entity
     * @param genderPlayer The cached gender player state
     * @return Pair of (leftBreast, rightBreast) NpcBreastPhysics instances, or null if Wildfire not loaded
     */
    public static Pair<
        NpcBreastPhysics,
        NpcBreastPhysics
    > getNpcPhysics(LivingEntity entity, GenderPlayer genderPlayer) {
        // Returns null when Wildfire is absent or no gender data is given. The genderPlayer
        // argument is used only when an entity's pair is first created; later calls get the cached
        // pair even with a different genderPlayer.
        if (!loaded || genderPlayer == null) {
            return null;
        }

        // Get or create cached instance
        return NPC_PHYSICS_CACHE.computeIfAbsent(entity, e ->
            Pair.of(
                new NpcBreastPhysics(genderPlayer),
                new NpcBreastPhysics(genderPlayer)
            )
        );
    }

    /**
     * Get the gender player info for a single entity.
     *
     * <p>Provides direct access to the GenderPlayer for showing breasts
     * or physics.</p>
     *
     * @param entity The entity to check
     * @return GenderPlayer instance or null if not available
     */
    public static GenderPlayer getGenderInfo(LivingEntity entity) {
        if (!loaded) return null;
        // Any exception is swallowed and gives null, the same result as when Wildfire is absent.
        try {
            // Get or create the gender player attached to the entity
            GenderPlayer plr = WildfireGender.getOrAddPlayerById(entity.m_20148_());
            
            // Only EntityDamsel gets gender sync and physics setup; other entities get their data
            // back unchanged.
            if (plr != null && entity instanceof EntityDamsel) {
                EntityDamsel damsel = (EntityDamsel) entity;
                // Every gender other than MALE maps to Wildfire FEMALE.
                Gender modGender = damsel.getGender();
                
                // Map mod gender to Wildfire gender
                GenderPlayer.Gender targetGender = modGender == Gender.MALE 
                        ? GenderPlayer.Gender.MALE 
                        : GenderPlayer.Gender.FEMALE;

                // Update gender if it doesn't match
                if (plr.getGender() != targetGender) {
                    plr.updateGender(targetGender);
                }
                
                // lazy-init physics for effectively female NPCs if they use default bust size (0.6f)
                if (targetGender == GenderPlayer.Gender.FEMALE) {
                    // A bust size within 0.01 of 0.6 counts as fresh data. The randomized size is
                    // always 0.7 or more, so an NPC initialized here never matches again and keeps
                    // its values.
                    float currentBust = plr.getBustSize();
                    // Check if it looks like a "fresh" default (0.6f)
                    boolean needsInit = Math.abs(currentBust - 0.6f) < 0.01f;
                    
                    if (needsInit) {
                        // Seeding from the UUID's low bits gives the same values for the same
                        // entity on every run and client.
                        long seed = entity.m_20148_().getLeastSignificantBits();
                        Random rand = new Random(seed);
                        
                        // Randomize bust size below 0.8f
                        float bustVariation = (rand.nextFloat() - 0.5f) * 0.2f;
                        // nextFloat is in [0, 1), so the variation is in [-0.1, 0.1) and the size
                        // lands between 0.7 and 0.8.
                        float randomSize = Math.min(0.8f, DEFAULT_BUST_SIZE + bustVariation); // Cap at 0.8
                        randomSize = Math.max(0.4f, randomSize); // Minimum 0.4
                        plr.updateBustSize(randomSize);
                        plr.getBreasts().updateUniboob(false); // Force uniboob off
                        
                        // Randomize separation around -0.2f
                        float sepVariation = (rand.nextFloat() - 0.5f) * 0.1f;
                        // -0.2 plus a variation in [-0.05, 0.05) gives -0.25 to -0.15, inside the
                        // -0.3..0 clamp.
                        float separation = DEFAULT_SEPARATION + sepVariation;
                        separation = Math.max(-0.3f, Math.min(0.0f, separation));
                        plr.getBreasts().updateXOffset(separation);  // Horizontal separation
                        plr.getBreasts().updateYOffset(0.0f);        // No vertical offset
                        plr.getBreasts().updateZOffset(0.0f);        // No depth offset
                        plr.getBreasts().updateCleavage(0.0f);       // No cleavage compression
                        
                        // Randomize bounce around 0.34f
                        float bounceVariation = (rand.nextFloat() - 0.5f) * 0.1f;
                        // 0.34 plus a variation in [-0.05, 0.05) gives 0.29 to 0.39, inside the
                        // 0.2..0.5 clamp.
                        float bounce = Math.max(0.2f, Math.min(0.5f, DEFAULT_BOUNCE + bounceVariation));
                        plr.updateBounceMultiplier(bounce);
                        
                        // Randomize floppiness around 0.75f
                        float floppyVariation = (rand.nextFloat() - 0.5f) * 0.2f;
                        // 0.75 plus a variation in [-0.1, 0.1) gives 0.65 to 0.85, inside the
                        // 0.5..1.0 clamp.
                        float floppy = Math.max(0.5f, Math.min(1.0f, DEFAULT_FLOPPY + floppyVariation));
                        plr.updateFloppiness(floppy);
                        
                        plr.updateBreastPhysics(true);
                    }
                }
            }
            
            // Returned whether or not anything was updated.
            return plr;
            
        } catch (Exception e) {
            // Silently fail
            return null;
        }
    }

    /**
     * Set an entity's gender to female for breast physics.
     *
     * <p>Creates or updates the Wildfire gender data for the specified
     * entity and initializes its breast settings.</p>
     *
     * @param entity The entity to set as female
     */
    public static void setGenderFemale(LivingEntity entity) {
        // Does nothing when Wildfire is absent.
        if (!loaded) {
            return;
        }

        try {
            // Use getOrAddPlayerById to create GenderPlayer if it doesn't exist
            GenderPlayer plr = WildfireGender.getOrAddPlayerById(
                entity.m_20148_()
            );

            if (plr != null) {
                boolean changed = false;

                // Only set if different to avoid spamming updates
                if (plr.getGender() != GenderPlayer.Gender.FEMALE) {
                    plr.updateGender(GenderPlayer.Gender.FEMALE);
                    changed = true;
                }

                // Prime physics when the gender changed or the bust size is at the 0.6f default
                float currentBust = plr.getBustSize();
                // A gender change forces re-randomization even when the bust size was already set
                // to some other value.
                boolean needsInit = changed || Math.abs(currentBust - 0.6f) < 0.01f;

                if (needsInit) {
                    // Use seeded Random based on UUID for consistent per-NPC variation
                    long seed = entity.m_20148_().getLeastSignificantBits();
                    // Uses the same seed and draw order as getGenderInfo, so both paths produce
                    // identical values for an entity. Reordering the rand calls in only one of
                    // them would make them disagree.
                    Random rand = new Random(seed);

                    // Randomize bust size below 0.8f
                    float bustVariation = (rand.nextFloat() - 0.5f) * 0.2f;
                    float randomSize = Math.min(0.8f, DEFAULT_BUST_SIZE + bustVariation); // Cap at 0.8
                    randomSize = Math.max(0.4f, randomSize); // Minimum 0.4
                    plr.updateBustSize(randomSize);
                    plr.getBreasts().updateUniboob(false); // Force uniboob off

                    // Randomize separation (horizontal spread)
                    float sepVariation = (rand.nextFloat() - 0.5f) * 0.1f;
                    float separation = Math.max(-0.3f, Math.min(0.0f, DEFAULT_SEPARATION + sepVariation));
                    plr.getBreasts().updateXOffset(separation);

                    // Ensure no vertical or depth offset
                    plr.getBreasts().updateYOffset(0.0f);
                    plr.getBreasts().updateZOffset(0.0f);
                    plr.getBreasts().updateCleavage(0.0f);

                    // Randomize bounce around 0.34f
                    float bounceVariation = (rand.nextFloat() - 0.5f) * 0.1f;
                    float bounce = Math.max(0.2f, Math.min(0.5f, DEFAULT_BOUNCE + bounceVariation));
                    plr.updateBounceMultiplier(bounce);

                    // Randomize floppiness around 0.75f
                    float floppyVariation = (rand.nextFloat() - 0.5f) * 0.2f;
                    float floppy = Math.max(0.5f, Math.min(1.0f, DEFAULT_FLOPPY + floppyVariation));
                    plr.updateFloppiness(floppy);
                    plr.updateBreastPhysics(true);
                }
            }
        } catch (Exception e) {
            // Failures are logged at debug level and otherwise ignored.
            RenmeVioMod.LOGGER.debug("[WildfireCompat] Failed to update breast physics", e);
        }
    }

    /**
     * Register Wildfire render layers on player renderers.
     *
     * <p>This adds WildfireDamselLayer to both default and slim player models.</p>
     *
     * <p>Called during {@link net.minecraftforge.client.event.EntityRenderersEvent.AddLayers}.</p>
     *
     * @param event The add layers event
     */
    @OnlyIn(Dist.CLIENT)
    public static void registerRenderLayers(
        EntityRenderersEvent.AddLayers event
    ) {
        if (!loaded) {
            return;
        }

        // Add to default player renderer
        if ((Object) event.getSkin("default") instanceof PlayerRenderer playerRenderer) {
            // A skin that is missing or not a PlayerRenderer is skipped. Each skin renderer gets
            // its own layer instance.
            playerRenderer.m_115326_(
                new WildfireDamselLayer<>(
                    (RenderLayerParent) playerRenderer,
                    event.getEntityModels()
                )
            );
            RenmeVioMod.LOGGER.info(
                "[Wildfire Compat] Added WildfireDamselLayer to default player renderer"
            );
        }

        // Add to slim player renderer
        if ((Object) event.getSkin("slim") instanceof PlayerRenderer slimRenderer) {
            slimRenderer.m_115326_(
                new WildfireDamselLayer<>(
                    (RenderLayerParent) slimRenderer,
                    event.getEntityModels()
                )
            );
            RenmeVioMod.LOGGER.info(
                "[Wildfire Compat] Added WildfireDamselLayer to slim player renderer"
            );
        }
    }
}
