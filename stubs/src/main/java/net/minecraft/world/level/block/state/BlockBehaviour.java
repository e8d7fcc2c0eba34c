// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockBehaviour): the overridable
// block hooks the mod uses, with plain default behaviour.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    /** hasCollision */
    protected final boolean f_60443_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
    }

    /** Plain: this block's properties. */
    public Properties properties() { return f_60439_; }

    /** use(state, level, pos, player, hand, hit) */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onPlace(state, level, pos, oldState, movedByPiston) */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** onRemove(state, level, pos, newState, movedByPiston): drops the block entity when the block changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.m_60734_() != newState.m_60734_() && level.m_7702_(pos) != null) {
            level.m_46747_(pos);
        }
    }

    /** entityInside(state, level, pos, entity) */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}

    /** neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston) */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {}

    /** getSignal(state, level, pos, direction): the redstone power given towards the asking neighbour */
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    /** updateShape(state, direction, neighborState, level, pos, neighborPos) */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** canSurvive(state, level, pos) */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** getShape(state, level, pos, context) */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    /** getCollisionShape(state, level, pos, context) */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The caller's context goes on to getShape here; Minecraft asks the state's shape with an
        // empty context.
        return f_60443_ ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    /** getVisualShape(state, level, pos, context) */
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** getShadeBrightness */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1.0F; }

    /** propagatesSkylightDown */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !f_60439_.canOcclude; }

    /**
     * getDrops(state, params): plain — the block's own item, once (no loot tables in the stand-in);
     * nothing for blocks without an item.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        List<ItemStack> out = new ArrayList<>();
        if (!f_60439_.dropsNothing && this instanceof Block block) {
            ItemStack stack = new ItemStack(block);
            if (!stack.m_41619_()) out.add(stack);
        }
        return out;
    }

    /**
     * Setters for map colour, sound, dynamic shape, lava ignition and push reaction return this
     * and store nothing, unlike Minecraft's, which keep those values.
     */
    public static class Properties {
        boolean hasCollision = true;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean forceSolidOff;
        boolean forceSolidOn;
        boolean dropsNothing;
        boolean replaceable;

        protected Properties() {}

        /** of() */
        public static Properties m_284310_() { return new Properties(); }

        /** mapColor */
        public Properties m_284180_(MapColor color) { return this; }

        /** noCollission */
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

        /** noOcclusion */
        public Properties m_60955_() { this.canOcclude = false; return this; }

        /** sound */
        public Properties m_60918_(SoundType sound) { return this; }

        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }

        /** strength(destroyTime, explosionResistance) */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            // The explosion resistance is dropped; Minecraft stores it (floored at zero), so blast
            // resistance cannot be set through this stub.
            this.destroyTime = destroyTime;
            return this;
        }

        /** strength(both) */
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }

        /** instabreak */
        public Properties m_60966_() { return m_60978_(0.0F); }

        /** requiresCorrectToolForDrops */
        public Properties m_60999_() { this.requiresCorrectToolForDrops = true; return this; }

        /** dynamicShape */
        public Properties m_60988_() { return this; }

        /** noLootTable */
        public Properties noLootTable() { this.dropsNothing = true; return this; }

        /** air */
        public Properties air() { this.isAir = true; return this; }

        /** ignitedByLava */
        public Properties m_278183_() { return this; }

        /** liquid */
        public Properties liquid() { this.liquid = true; return this; }

        /** replaceable */
        public Properties replaceable() { this.replaceable = true; return this; }

        /** pushReaction */
        public Properties m_278166_(PushReaction reaction) { return this; }

        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isAir() { return isAir; }
        public boolean isLiquid() { return liquid; }
        public boolean isReplaceable() { return replaceable || isAir; }
        public boolean requiresCorrectTool() { return requiresCorrectToolForDrops; }
        public float destroyTime() { return destroyTime; }
        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }

        /** Solid as Minecraft reckons it: forced, or a full collision box. */
        public boolean isSolid() {
            if (forceSolidOff || isAir || liquid) return false;
            if (forceSolidOn) return true;
            // Any block with collision counts as solid here, whatever its shape; Minecraft's check
            // measures the state's collision box, so thin or partial colliding blocks can differ.
            return hasCollision;
        }
    }
}
