package com.renmevio.remake.items;

import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.KnifeVariant;
import com.renmevio.remake.items.base.MittensVariant;
import com.renmevio.remake.items.bondage3d.gags.ItemBallGag3D;
import com.renmevio.remake.items.clothes.GenericClothes;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers every item of the mod. Static fields initialize top to bottom, and that is also the
 * order in which entries are handed to ITEMS.
 */
public class ModItems {

    /**
     * Must stay above every field that registers. The registerAll helpers are methods, so the
     * compiler lets them read ITEMS before it is set. Moved below them, ITEMS would still be null
     * during static initialization and loading this class would fail.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "renmevio");

    // ===== VARIANT-BASED REGISTRATION =====
    // All binds, gags, blindfolds, earplugs, knives and mittens are managed via Maps
    // keyed by their respective Variant enums. Direct access uses getBind(variant),
    // getGag(variant), etc. backed by EnumMaps.

    /**
     * Map of all bind items by their variant.
     * Use {@link #getBind(BindVariant)} for direct access.
     */
    public static final Map<BindVariant, RegistryObject<Item>> BINDS = registerAllBinds();

    /**
     * Map of all gag items by their variant.
     * Use {@link #getGag(GagVariant)} for direct access.
     */
    public static final Map<GagVariant, RegistryObject<Item>> GAGS = registerAllGags();

    /**
     * 3D ball gag.
     */
    public static final RegistryObject<Item> BALL_GAG_3D = ITEMS.register("ball_gag_3d", ItemBallGag3D::new);

    /**
     * Map of all blindfold items by their variant.
     * Use {@link #getBlindfold(BlindfoldVariant)} for direct access.
     */
    public static final Map<BlindfoldVariant, RegistryObject<Item>> BLINDFOLDS = registerAllBlindfolds();

    /**
     * Map of all earplugs items by their variant.
     * Use {@link #getEarplugs(EarplugsVariant)} for direct access.
     */
    public static final Map<EarplugsVariant, RegistryObject<Item>> EARPLUGS = registerAllEarplugs();

    /**
     * Map of all knife items by their variant.
     * Use {@link #getKnife(KnifeVariant)} for direct access.
     */
    public static final Map<KnifeVariant, RegistryObject<Item>> KNIVES = registerAllKnives();

    /**
     * Map of all mittens items by their variant.
     * Use {@link #getMittens(MittensVariant)} for direct access.
     */
    public static final Map<MittensVariant, RegistryObject<Item>> MITTENS = registerAllMittens();

    public static final RegistryObject<Item> CLOTHES = ITEMS.register("clothes",
            GenericClothes::new);

    // === GAGS ===
    public static final RegistryObject<Item> MEDICAL_GAG = ITEMS.register("medical_gag",
            ItemMedicalGag::new);
    /**
     * HOOD sits under the gag header but is a separate item with its own entry.
     */
    public static final RegistryObject<Item> HOOD = ITEMS.register("hood",
            ItemHood::new);

    // === EQUIPMENT ===
    public static final RegistryObject<Item> CLASSIC_COLLAR = ITEMS.register("classic_collar",
            ItemClassicCollar::new);
    public static final RegistryObject<Item> SHOCK_COLLAR = ITEMS.register("shock_collar",
            ItemShockCollar::new);
    public static final RegistryObject<Item> SHOCK_COLLAR_AUTO = ITEMS.register("shock_collar_auto",
            ItemShockCollarAuto::new);
    public static final RegistryObject<Item> GPS_COLLAR = ITEMS.register("gps_collar",
            ItemGpsCollar::new);
    public static final RegistryObject<Item> CHOKE_COLLAR = ITEMS.register("choke_collar",
            ItemChokeCollar::new);

    // === TOOLS ===
    public static final RegistryObject<Item> WHIP = ITEMS.register("whip",
            ItemWhip::new);

    // Chloroform
    public static final RegistryObject<Item> CHLOROFORM_BOTTLE = ITEMS.register("chloroform_bottle",
            ItemChloroformBottle::new);
    public static final RegistryObject<Item> RAG = ITEMS.register("rag",
            ItemRag::new);

