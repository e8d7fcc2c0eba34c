// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BlockEntityType): only what the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    /** CHEST */
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = register("chest",
            Builder.m_155273_(ChestBlockEntity::new, Blocks.f_50087_).m_58966_(null));
    /** FURNACE */
    public static final BlockEntityType<AbstractFurnaceBlockEntity> f_58917_ = register("furnace",
            Builder.m_155273_(AbstractFurnaceBlockEntity::new, Blocks.f_50094_).m_58966_(null));
    /** DISPENSER */
    public static final BlockEntityType<DispenserBlockEntity> f_58922_ = register("dispenser",
            Builder.m_155273_(DispenserBlockEntity::new, Blocks.f_50061_).m_58966_(null));

    /**
     * All three arguments are dropped, so a type here cannot create block entities or check valid
     * blocks, unlike Minecraft's, which keeps the factory and block set.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable Object dataType) {
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, BlockEntityType<T> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.register(new ResourceLocation("minecraft", id), type);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        /** create */
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        /** of(factory, blocks...) */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Set.of throws on a repeated block; Minecraft builds the set with
            // ImmutableSet.copyOf, which keeps one copy.
            return new Builder<>(factory, Set.of(blocks));
        }

        /** build(dataFixerType): the type argument is not used (null in mods). */
        public BlockEntityType<T> m_58966_(@Nullable Object dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
