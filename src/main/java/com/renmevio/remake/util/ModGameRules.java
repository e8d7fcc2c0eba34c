package com.renmevio.remake.util;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;

import net.minecraft.world.level.GameRules;

/**
 * Custom game rules for the RENMEVIO mod.
 *
 * These rules allow server admins to configure various aspects of the mod.
 *
 * Usage:
 *   int time = ModGameRules.getTyingPlayerTime(level.getGameRules());
 */
public class ModGameRules {

    // ========== Tying/Untying Mechanics ==========
    public static GameRules.Key<GameRules.IntegerValue> TYING_PLAYER_TIME;
    public static GameRules.Key<GameRules.IntegerValue> UNTYING_PLAYER_TIME;

    // ========== Chat ==========
    public static GameRules.Key<GameRules.BooleanValue> GAG_TALK_PROXIMITY;

    // ========== Struggle System ==========
    public static GameRules.Key<GameRules.BooleanValue> STRUGGLE;
    public static GameRules.Key<GameRules.IntegerValue> PROBABILITY_STRUGGLE;
    public static GameRules.Key<GameRules.IntegerValue> STRUGGLE_MIN_DECREASE;
    public static GameRules.Key<GameRules.IntegerValue> STRUGGLE_MAX_DECREASE;
    public static GameRules.Key<GameRules.IntegerValue> STRUGGLE_TIMER;

    // ========== Resistance Values ==========
    public static GameRules.Key<GameRules.IntegerValue> RESISTANCE_ROPE;
    public static GameRules.Key<GameRules.IntegerValue> RESISTANCE_GAG;
    public static GameRules.Key<GameRules.IntegerValue> RESISTANCE_BLINDFOLD;
    public static GameRules.Key<GameRules.IntegerValue> RESISTANCE_COLLAR;
    public static GameRules.Key<GameRules.IntegerValue> STRUGGLE_COLLAR_RANDOM_SHOCK;
    public static GameRules.Key<GameRules.IntegerValue> SHOCKER_CONTROLLER_BASE_RADIUS;

    // ========== Enslavement System ==========
    public static GameRules.Key<GameRules.BooleanValue> ENSLAVEMENT_ENABLED;

    // ========== World Generation ==========
    public static GameRules.Key<GameRules.BooleanValue> DAMSELS_SPAWN;
    public static GameRules.Key<GameRules.BooleanValue> KIDNAPPERS_SPAWN;
    public static GameRules.Key<GameRules.IntegerValue> DAMSEL_SPAWN_RATE;
    public static GameRules.Key<GameRules.IntegerValue> KIDNAPPER_SPAWN_RATE;
    public static GameRules.Key<GameRules.IntegerValue> KIDNAPPER_ARCHER_SPAWN_RATE;
    public static GameRules.Key<GameRules.IntegerValue> KIDNAPPER_ELITE_SPAWN_RATE;
    public static GameRules.Key<GameRules.IntegerValue> KIDNAPPER_MERCHANT_SPAWN_RATE;
    public static GameRules.Key<GameRules.IntegerValue> MASTER_SPAWN_RATE;
    public static GameRules.Key<GameRules.IntegerValue> KIDNAP_BOMB_RADIUS;
    public static GameRules.Key<GameRules.IntegerValue> SPAWN_GENDER_MODE;

    // ========== Bounty System ==========
    public static GameRules.Key<GameRules.IntegerValue> MAX_BOUNTIES;
    public static GameRules.Key<GameRules.IntegerValue> BOUNTY_DURATION;
    public static GameRules.Key<GameRules.IntegerValue> BOUNTY_DELIVERY_RADIUS;

    // ========== Padlock System ==========
    public static GameRules.Key<GameRules.IntegerValue> PADLOCK_RESISTANCE;

    // ========== Intensity System ==========
    public static GameRules.Key<GameRules.IntegerValue> STRUGGLE_CONTINUOUS_RATE;

