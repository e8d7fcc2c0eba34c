package com.renmevio.remake.entities.ai.maid;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.PlayerCaptorManager;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Goal for walking to a buyer and completing a capture sale.
 *
 * <p>The destination is the buyer's player entity position, not a fixed block,
 * so the maid re-paths as the buyer moves.
 *
 * <h3>Behavior:</h3>
 * <ul>
 *   <li>Identifies buyer and captive from stored UUIDs</li>
 *   <li>Navigates to buyer's current position (tracked dynamically)</li>
 *   <li>Teleports to the buyer after repeated path failures</li>
 *   <li>When within delivery distance, transfers captor manager and completes sale</li>
 * </ul>
 *
 * @see EntityMaid#getTargetBuyerUUID()
 */
public class MaidDeliverCaptiveGoal extends Goal {

    private final EntityMaid maid;

    /** Distance threshold to consider "arrived" at buyer */
    private static final double DELIVERY_DISTANCE = 3.0;

    /** Maximum ticks to attempt delivery before giving up */
    private static final int MAX_DELIVERY_TICKS = 1200; // 60 seconds

    private Player buyerEntity;
    private LivingEntity captiveEntity;
    /**
     * This only advances when both the buyer and the captive are set.
     */
    private int deliveryTicks = 0;

    /** Consecutive path failures before teleport (each failure = ~10 ticks) */
    private static final int PATH_FAIL_THRESHOLD = 3;
    /**
     * Counts consecutive failed path requests. Requests happen every 10 ticks, so three failures
     * in a row take about 30 ticks.
     */
    private int pathFailCounter = 0;

