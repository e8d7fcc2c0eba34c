// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Items): the vanilla items the mod names, registered under
// their vanilla ids in BuiltInRegistries.ITEM when this class initialises. Block items are plain items here (the
// vanilla blocks they would place are not part of the stand-in), but the anvil's, which places it; tools, armor, bows
// and foods keep their vanilla durability, slots and food values.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

/**
 * Builds each item as a static field in textual order, so the static block adds its three ids only
 * after every field exists. plain wraps Properties in a bare Item, while register puts any item
 * into BuiltInRegistries.ITEM under the minecraft namespace and hands it back. food turns
 * nutrition, saturation and an always-edible flag into FoodProperties.
 */
public class Items {
    /** SAND */
    public static final Item f_41830_ = plain("sand", new Item.Properties());
    /** STONE */
    public static final Item f_41905_ = plain("stone", new Item.Properties());
    /** GLASS */
    public static final Item f_41904_ = plain("glass", new Item.Properties());
    /** GRAVEL */
    public static final Item f_41832_ = plain("gravel", new Item.Properties());
    /** GOLD_ORE */
    public static final Item f_41833_ = plain("gold_ore", new Item.Properties());
    /** IRON_ORE */
    public static final Item f_41834_ = plain("iron_ore", new Item.Properties());
    /** COAL_ORE */
    public static final Item f_41835_ = plain("coal_ore", new Item.Properties());
    /** OAK_LOG */
    public static final Item f_41837_ = plain("oak_log", new Item.Properties());
    /** SPRUCE_LOG */
    public static final Item f_41838_ = plain("spruce_log", new Item.Properties());
    /** BIRCH_LOG */
    public static final Item f_41839_ = plain("birch_log", new Item.Properties());
    /** JUNGLE_LOG */
    public static final Item f_41840_ = plain("jungle_log", new Item.Properties());
    /** ACACIA_LOG */
    public static final Item f_41841_ = plain("acacia_log", new Item.Properties());
    /** DARK_OAK_LOG */
    public static final Item f_41842_ = plain("dark_oak_log", new Item.Properties());
    /** CRIMSON_STEM */
    public static final Item f_41843_ = plain("crimson_stem", new Item.Properties());
    /** WARPED_STEM */
    public static final Item f_41844_ = plain("warped_stem", new Item.Properties());
    /** AIR */
    public static final Item f_41852_ = plain("air", new Item.Properties());
    /** LAPIS_ORE */
    public static final Item f_41853_ = plain("lapis_ore", new Item.Properties());
    /** LAPIS_BLOCK */
    public static final Item f_41854_ = plain("lapis_block", new Item.Properties());
    /** WHITE_WOOL */
    public static final Item f_41870_ = plain("white_wool", new Item.Properties());
    /** SUGAR_CANE */
    public static final Item f_41910_ = plain("sugar_cane", new Item.Properties());
    /** GOLD_BLOCK */
    public static final Item f_41912_ = plain("gold_block", new Item.Properties());
    /** IRON_BLOCK */
    public static final Item f_41913_ = plain("iron_block", new Item.Properties());
    /** DANDELION */
    public static final Item f_41939_ = plain("dandelion", new Item.Properties());
    /** POPPY */
    public static final Item f_41940_ = plain("poppy", new Item.Properties());
    /** DIAMOND_BLOCK */
    public static final Item f_41959_ = plain("diamond_block", new Item.Properties());
    /** REDSTONE_ORE */
    public static final Item f_41977_ = plain("redstone_ore", new Item.Properties());
    /** TNT */
    public static final Item f_41996_ = plain("tnt", new Item.Properties());
    /** TORCH */
    public static final Item f_42000_ = plain("torch", new Item.Properties());
    /** DIAMOND_ORE */
    public static final Item f_42010_ = plain("diamond_ore", new Item.Properties());
    /** EMERALD_ORE */
    public static final Item f_42107_ = plain("emerald_ore", new Item.Properties());
    /** EMERALD_BLOCK */
    public static final Item f_42110_ = plain("emerald_block", new Item.Properties());
    /** COAL_BLOCK */
    public static final Item f_42200_ = plain("coal_block", new Item.Properties());
    /** ANVIL */
    public static final Item f_42146_ = register("anvil", new BlockItem(net.minecraft.world.level.block.Blocks.f_50322_, new Item.Properties()));
    /** ROSE_BUSH */
    public static final Item f_42208_ = plain("rose_bush", new Item.Properties());
    /** DIRT */
    public static final Item f_42329_ = plain("dirt", new Item.Properties());
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties().m_41503_(250)));
    /** IRON_SHOVEL */
    public static final Item f_42384_ = plain("iron_shovel", new Item.Properties().m_41503_(250));
    /** IRON_PICKAXE */
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(250)));
    /** IRON_AXE */
    public static final Item f_42386_ = register("iron_axe", new AxeItem(new Item.Properties().m_41503_(250)));
    /** IRON_HOE */
    public static final Item f_42387_ = plain("iron_hoe", new Item.Properties().m_41503_(250));
    /** DIAMOND_SWORD */
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties().m_41503_(1561)));
    /** DIAMOND_PICKAXE */
    public static final Item f_42390_ = register("diamond_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(1561)));
    /** DIAMOND_AXE */
    public static final Item f_42391_ = register("diamond_axe", new AxeItem(new Item.Properties().m_41503_(1561)));
    /** NETHERITE_SWORD */
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties().m_41503_(2031).m_41486_()));
    /** NETHERITE_PICKAXE */
    public static final Item f_42395_ = register("netherite_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(2031).m_41486_()));
    /** NETHERITE_AXE */
    public static final Item f_42396_ = register("netherite_axe", new AxeItem(new Item.Properties().m_41503_(2031).m_41486_()));
    /** STICK */
    public static final Item f_42398_ = plain("stick", new Item.Properties());
    /** STRING */
    public static final Item f_42401_ = plain("string", new Item.Properties());
    /** GUNPOWDER */
    public static final Item f_42403_ = plain("gunpowder", new Item.Properties());
    /** WHEAT_SEEDS */
    public static final Item f_42404_ = plain("wheat_seeds", new Item.Properties());
    /** BREAD */
    public static final Item f_42406_ = plain("bread", new Item.Properties().m_41489_(food(5, 0.6F, false)));
    /** FLINT_AND_STEEL */
    public static final Item f_42409_ = plain("flint_and_steel", new Item.Properties().m_41503_(64));
    /** APPLE */
    public static final Item f_42410_ = plain("apple", new Item.Properties().m_41489_(food(4, 0.3F, false)));
    /** BOW */
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /** ARROW */
    public static final Item f_42412_ = register("arrow", new ArrowItem(new Item.Properties()));
    /** COAL */
    public static final Item f_42413_ = plain("coal", new Item.Properties());
    /** CHARCOAL */
    public static final Item f_42414_ = plain("charcoal", new Item.Properties());
    /** DIAMOND */
    public static final Item f_42415_ = plain("diamond", new Item.Properties());
    /** IRON_INGOT */
    public static final Item f_42416_ = plain("iron_ingot", new Item.Properties());
    /** GOLD_INGOT */
    public static final Item f_42417_ = plain("gold_ingot", new Item.Properties());
    /** NETHERITE_INGOT */
    public static final Item f_42418_ = plain("netherite_ingot", new Item.Properties().m_41486_());
    /** NETHERITE_SCRAP */
    public static final Item f_42419_ = plain("netherite_scrap", new Item.Properties().m_41486_());
    /** WOODEN_SWORD */
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties().m_41503_(59)));
    /** WOODEN_PICKAXE */
    public static final Item f_42422_ = register("wooden_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(59)));
    /** WOODEN_AXE */
    public static final Item f_42423_ = register("wooden_axe", new AxeItem(new Item.Properties().m_41503_(59)));
    /** STONE_SWORD */
    public static final Item f_42425_ = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties().m_41503_(131)));
    /** STONE_PICKAXE */
    public static final Item f_42427_ = register("stone_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(131)));
    /** STONE_AXE */
    public static final Item f_42428_ = register("stone_axe", new AxeItem(new Item.Properties().m_41503_(131)));
    /** GOLDEN_SWORD */
    public static final Item f_42430_ = register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties().m_41503_(32)));
    /** GOLDEN_PICKAXE */
    public static final Item f_42432_ = register("golden_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(32)));
    /** GOLDEN_AXE */
    public static final Item f_42433_ = register("golden_axe", new AxeItem(new Item.Properties().m_41503_(32)));
    /** GOLDEN_APPLE */
    public static final Item f_42436_ = plain("golden_apple", new Item.Properties().m_41489_(food(4, 1.2F, true)));
    /** ENCHANTED_GOLDEN_APPLE */
    public static final Item f_42437_ = plain("enchanted_golden_apple", new Item.Properties().m_41489_(food(4, 1.2F, true)));
    /** LAVA_BUCKET */
    public static final Item f_42448_ = plain("lava_bucket", new Item.Properties().m_41487_(1));
    /** SADDLE */
    public static final Item f_42450_ = plain("saddle", new Item.Properties().m_41487_(1));
    /** REDSTONE */
    public static final Item f_42451_ = plain("redstone", new Item.Properties());
    /** CLAY_BALL */
    public static final Item f_42461_ = plain("clay_ball", new Item.Properties());
    /** IRON_HELMET */
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    /** IRON_CHESTPLATE */
    public static final Item f_42469_ = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** IRON_LEGGINGS */
    public static final Item f_42470_ = register("iron_leggings", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** IRON_BOOTS */
    public static final Item f_42471_ = register("iron_boots", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** DIAMOND_HELMET */
    public static final Item f_42472_ = register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, new Item.Properties()));
    /** DIAMOND_CHESTPLATE */
    public static final Item f_42473_ = register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** DIAMOND_LEGGINGS */
    public static final Item f_42474_ = register("diamond_leggings", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** DIAMOND_BOOTS */
    public static final Item f_42475_ = register("diamond_boots", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** NETHERITE_HELMET */
    public static final Item f_42480_ = register("netherite_helmet", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41486_()));
    /** NETHERITE_CHESTPLATE */
    public static final Item f_42481_ = register("netherite_chestplate", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41486_()));
    /** NETHERITE_LEGGINGS */
    public static final Item f_42482_ = register("netherite_leggings", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41486_()));
    /** NETHERITE_BOOTS */
    public static final Item f_42483_ = register("netherite_boots", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, new Item.Properties().m_41486_()));
    /** COOKED_PORKCHOP */
    public static final Item f_42486_ = plain("cooked_porkchop", new Item.Properties().m_41489_(food(8, 0.8F, false)));
    /** PORKCHOP */
    public static final Item f_42485_ = plain("porkchop", new Item.Properties().m_41489_(food(3, 0.3F, false)));
    /** BONE */
    public static final Item f_42500_ = plain("bone", new Item.Properties());
    /** CAKE */
    public static final Item f_42502_ = plain("cake", new Item.Properties().m_41487_(1));
    /** BOOK */
    public static final Item f_42517_ = plain("book", new Item.Properties());
    /** COMPASS */
    public static final Item f_42522_ = plain("compass", new Item.Properties());
    /** FISHING_ROD */
    public static final Item f_42523_ = plain("fishing_rod", new Item.Properties().m_41503_(64));
    /** CLOCK */
    public static final Item f_42524_ = plain("clock", new Item.Properties());
    /** COD */
    public static final Item f_42526_ = plain("cod", new Item.Properties().m_41489_(food(2, 0.1F, false)));
    /** SALMON */
    public static final Item f_42527_ = plain("salmon", new Item.Properties().m_41489_(food(2, 0.1F, false)));
    /** COOKED_COD */
    public static final Item f_42530_ = plain("cooked_cod", new Item.Properties().m_41489_(food(5, 0.6F, false)));
    /** COOKED_SALMON */
    public static final Item f_42531_ = plain("cooked_salmon", new Item.Properties().m_41489_(food(6, 0.8F, false)));
    /** TROPICAL_FISH */
    public static final Item f_42528_ = plain("tropical_fish", new Item.Properties().m_41489_(food(1, 0.1F, false)));
    /** PUFFERFISH */
    public static final Item f_42529_ = plain("pufferfish", new Item.Properties().m_41489_(food(1, 0.1F, false)));
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = plain("lapis_lazuli", new Item.Properties());
    /** COOKIE */
    public static final Item f_42572_ = plain("cookie", new Item.Properties().m_41489_(food(2, 0.1F, false)));
    /** SHEARS */
    public static final Item f_42574_ = plain("shears", new Item.Properties().m_41503_(238));
    /** PUMPKIN_SEEDS */
    public static final Item f_42577_ = plain("pumpkin_seeds", new Item.Properties());
    /** MELON_SEEDS */
    public static final Item f_42578_ = plain("melon_seeds", new Item.Properties());
    /** BEEF */
    public static final Item f_42579_ = plain("beef", new Item.Properties().m_41489_(food(3, 0.3F, false)));
    /** COOKED_BEEF */
    public static final Item f_42580_ = plain("cooked_beef", new Item.Properties().m_41489_(food(8, 0.8F, false)));
    /** CHICKEN */
    public static final Item f_42581_ = plain("chicken", new Item.Properties().m_41489_(food(2, 0.3F, false)));
    /** COOKED_CHICKEN */
    public static final Item f_42582_ = plain("cooked_chicken", new Item.Properties().m_41489_(food(6, 0.6F, false)));
    /** ROTTEN_FLESH */
    public static final Item f_42583_ = plain("rotten_flesh", new Item.Properties().m_41489_(food(4, 0.1F, false)));
    /** ENDER_PEARL */
    public static final Item f_42584_ = plain("ender_pearl", new Item.Properties().m_41487_(16));
    /** BLAZE_ROD */
    public static final Item f_42585_ = plain("blaze_rod", new Item.Properties());
    /** GHAST_TEAR */
    public static final Item f_42586_ = plain("ghast_tear", new Item.Properties());
    /** GOLD_NUGGET */
    public static final Item f_42587_ = plain("gold_nugget", new Item.Properties());
    /** SPIDER_EYE */
    public static final Item f_42591_ = plain("spider_eye", new Item.Properties().m_41489_(food(2, 0.8F, false)));
    /** COBBLESTONE */
    public static final Item f_42594_ = plain("cobblestone", new Item.Properties());
    /** EXPERIENCE_BOTTLE */
    public static final Item f_42612_ = plain("experience_bottle", new Item.Properties());
    /** FIRE_CHARGE */
    public static final Item f_42613_ = plain("fire_charge", new Item.Properties());
    /** EMERALD */
    public static final Item f_42616_ = plain("emerald", new Item.Properties());
    /** CARROT */
    public static final Item f_42619_ = plain("carrot", new Item.Properties().m_41489_(food(3, 0.6F, false)));
    /** POTATO */
    public static final Item f_42620_ = plain("potato", new Item.Properties().m_41489_(food(1, 0.3F, false)));
    /** BAKED_POTATO */
    public static final Item f_42674_ = plain("baked_potato", new Item.Properties().m_41489_(food(5, 0.6F, false)));
    /** OAK_PLANKS */
    public static final Item f_42647_ = plain("oak_planks", new Item.Properties());
    /** LEAD */
    public static final Item f_42655_ = plain("lead", new Item.Properties());
    /** NAME_TAG */
    public static final Item f_42656_ = plain("name_tag", new Item.Properties());
    /** POISONOUS_POTATO */
    public static final Item f_42675_ = plain("poisonous_potato", new Item.Properties().m_41489_(food(2, 0.3F, false)));
    /** GOLDEN_CARROT */
    public static final Item f_42677_ = plain("golden_carrot", new Item.Properties().m_41489_(food(6, 1.2F, false)));
    /** NETHER_STAR */
    public static final Item f_42686_ = plain("nether_star", new Item.Properties());
    /** PUMPKIN_PIE */
    public static final Item f_42687_ = plain("pumpkin_pie", new Item.Properties().m_41489_(food(8, 0.3F, false)));
    /** BIRCH_PLANKS */
    public static final Item f_42700_ = plain("birch_planks", new Item.Properties());
    /** TRIDENT */
    public static final Item f_42713_ = plain("trident", new Item.Properties().m_41503_(250));
    /** CROSSBOW */
    public static final Item f_42717_ = plain("crossbow", new Item.Properties().m_41503_(465));
    /** FLOWER_BANNER_PATTERN */
    public static final Item f_42720_ = plain("flower_banner_pattern", new Item.Properties().m_41487_(1));
    /** CHORUS_FRUIT */
    public static final Item f_42730_ = plain("chorus_fruit", new Item.Properties().m_41489_(food(4, 0.3F, true)));
    /** BEETROOT */
    public static final Item f_42732_ = plain("beetroot", new Item.Properties().m_41489_(food(1, 0.6F, false)));
    /** BEETROOT_SEEDS */
    public static final Item f_42733_ = plain("beetroot_seeds", new Item.Properties());
    /** ELYTRA */
    public static final Item f_42741_ = plain("elytra", new Item.Properties().m_41503_(432));
    /** TOTEM_OF_UNDYING */
    public static final Item f_42747_ = plain("totem_of_undying", new Item.Properties().m_41487_(1));
    /** SPRUCE_PLANKS */
    public static final Item f_42753_ = plain("spruce_planks", new Item.Properties());
    /** SWEET_BERRIES */
    public static final Item f_42780_ = plain("sweet_berries", new Item.Properties().m_41489_(food(2, 0.1F, false)));
    /** HONEY_BOTTLE */
    public static final Item f_42787_ = plain("honey_bottle", new Item.Properties().m_41487_(16).m_41489_(food(6, 0.1F, false)));
    /** NETHERITE_BLOCK */
    public static final Item f_42791_ = plain("netherite_block", new Item.Properties().m_41486_());
    /** ACACIA_PLANKS */
    public static final Item f_42794_ = plain("acacia_planks", new Item.Properties());
    /** DARK_OAK_PLANKS */
    public static final Item f_42795_ = plain("dark_oak_planks", new Item.Properties());
    /** JUNGLE_PLANKS */
    public static final Item f_42796_ = plain("jungle_planks", new Item.Properties());
    /** CRIMSON_PLANKS */
    public static final Item f_42797_ = plain("crimson_planks", new Item.Properties());
    /** WARPED_PLANKS */
    public static final Item f_42798_ = plain("warped_planks", new Item.Properties());
    /** DEEPSLATE_COAL_ORE */
    public static final Item f_150963_ = plain("deepslate_coal_ore", new Item.Properties());
    /** DEEPSLATE_IRON_ORE */
    public static final Item f_150964_ = plain("deepslate_iron_ore", new Item.Properties());
    /** COPPER_ORE */
    public static final Item f_150965_ = plain("copper_ore", new Item.Properties());
    /** DEEPSLATE_COPPER_ORE */
    public static final Item f_150966_ = plain("deepslate_copper_ore", new Item.Properties());
    /** DEEPSLATE_GOLD_ORE */
    public static final Item f_150967_ = plain("deepslate_gold_ore", new Item.Properties());
    /** DEEPSLATE_REDSTONE_ORE */
    public static final Item f_150968_ = plain("deepslate_redstone_ore", new Item.Properties());
    /** DEEPSLATE_EMERALD_ORE */
    public static final Item f_150969_ = plain("deepslate_emerald_ore", new Item.Properties());
    /** DEEPSLATE_LAPIS_ORE */
    public static final Item f_150993_ = plain("deepslate_lapis_ore", new Item.Properties());
    /** DEEPSLATE_DIAMOND_ORE */
    public static final Item f_150994_ = plain("deepslate_diamond_ore", new Item.Properties());
    /** AMETHYST_SHARD */
    public static final Item f_151049_ = plain("amethyst_shard", new Item.Properties());
    /** RAW_IRON */
    public static final Item f_151050_ = plain("raw_iron", new Item.Properties());
    /** COPPER_INGOT */
    public static final Item f_151052_ = plain("copper_ingot", new Item.Properties());
    /** RAW_COPPER */
    public static final Item f_151051_ = plain("raw_copper", new Item.Properties());
    /** RAW_GOLD */
    public static final Item f_151053_ = plain("raw_gold", new Item.Properties());
    /** SPYGLASS */
    public static final Item f_151059_ = plain("spyglass", new Item.Properties().m_41487_(1));
    /** GLOW_BERRIES */
    public static final Item f_151079_ = plain("glow_berries", new Item.Properties().m_41489_(food(2, 0.1F, false)));
    /** MANGROVE_PLANKS */
    public static final Item f_220174_ = plain("mangrove_planks", new Item.Properties());
    /** MANGROVE_LOG */
    public static final Item f_220179_ = plain("mangrove_log", new Item.Properties());
    /** BAMBOO_PLANKS */
    public static final Item f_243694_ = plain("bamboo_planks", new Item.Properties());
    /** CHERRY_LOG */
    public static final Item f_271090_ = plain("cherry_log", new Item.Properties());
    /** CHERRY_PLANKS */
    public static final Item f_271154_ = plain("cherry_planks", new Item.Properties());

    /** WHEAT */
    public static final Item f_42405_ = plain("wheat", new Item.Properties());

    // Named by the mod only through their ids (kidnapper job table): registered so that lookups by id find them.
    static {
        for (String id : new String[] {"leather", "paper", "obsidian"}) plain(id, new Item.Properties());
    }

    private static Item plain(String id, Item.Properties properties) {
        // A bare Item has only the base hooks of Item, so on use it can only be eaten. Shovels,
        // hoes, shears, flint and steel, fishing rods, tridents, crossbows, elytra, ender pearls,
        // lava buckets, spyglasses, name tags and leads made here lack the behaviour of their
        // vanilla classes. The enchanted golden apple has no glint, and the honey bottle leaves no
        // glass bottle behind.
        return register(id, new Item(properties));
    }

    private static <T extends Item> T register(String id, T item) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", id), item);
    }

    private static FoodProperties food(int nutrition, float saturation, boolean alwaysEat) {
        // No status effects or meat flag are ever set here. Pufferfish, rotten flesh, spider eye,
        // poisonous potato, raw chicken and both golden apples therefore give no effects, unlike
        // vanilla, and porkchop, beef, chicken and the like are not marked as meat.
        FoodProperties.Builder b = new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation);
        if (alwaysEat) b.m_38765_();
        return b.m_38767_();
    }
}
