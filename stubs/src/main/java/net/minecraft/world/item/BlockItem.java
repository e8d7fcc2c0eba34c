// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.BlockItem): an item that places its block in the level
// (with Forge's EntityPlaceEvent, which can cancel the placement).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    public static final String BLOCK_ENTITY_TAG = "BlockEntityTag";

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        Block.registerItemForBlock(block, this);
    }

    /** getBlock */
    public Block m_40614_() { return block; }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    /** place(context) */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockState state = m_5965_(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState before = level.m_8055_(pos);
        BlockState against = level.m_8055_(context.m_7058_() ? pos : pos.m_121945_(context.m_43719_().m_122424_()));
        if (!m_7429_(context, state)) return InteractionResult.FAIL;
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(state.m_60734_())) {
            m_40582_(level, player, pos, stack);
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        if (!level.f_46443_ && player != null) {
            BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(level, pos, placed, against, player);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                level.m_7731_(pos, before, 3);
                return InteractionResult.FAIL;
            }
        }
        // Unlike vanilla, no place sound is played and no game event is sent.
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** getPlacementState(context): the block's state for the context, if it can stand there. */
    @Nullable
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        // Vanilla also refuses a state whose shape would collide with entities; here only survival
        // is checked.
        return state != null && state.m_60734_().m_7898_(state, context.m_43725_(), context.m_8083_()) ? state : null;
    }

    /** placeBlock(context, state) */
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        return context.m_43725_().m_7731_(context.m_8083_(), state, 11);
    }

    /** updateCustomBlockEntityTag: loads the stack's BlockEntityTag into the new block entity. */
    protected boolean m_40582_(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
        CompoundTag beTag = stack.m_41737_(BLOCK_ENTITY_TAG);
        // Vanilla returns false without a server and keeps op-only block entities from non-op
        // players; the stub makes neither check.
        if (beTag == null) return false;
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        CompoundTag current = be.m_187482_();
        CompoundTag merged = current.m_6426_();
        // Each key replaces the old value whole, whereas vanilla's merge combines nested compound
        // tags.
        for (String key : beTag.m_128431_()) merged.m_128365_(key, beTag.m_128423_(key).m_6426_());
        if (merged.equals(current)) return false;
        be.m_142466_(merged);
        be.m_6596_();
        return true;
    }

    /** getDescriptionId: the block's */
    @Override
    public String m_5524_() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(block);
        return id == null ? super.m_5524_() : block.m_7705_();
    }
}