    // Master keys & padlocks
    public static final RegistryObject<Item> PADLOCK = ITEMS.register("padlock",
            ItemPadlock::new);
    public static final RegistryObject<Item> MASTER_KEY = ITEMS.register("master_key",
            ItemMasterKey::new);

    // Rope arrow
    public static final RegistryObject<Item> ROPE_ARROW = ITEMS.register("rope_arrow",
            ItemRopeArrow::new);
    public static final RegistryObject<Item> PADDLE = ITEMS.register("paddle",
            ItemPaddle::new);
    public static final RegistryObject<Item> SHOCKER_CONTROLLER = ITEMS.register("shocker_controller",
            ItemShockerController::new);
    public static final RegistryObject<Item> GPS_LOCATOR = ITEMS.register("gps_locator",
            ItemGpsLocator::new);
    public static final RegistryObject<Item> COLLAR_KEY = ITEMS.register("collar_key",
            ItemKey::new);
    public static final RegistryObject<Item> LOCKPICK = ITEMS.register("lockpick",
            ItemLockpick::new);
    public static final RegistryObject<Item> TASER = ITEMS.register("taser",
            ItemTaser::new);

    // Guide
    public static final RegistryObject<Item> RENMEVIO_GUIDE = ITEMS.register("renmevio_guide",
            ItemRenmeVioGuide::new);

    // === TOOLS ===
    // Command wand
    public static final RegistryObject<Item> COMMAND_WAND = ITEMS.register("command_wand",
            ItemCommandWand::new);
    // Debug wand
    public static final RegistryObject<Item> DEBUG_WAND = ITEMS.register("debug_wand",
            ItemDebugWand::new);
    // Admin wand
    public static final RegistryObject<Item> ADMIN_WAND = ITEMS.register("admin_wand",
            ItemAdminWand::new);
    public static final RegistryObject<Item> CELL_KEY = ITEMS.register("cell_key",
            ItemCellKey::new);
    public static final RegistryObject<Item> TOKEN = ITEMS.register("token",
            ItemToken::new);

    // === SPAWN EGGS ===
    public static final RegistryObject<Item> DAMSEL_SPAWN_EGG = ITEMS.register("damsel_spawn_egg",
            () -> new ForgeSpawnEggItem(
                    ModEntities.DAMSEL, 0xFFB6C1, 0xFF69B4,
                    new Item.Properties()));

    // ===== REGISTRATION HELPERS =====

    /**
     * Register all bind items, keyed by BindVariant.
     * @return EnumMap of all bind items
     */
    private static Map<BindVariant, RegistryObject<Item>> registerAllBinds() {
        // EnumMap keeps keys in enum declaration order and rejects null keys. Because the loop
        // below covers values(), every BindVariant ends up with an entry.
        Map<BindVariant, RegistryObject<Item>> map = new EnumMap<>(BindVariant.class);
        for (BindVariant variant : BindVariant.values()) {
            // The registry name comes from the variant. If two names collide, in this enum or
            // against any other registration in ITEMS, registration fails with a duplicate. The
            // enhanced-for variable is fresh on each pass, so each supplier captures its own
            // variant. GenericBind is constructed only when the supplier is called at
            // registration, not here.
            map.put(variant, ITEMS.register(variant.getRegistryName(),
                    () -> new GenericBind(variant)));
        }
        return map;
    }

    /**
     * Register all gag items, keyed by GagVariant.
     * @return EnumMap of all gag items
     */
    private static Map<GagVariant, RegistryObject<Item>> registerAllGags() {
        // Same scheme as binds: one entry per GagVariant, and each getRegistryName() must be
        // unique across all of ITEMS.
        Map<GagVariant, RegistryObject<Item>> map = new EnumMap<>(GagVariant.class);
        for (GagVariant variant : GagVariant.values()) {
            map.put(variant, ITEMS.register(variant.getRegistryName(),
                    () -> new GenericGag(variant)));
        }
        return map;
    }

