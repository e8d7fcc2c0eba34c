/*
 * Declares the mod's server and client settings as Forge config specs and exposes them through
 * four static fields. A static block runs each settings class's constructor through
 * ForgeConfigSpec.Builder.configure. That call hands the constructor a fresh builder, lets it
 * declare every entry, then builds the spec and returns holder and spec as a pair. Each
 * constructor opens TOML sections with push and closes them with pop, so the file's nesting
 * follows the exact order of those calls. Other code reads settings through the typed value
 * handles held by SERVER and CLIENT.
 */
package com.renmevio.remake.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds only static state, filled once during class initialization; the nested classes do the
 * actual entry declarations.
 */
public class ModConfig {

    /**
     * Final and assigned once in the static block, so the handle objects reached through it stay
     * the same for the life of the class.
     */
    public static final ServerConfig SERVER;
    /**
     * Built from the same builder run that produced SERVER, so it describes exactly the keys,
     * defaults and ranges whose handles SERVER holds.
     */
    public static final ForgeConfigSpec SERVER_SPEC;
    /**
     * Client-side counterpart of SERVER, holding handles for the entries declared by ClientConfig.
     */
    public static final ClientConfig CLIENT;
    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        // configure calls the ServerConfig constructor with the new builder first and only then
        // builds the spec, so every define call inside the constructor ends up in the spec on the
        // right of the pair.
        final Pair<ServerConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder().configure(
                ServerConfig::new
        );
        // Left is the holder with the value handles, right is the spec; both come from one builder
        // and must be used together.
        SERVER = specPair.getLeft();
        SERVER_SPEC = specPair.getRight();

