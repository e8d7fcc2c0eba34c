// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Block): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final Map<Block, Item> ITEM_BY_BLOCK = new IdentityHashMap<>();

    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.build();
        this.m_49959_(this.f_49792_.m_61090_());
    }

    /** createBlockStateDefinition */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) { this.defaultBlockState = state; }

    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultBlockState; }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    /** box(x1, y1, z1, x2, y2, z2) in sixteenths of a block */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** Plain: a BlockItem tells its block which item it is (Item.BY_BLOCK). */
    public static void registerItemForBlock(Block block, Item item) {
        synchronized (ITEM_BY_BLOCK) {
            ITEM_BY_BLOCK.put(block, item);
        }
        block.item = item;
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        // Minecraft reads only its block-to-item map and gives air for a block missing from it;
        // this stub also scans registered block items, then an item under the block's id, and
        // caches any match (air is never cached).
        if (item != null) return item;
        synchronized (ITEM_BY_BLOCK) {
            Item known = ITEM_BY_BLOCK.get(this);
            if (known != null) return item = known;
        }
        for (Item i : BuiltInRegistries.ITEM) {
            if (i instanceof BlockItem bi && bi.m_40614_() == this) return item = i;
        }
        // a vanilla block's item is a plain item under the block's id (Items)
        Item same = BuiltInRegistries.ITEM.m_7745_(BuiltInRegistries.BLOCK.m_7981_(this));
        Item air = BuiltInRegistries.ITEM.m_7745_(new ResourceLocation("minecraft", "air"));
        return same != null && same != air ? item = same : air;
    }

    /** getDescriptionId */
    public String m_7705_() {
        // An unregistered block gets block.unregistered here, whereas Minecraft's defaulted block
        // registry reports the air key, giving block.minecraft.air.
        if (!BuiltInRegistries.BLOCK.containsValue(this)) return "block.unregistered";
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
        return "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** getName */
    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }

    /** Plain: whether this block is air. */
    public boolean isAirBlock() { return f_60439_.isAir(); }

    /** Plain: the fluid a state of this block holds (empty unless the block is a fluid). */
    public FluidState fluidStateFor(BlockState state) {
        return f_60439_.isLiquid() ? FluidState.WATER_SOURCE : FluidState.EMPTY;
    }

    /** getStateForPlacement */
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    /** setPlacedBy */
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /** playerWillDestroy */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /** animateTick (client visuals) */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    /** appendHoverText */
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {}

    /** Forge IForgeBlock.isBed: whether a sleeping entity may keep sleeping here */
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable Entity player) {
        return this instanceof BedBlock;
    }

    /** Forge IForgeBlock.onCaughtFire */
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, @Nullable Direction face, @Nullable LivingEntity igniter) {}

    /** Forge IForgeBlock.onBlockExploded: the block goes */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Only sets air; Forge's default then also calls the block's wasExploded hook, which this
        // stub never does.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** getDrops(state, level, pos, blockEntity) */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        return m_49874_(state, level, pos, blockEntity, null, ItemStack.f_41583_);
    }

    /** getDrops(state, level, pos, blockEntity, entity, tool) */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity entity, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5))
                .m_287286_(LootContextParams.f_81463_, tool == null ? ItemStack.f_41583_ : tool)
                .m_287289_(LootContextParams.f_81455_, entity)
                .m_287289_(LootContextParams.f_81462_, blockEntity)
                .m_287286_(LootContextParams.f_81461_, state);
        return state.m_60734_().m_49635_(state, builder);
    }

    /** dropResources(state, level, pos, blockEntity, entity, tool) */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                @Nullable Entity entity, ItemStack tool) {
        // Only pops the drops; Minecraft's version then also calls spawnAfterBreak on the state,
        // which can drop experience.
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack drop : m_49874_(state, serverLevel, pos, blockEntity, entity, tool)) {
                m_49840_(level, pos, drop);
            }
        }
    }

    /** popResource */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        level.popResource(pos, stack);
    }

    @Override
    public String toString() {
        // Gives the bare id or the class's simple name, where Minecraft prints Block{id}.
        return BuiltInRegistries.BLOCK.containsValue(this) ? BuiltInRegistries.BLOCK.m_7981_(this).toString()
                : getClass().getSimpleName();
    }
}