    public MaidDeliverCaptiveGoal(EntityMaid maid) {
        this.maid = maid;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Must be in DELIVERING state
        if (maid.getMaidState() != MaidState.DELIVERING) {
            return false;
        }

        // Don't work while tied up
        if (maid.isRenmeVio()) {
            return false;
        }

        // Must have target captive and buyer
        UUID captiveUUID = maid.getTargetCaptiveUUID();
        UUID buyerUUID = maid.getTargetBuyerUUID();

        if (captiveUUID == null || buyerUUID == null) {
            return false;
        }

        // Server-side only
        if (!(maid.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Get buyer entity (must be a living Player for delivery)
        Entity buyer = serverLevel.m_8791_(buyerUUID);
        if (buyer instanceof Player player && player.m_6084_()) {
            this.buyerEntity = player;
        } else {
            // A missing or dead buyer ends the task outright instead of leaving it to be retried.
            maid.completeTask();
            return false;
        }

        // Get captive entity
        Entity captive = serverLevel.m_8791_(captiveUUID);
        if (captive instanceof LivingEntity livingCaptive && livingCaptive.m_6084_()) {
            this.captiveEntity = livingCaptive;
            return true;
        }

        // A missing or dead captive also ends the task.
        maid.completeTask();
        return false;
    }

    @Override
    public boolean m_8045_() {
        // Stop if no longer in DELIVERING state
        if (maid.getMaidState() != MaidState.DELIVERING) {
            return false;
        }

        // Stop if tied up
        if (maid.isRenmeVio()) {
            return false;
        }

        // Stop if buyer is unavailable
        if (buyerEntity == null || !buyerEntity.m_6084_()) {
            // A lost buyer or captive stops the goal without calling completeTask. Only the
            // timeout path calls it here.
            return false;
        }

        // Stop if captive is unavailable
        if (captiveEntity == null || !captiveEntity.m_6084_()) {
            return false;
        }

        // Stop if timed out
        if (deliveryTicks > MAX_DELIVERY_TICKS) {
            RenmeVioMod.LOGGER.warn("[MaidDeliverCaptiveGoal] {} delivery timed out", maid.getDamselName());
            maid.completeTask();
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        this.deliveryTicks = 0;
        this.pathFailCounter = 0;
        RenmeVioMod.LOGGER.info("[MaidDeliverCaptiveGoal] {} starting delivery to {}",
            maid.getDamselName(),
            buyerEntity != null ? buyerEntity.m_7755_().getString() : "unknown");
    }

    @Override
    public void m_8041_() {
        this.buyerEntity = null;
        this.captiveEntity = null;
        this.deliveryTicks = 0;
        this.pathFailCounter = 0;

        maid.m_21573_().m_26573_();
        // State is set to IDLE however the run ended.
        maid.setMaidState(MaidState.IDLE);
    }

    @Override
    public void m_8037_() {
        if (buyerEntity == null || captiveEntity == null) {
            return;
        }

        deliveryTicks++;

        // Check distance to buyer
        double distSq = maid.m_20280_(buyerEntity);

        if (distSq < DELIVERY_DISTANCE * DELIVERY_DISTANCE) {
            // Arrived at buyer - transfer captive and complete sale
            completeDelivery();
        } else {
            // Navigate toward buyer's current position
            // Re-path every 10 ticks as buyer moves around
            if (deliveryTicks % 10 == 0) {
                // A false result counts as a failure. One success resets the count, so only
                // consecutive failures lead to a teleport.
                boolean pathFound = maid.m_21573_().m_5624_(buyerEntity, 1.0);
                if (!pathFound) {
                    pathFailCounter++;
                    RenmeVioMod.LOGGER.debug("[MaidDeliverCaptiveGoal] {} path failed ({}/{})",
                        maid.getDamselName(), pathFailCounter, PATH_FAIL_THRESHOLD);

                    // Safety net: repeated path failures -> teleport to buyer
                    if (pathFailCounter >= PATH_FAIL_THRESHOLD) {
                        RenmeVioMod.LOGGER.info("[MaidDeliverCaptiveGoal] {} can't find path, teleporting to buyer",
                            maid.getDamselName());
                        maid.m_6021_(buyerEntity.m_20185_(), buyerEntity.m_20186_(), buyerEntity.m_20189_());
                        // Cleared so that any later teleport needs three new failures in a row.
                        pathFailCounter = 0;
                        return; // Next tick will be within DELIVERY_DISTANCE -> completeDelivery()
                    }
                } else {
                    pathFailCounter = 0; // Reset on success
                }
            }

            // Look at the buyer
            if (!maid.m_21573_().m_26571_()) {
                maid.m_21563_().m_24960_(buyerEntity, 30.0F, 30.0F);
            }
        }
    }

    /**
     * Complete the delivery: transfer captive ownership to buyer and remove from prison.
     *
     * <p>Collar ownership is transferred from the original owner to the buyer,
     * so the buyer is able to free the captive.
     *
     * <p>Steps:
     * <ol>
     *   <li>Cancel the sale state</li>
     *   <li>Transfer collar ownership to the buyer</li>
     *   <li>Transfer captive from maid to buyer's captor manager</li>
     *   <li>Release the captive from the PrisonerManager</li>
     *   <li>Give leash to buyer on success, otherwise free the captive</li>
     * </ol>
     */
    private void completeDelivery() {
        if (captiveEntity == null || buyerEntity == null) {
            return;
        }

        // Step 1: Get kidnapped state to cancel sale
        I_Kidnapped captiveCap = KidnappedHelper.getKidnappedState(captiveEntity);

        // With no kidnapped state, nothing is transferred or released, but the task is still
        // completed at the end.
        if (captiveCap != null) {
            // Step 2: Cancel the sale
            captiveCap.cancelSale();

            // ====== 2b: Transfer collar ownership ======
            // Modify the collar ownership to transfer control to the buyer.
            ItemStack collar = captiveCap.getCurrentCollar();
            if (!collar.m_41619_() && collar.m_41720_() instanceof ItemCollar collarItem) {
                // Remove the old owner(s) from the collar
                // so the original owner can't free the captive anymore
                for (UUID oldOwner : new ArrayList<>(collarItem.getOwners(collar))) {
                    collarItem.removeOwner(collar, oldOwner);
                }

                // Add the buyer as the new owner
                collarItem.addOwner(collar, buyerEntity.m_20148_(), buyerEntity.m_7755_().getString());

                // Ensure the collar is not locked (so buyer can remove it)
                collarItem.setLocked(collar, false);

                // Put the modified collar back on the captive
                captiveCap.putCollarOn(collar);

                // Re-index in CollarRegistry under the new owner
                if (maid.m_9236_() instanceof ServerLevel sl) {
                    CollarRegistry reg = CollarRegistry.get(sl);
                    if (reg != null) {
                        // Unregistering first leaves the wearer indexed under the buyer alone.
                        reg.unregisterWearer(captiveEntity.m_20148_());
                        reg.registerCollar(captiveEntity.m_20148_(), buyerEntity.m_20148_());
                    }
                }

                // Sync bind state if captive is a player
                if (captiveEntity instanceof ServerPlayer serverCaptive) {
                    // Only player captives are synced.
                    SyncManager.syncBindState(serverCaptive);
                }

                RenmeVioMod.LOGGER.info(
                    "[MaidDeliverCaptiveGoal] Transferred collar ownership to {}",
                    buyerEntity.m_7755_().getString()
                );
            }

            // ====== 2c: Transfer captive to buyer's captor manager ======
            PlayerBindState buyerState = PlayerBindState.getInstance(buyerEntity);
            PlayerCaptorManager buyerManager = null;
            // This stays false if the bind state, captor manager or ServerLevel is missing, and
            // the captive is then freed below.
            boolean transferred = false;

            if (buyerState != null && maid.m_9236_() instanceof ServerLevel sl) {
                buyerManager = buyerState.getCaptorManager();
                if (buyerManager != null) {
                    transferred = PrisonerService.get().transferCaptive(
                        sl, captiveEntity, maid, buyerManager
                    );
                }
            }

            // Step 3: Release from PrisonerManager
            if (maid.m_9236_() instanceof ServerLevel sl) {
                // Release happens whether or not the transfer succeeded, passing the level's
                // m_46467_ value.
                PrisonerManager prisonerManager = PrisonerManager.get(sl);
                prisonerManager.release(captiveEntity.m_20148_(), sl.m_46467_());
            }

            // Step 4: Give leash to the buyer (only if transfer succeeded)
            if (transferred) {
                // Give leash to the buyer
                buyerEntity.m_150109_().m_36054_(new ItemStack(Items.f_42655_, 1));
                RenmeVioMod.LOGGER.info("[MaidDeliverCaptiveGoal] Leash attached to buyer {}",
                    buyerEntity.m_7755_().getString());

                // Notify buyer
                buyerEntity.m_213846_(Component.m_237113_(
                    captiveEntity.m_7755_().getString() + " is now on your leash."
                ).m_130940_(ChatFormatting.GREEN));
            } else {
                // Transfer failed - free the captive as fallback
                RenmeVioMod.LOGGER.warn("[MaidDeliverCaptiveGoal] Transfer to buyer failed, freeing captive");
                // Collar ownership has already moved to the buyer even on this path.
                captiveCap.free(true);

                // Notify buyer anyway
                buyerEntity.m_213846_(Component.m_237113_(
                    captiveEntity.m_7755_().getString() + " has been delivered to you."
                ).m_130940_(ChatFormatting.GREEN));
            }

            RenmeVioMod.LOGGER.info(
                "[MaidDeliverCaptiveGoal] {} delivered {} to {}",
                maid.getDamselName(),
                captiveEntity.m_7755_().getString(),
                buyerEntity.m_7755_().getString()
            );
        }

        // Mark task complete
        maid.completeTask();
    }
}
