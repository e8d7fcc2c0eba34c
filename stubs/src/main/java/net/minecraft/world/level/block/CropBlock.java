// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.CropBlock, with the loot tables of the vanilla crops):
// a crop of ages 0..7 that drops what the game's crop drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

public class CropBlock extends Block {
    /** AGE */
    public static final IntegerProperty f_52244_ = BlockStateProperties.f_61409_;

    private final String produce;
    private final String seed;

    /** Plain constructor: the ids of its produce and of its seed (vanilla has a subclass and a loot table per crop). */
    public CropBlock(BlockBehaviour.Properties properties, String produce, String seed) {
        super(properties);
        this.produce = produce;
        this.seed = seed;
        m_49959_(f_49792_.m_61090_().m_61124_(m_7959_(), 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52244_);
    }

    /** getAgeProperty */
    protected IntegerProperty m_7959_() { return f_52244_; }

    /** getMaxAge */
    public int m_7419_() { return 7; }

    /** getAge */
    public int m_52305_(BlockState state) { return state.m_61143_(m_7959_()); }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) { return m_52305_(state) >= m_7419_(); }

    /** getDrops: unripe, one seed; ripe, the produce and 1 to 4 seeds (each of 3 extra at 4 in 7) */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        List<ItemStack> out = new ArrayList<>();
        boolean ripe = m_52307_(state);
        out.add(new ItemStack(item(ripe ? produce : seed)));
        if (ripe) {
            RandomSource random = params.m_287258_().f_46441_;
            int count = 1;
            for (int i = 0; i < 3; i++) if (random.m_188501_() < 0.5714286F) count++;
            out.add(new ItemStack(item(seed), count));
        }
        return out;
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.m_7745_(new ResourceLocation("minecraft", id));
    }
}
