package com.renmevio.remake.entities.ai.maid;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Goal for collecting items from a barrel.
 *
 * <p>This is the collection goal for trader maids that have been sent
 * to collect a ransom item from a barrel position.
 *
 * <h3>Behavior:</h3>
 * <ul>
 *   <li>Navigates to the barrel position</li>
 *   <li>Removes all items from the barrel (or from the ground around it)</li>
 *   <li>Returns to the trader</li>
 *   <li>Marks task complete when returned to trader</li>
 * </ul>
 */
public class MaidCollectRansomGoal extends Goal {

    private final EntityMaid maid;

    /** Distance threshold to consider "arrived" at barrel */
    private static final double COLLECT_DISTANCE = 2.0;

    /** Distance threshold to consider "returned" to trader */
    private static final double RETURN_DISTANCE = 3.0;

    /** Maximum ticks for entire collection operation */
    private static final int MAX_COLLECT_TICKS = 1200; // 60 seconds

    /** Item detection radius when searching for ground items */
    private static final double ITEM_SEARCH_RADIUS = 3.0;

    /**
     * collectTicks counts every tick of both phases. The 1200-tick timeout and the every-10-ticks
     * re-path both read it, so the first path request is made when it reaches 10.
     */
    private int collectTicks = 0;
    /**
     * Selects the phase. It flips to true once, after the maid reaches the barrel, and is cleared
     * again only by m_8056_ and m_8041_.
     */
    private boolean itemsCollected = false;
    private EntitySlaveTrader cachedTrader;

    public MaidCollectRansomGoal(EntityMaid maid) {
        this.maid = maid;
        // Holding MOVE and LOOK keeps other goals that need either flag from running alongside
        // this one.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Must be in COLLECTING state
        if (maid.getMaidState() != MaidState.COLLECTING) {
            return false;
        }

        // Don't work while tied up
        if (maid.isRenmeVio()) {
            return false;
        }

        // Must have a master trader to return to
        if (maid.getMasterTraderUUID() == null) {
            return false;
        }

        // Must have a collect target
        BlockPos target = maid.getCollectTarget();
        if (target == null) {
            return false;
        }

        // Server-side only
        if (!(maid.m_9236_() instanceof ServerLevel)) {
            return false;
        }

        // Cache trader reference
        this.cachedTrader = maid.getMasterTrader();

        return true;
    }

