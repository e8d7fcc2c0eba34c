// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.DispenserBlock): holds a DispenserBlockEntity, opens its
// menu on use, and dispenses one stack of a random slot when a redstone signal arrives (at once: the stand-in has no
// scheduled block ticks, the game waits four ticks).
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

/**
 * Dispenses through a map of behaviours per item. Unlike Minecraft, this class has no override
 * that drops its contents when it is removed, and none that aims FACING on placement.
 */
public class DispenserBlock extends BaseEntityBlock {
    /** FACING */
    public static final DirectionProperty f_52659_ = BlockStateProperties.f_61372_;
    /** TRIGGERED */
    public static final BooleanProperty f_52660_ = BooleanProperty.m_61465_("triggered");

    /**
     * An item with no entry gives null, where Minecraft's map falls back to a drop behaviour;
     * m_5824_ supplies that fallback here.
     */
    private static final Map<Item, DispenseItemBehavior> DISPENSER_REGISTRY = new IdentityHashMap<>();

    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52659_, Direction.NORTH).m_61124_(f_52660_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52659_, f_52660_);
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_142194_(net.minecraft.core.BlockPos pos, BlockState state) {
        return new net.minecraft.world.level.block.entity.DispenserBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** use: opens the dispenser's menu */
    @Override
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof net.minecraft.world.level.block.entity.DispenserBlockEntity be) {
            player.m_5893_(new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new net.minecraft.world.inventory.DispenserMenu(id, inv, be),
                net.minecraft.network.chat.Component.m_237115_("container.dispenser")));
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /** neighborChanged: a rising redstone signal dispenses; TRIGGERED remembers it until the signal goes */
    @Override
    public void m_6861_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, Block neighborBlock,
                        net.minecraft.core.BlockPos neighborPos, boolean movedByPiston) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel server)) return;
        boolean powered = level.m_276867_(pos) || level.m_276867_(pos.m_7494_());
        boolean triggered = state.m_61143_(f_52660_);
        if (powered && !triggered) {
            level.m_7731_(pos, state.m_61124_(f_52660_, true), 4);
            m_5824_(server, pos);
        } else if (!powered && triggered) {
            level.m_7731_(pos, state.m_61124_(f_52660_, false), 4);
        }
    }

    /** dispenseFrom: one random filled slot goes to its item's behaviour (by default dropped in front) */
    protected void m_5824_(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        net.minecraft.core.BlockSource source = net.minecraft.core.BlockSource.of(level, pos);
        net.minecraft.world.level.block.entity.DispenserBlockEntity be = source.m_8118_();
        int slot = be.m_222761_(level.f_46441_);
        // An empty dispenser returns without a sound, while Minecraft plays a failure sound and
        // fires a game event.
        if (slot < 0) return;
        ItemStack stack = be.m_8020_(slot);
        DispenseItemBehavior behavior = behaviorFor(stack);
        be.m_6836_(slot, (behavior != null ? behavior : new net.minecraft.core.dispenser.DefaultDispenseItemBehavior()).m_6115_(source, stack));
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