    // ========== NPC Autonomous Struggle ==========
    public static GameRules.Key<GameRules.BooleanValue> NPC_STRUGGLE_ENABLED;
    public static GameRules.Key<GameRules.IntegerValue> NPC_STRUGGLE_INTERVAL;

    // ========== Effects ==========
    private static final int DEFAULT_CHLOROFORM_DURATION = 200;

    /**
     * Registers all custom game rules with Minecraft.
     */
    public static void register() {
        // Every key field is assigned only in this method, so each stays null until it runs. All
        // getters below read those keys, so this must run before any getter is called.
        RenmeVioMod.LOGGER.info("Registering RenmeVio GameRules...");

        // ====================================================================
        // CHAT
        // ====================================================================

        GAG_TALK_PROXIMITY = GameRules.m_46189_(
            "gagTalkProximity",
            GameRules.Category.CHAT,
            GameRules.BooleanValue.m_46250_(true)
        );

        // ====================================================================
        // TYING/UNTYING MECHANICS (Admin Override)
        // ====================================================================

        TYING_PLAYER_TIME = GameRules.m_46189_(
            "tyingPlayerTime",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(5)  // 5 seconds to tie
        );

        // The quoted string is the rule's name in the /gamerule command and in each world's saved
        // rules. Renaming one leaves values admins already set stored under the old name.
        UNTYING_PLAYER_TIME = GameRules.m_46189_(
            "untyingPlayerTime",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(10)  // 10 seconds to untie
        );

        // ====================================================================
        // STRUGGLE SYSTEM (Admin Override)
        // ====================================================================

        STRUGGLE = GameRules.m_46189_(
            "struggle",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true)  // Enabled by default
        );

        // A value of 40 means 40 out of 100. The rule accepts any integer, so values outside 0-100
        // reach callers unchanged.
        PROBABILITY_STRUGGLE = GameRules.m_46189_(
            "probabilityStruggle",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(40)  // 40% chance
        );

        // Min and max are separate rules, and nothing here keeps min at or below max. An admin can
        // set min above max, so code drawing a value between them must handle that order.
        STRUGGLE_MIN_DECREASE = GameRules.m_46189_(
            "struggleMinDecrease",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(1)  // Min 1% decrease
        );

        STRUGGLE_MAX_DECREASE = GameRules.m_46189_(
            "struggleMaxDecrease",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(10)  // Max 10% decrease
        );

        // Measured in game ticks at 20 per second: 80 / 20 = 4 seconds between struggle checks.
        STRUGGLE_TIMER = GameRules.m_46189_(
            "struggleTimer",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(80)  // Every 80 ticks (~4 seconds)
        );

        // ====================================================================
        // RESISTANCE VALUES (Per-item type)
        // ====================================================================

        RESISTANCE_ROPE = GameRules.m_46189_(
            "resistanceRope",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(100)  // 100 units of resistance
        );

        // All four item resistances default to 100, the same value getResistance returns for an
        // unrecognised item name.
        RESISTANCE_GAG = GameRules.m_46189_(
            "resistanceGag",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(100)  // 100 units of resistance
        );

        RESISTANCE_BLINDFOLD = GameRules.m_46189_(
            "resistanceBlindfold",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(100)  // 100 units of resistance
        );

        RESISTANCE_COLLAR = GameRules.m_46189_(
            "resistanceCollar",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(100)  // 100 units of resistance
        );

        // Like probabilityStruggle, this is a chance out of 100 that is not range-checked here.
        STRUGGLE_COLLAR_RANDOM_SHOCK = GameRules.m_46189_(
            "struggleCollarRandomShock",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(20)  // 20% chance
        );

        SHOCKER_CONTROLLER_BASE_RADIUS = GameRules.m_46189_(
            "shockerControllerBaseRadius",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(50)  // 50 blocks base radius
        );

        // ====================================================================
        // ENSLAVEMENT SYSTEM (Admin Override)
        // ====================================================================