    /**
     * Register all blindfold items, keyed by BlindfoldVariant.
     * @return EnumMap of all blindfold items
     */
    private static Map<BlindfoldVariant, RegistryObject<Item>> registerAllBlindfolds() {
        // Same scheme as binds, keyed by BlindfoldVariant, and built with GenericBlindfold when
        // the supplier is called.
        Map<BlindfoldVariant, RegistryObject<Item>> map = new EnumMap<>(BlindfoldVariant.class);
        for (BlindfoldVariant variant : BlindfoldVariant.values()) {
            map.put(variant, ITEMS.register(variant.getRegistryName(),
                    () -> new GenericBlindfold(variant)));
        }
        return map;
    }

    /**
     * Register all earplugs items, keyed by EarplugsVariant.
     * @return EnumMap of all earplugs items
     */
    private static Map<EarplugsVariant, RegistryObject<Item>> registerAllEarplugs() {
        // Same scheme as binds, keyed by EarplugsVariant. The creative tab lists every one of
        // these in enum order.
        Map<EarplugsVariant, RegistryObject<Item>> map = new EnumMap<>(EarplugsVariant.class);
        for (EarplugsVariant variant : EarplugsVariant.values()) {
            map.put(variant, ITEMS.register(variant.getRegistryName(),
                    () -> new GenericEarplugs(variant)));
        }
        return map;
    }

    /**
     * Register all knife items, keyed by KnifeVariant.
     * @return EnumMap of all knife items
     */
    private static Map<KnifeVariant, RegistryObject<Item>> registerAllKnives() {
        // Same scheme as binds, keyed by KnifeVariant, with names that must not clash with any
        // other item.
        Map<KnifeVariant, RegistryObject<Item>> map = new EnumMap<>(KnifeVariant.class);
        for (KnifeVariant variant : KnifeVariant.values()) {
            map.put(variant, ITEMS.register(variant.getRegistryName(),
                    () -> new GenericKnife(variant)));
        }
        return map;
    }

    /**
     * Register all mittens items, keyed by MittensVariant.
     * @return EnumMap of all mittens items
     */
    private static Map<MittensVariant, RegistryObject<Item>> registerAllMittens() {
        // Same scheme as binds, keyed by MittensVariant, and built with GenericMittens when the
        // supplier is called.
        Map<MittensVariant, RegistryObject<Item>> map = new EnumMap<>(MittensVariant.class);
        for (MittensVariant variant : MittensVariant.values()) {
            map.put(variant, ITEMS.register(variant.getRegistryName(),
                    () -> new GenericMittens(variant)));
        }
        return map;
    }

    // ===== VARIANT ACCESS METHODS =====

    /** Get bind item for a variant */
    public static net.minecraft.world.item.Item getBind(BindVariant variant) {
        // Throws if called before item registration has filled the RegistryObject. A null variant
        // gives a NullPointerException, because EnumMap.get(null) returns null. Any non-null
        // variant has an entry, since registerAllBinds fills one for every constant.
        return BINDS.get(variant).get();
    }

    /** Get gag item for a variant */
    public static net.minecraft.world.item.Item getGag(GagVariant variant) {
        // Same preconditions as getBind: call only after registration, with a non-null variant.
        return GAGS.get(variant).get();
    }

    /** Get blindfold item for a variant */
    public static net.minecraft.world.item.Item getBlindfold(BlindfoldVariant variant) {
        // Same preconditions as getBind: call only after registration, with a non-null variant.
        return BLINDFOLDS.get(variant).get();
    }

    /** Get earplugs item for a variant */
    public static net.minecraft.world.item.Item getEarplugs(EarplugsVariant variant) {
        // Same preconditions as getBind: call only after registration, with a non-null variant.
        return EARPLUGS.get(variant).get();
    }

    /** Get knife item for a variant */
    public static net.minecraft.world.item.Item getKnife(KnifeVariant variant) {
        // Same preconditions as getBind: call only after registration, with a non-null variant.
        return KNIVES.get(variant).get();
    }

    /** Get mittens item for a variant */
    public static net.minecraft.world.item.Item getMittens(MittensVariant variant) {
        // Same preconditions as getBind: call only after registration, with a non-null variant.
        return MITTENS.get(variant).get();
    }

}
