// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Blocks): the vanilla blocks the mod names,
// registered under their vanilla ids when the class initialises. Field names are Minecraft's SRG names; the
// id each one gets is read from how the mod uses it (comments name the vanilla block).
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;

/**
 * Some blocks here differ from Minecraft: the furnace gives no light when lit (13 there), and the
 * soul campfire has no lit state and always gives 10, where Minecraft gives light only while it
 * burns.
 */
public final class Blocks {
    private Blocks() {}

    /** STRUCTURE_BLOCK (data markers in templates) */
    public static final Block f_50677_ = register("structure_block", new Block(Properties.m_284310_().m_60999_().m_60913_(-1.0F, 3600000.0F).noLootTable()));
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().noLootTable().air()));
    /** STONE (its loot table drops cobblestone) */
    public static final Block f_50069_ = register("stone", new Block(stone()) {
        // Always one cobblestone, even for a silk-touch tool, where Minecraft's stone loot table
        // gives stone itself.
        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
            return List.of(new ItemStack(Items.f_42594_));
        }
    });
    /** DIRT */
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** GRASS_BLOCK */
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F)));
    /** OAK_LOG */
    public static final Block f_49999_ = register("oak_log", new Block(Properties.m_284310_().m_60978_(2.0F)));
    /** WATER */
    public static final Block f_49990_ = register("water", new Block(Properties.m_284310_().m_60910_().noLootTable().liquid()));
    /** SAND */
    public static final Block f_49992_ = register("sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** GOLD_ORE */
    public static final Block f_49995_ = register("gold_ore", new Block(stone()));
    /** IRON_ORE */
    public static final Block f_49996_ = register("iron_ore", new Block(stone()));
    /** COAL_ORE */
    public static final Block f_49997_ = register("coal_ore", new Block(stone()));
    /** NETHER_GOLD_ORE */
    public static final Block f_49998_ = register("nether_gold_ore", new Block(stone()));
    /** COBWEB */
    public static final Block f_50033_ = register("cobweb", new Block(Properties.m_284310_().m_60910_().m_60999_().m_60978_(4.0F)));
    /** DEAD_BUSH */
    public static final Block f_50036_ = register("dead_bush", new Block(Properties.m_284310_().m_60910_().m_60966_().replaceable()));
    /** LAPIS_ORE */
    public static final Block f_50059_ = register("lapis_ore", new Block(stone()));
    /** DISPENSER */
    public static final Block f_50061_ = register("dispenser", new DispenserBlock(stone().m_60978_(3.5F)));
    /** WHITE_BED */
    public static final Block f_50066_ = register("white_bed", new BedBlock(Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    /** LADDER (climbable; no collision box of its own here: the wall it leans on stops the climber) */
    public static final Block f_50155_ = register("ladder", new Block(Properties.m_284310_().m_60910_().m_60978_(0.4F).m_60955_()));
    /** LEVER */
    public static final Block f_50164_ = register("lever", new LeverBlock(Properties.m_284310_().m_60910_().m_60978_(0.5F)));
    /** SANDSTONE */
    public static final Block f_50062_ = register("sandstone", new Block(stone()));
    /** CHISELED_SANDSTONE */
    public static final Block f_50063_ = register("chiseled_sandstone", new Block(stone()));
    /** CUT_SANDSTONE */
    public static final Block f_50064_ = register("cut_sandstone", new Block(stone()));
    /** TNT */
    public static final Block f_50077_ = register("tnt", new TntBlock(Properties.m_284310_().m_60966_().m_278183_()));
    /** COBBLESTONE */
    public static final Block f_50652_ = register("cobblestone", new Block(stone().m_60913_(2.0F, 6.0F)));
    /** MOSSY_COBBLESTONE */
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(stone()));
    /** WALL_TORCH */
    public static final Block f_50082_ = register("wall_torch", new WallTorchBlock(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14)));
    /** SOUL_FIRE */
    public static final Block f_50084_ = register("soul_fire", new Block(Properties.m_284310_().m_60910_().m_60966_().noLootTable().m_60953_(s -> 10)));
    /** ANVIL */
    public static final Block f_50322_ = register("anvil", new AnvilBlock(stone().m_60913_(5.0F, 1200.0F)));
    /** CHEST */
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F), () -> BlockEntityType.f_58918_));
    /** DIAMOND_ORE */
    public static final Block f_50089_ = register("diamond_ore", new Block(stone()));
    /** WHEAT */
    public static final Block f_50092_ = register("wheat", new CropBlock(Properties.m_284310_().m_60910_().m_60966_(), "wheat", "wheat_seeds"));
    /** FURNACE */
    public static final Block f_50094_ = register("furnace", new AbstractFurnaceBlock.Plain(Properties.m_284310_().m_60999_().m_60978_(3.5F)));
    /** SNOW */
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(Properties.m_284310_().m_60978_(0.1F).replaceable()));
    /** ICE */
    public static final Block f_50126_ = register("ice", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** SNOW_BLOCK */
    public static final Block f_50127_ = register("snow_block", new Block(Properties.m_284310_().m_60978_(0.2F)));
    /** PUMPKIN */
    public static final Block f_50133_ = register("pumpkin", new Block(Properties.m_284310_().m_60978_(1.0F)));
    /** SOUL_SAND */
    public static final Block f_50135_ = register("soul_sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** REDSTONE_ORE */
    public static final Block f_50173_ = register("redstone_ore", new Block(stone()));
    /** IRON_BARS */
    public static final Block f_50183_ = register("iron_bars", new Block(Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F).m_60955_()));
    /** CHAIN */
    public static final Block f_50184_ = register("chain", new ChainBlock(Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F).m_60955_()));
    /** MELON */
    public static final Block f_50186_ = register("melon", new Block(Properties.m_284310_().m_60978_(1.0F)));
    /** NETHER_BRICKS */
    public static final Block f_50197_ = register("nether_bricks", new Block(stone()));
    /** STONE_BRICKS */
    public static final Block f_50222_ = register("stone_bricks", new Block(stone()));
    /** MOSSY_STONE_BRICKS */
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(stone()));
    /** CRACKED_STONE_BRICKS */
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(stone()));
    /** CHISELED_STONE_BRICKS */
    public static final Block f_50225_ = register("chiseled_stone_bricks", new Block(stone()));
    /** CARROTS */
    public static final Block f_50249_ = register("carrots", new CropBlock(Properties.m_284310_().m_60910_().m_60966_(), "carrot", "carrot"));
    /** POTATOES */
    public static final Block f_50250_ = register("potatoes", new CropBlock(Properties.m_284310_().m_60910_().m_60966_(), "potato", "potato"));
    /** BREWING_STAND */
    public static final Block f_50255_ = register("brewing_stand", new Block(Properties.m_284310_().m_60999_().m_60978_(0.5F).m_60955_().m_60953_(s -> 1)));
    /** CAULDRON */
    public static final Block f_50256_ = register("cauldron", new Block(Properties.m_284310_().m_60999_().m_60978_(2.0F).m_60955_()));
    /** EMERALD_ORE */
    public static final Block f_50264_ = register("emerald_ore", new Block(stone()));
    /** FLOWER_POT */
    public static final Block f_50276_ = register("flower_pot", new Block(Properties.m_284310_().m_60966_().m_60955_()));
    /** CHISELED_NETHER_BRICKS */
    public static final Block f_50283_ = register("chiseled_nether_bricks", new Block(stone()));
    /** ORANGE_TERRACOTTA */
    public static final Block f_50288_ = register("orange_terracotta", new Block(stone()));
    /** SKELETON_SKULL */
    public static final Block f_50310_ = register("skeleton_skull", new Block(Properties.m_284310_().m_60978_(1.0F)));
    /** NETHER_QUARTZ_ORE */
    public static final Block f_50331_ = register("nether_quartz_ore", new Block(stone()));
    /** WHITE_CARPET */
    public static final Block f_50336_ = register("white_carpet", new CarpetBlock(Properties.m_284310_().m_60978_(0.1F)));
    /** PACKED_ICE */
    public static final Block f_50354_ = register("packed_ice", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** BEETROOTS */
    public static final Block f_50444_ = register("beetroots", beetroots(Properties.m_284310_().m_60910_().m_60966_()));
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = register("magma_block", new MagmaBlock(Properties.m_284310_().m_60999_().m_60978_(0.5F).m_60953_(s -> 3)));
    /** NETHER_WART_BLOCK */
    public static final Block f_50451_ = register("nether_wart_block", new Block(Properties.m_284310_().m_60978_(1.0F)));
    /** RED_NETHER_BRICKS */
    public static final Block f_50452_ = register("red_nether_bricks", new Block(stone()));
    /** BONE_BLOCK */
    public static final Block f_50453_ = register("bone_block", new Block(stone()));
    /** SMOOTH_SANDSTONE */
    public static final Block f_50471_ = register("smooth_sandstone", new Block(stone()));
    /** BLUE_ICE */
    public static final Block f_50568_ = register("blue_ice", new Block(Properties.m_284310_().m_60978_(2.8F)));
    /** STONE_BRICK_WALL */
    public static final Block f_50609_ = register("stone_brick_wall", new WallBlock(stone()));
    /** NETHER_BRICK_WALL */
    public static final Block f_50610_ = register("nether_brick_wall", new WallBlock(stone()));
    /** SANDSTONE_WALL */
    public static final Block f_50613_ = register("sandstone_wall", new WallBlock(stone()));
    /** BARREL */
    public static final Block f_50618_ = register("barrel", new Block(Properties.m_284310_().m_60978_(2.5F)));
    /** LECTERN */
    public static final Block f_50624_ = register("lectern", new Block(Properties.m_284310_().m_60978_(2.5F)));
    /** LANTERN */
    public static final Block f_50681_ = register("lantern", new LanternBlock(Properties.m_284310_().m_60999_().m_60978_(3.5F).m_60955_().m_60953_(s -> 15)));
    /** SOUL_LANTERN */
    public static final Block f_50682_ = register("soul_lantern", new LanternBlock(Properties.m_284310_().m_60999_().m_60978_(3.5F).m_60955_().m_60953_(s -> 10)));
    /** SOUL_CAMPFIRE */
    public static final Block f_50684_ = register("soul_campfire", new Block(Properties.m_284310_().m_60978_(2.0F).m_60955_().m_60953_(s -> 10)));
    /** SHROOMLIGHT */
    public static final Block f_50706_ = register("shroomlight", new Block(Properties.m_284310_().m_60978_(1.0F).m_60953_(s -> 15)));
    /** CRACKED_NETHER_BRICKS */
    public static final Block f_50713_ = register("cracked_nether_bricks", new Block(stone()));
    /** CRYING_OBSIDIAN */
    public static final Block f_50723_ = register("crying_obsidian", new Block(Properties.m_284310_().m_60999_().m_60913_(50.0F, 1200.0F).m_60953_(s -> 10)));
    /** BLACKSTONE */
    public static final Block f_50730_ = register("blackstone", new Block(stone()));
    /** DEEPSLATE_GOLD_ORE */
    public static final Block f_152467_ = register("deepslate_gold_ore", new Block(stone()));
    /** DEEPSLATE_IRON_ORE */
    public static final Block f_152468_ = register("deepslate_iron_ore", new Block(stone()));
    /** DEEPSLATE_COAL_ORE */
    public static final Block f_152469_ = register("deepslate_coal_ore", new Block(stone()));
    /** DEEPSLATE_LAPIS_ORE */
    public static final Block f_152472_ = register("deepslate_lapis_ore", new Block(stone()));
    /** DEEPSLATE_REDSTONE_ORE */
    public static final Block f_152473_ = register("deepslate_redstone_ore", new Block(stone()));
    /** DEEPSLATE_DIAMOND_ORE */
    public static final Block f_152474_ = register("deepslate_diamond_ore", new Block(stone()));
    /** WATER_CAULDRON */
    public static final Block f_152476_ = register("water_cauldron", leveled(Properties.m_284310_().m_60999_().m_60978_(2.0F).m_60955_()));
    /** LAVA_CAULDRON */
    public static final Block f_152477_ = register("lava_cauldron", new Block(Properties.m_284310_().m_60999_().m_60978_(2.0F).m_60955_().m_60953_(s -> 15)));
    /** POWDER_SNOW_CAULDRON */
    public static final Block f_152478_ = register("powder_snow_cauldron", leveled(Properties.m_284310_().m_60999_().m_60978_(2.0F).m_60955_()));
    /** DEEPSLATE_EMERALD_ORE */
    public static final Block f_152479_ = register("deepslate_emerald_ore", new Block(stone()));
    /** CANDLE */
    public static final Block f_152482_ = register("candle", candle(Properties.m_284310_().m_60978_(0.1F).m_60955_()));
    /** POWDER_SNOW */
    public static final Block f_152499_ = register("powder_snow", new Block(Properties.m_284310_().m_60978_(0.25F).m_60910_()));
    /** SCULK_SENSOR */
    public static final Block f_152500_ = register("sculk_sensor", new Block(Properties.m_284310_().m_60978_(1.5F).m_60953_(s -> 1)));
    /** COPPER_ORE */
    public static final Block f_152505_ = register("copper_ore", new Block(stone()));
    /** DEEPSLATE_COPPER_ORE */
    public static final Block f_152506_ = register("deepslate_copper_ore", new Block(stone()));
    /** POINTED_DRIPSTONE */
    public static final Block f_152543_ = register("pointed_dripstone", new Block(stone().m_60955_()));
    /** POLISHED_DEEPSLATE */
    public static final Block f_152555_ = register("polished_deepslate", new Block(stone()));
    /** COBBLED_DEEPSLATE */
    public static final Block f_152559_ = register("cobbled_deepslate", new Block(stone()));
    /** DEEPSLATE_TILES */
    public static final Block f_152562_ = register("deepslate_tiles", new Block(stone()));
    /** DEEPSLATE_BRICKS */
    public static final Block f_152589_ = register("deepslate_bricks", new Block(stone()));
    /** DEEPSLATE_BRICK_WALL */
    public static final Block f_152592_ = register("deepslate_brick_wall", new WallBlock(stone()));
    /** CRACKED_DEEPSLATE_BRICKS */
    public static final Block f_152594_ = register("cracked_deepslate_bricks", new Block(stone()));
    /** SCULK */
    public static final Block f_220855_ = register("sculk", new Block(Properties.m_284310_().m_60978_(0.2F)));
    /** SCULK_VEIN */
    public static final Block f_220856_ = register("sculk_vein", new Block(Properties.m_284310_().m_60910_().m_60978_(0.2F)));
    /** SCULK_CATALYST */
    public static final Block f_220857_ = register("sculk_catalyst", new Block(Properties.m_284310_().m_60978_(3.0F).m_60953_(s -> 6)));
    /** SCULK_SHRIEKER */
    public static final Block f_220858_ = register("sculk_shrieker", new Block(Properties.m_284310_().m_60978_(3.0F)));

    static {
        BlockTags.f_144282_.add(f_50652_, f_50069_, f_49995_, f_49996_, f_49997_, f_49998_, f_50059_, f_50062_, f_50063_, f_50064_, f_50079_, f_50089_, f_50094_, f_50126_, f_50173_, f_50183_, f_50184_, f_50197_, f_50222_, f_50223_, f_50224_, f_50225_, f_50255_, f_50256_, f_50264_, f_50283_, f_50288_, f_50331_, f_50354_, f_50450_, f_50452_, f_50453_, f_50471_, f_50568_, f_50609_, f_50610_, f_50613_, f_50681_, f_50682_, f_50713_, f_50723_, f_50730_, f_152467_, f_152468_, f_152469_, f_152472_, f_152473_, f_152474_, f_152476_, f_152477_, f_152478_, f_152479_, f_152505_, f_152506_, f_152543_, f_152555_, f_152559_, f_152562_, f_152589_, f_152592_, f_152594_);
        BlockTags.f_13106_.add(f_49999_);
        BlockTags.f_13082_.add(f_50155_);
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", id), block);
    }

    /**
     * Every block built on this gets 1.5 hardness and 6.0 resistance; in Minecraft only some match
     * (stone, stone bricks, blackstone), while ores there are 3.0/3.0, deepslate ores 4.5/3.0,
     * deepslate building blocks 3.5/6.0, nether bricks 2.0/6.0, sandstone 0.8 and terracotta
     * 1.25/4.2.
     */
    private static Properties stone() {
        return Properties.m_284310_().m_60999_().m_60913_(1.5F, 6.0F);
    }

    /** A cauldron holding a level (1..3) of its content. */
    private static Block leveled(Properties properties) {
        return new Block(properties) {
            @Override
            protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
                builder.m_61104_(BlockStateProperties.f_61418_);
            }
        };
    }

    /** Beetroots (BeetrootBlock): a crop of ages 0..3 */
    private static Block beetroots(Properties properties) {
        return new CropBlock(properties, "beetroot", "beetroot_seeds") {
            @Override
            protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
                builder.m_61104_(BlockStateProperties.f_61407_);
            }

            @Override
            protected net.minecraft.world.level.block.state.properties.IntegerProperty m_7959_() { return BlockStateProperties.f_61407_; }

            @Override
            public int m_7419_() { return 3; }
        };
    }

    /** A candle: 1..4 candles, lit or not (unlit by default); lit candles give 3 light each. */
    private static Block candle(Properties properties) {
        Block b = new Block(properties.m_60953_(s -> s.m_61143_(BlockStateProperties.f_61443_) ? 3 * s.m_61143_(BlockStateProperties.f_155994_) : 0)) {
            @Override
            protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
                builder.m_61104_(BlockStateProperties.f_155994_, BlockStateProperties.f_61443_);
            }

            {
                m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61443_, false));
            }
        };
        return b;
    }
}
