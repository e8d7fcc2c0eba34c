// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.DispenserBlock): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class DispenserBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_52659_ = BlockStateProperties.f_61372_;
    /** TRIGGERED */
    public static final BooleanProperty f_52660_ = BooleanProperty.m_61465_("triggered");

    private static final Map<Item, DispenseItemBehavior> DISPENSER_REGISTRY = new IdentityHashMap<>();

    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52659_, Direction.NORTH).m_61124_(f_52660_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52659_, f_52660_);
    }

    /** registerBehavior(item, behavior) */
    public static void m_52672_(ItemLike item, DispenseItemBehavior behavior) {
        synchronized (DISPENSER_REGISTRY) {
            DISPENSER_REGISTRY.put(item.m_5456_(), behavior);
        }
    }

    /** Plain (getDispenseMethod): the behaviour registered for a stack's item, or null. */
    public static DispenseItemBehavior behaviorFor(ItemStack stack) {
        synchronized (DISPENSER_REGISTRY) {
            return DISPENSER_REGISTRY.get(stack.m_41720_());
        }
    }
}