    @Override
    public boolean m_8045_() {
        // Stop if no longer in COLLECTING state
        if (maid.getMaidState() != MaidState.COLLECTING) {
            return false;
        }

        // Stop if tied up
        if (maid.isRenmeVio()) {
            return false;
        }

        // Stop if timed out
        if (collectTicks > MAX_COLLECT_TICKS) {
            RenmeVioMod.LOGGER.warn(
                "[MaidCollectRansomGoal] {} collection timed out",
                maid.getDamselName()
            );
            maid.completeTask();
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        this.collectTicks = 0;
        this.itemsCollected = false;

        BlockPos target = maid.getCollectTarget();
        RenmeVioMod.LOGGER.info(
            "[MaidCollectRansomGoal] {} starting collection at {}",
            maid.getDamselName(),
            target != null ? target.m_123344_() : "unknown"
        );
    }

    @Override
    public void m_8041_() {
        this.collectTicks = 0;
        this.itemsCollected = false;
        this.cachedTrader = null;

        maid.m_21573_().m_26573_();
        // State is set to IDLE no matter how the run ended: finished, timed out, or tied up.
        maid.setMaidState(MaidState.IDLE);
    }

    @Override
    public void m_8037_() {
        BlockPos target = maid.getCollectTarget();
        // Returning before the increment means the timeout clock does not advance while there is
        // no target.
        if (target == null) {
            return;
        }

        collectTicks++;

        if (!itemsCollected) {
            // Phase 1: Go to barrel and collect items
            tickCollectPhase(target);
        } else {
            // Phase 2: Return to trader
            tickReturnPhase();
        }
    }

    /**
     * Phase 1: Navigate to barrel and collect items.
     */
    private void tickCollectPhase(BlockPos target) {
        // Look at the target
        maid.m_21563_().m_24950_(
            target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5,
            30.0F, 30.0F
        );

        // Check distance to barrel
        double distSq = maid.m_20238_(Vec3.m_82512_(target));

        // Squared distance is compared with 2.0 * 2.0 = 4.0, so there is no square root.
        if (distSq < COLLECT_DISTANCE * COLLECT_DISTANCE) {
            // Arrived at barrel - collect items
            collectItems(target);
            // This is set even when nothing was found or the level is not a ServerLevel. The
            // barrel is emptied only once per run.
            itemsCollected = true;

            RenmeVioMod.LOGGER.info(
                "[MaidCollectRansomGoal] {} collected items at {}",
                maid.getDamselName(),
                target.m_123344_()
            );
        } else if (collectTicks % 10 == 0) {
            // Navigate toward barrel
            maid.m_21573_().m_26519_(
                target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, 1.2
            );
        }
    }

    /**
     * Phase 2: Return to trader.
     */
    private void tickReturnPhase() {
        // Re-fetch trader if needed
        if (cachedTrader == null || !cachedTrader.m_6084_()) {
            // The trader is looked up again when the cached one is null or m_6084_ is false.
            cachedTrader = maid.getMasterTrader();
        }

        if (cachedTrader == null) {
            RenmeVioMod.LOGGER.warn(
                "[MaidCollectRansomGoal] {} has no trader to return to",
                maid.getDamselName()
            );
            // With no trader the task ends here. Items already removed are not restored.
            maid.completeTask();
            return;
        }

        // Look at trader
        maid.m_21563_().m_24960_(cachedTrader, 30.0F, 30.0F);

        // Check distance to trader
        double distSq = maid.m_20280_(cachedTrader);

        if (distSq < RETURN_DISTANCE * RETURN_DISTANCE) {
            // Arrived at trader - task complete!
            RenmeVioMod.LOGGER.info(
                "[MaidCollectRansomGoal] {} returned to trader {}",
                maid.getDamselName(),
                cachedTrader.getDamselName()
            );
            maid.completeTask();
        } else if (collectTicks % 10 == 0) {
            // Navigate toward trader
            maid.m_21573_().m_5624_(cachedTrader, 1.0);
        }
    }

    /**
     * Collect items at the barrel position and remove them from the world.
     *
     * <p>If a container block entity still exists at the position, its
     * contents are cleared. Otherwise the barrel is assumed to be destroyed
     * and item entities on the ground around the position are removed instead.
     */
    private void collectItems(BlockPos pos) {
        if (!(maid.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // First, try to get items from the barrel block entity (if it still exists)
        BlockEntity blockEntity = serverLevel.m_7702_(pos);

        // Any Container block entity at the position is emptied, not only barrels.
        if (blockEntity instanceof Container container) {
            // Barrel still exists - extract all items from it
            collectFromContainer(container);
        } else {
            // Barrel was destroyed - items might be on the ground
            collectFromGround(serverLevel, pos);
        }
    }

    /**
     * Collect all items from a container (barrel).
     */
    private void collectFromContainer(Container container) {
        int collected = 0;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) {
                // Items are marked as "collected" by emptying the slot
                container.m_6836_(i, ItemStack.f_41583_);
                collected++;

                RenmeVioMod.LOGGER.debug(
                    "[MaidCollectRansomGoal] Collected {} from container",
                    stack.m_41611_().getString()
                );
            }
        }

        // m_6596_ is called only when at least one slot changed.
        if (collected > 0) {
            container.m_6596_();
        }
    }

    /**
     * Collect items that are on the ground near the position.
     */
    private void collectFromGround(ServerLevel level, BlockPos pos) {
        // The one-block box is grown by 3.0 on each side, giving a 7 x 7 x 7 block region around
        // pos.
        AABB searchBox = new AABB(pos).m_82400_(ITEM_SEARCH_RADIUS);

        List<ItemEntity> items = level.m_45976_(
            ItemEntity.class,
            searchBox
        );

        // Every item entity in the box is removed, not only the ones that came from the barrel.
        for (ItemEntity itemEntity : items) {
            if (itemEntity.m_6084_()) {
                ItemStack stack = itemEntity.m_32055_();

                // Log what we collected
                RenmeVioMod.LOGGER.debug(
                    "[MaidCollectRansomGoal] Collected {} from ground",
                    stack.m_41611_().getString()
                );

                // Remove the item entity from the world
                itemEntity.m_146870_();
            }
        }
    }
}