        // A separate builder is used, so client sections and keys live in a spec of their own and
        // never mix with the server keys.
        final Pair<ClientConfig, ForgeConfigSpec> clientPair =
            new ForgeConfigSpec.Builder().configure(ClientConfig::new);
        CLIENT = clientPair.getLeft();
        CLIENT_SPEC = clientPair.getRight();
    }

    /**
     * Each public field is a handle to one entry, assigned once in the constructor. The
     * field-group headings here do not always match the file sections the constructor pushes; the
     * push and pop calls decide where a key lives.
     */
    public static class ServerConfig {

        // === General ===
        public final ForgeConfigSpec.IntValue tyingTime;
        public final ForgeConfigSpec.IntValue untyingTime;

        // === Struggle ===
        public final ForgeConfigSpec.BooleanValue struggleEnabled;
        /**
         * Whole-number percent from 0 to 100, unlike soloKeepChance and soloAbandonChance, which
         * are fractions from 0.0 to 1.0.
         */
        public final ForgeConfigSpec.IntValue struggleProbability;
        public final ForgeConfigSpec.IntValue struggleTimer;
        /**
         * Each bound is range-checked on its own, from 1 to 100; nothing in the spec ties
         * struggleMinDecrease to struggleMaxDecrease, so code reading both gets whatever the file
         * holds.
         */
        public final ForgeConfigSpec.IntValue struggleMinDecrease;
        public final ForgeConfigSpec.IntValue struggleMaxDecrease;
        public final ForgeConfigSpec.IntValue struggleCollarRandomShock;

        // === MiniGameConfig ===
        public final ForgeConfigSpec.BooleanValue struggleMiniGameEnabled;
        public final ForgeConfigSpec.BooleanValue lockpickMiniGameEnabled;
        /**
         * The range starts at 0, so a file may set the radius to zero.
         */
        public final ForgeConfigSpec.IntValue kidnapperDetectionRadius;
        public final ForgeConfigSpec.IntValue exhaustionCooldownSeconds;

        // === RestrictionConfig ===
        public final ForgeConfigSpec.DoubleValue tiedSwimSpeedMultiplier;
        /**
         * Measured in milliseconds, while most other durations in this class are ticks or seconds.
         */
        public final ForgeConfigSpec.IntValue messageCooldown;

        // === Kidnapping ===
        public final ForgeConfigSpec.BooleanValue enslavementEnabled;
        public final ForgeConfigSpec.BooleanValue forcedSeatingEnabled;
        /**
         * Allowed from 1 to 50 in the file; values outside the range are rejected by the spec's
         * check.
         */
        public final ForgeConfigSpec.IntValue maxBountiesPerPlayer;
        public final ForgeConfigSpec.IntValue bountyDuration;
        public final ForgeConfigSpec.IntValue bountyDeliveryRadius;
        public final ForgeConfigSpec.IntValue kidnapBombRadius;
        public final ForgeConfigSpec.IntValue kidnapBombFuse;
        public final ForgeConfigSpec.BooleanValue damselsSpawn;
        public final ForgeConfigSpec.BooleanValue kidnappersSpawn;

        // === NPC Stats ===
        public final ForgeConfigSpec.DoubleValue kidnapperMaxHealth;
        public final ForgeConfigSpec.DoubleValue kidnapperSpeed;
        public final ForgeConfigSpec.DoubleValue kidnapperDamage;
        public final ForgeConfigSpec.DoubleValue kidnapperFollowRange;

        /** Behavior: ticks a Merchant stays hostile after being attacked (6000 = 5 min). */
        public final ForgeConfigSpec.IntValue merchantHostileDuration;

        // === NPC Spawning ===
        public enum SpawnGenderMode { BOTH, FEMALE_ONLY, MALE_ONLY }
        /**
         * Stored in the file by constant name; renaming or removing a constant of SpawnGenderMode
         * changes which names the spec accepts in existing files.
         */
        public final ForgeConfigSpec.EnumValue<SpawnGenderMode> spawnGenderMode;
        /**
         * All spawn rates are whole percentages from 0 to 100, so 0 is a legal setting.
         */
        public final ForgeConfigSpec.IntValue damselSpawnRate;
        public final ForgeConfigSpec.IntValue kidnapperSpawnRate;
        public final ForgeConfigSpec.IntValue kidnapperArcherSpawnRate;
        public final ForgeConfigSpec.IntValue kidnapperEliteSpawnRate;
        public final ForgeConfigSpec.IntValue kidnapperMerchantSpawnRate;
        public final ForgeConfigSpec.IntValue masterSpawnRate;

        // === Merchant ===
        public final ForgeConfigSpec.IntValue merchantMinTrades;
        /**
         * Checked only against 1 to 20, independently of merchantMinTrades; defaults are 8 and 12.
         */
        public final ForgeConfigSpec.IntValue merchantMaxTrades;

        // === Tiered Prices ===
        public final ForgeConfigSpec.IntValue tier1PriceMin;
        /**
         * Every tier bound shares the range 1 to 640 and is checked alone; the defaults rise tier
         * by tier, and tier 3's max meets tier 4's min at 90.
         */
        public final ForgeConfigSpec.IntValue tier1PriceMax;
        public final ForgeConfigSpec.IntValue tier2PriceMin;
        public final ForgeConfigSpec.IntValue tier2PriceMax;
        public final ForgeConfigSpec.IntValue tier3PriceMin;
        public final ForgeConfigSpec.IntValue tier3PriceMax;
        public final ForgeConfigSpec.IntValue tier4PriceMin;
        public final ForgeConfigSpec.IntValue tier4PriceMax;

        // === Combat ===
        public final ForgeConfigSpec.DoubleValue whipDamage;
        public final ForgeConfigSpec.IntValue whipResistanceDecrease;

        // === Chloroform ===
        public final ForgeConfigSpec.IntValue chloroformDurability;
        public final ForgeConfigSpec.IntValue ragWetTime;
        public final ForgeConfigSpec.IntValue chloroformEffectDuration;
        public final ForgeConfigSpec.IntValue ropeArrowBindChance;
        public final ForgeConfigSpec.IntValue archerArrowBindChanceBase;
        /**
         * Stored as a whole percentage like archerArrowBindChanceBase; each of the two is checked
         * on its own against 0 to 100.
         */
        public final ForgeConfigSpec.IntValue archerArrowBindChancePerHit;

        // === Shocker ===
        public final ForgeConfigSpec.IntValue shockerControllerRadius;

        // === Taser ===
        public final ForgeConfigSpec.DoubleValue taserDamage;
        public final ForgeConfigSpec.IntValue taserStunDuration;

        // === Lockpick ===
        public final ForgeConfigSpec.IntValue lockpickSuccessChance;
        public final ForgeConfigSpec.IntValue lockpickBreakChance;
        /**
         * A DoubleValue, unlike the two integer lockpick chances, so a fractional percent such as
         * the default 2.5 fits.
         */
        public final ForgeConfigSpec.DoubleValue lockpickJamChance;

        // Resistances map: ID -> Config
        public final Map<String, ForgeConfigSpec.IntValue> bindResistances =
            new HashMap<>();

        // === Keys/Locks ===
        public final ForgeConfigSpec.IntValue padlockResistance;

        // === Gag Mechanics ===
        public final ForgeConfigSpec.BooleanValue gagTalkProximity;

        // Maps for gag properties: "cloth" -> value
        public final Map<String, ForgeConfigSpec.DoubleValue> gagComprehension =
            new HashMap<>();
        /**
         * Filled alongside gagComprehension by addGagProps, which puts into both maps on every
         * call, so the two maps hold the same keys.
         */
        public final Map<String, ForgeConfigSpec.DoubleValue> gagRange =
            new HashMap<>();

        // === Dialogue ===
        public final ForgeConfigSpec.IntValue dialogueRadius;
        /**
         * Counted in ticks; the allowed range of 20 to 1200 is 1 to 60 seconds at 20 ticks per
         * second.
         */
        public final ForgeConfigSpec.IntValue dialogueCooldown;

        // === Kidnapper Advanced ===
        public final ForgeConfigSpec.BooleanValue enableLairs;
        /**
         * A multiplier from 0.1 to 5.0; it cannot be set to zero here.
         */
        public final ForgeConfigSpec.DoubleValue lairDensity;
        public final ForgeConfigSpec.BooleanValue transportToLair;
        public final ForgeConfigSpec.BooleanValue confiscateInventory;
        public final ForgeConfigSpec.BooleanValue enableRansom;
        public final ForgeConfigSpec.IntValue ransomAmount;
        /**
         * A plain string entry; the spec checks only that it is text, not that it names an
         * existing item.
         */
        public final ForgeConfigSpec.ConfigValue<String> ransomItem;
        public final ForgeConfigSpec.IntValue ransomTimeoutMinutes;
        public final ForgeConfigSpec.IntValue maxCaptivityMinutes;
        public final ForgeConfigSpec.BooleanValue releaseWithInventory;
        public final ForgeConfigSpec.IntValue laborRestSeconds;
        public final ForgeConfigSpec.BooleanValue struggleMakesNoise;
        public final ForgeConfigSpec.BooleanValue enablePunishment;
        public final ForgeConfigSpec.IntValue abandonTeleportRadius;
        public final ForgeConfigSpec.BooleanValue abandonKeepsBlindfold;
        public final ForgeConfigSpec.BooleanValue abandonKeepsBinds;
        public final ForgeConfigSpec.BooleanValue enableSoloFallback;
        /**
         * The defaults 0.6 and soloAbandonChance's 0.4 add up to 1.0, but each is checked alone
         * against 0.0 to 1.0, so a file can hold a pair with a different sum.
         */
        public final ForgeConfigSpec.DoubleValue soloKeepChance;
        public final ForgeConfigSpec.DoubleValue soloAbandonChance;
        public final ForgeConfigSpec.IntValue soloTimeoutSeconds;
        public final ForgeConfigSpec.BooleanValue enableMasterSpawn;
        /**
         * Its file key is petCollarResistance, not the field name.
         */
        public final ForgeConfigSpec.IntValue masterPetCollarResistance;
        public final ForgeConfigSpec.DoubleValue masterSlaveDamageMultiplier;
        /**
         * The interval and duration bounds below are each range-checked alone; min and max are not
         * compared with each other.
         */
        public final ForgeConfigSpec.IntValue masterMinDistractionInterval;
        public final ForgeConfigSpec.IntValue masterMaxDistractionInterval;
        public final ForgeConfigSpec.IntValue masterMinDistractionDuration;
        public final ForgeConfigSpec.IntValue masterMaxDistractionDuration;

        // === Cell Configuration ===
        public final ForgeConfigSpec.IntValue cellMaxWallDistance;
        /**
         * Limited to 1 through 4 in the file.
         */
        public final ForgeConfigSpec.IntValue maxPrisonersPerCell;
        public final ForgeConfigSpec.BooleanValue deleteMarkerOnCellDelete;
        public final ForgeConfigSpec.BooleanValue autoRemoveDestroyedWalls;

        /**
         * Declares every server entry in file order. Each push must be matched by a pop, because a
         * missing pop leaves every later key nested in the wrong section. The map fields are
         * initialized before this body runs, which is why addResistance and addGagProps can put
         * into them.
         */
        public ServerConfig(ForgeConfigSpec.Builder builder) {
            // General stays open until the second pop below, so the struggle entries and the
            // MiniGames subsection all sit inside General, despite the separate Struggle heading.
            builder.push("General");
            tyingTime = builder
                .comment("Time in seconds to tie up a player")
                .defineInRange("tyingTime", 5, 1, 60);
            untyingTime = builder
                .comment("Time in seconds to untie a player")
                .defineInRange("untyingTime", 10, 1, 60);

            // === Struggle ===
            struggleEnabled = builder
                .comment("Enable struggle mechanic")
                .define("struggleEnabled", true);
            struggleProbability = builder
                .comment("Chance (0-100) to succeed in a struggle attempt")
                .defineInRange("struggleProbability", 40, 0, 100);
            struggleTimer = builder
                .comment("Cooldown between struggle attempts in ticks")
                .defineInRange("struggleTimer", 80, 1, 200);
            struggleMinDecrease = builder
                .comment("Minimum resistance removed per successful struggle")
                .defineInRange("struggleMinDecrease", 1, 1, 100);
            struggleMaxDecrease = builder
                .comment("Maximum resistance removed per successful struggle")
                .defineInRange("struggleMaxDecrease", 10, 1, 100);
            struggleCollarRandomShock = builder
                .comment("Probability % of random shock during collar struggle")
                .defineInRange("struggleCollarRandomShock", 20, 0, 100);

            // === MiniGameConfig ===
            builder.push("MiniGames");
            // Pushed while General is still open, so these keys end up under General.MiniGames.
            struggleMiniGameEnabled = builder
                .comment(
                    "Enable the struggle mini-game (QTE sequence) instead of RNG-based struggle"
                )
                .define("struggleMiniGameEnabled", true);
            lockpickMiniGameEnabled = builder
                .comment(
                    "Enable the lockpick mini-game (sweet spot) instead of RNG-based lockpicking"
                )
                .define("lockpickMiniGameEnabled", true);
            kidnapperDetectionRadius = builder
                .comment("Radius in blocks where kidnappers penalize struggle mini-game")
                .defineInRange("kidnapperDetectionRadius", 10, 0, 50);
            exhaustionCooldownSeconds = builder
                .comment("Cooldown in seconds after mini-game exhaustion")
                .defineInRange("exhaustionCooldownSeconds", 30, 5, 120);
            // Closes MiniGames only; General is closed by the next pop.
            builder.pop(); // End MiniGames

            // From here on every pushed section starts at the top level of the file.
            builder.pop(); // End General

            // === Restrictions ===
            builder.push("Restrictions");
            // A fraction from 0.0 to 1.0 rather than a percentage.
            tiedSwimSpeedMultiplier = builder
                .comment("Swim speed multiplier when legs are bound (0.0 - 1.0)")
                .defineInRange(
                    "tiedSwimSpeedMultiplier",
                    0.5,
                    0.0,
                    1.0
                );
            messageCooldown = builder
                .comment(
                    "Cooldown in ms for restriction chat messages"
                )
                .defineInRange("messageCooldown", 2000, 0, 10000);
            builder.pop();

            // Kidnapping is a top-level section holding the enslavement, seating, bounty and
            // kidnap bomb entries.
            builder.push("Kidnapping");
            enslavementEnabled = builder
                .comment("Enable Master/Slave system")
                .define("enslavementEnabled", true);
            forcedSeatingEnabled = builder
                .comment("Enable Forced Seating mechanics (ALT+Click)")
                .define("forcedSeatingEnabled", true);
            maxBountiesPerPlayer = builder
                .comment("Max active bounties per player")
                .defineInRange("maxBountiesPerPlayer", 5, 1, 50);

            // 4 * 60 * 60 = 14400 seconds, which is four hours, inside the allowed range of 60
            // seconds to 86400 seconds, one day.
            bountyDuration = builder
                .comment("Duration of bounties in seconds")
                .defineInRange("bountyDuration", 4 * 60 * 60, 60, 86400);
            bountyDeliveryRadius = builder
                .comment("Radius in blocks to deliver captive for bounty")
                .defineInRange("bountyDeliveryRadius", 5, 1, 20);
            kidnapBombRadius = builder
                .comment("Explosion radius for kidnap bombs")
                .defineInRange("kidnapBombRadius", 5, 1, 20);
            // The default of 80 ticks is 4 seconds at 20 ticks per second; the range is 1 to 30
            // seconds.
            kidnapBombFuse = builder
                .comment("Fuse time for kidnap bombs in ticks")
                .defineInRange("kidnapBombFuse", 80, 20, 600);
            builder.pop(); // End Kidnapping

            // NPCs stays open through the Spawning subsection below and is closed by the second of
            // the two pops.
            builder.push("NPCs");
            damselsSpawn = builder
                .comment("Enable natural spawning of Damsels")
                .define("damselsSpawn", true);
            kidnappersSpawn = builder
                .comment(
                    "Enable natural spawning of Kidnappers (includes Elite, Archer, Merchant)"
                )
                .define("kidnappersSpawn", true);

            // The kidnapper stat entries are DoubleValues, so fractional values such as the 0.27
            // speed are kept.
            kidnapperMaxHealth = builder
                .comment("Max Health for Kidnappers")
                .defineInRange("kidnapperMaxHealth", 20.0, 1.0, 100.0);
            kidnapperSpeed = builder
                .comment("Movement Speed for Kidnappers")
                .defineInRange("kidnapperSpeed", 0.27, 0.1, 1.0);
            kidnapperDamage = builder
                .comment("Attack Damage for Kidnappers")
                .defineInRange("kidnapperDamage", 6.0, 1.0, 20.0);
            kidnapperFollowRange = builder
                .comment("Follow Range for Kidnappers")
                .defineInRange("kidnapperFollowRange", 60.0, 16.0, 128.0);
            // Allows 0, and its upper bound of 72000 ticks is one hour at 20 ticks per second.
            merchantHostileDuration = builder
                .comment("Ticks a Merchant stays hostile after being attacked")
                .defineInRange("merchantHostileDuration", 6000, 0, 72000);

            // Pushed while NPCs is open, so these keys end up under NPCs.Spawning.
            builder.push("Spawning");
            // defineEnum ties the entry to SpawnGenderMode, with BOTH as the default.
            spawnGenderMode = builder
                .comment(
                    "Gender spawn mode for NPCs: BOTH, FEMALE_ONLY, MALE_ONLY"
                )
                .defineEnum("spawnGenderMode", SpawnGenderMode.BOTH);
            // The percentage bounds are the same for every spawn rate; only the defaults differ,
            // 60 here and 70 for the kidnapper types.
            damselSpawnRate = builder
                .comment(
                    "Spawn rate for Damsels (0-100, percentage of base spawn weight)"
                )
                .defineInRange("damselSpawnRate", 60, 0, 100);
            kidnapperSpawnRate = builder
                .comment(
                    "Spawn rate for base Kidnappers (0-100, percentage of base spawn weight)"
                )
                .defineInRange("kidnapperSpawnRate", 70, 0, 100);
            kidnapperArcherSpawnRate = builder
                .comment(
                    "Spawn rate for Kidnapper Archers (0-100, percentage of base spawn weight)"
                )
                .defineInRange("kidnapperArcherSpawnRate", 70, 0, 100);
            kidnapperEliteSpawnRate = builder
                .comment(
                    "Spawn rate for Kidnapper Elites (0-100, percentage of base spawn weight)"
                )
                .defineInRange("kidnapperEliteSpawnRate", 70, 0, 100);
            kidnapperMerchantSpawnRate = builder
                .comment(
                    "Spawn rate for Kidnapper Merchants (0-100, percentage of base spawn weight)"
                )
                .defineInRange("kidnapperMerchantSpawnRate", 70, 0, 100);
            // Defaults to 100, the top of the range.
            masterSpawnRate = builder
                .comment(
                    "Spawn rate for Masters (0-100, percentage of base spawn weight)"
                )
                .defineInRange("masterSpawnRate", 100, 0, 100);
            // Closes Spawning and returns to NPCs.
            builder.pop();

            builder.pop(); // End NPCs

            // === Economy ===
            builder.push("Economy");
            // Economy holds the trade counts and the TierPrices subsection.
            merchantMinTrades = builder
                .comment("Min number of trades offered by Merchant")
                .defineInRange("merchantMinTrades", 8, 1, 20);
            merchantMaxTrades = builder
                .comment("Max number of trades offered by Merchant")
                .defineInRange("merchantMaxTrades", 12, 1, 20);

            // TierPrices is nested in Economy. Its keys (tier1Min and so on) differ from the field
            // names and are defined without comment text, so the file shows them bare.
            builder.push("TierPrices");
            tier1PriceMin = builder.defineInRange("tier1Min", 9, 1, 640);
            tier1PriceMax = builder.defineInRange("tier1Max", 18, 1, 640);
            tier2PriceMin = builder.defineInRange("tier2Min", 27, 1, 640);
            tier2PriceMax = builder.defineInRange("tier2Max", 45, 1, 640);
            tier3PriceMin = builder.defineInRange("tier3Min", 54, 1, 640);
            tier3PriceMax = builder.defineInRange("tier3Max", 90, 1, 640);
            tier4PriceMin = builder.defineInRange("tier4Min", 90, 1, 640);
            tier4PriceMax = builder.defineInRange("tier4Max", 180, 1, 640);
            // Closes TierPrices; the next pop closes Economy.
            builder.pop();
            builder.pop();

            // === Combat ===
            builder.push("CombatTools");
            // CombatTools stays open until the pop after the lockpick entries, so whip,
            // chloroform, arrow, shocker, taser and lockpick keys all share it.
            whipDamage = builder
                .comment("Damage dealt by Whip")
                .defineInRange("whipDamage", 2.0, 0.0, 20.0);
            whipResistanceDecrease = builder
                .comment("Resistance removed per Whip hit")
                .defineInRange("whipResistanceDecrease", 15, 0, 100);

            chloroformDurability = builder
                .comment("Number of uses for Chloroform Bottle")
                .defineInRange("chloroformDurability", 9, 1, 64);
            // The default 6000 ticks is five minutes at 20 ticks per second.
            ragWetTime = builder
                .comment("Ticks before wet rag dries")
                .defineInRange("ragWetTime", 6000, 100, 72000);
            // The default 200 ticks is 10 seconds at 20 ticks per second.
            chloroformEffectDuration = builder
                .comment("Ticks knockout effect lasts")
                .defineInRange("chloroformEffectDuration", 200, 20, 6000);
            // Whole percentage, checked against 0 to 100.
            ropeArrowBindChance = builder
                .comment("Chance % to bind target with Rope Arrow")
                .defineInRange("ropeArrowBindChance", 50, 0, 100);
            
            archerArrowBindChanceBase = builder
                .comment("Base bind chance % for Archer NPCs")
                .defineInRange("archerArrowBindChanceBase", 10, 0, 100);
            archerArrowBindChancePerHit = builder
                .comment("Cumulative bind chance % increase per hit for Archer NPCs")
                .defineInRange("archerArrowBindChancePerHit", 10, 0, 100);

            // Defaults to 50 blocks, allowed from 1 to 200.
            shockerControllerRadius = builder
                .comment("Radius for Shocker Controller")
                .defineInRange("shockerControllerRadius", 50, 1, 200);

            taserDamage = builder
                .comment("Damage dealt by Taser")
                .defineInRange("taserDamage", 5.0, 0.0, 20.0);
            // The default 100 ticks is 5 seconds at 20 ticks per second; 0 is allowed.
            taserStunDuration = builder
                .comment("Ticks Taser stun lasts")
                .defineInRange("taserStunDuration", 100, 0, 600);

            lockpickSuccessChance = builder
                .comment("Chance % to successfully pick a lock")
                .defineInRange("lockpickSuccessChance", 25, 0, 100);
            lockpickBreakChance = builder
                .comment("Chance % to break lockpick on fail")
                .defineInRange("lockpickBreakChance", 15, 0, 100);
            lockpickJamChance = builder
                .comment("Chance % to jam lock on fail")
                .defineInRange("lockpickJamChance", 2.5, 0.0, 100.0);

            // Closes CombatTools.
            builder.pop();

            // === Resistances ===
            builder.push("Resistances");
            // Each call writes a key named after the material straight into the Resistances
            // section and registers its handle in bindResistances under that same name, so file
            // order follows call order.
            addResistance(builder, "rope", 100);
            addResistance(builder, "chain", 150);
            addResistance(builder, "armbinder", 180);
            addResistance(builder, "wrap", 200);
            addResistance(builder, "straitjacket", 250);
            addResistance(builder, "latex_sack", 300);
            // The lighter materials default below the 100 of rope; the file may move any of them
            // anywhere from 1 to 1000.
            addResistance(builder, "ribbon", 50);
            addResistance(builder, "vine", 60);
            addResistance(builder, "web", 70);
            addResistance(builder, "slime", 80);
            // tape here is a resistance key in Resistances; the tape passed to addGagProps is a
            // separate entry in Gags.Properties.
            addResistance(builder, "tape", 90);
            addResistance(builder, "gag", 100);
            addResistance(builder, "blindfold", 100);
            addResistance(builder, "collar", 100);

            // Shares the Resistances section with the material keys but is not put into
            // bindResistances, and its range starts at 0 instead of 1.
            padlockResistance = builder
                .comment("Resistance added by a padlock/lock")
                .defineInRange("padlockResistance", 250, 0, 1000);
            builder.pop();

            // === Gags ===
            builder.push("Gags");
            // A plain boolean directly under Gags, outside the Properties subsection.
            gagTalkProximity = builder
                .comment("Enable proximity chat for gagged players")
                .define("gagTalkProximity", true);

            // Properties holds one subsection per gag name, each opened and closed by addGagProps.
            builder.push("Properties");
            addGagProps(builder, "cloth", 0.4, 15.0);
            addGagProps(builder, "ball", 0.2, 10.0);
            addGagProps(builder, "tape", 0.05, 5.0);
            // stuffed and sponge default comprehension to 0.0, the lowest value the range allows.
            addGagProps(builder, "stuffed", 0.0, 3.0);
            addGagProps(builder, "panel", 0.05, 4.0);
            addGagProps(builder, "latex", 0.1, 6.0);
            addGagProps(builder, "ring", 0.5, 12.0);
            addGagProps(builder, "bite", 0.3, 10.0);
            addGagProps(builder, "sponge", 0.0, 2.0);
            addGagProps(builder, "baguette", 0.25, 8.0);
            // The first pop closes Properties and the second closes Gags.
            builder.pop();
            builder.pop();

            // === Dialogue ===
            builder.push("Dialogue");
            // Allowed from 1 to 100 blocks.
            dialogueRadius = builder
                .comment(
                    "Radius for NPC dialogue broadcast"
                )
                .defineInRange("dialogueRadius", 20, 1, 100); // Default 20 blocks
            // The default 100 ticks is 5 seconds at 20 ticks per second.
            dialogueCooldown = builder
                .comment(
                    "Cooldown in ticks between same-type dialogues"
                )
                .defineInRange("dialogueCooldown", 100, 20, 1200);
            builder.pop();

            // === Kidnapper Advanced ===
            builder.push("KidnapperAdvanced");

            // Lairs and the other subsections below are nested inside KidnapperAdvanced, each
            // closed right after its own entries.
            builder.push("Lairs");
            enableLairs = builder
                .comment("Enable kidnapper lair structures (camps, outposts, fortresses)")
                .define("enableLairs", true);
            lairDensity = builder
                .comment("Density multiplier for lair spawning (1.0 = default, 0.5 = half as common)")
                .defineInRange("lairDensity", 1.0, 0.1, 5.0);
            builder.pop();

            builder.push("Capture");
            transportToLair = builder
                .comment("Kidnappers transport captives to their lair instead of fleeing")
                .define("transportToLair", true);
            confiscateInventory = builder
                .comment("Kidnappers confiscate captive's inventory when imprisoned")
                .define("confiscateInventory", true);
            builder.pop();

            builder.push("Ransom");
            enableRansom = builder
                .comment("Enable ransom demands for captured players")
                .define("enableRansom", true);
            // Allowed from 1 to 64 units of ransomItem.
            ransomAmount = builder
                .comment("Default ransom amount")
                .defineInRange("ransomAmount", 16, 1, 64);
            ransomItem = builder
                .comment("Item ID used for ransom payment")
                .define("ransomItem", "minecraft:iron_ingot");
            // Given in minutes, allowed from 5 to 120.
            ransomTimeoutMinutes = builder
                .comment("Time in minutes before ransom demand expires")
                .defineInRange("ransomTimeoutMinutes", 30, 5, 120);
            builder.pop();

            builder.push("Timeout");
            maxCaptivityMinutes = builder
                .comment("Maximum time in minutes a player can be held captive (0 = unlimited)")
                .defineInRange("maxCaptivityMinutes", 45, 0, 240);
            releaseWithInventory = builder
                .comment("Return player's inventory when released after timeout")
                .define("releaseWithInventory", true);
            // Given in seconds, allowed from 10 to 600.
            laborRestSeconds = builder
                .comment("Rest time in seconds between labor tasks for imprisoned players")
                .defineInRange("laborRestSeconds", 120, 10, 600);
            builder.pop();

            builder.push("Struggle");
            struggleMakesNoise = builder
                .comment("Struggling makes noise that alerts nearby kidnappers")
                .define("struggleMakesNoise", true);
            builder.pop();

            builder.push("AI");
            enablePunishment = builder
                .comment("Kidnappers punish recaptured escapees (tighter binds, add blindfold)")
                .define("enablePunishment", true);
            builder.pop();

            builder.push("Abandon");
            // Defaults to 1000 blocks, allowed from 100 to 5000.
            abandonTeleportRadius = builder
                .comment("Radius in blocks for random teleport when abandoning captive")
                .defineInRange("abandonTeleportRadius", 1000, 100, 5000);
            abandonKeepsBlindfold = builder
                .comment("Captive keeps blindfold when abandoned")
                .define("abandonKeepsBlindfold", true);
            abandonKeepsBinds = builder
                .comment("Captive keeps binds when abandoned")
                .define("abandonKeepsBinds", true);
            builder.pop();

            builder.push("SoloMode");
            enableSoloFallback = builder
                .comment("Enable fallback behavior when no buyers are available in singleplayer")
                .define("enableSoloFallback", true);
            soloKeepChance = builder
                .comment("Chance (0.0-1.0) that kidnapper keeps the captive in solo mode")
                .defineInRange("soloKeepChance", 0.6, 0.0, 1.0);
            soloAbandonChance = builder
                .comment("Chance (0.0-1.0) that kidnapper abandons the captive in solo mode (uses remaining if keep fails)")
                .defineInRange("soloAbandonChance", 0.4, 0.0, 1.0);
            // Given in seconds, allowed from 30 to 600.
            soloTimeoutSeconds = builder
                .comment("Time in seconds before solo mode fallback triggers")
                .defineInRange("soloTimeoutSeconds", 120, 30, 600);
            builder.pop();

            builder.push("MasterNPC");
            enableMasterSpawn = builder
                .comment("Enable Master NPC spawning in solo mode (pet play system)")
                .define("enableMasterSpawn", true);
            masterPetCollarResistance = builder
                .comment("Resistance value for pet collar (higher = harder to escape)")
                .defineInRange("petCollarResistance", 250, 50, 1000);
            // A fraction from 0.0 to 1.0; its file key is slaveDamageMultiplier.
            masterSlaveDamageMultiplier = builder
                .comment("Damage multiplier for slave attacking master (0.25 = 75% reduction)")
                .defineInRange("slaveDamageMultiplier", 0.25, 0.0, 1.0);
            // The file keys of the four distraction entries drop the master prefix used by the
            // fields.
            masterMinDistractionInterval = builder
                .comment("Minimum time in ticks between distractions (2400 = 2 minutes)")
                .defineInRange("minDistractionInterval", 2400, 600, 12000);
            masterMaxDistractionInterval = builder
                .comment("Maximum time in ticks between distractions (6000 = 5 minutes)")
                .defineInRange("maxDistractionInterval", 6000, 1200, 24000);
            masterMinDistractionDuration = builder
                .comment("Minimum distraction duration in ticks (600 = 30 seconds)")
                .defineInRange("minDistractionDuration", 600, 200, 2400);
            masterMaxDistractionDuration = builder
                .comment("Maximum distraction duration in ticks (1200 = 60 seconds)")
                .defineInRange("maxDistractionDuration", 1200, 400, 4800);
            builder.pop();

            // Closes KidnapperAdvanced; Cells starts at the top level.
            builder.pop();

            // === Cells ===
            builder.push("Cells");
            // Its file key is maxWallDistance, not the field name.
            cellMaxWallDistance = builder
                .comment("Maximum distance in blocks from cell center to wall markers")
                .defineInRange("maxWallDistance", 32, 8, 64);
            maxPrisonersPerCell = builder
                .comment("Maximum number of prisoners per cell")
                .defineInRange("maxPrisonersPerCell", 1, 1, 4);
            deleteMarkerOnCellDelete = builder
                .comment("Delete marker blocks when a cell is deleted")
                .define("deleteMarkerOnCellDelete", true);
            autoRemoveDestroyedWalls = builder
                .comment("Automatically remove wall references when wall blocks are destroyed")
                .define("autoRemoveDestroyedWalls", true);
            // Closes Cells, leaving the builder at the top level as the constructor ends.
            builder.pop();
        }

        /**
         * Defines an integer entry whose key is the given name, in whatever section is open, with
         * range 1 to 1000, and stores its handle in bindResistances. Because HashMap.put replaces,
         * a repeated name would leave only the later handle in the map.
         */
        private void addResistance(
            ForgeConfigSpec.Builder builder,
            String name,
            int defaultVal
        ) {
            bindResistances.put(
                name,
                builder.defineInRange(name, defaultVal, 1, 1000)
            );
        }

        /**
         * Opens a subsection named after the gag and defines comprehension (0.0 to 1.0) and range
         * (0.0 to 100.0) in it. It then closes the subsection, so the builder is back in the
         * caller's section afterwards.
         */
        private void addGagProps(
            ForgeConfigSpec.Builder builder,
            String name,
            double comp,
            double range
        ) {
            // The push gives each gag its own section, which lets every gag reuse the same two key
            // names.
            builder.push(name);
            gagComprehension.put(
                name,
                builder.defineInRange("comprehension", comp, 0.0, 1.0)
            );
            gagRange.put(
                name,
                builder.defineInRange("range", range, 0.0, 100.0)
            );
            // Matches the push above; without it the next gag's section would nest inside this
            // one.
            builder.pop();
        }
    }

    /**
     * Client-side configuration.
     */
    public static class ClientConfig {

        // === Audio ===
        public final ForgeConfigSpec.DoubleValue earplugVolumeMultiplier;

        // === Visuals ===
        public final ForgeConfigSpec.DoubleValue blindfoldOverlayOpacity;
        /** When true, blindfold covers everything (even menus). When false, hidden when GUI screen is open. */
        public final ForgeConfigSpec.BooleanValue hardcoreBlindfold;

        // === Dynamic Textures ===
        public final ForgeConfigSpec.BooleanValue enableDynamicTextures;
        /**
         * A boolean switch that works alongside the host list below.
         */
        public final ForgeConfigSpec.BooleanValue useTextureHostWhitelist;
        /**
         * Its file key is additionalWhitelistedHosts.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> textureHostWhitelist;

        // === Cell Rendering ===
        public final ForgeConfigSpec.BooleanValue showCellHighlights;
        public final ForgeConfigSpec.IntValue highlightRenderDistance;

        /**
         * Declares four top-level sections in turn: Audio, Visuals, DynamicTextures and
         * CellRendering. Each is popped before the next push, so none of them nest.
         */
        public ClientConfig(ForgeConfigSpec.Builder builder) {
            builder.push("Audio");

            // A fraction from 0.0 to 1.0; the default 0.15 keeps sound at 15 percent of normal.
            earplugVolumeMultiplier = builder
                .comment("Volume multiplier when wearing earplugs (0.0 = silent)")
                .defineInRange("earplugVolumeMultiplier", 0.15, 0.0, 1.0);

            builder.pop();

            builder.push("Visuals");

            // Ranges from 0.0 to 1.0 and defaults to fully opaque.
            blindfoldOverlayOpacity = builder
                .comment("Opacity of the blindfold overlay (currently unused, texture is fixed)")
                .defineInRange("blindfoldOverlayOpacity", 1.0, 0.0, 1.0);

            // The two string parts are joined with + into a single comment text for the entry.
            hardcoreBlindfold = builder
                .comment("Hardcore blindfold mode: when ON, blindfold covers everything including menus (100% opacity). " +
                         "When OFF, blindfold is hidden when a GUI screen is open.")
                .define("hardcoreBlindfold", true);

            builder.pop();

            builder.push("DynamicTextures");

            enableDynamicTextures = builder
                .comment("Enable loading dynamic textures from URLs for clothes items")
                .define("enableDynamicTextures", true);

            useTextureHostWhitelist = builder
                .comment("Only allow texture URLs from whitelisted hosts (security feature)")
                .define("useTextureHostWhitelist", true);

            // defineList tests each element with the predicate, so only String entries pass
            // validation; the default is an empty list.
            textureHostWhitelist = builder
                .comment("Additional allowed hosts for dynamic textures (besides defaults: imgur, discord CDN, github raw)")
                .defineList(
                    "additionalWhitelistedHosts",
                    List.of(),
                    obj -> obj instanceof String
                );

            builder.pop();

            builder.push("CellRendering");

            showCellHighlights = builder
                .comment("Show cell boundary highlights when holding cell wand")
                .define("showCellHighlights", true);

            // Allowed from 8 to 64 blocks.
            highlightRenderDistance = builder
                .comment("Maximum render distance for cell highlights in blocks")
                .defineInRange("highlightRenderDistance", 32, 8, 64);

            builder.pop();
        }
    }
}