        ENSLAVEMENT_ENABLED = GameRules.m_46189_(
            "enslavementEnabled",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true)  // Enabled by default
        );

        // ====================================================================
        // WORLD GENERATION BLACKLIST
        // ====================================================================

        DAMSELS_SPAWN = GameRules.m_46189_(
            "damselsSpawn",
            GameRules.Category.SPAWNING,
            GameRules.BooleanValue.m_46250_(true)  // Enabled by default
        );

        // These on/off switches are separate rules from the per-type rates below, so switching
        // spawning off leaves the rate values as they were.
        KIDNAPPERS_SPAWN = GameRules.m_46189_(
            "kidnappersSpawn",
            GameRules.Category.SPAWNING,
            GameRules.BooleanValue.m_46250_(true)  // Enabled by default
        );

        // ====================================================================
        // SPAWN RATE SYSTEM (0-100%)
        // ====================================================================

        DAMSEL_SPAWN_RATE = GameRules.m_46189_(
            "damselSpawnRate",
            GameRules.Category.SPAWNING,
            GameRules.IntegerValue.m_46312_(100)  // 100% spawn rate by default
        );

        // Each mob type reads its own rule. Changing this one leaves the archer, elite, merchant
        // and master rates at their own values.
        KIDNAPPER_SPAWN_RATE = GameRules.m_46189_(
            "kidnapperSpawnRate",
            GameRules.Category.SPAWNING,
            GameRules.IntegerValue.m_46312_(100)  // 100% spawn rate by default
        );

        KIDNAPPER_ARCHER_SPAWN_RATE = GameRules.m_46189_(
            "kidnapperArcherSpawnRate",
            GameRules.Category.SPAWNING,
            GameRules.IntegerValue.m_46312_(100)  // 100% spawn rate by default
        );

        KIDNAPPER_ELITE_SPAWN_RATE = GameRules.m_46189_(
            "kidnapperEliteSpawnRate",
            GameRules.Category.SPAWNING,
            GameRules.IntegerValue.m_46312_(100)  // 100% spawn rate by default
        );

        KIDNAPPER_MERCHANT_SPAWN_RATE = GameRules.m_46189_(
            "kidnapperMerchantSpawnRate",
            GameRules.Category.SPAWNING,
            GameRules.IntegerValue.m_46312_(100)  // 100% spawn rate by default
        );

        MASTER_SPAWN_RATE = GameRules.m_46189_(
            "masterSpawnRate",
            GameRules.Category.SPAWNING,
            GameRules.IntegerValue.m_46312_(100)  // 100% spawn rate by default
        );

        // ========== Kidnap Bomb Radius ==========
        KIDNAP_BOMB_RADIUS = GameRules.m_46189_(
            "kidnapBombRadius",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(5)
        );

        // ========== Spawn Gender Mode ==========
        // 0 = Random, 1 = Force Male, 2 = Force Female
        SPAWN_GENDER_MODE = GameRules.m_46189_(
            "spawnGenderMode",
            GameRules.Category.SPAWNING,
            GameRules.IntegerValue.m_46312_(0)  // Random by default
        );

        // ========== Bounty System ==========
        MAX_BOUNTIES = GameRules.m_46189_(
            "maxBounties",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(5)  // 5 active bounties max
        );

        // Stored in seconds, not ticks: 4 h × 3600 = 14400. At 20 ticks per second this is 288000
        // ticks.
        BOUNTY_DURATION = GameRules.m_46189_(
            "bountyDuration",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(14400)  // 4 hours (14400 seconds)
        );

        // The default matches kidnapBombRadius, but the two are separate rules and change
        // independently.
        BOUNTY_DELIVERY_RADIUS = GameRules.m_46189_(
            "bountyDeliveryRadius",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(5)  // 5 blocks radius for delivery
        );

        // ====================================================================
        // PADLOCK SYSTEM
        // ====================================================================

        PADLOCK_RESISTANCE = GameRules.m_46189_(
            "padlockResistance",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(250)  // 250 = ~2.5x base resistance
        );

        // ====================================================================
        // INTENSITY SYSTEM
        // ====================================================================

        STRUGGLE_CONTINUOUS_RATE = GameRules.m_46189_(
            "struggleContinuousRate",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(20)
        );

        // ====================================================================
        // NPC AUTONOMOUS STRUGGLE
        // ====================================================================

        NPC_STRUGGLE_ENABLED = GameRules.m_46189_(
            "npcStruggleEnabled",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true)
        );

        NPC_STRUGGLE_INTERVAL = GameRules.m_46189_(
            "npcStruggleInterval",
            GameRules.Category.MISC,
            GameRules.IntegerValue.m_46312_(6000)
        );

        // The 32 is a literal, not a count. It matches the rules registered above and must be
        // edited by hand when a rule is added or removed.
        RenmeVioMod.LOGGER.info("Registered {} RenmeVio GameRules", 32);
    }

    // ====================================================================
    // GETTER METHODS (for easy access)
    // ====================================================================

    /**
     * Get time (in seconds) to tie a player.
     */
    public static int getTyingPlayerTime(GameRules gameRules) {
        // The value is in seconds. At 20 ticks per second the default of 5 is 100 ticks.
        return gameRules.m_46215_(TYING_PLAYER_TIME);
    }

    /**
     * Get time (in seconds) to untie a player.
     */
    public static int getUntyingPlayerTime(GameRules gameRules) {
        return gameRules.m_46215_(UNTYING_PLAYER_TIME);
    }

    public static int getStruggleCollarRandomShock(GameRules gameRules) {
        return gameRules.m_46215_(STRUGGLE_COLLAR_RANDOM_SHOCK);
    }

    public static int getShockerControllerBaseRadius(GameRules gameRules) {
        return gameRules.m_46215_(SHOCKER_CONTROLLER_BASE_RADIUS);
    }

    /**
     * Check if struggle mechanic is enabled.
     */
    public static boolean isStruggleEnabled(GameRules gameRules) {
        return gameRules.m_46207_(STRUGGLE);
    }

    /**
     * Get struggle probability (0-100%) when timer triggers.
     */
    public static int getProbabilityStruggle(GameRules gameRules) {
        return gameRules.m_46215_(PROBABILITY_STRUGGLE);
    }

    public static int getStruggleMinDecrease(GameRules gameRules) {
        return gameRules.m_46215_(STRUGGLE_MIN_DECREASE);
    }

    public static int getStruggleMaxDecrease(GameRules gameRules) {
        return gameRules.m_46215_(STRUGGLE_MAX_DECREASE);
    }

    public static int getStruggleTimer(GameRules gameRules) {
        return gameRules.m_46215_(STRUGGLE_TIMER);
    }

    /**
     * Check if enslavement system is enabled.
     */
    public static boolean isEnslavementEnabled(GameRules gameRules) {
        return gameRules.m_46207_(ENSLAVEMENT_ENABLED);
    }

    /**
     * Check if damsels can spawn.
     */
    public static boolean isDamselSpawnEnabled(GameRules gameRules) {
        return gameRules.m_46207_(DAMSELS_SPAWN);
    }

    /**
     * Check if kidnappers can spawn.
     */
    public static boolean isKidnapperSpawnEnabled(GameRules gameRules) {
        return gameRules.m_46207_(KIDNAPPERS_SPAWN);
    }

    /**
     * Get spawn gender mode.
     * 0 = Random, 1 = Force Male, 2 = Force Female
     */
    public static int getSpawnGenderMode(GameRules gameRules) {
        // Any integer can be stored here. Values other than 0, 1 and 2 are returned unchanged for
        // the caller to handle.
        return gameRules.m_46215_(SPAWN_GENDER_MODE);
    }

    /**
     * Get spawn rate for damsels (0-100%).
     */
    public static int getDamselSpawnRate(GameRules gameRules) {
        return gameRules.m_46215_(DAMSEL_SPAWN_RATE);
    }

    /**
     * Get spawn rate for kidnappers (0-100%).
     */
    public static int getKidnapperSpawnRate(GameRules gameRules) {
        return gameRules.m_46215_(KIDNAPPER_SPAWN_RATE);
    }

    /**
     * Get spawn rate for kidnapper archers (0-100%).
     */
    public static int getKidnapperArcherSpawnRate(GameRules gameRules) {
        return gameRules.m_46215_(KIDNAPPER_ARCHER_SPAWN_RATE);
    }

    /**
     * Get spawn rate for kidnapper elite (0-100%).
     */
    public static int getKidnapperEliteSpawnRate(GameRules gameRules) {
        return gameRules.m_46215_(KIDNAPPER_ELITE_SPAWN_RATE);
    }

    /**
     * Get spawn rate for kidnapper merchants (0-100%).
     */
    public static int getKidnapperMerchantSpawnRate(GameRules gameRules) {
        return gameRules.m_46215_(KIDNAPPER_MERCHANT_SPAWN_RATE);
    }

    /**
     * Get spawn rate for master_kidnappers (0-100%).
     */
    public static int getMasterSpawnRate(GameRules gameRules) {
        return gameRules.m_46215_(MASTER_SPAWN_RATE);
    }

    /**
     * Get resistance value for a specific item type.
     *
     * @param gameRules The GameRules instance
     * @param itemName Name of item (rope, gag, blindfold, collar)
     * @return Resistance value (100 for unknown item types)
     */
    public static int getResistance(GameRules gameRules, String itemName) {
        // Matching ignores case, so "Rope" and "ROPE" both reach the rope rule. A null itemName
        // throws NullPointerException before the switch.
        return switch (itemName.toLowerCase()) {
            case "rope" -> gameRules.m_46215_(RESISTANCE_ROPE);
            case "gag" -> gameRules.m_46215_(RESISTANCE_GAG);
            case "blindfold" -> gameRules.m_46215_(RESISTANCE_BLINDFOLD);
            case "collar" -> gameRules.m_46215_(RESISTANCE_COLLAR);
            // This 100 is fixed and does not follow the resistance rules, so raising those leaves
            // unknown items at 100.
            default -> 100; // Default fallback
        };
    }

    /**
     * Get chloroform effect duration.
     * Reads the value from ModConfig (SERVER config).
     *
     * @param gameRules Unused
     * @return Configured duration
     */
    public static int getChloroformDuration(GameRules gameRules) {
        // Reads the server config rather than a game rule, so /gamerule cannot change this value.
        return ModConfig.SERVER.chloroformEffectDuration.get();
    }

    /**
     * Get max active bounties the Bounty Master can track.
     */
    public static int getMaxBounties(GameRules gameRules) {
        return gameRules.m_46215_(MAX_BOUNTIES);
    }

    /**
     * Get bounty duration in seconds before expiry.
     */
    public static int getBountyDuration(GameRules gameRules) {
        return gameRules.m_46215_(BOUNTY_DURATION);
    }

    /**
     * Get radius (in blocks) for bounty delivery proximity check.
     */
    public static int getBountyDeliveryRadius(GameRules gameRules) {
        return gameRules.m_46215_(BOUNTY_DELIVERY_RADIUS);
    }

    /**
     * Get padlock resistance threshold for lockpicking.
     * Higher value = harder to pick. Default: 250.
     */
    public static int getPadlockResistance(GameRules gameRules) {
        return gameRules.m_46215_(PADLOCK_RESISTANCE);
    }

    /**
     * Get continuous struggle damage rate divisor.
     * Default: 20.
     */
    public static int getStruggleContinuousRate(GameRules gameRules) {
        return gameRules.m_46215_(STRUGGLE_CONTINUOUS_RATE);
    }

    public static boolean isNpcStruggleEnabled(GameRules gameRules) {
        return gameRules.m_46207_(NPC_STRUGGLE_ENABLED);
    }

    public static int getNpcStruggleInterval(GameRules gameRules) {
        return gameRules.m_46215_(NPC_STRUGGLE_INTERVAL);
    }
}
