// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockState): only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    /** getBlock */
    public Block m_60734_() { return owner; }

    public Block getBlock() { return owner; }

    /** is(block) */
    public boolean m_60713_(Block block) { return owner == block; }

    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag) { return tag != null && tag.contains(owner); }

    /** isAir */
    public boolean m_60795_() { return owner.isAirBlock(); }

    /** canBeReplaced(): air, fluids and replaceable blocks give way to placement */
    public boolean m_247087_() {
        return m_60795_() || owner.properties().isLiquid() || owner.properties().isReplaceable();
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.m_61709_().cast(v);
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) return this;
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        BlockState s = definition.stateFor(next);
        if (s == null) throw new IllegalStateException("No state for " + next + " in " + owner);
        return s;
    }

    /** cycle(property) */
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        T current = m_61143_(property);
        java.util.List<T> all = new java.util.ArrayList<>(property.m_6908_());
        int i = all.indexOf(current);
        return m_61124_(property, all.get((i + 1) % all.size()));
    }

    /** getProperties */
    public Collection<Property<?>> m_61147_() { return values.keySet(); }

    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    /** getFluidState: plain — only water blocks hold fluid here. */
    public FluidState m_60819_() { return owner.fluidStateFor(this); }

    /** isSolid */
    public boolean m_280296_() { return owner.properties().isSolid(); }

    /** blocksMotion */
    public boolean m_280555_() { return owner.properties().hasCollision() && !owner.properties().isLiquid(); }

    /** liquid() */
    public boolean m_278721_() { return owner.properties().isLiquid(); }

    /** canOcclude */
    public boolean m_60815_() { return owner.properties().canOcclude(); }

    /** isRedstoneConductor(level, pos): the default, a block whose collision shape is the full block */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        // This stub ignores any per-block conductor setting and calls the state a conductor when
        // any one box of its collision shape spans 0 to 1 on all three axes; Minecraft uses the
        // block's own setting, whose default asks whether the whole collision shape is a full
        // block.
        for (AABB b : m_60812_(level, pos).m_83299_()) {
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        }
        return false;
    }

    /** isFaceSturdy(level, pos, face): full solid blocks have sturdy faces */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Level, position and face are ignored here: every side is sturdy exactly when the block
        // is solid and has collision, whereas Minecraft tests the block's support shape against
        // the asked face.
        return owner.properties().isSolid() && owner.properties().hasCollision();
    }

    /** getLightEmission */
    public int m_60791_() { return owner.properties().lightEmission(this); }

    /** getDestroySpeed */
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime(); }

    /** requiresCorrectToolForDrops */
    public boolean m_60834_() { return owner.properties().requiresCorrectTool(); }

    /** use(level, player, hand, hit) */
    public net.minecraft.world.InteractionResult m_60664_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** getShape(level, pos, context) */
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.m_5940_(this, level, pos, context);
    }

    /** getCollisionShape(level, pos, context) */
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.m_5939_(this, level, pos, context);
    }

    /** getCollisionShape(level, pos) */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    @Override
    public String toString() {
        String id = String.valueOf(owner);
        if (values.isEmpty()) return "Block{" + id + "}";
        return "Block{" + id + "}[" + values.entrySet().stream()
                .map(e -> e.getKey().m_61708_() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",")) + "]";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property p, Comparable v) { return p.m_6940_(v); }
}
