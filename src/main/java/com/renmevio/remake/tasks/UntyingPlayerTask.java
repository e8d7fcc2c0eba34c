/*
 * Runs a timed interaction in which a helper player frees a bound target, which may be a player or
 * an NPC. On each update the helper must stay within 4 blocks and keep line of sight, or the task
 * stops before the parent timing logic runs. Progress packets go to both parties while the task
 * runs. On completion the target's worn items are first dropped at the target's position and only
 * then removed, the helper may be rewarded, the task stops, and completion packets and a
 * restrained-state reset follow.
 */
package com.renmevio.remake.tasks;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.action.PacketUntying;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Task that represents a helper untying a target.
 * Handles full gameplay logic including:
 * - Cancelling when the helper moves out of range or loses line of sight
 * - Dropping target's bondage items at the target's position
 * - Removing target's bindings
 * - Sending progress/completion packets
 */
public class UntyingPlayerTask extends UntyingTask {

    /**
     * May be null. A null helper skips the range and sight checks, shows "Someone" to the target,
     * earns no reward and receives no packets.
     */
    private Player helper;

    /**
     * Leaves the helper null, so range checks stay off until setHelper is called.
     */
    public UntyingPlayerTask(
        I_Kidnapped state,
        LivingEntity targetEntity,
        int untyingTime,
        Level level
    ) {
        super(state, targetEntity, untyingTime, level);
    }

    public UntyingPlayerTask(
        I_Kidnapped state,
        LivingEntity targetEntity,
        int untyingTime,
        Level level,
        Player helper
    ) {
        super(state, targetEntity, untyingTime, level);
        this.helper = helper;
    }

    /**
     * The helper is re-read on every update and packet send, so setting it later takes effect from
     * the next tick.
     */
    public void setHelper(Player helper) {
        this.helper = helper;
    }

    /**
     * The checks run before super.update so a helper who walked away stops the task before any
     * more progress is counted. For example, a distance of 4.3 cancels, while exactly 4.0
     * continues because the test is strictly greater.
     */
    @Override
    public synchronized void update() {
        // Check if helper moved too far away from target
        if (helper != null && targetEntity != null) {
            double distance = helper.m_20270_(targetEntity);
            if (distance > 4.0) {
                RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Helper {} moved too far from target ({} blocks), cancelling",
                    helper.m_7755_().getString(), String.format("%.1f", distance));
                // Returning right after stop keeps the parent update from running on a stopped
                // task.
                this.stop();
                return;
            }

            // Check line of sight
            if (!helper.m_142582_(targetEntity)) {
                RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Helper {} lost line of sight to target, cancelling",
                    helper.m_7755_().getString());
                this.stop();
                return;
            }
        }

        // Call parent update
        super.update();
    }

    /**
     * Returns early once stopped, so a cancelled or finished task sends no more progress. The
     * target gets the helper's name with the flag false, and the helper gets the target's name
     * with the flag true. Parties that are not ServerPlayer get nothing.
     */
    @Override
    public void sendProgressPackets() {
        if (stopped) {
            return;
        }

        String helperName = helper != null ? helper.m_7755_().getString() : "Someone";
        String targetName = targetEntity.m_7755_().getString();

        // Send to target (the one being untied)
        if (targetEntity instanceof ServerPlayer serverTarget) {
            PacketUntying victimPacket = new PacketUntying(
                getState(), getMaxSeconds(), false, helperName);
            ModNetwork.sendToPlayer(victimPacket, serverTarget);
        }

        // Send to helper
        if (helper instanceof ServerPlayer serverHelper) {
            PacketUntying helperPacket = new PacketUntying(
                getState(), getMaxSeconds(), true, targetName);
            ModNetwork.sendToPlayer(helperPacket, serverHelper);
        }
    }

    @Override
    protected void onComplete() {
        // An invalid target ends the task without dropping or removing anything and without
        // sending completion packets.
        if (!isTargetValid()) {
            RenmeVioMod.LOGGER.warn("[UntyingPlayerTask] Target entity no longer valid, cancelling task");
            this.stop();
            return;
        }

        // dropBondageItems must run before untieTarget, because it reads the items still in the
        // slots or in targetState. Swapping the order would drop nothing, since the items would
        // already be gone.
        RenmeVioMod.LOGGER.info("[UntyingPlayerTask] Untying complete for {}", targetEntity.m_7755_().getString());

        // Step 1: Drop bondage items
        dropBondageItems();

        // Step 2: Untie the target
        untieTarget();

        // Step 3: Reward the helper for freeing a damsel
        if (targetEntity instanceof EntityDamsel damsel && helper != null) {
            // Only damsels with a non-null helper trigger a reward. Player targets and NPCs of
            // other kinds give none.
            damsel.rewardSavior(helper);
        }

        // Stopping before sending completion packets makes any later sendProgressPackets call
        // return early, so progress cannot overwrite the completion message.
        this.stop();

        // Send completion packets
        String helperName = helper != null ? helper.m_7755_().getString() : "Someone";
        String targetName = targetEntity.m_7755_().getString();

        // Send to target
        if (targetEntity instanceof ServerPlayer serverTarget) {
            // A state of -1, instead of getState(), marks the packet as completion rather than
            // progress.
            PacketUntying completePacket = new PacketUntying(
                -1, getMaxSeconds(), false, helperName);
            ModNetwork.sendToPlayer(completePacket, serverTarget);

            // Deactivate restrained state
            PlayerBindState stateCapability = PlayerBindState.getInstance(serverTarget);
            // Only a player target has its restrained state cleared here. The helper's state is
            // left untouched.
            if (stateCapability != null) {
                stateCapability.setRestrainedState(null);
            }
        }

        // Send to helper
        if (helper instanceof ServerPlayer serverHelper) {
            PacketUntying completePacket = new PacketUntying(
                -1, getMaxSeconds(), true, targetName);
            ModNetwork.sendToPlayer(completePacket, serverHelper);
        }
    }

    @Override
    public void setUpTargetState() {
        // No-op
        if (targetEntity instanceof Player targetPlayer) {
            if (!targetPlayer.m_9236_().f_46443_) return;
            // Intentionally empty
        }
    }

    // ==================== HELPER METHODS ====================

    /**
     * Drops all bondage items from the target.
     * Drops at targetEntity's position.
     */
    private void dropBondageItems() {
        // Drop player items from all bondage slots
        if (targetEntity instanceof Player targetPlayer) {
            // Player targets are scanned across every BondageItemType slot through the inventory
            // helper. Empty slots are skipped, so only worn items are dropped.
            for (BondageItemType itemType : BondageItemType.values()) {
                ItemStack stack = BondageInventoryHelper.getItemStackFromSlot(targetPlayer, itemType);
                if (!stack.m_41619_()) {
                    // Each drop spawns at the target's x, y, z in the target's own level, not at
                    // the helper.
                    ItemEntity itemEntity = new ItemEntity(
                        targetEntity.m_9236_(),
                        targetEntity.m_20185_(),
                        targetEntity.m_20186_(),
                        targetEntity.m_20189_(),
                        stack.m_41777_()
                    );
                    targetEntity.m_9236_().m_7967_(itemEntity);
                    RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Dropped {} from slot {}", stack.m_41786_().getString(), itemType.getName());
                }
            }
        } else {
            // NPC items: drop all NPC items
            ItemStack bind = targetState.getCurrentBind();
            // NPC targets are read through targetState for five kinds of item: bind, gag,
            // blindfold, earplugs and mittens. Each one is checked for both null and empty before
            // a drop is spawned.
            if (bind != null && !bind.m_41619_()) {
                ItemEntity itemEntity = new ItemEntity(
                    targetEntity.m_9236_(),
                    targetEntity.m_20185_(),
                    targetEntity.m_20186_(),
                    targetEntity.m_20189_(),
                    bind.m_41777_()
                );
                targetEntity.m_9236_().m_7967_(itemEntity);
                RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Dropped bind: {}", bind.m_41786_().getString());
            }

            ItemStack gag = targetState.getCurrentGag();
            if (gag != null && !gag.m_41619_()) {
                ItemEntity itemEntity = new ItemEntity(
                    targetEntity.m_9236_(),
                    targetEntity.m_20185_(),
                    targetEntity.m_20186_(),
                    targetEntity.m_20189_(),
                    gag.m_41777_()
                );
                targetEntity.m_9236_().m_7967_(itemEntity);
                RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Dropped gag: {}", gag.m_41786_().getString());
            }

            ItemStack blindfold = targetState.getCurrentBlindfold();
            if (blindfold != null && !blindfold.m_41619_()) {
                ItemEntity itemEntity = new ItemEntity(
                    targetEntity.m_9236_(),
                    targetEntity.m_20185_(),
                    targetEntity.m_20186_(),
                    targetEntity.m_20189_(),
                    blindfold.m_41777_()
                );
                targetEntity.m_9236_().m_7967_(itemEntity);
                RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Dropped blindfold: {}", blindfold.m_41786_().getString());
            }

            ItemStack earplugs = targetState.getCurrentEarplugs();
            if (earplugs != null && !earplugs.m_41619_()) {
                ItemEntity itemEntity = new ItemEntity(
                    targetEntity.m_9236_(),
                    targetEntity.m_20185_(),
                    targetEntity.m_20186_(),
                    targetEntity.m_20189_(),
                    earplugs.m_41777_()
                );
                targetEntity.m_9236_().m_7967_(itemEntity);
                RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Dropped earplugs: {}", earplugs.m_41786_().getString());
            }

            ItemStack mittens = targetState.getCurrentMittens();
            if (mittens != null && !mittens.m_41619_()) {
                ItemEntity itemEntity = new ItemEntity(
                    targetEntity.m_9236_(),
                    targetEntity.m_20185_(),
                    targetEntity.m_20186_(),
                    targetEntity.m_20189_(),
                    mittens.m_41777_()
                );
                targetEntity.m_9236_().m_7967_(itemEntity);
                RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Dropped mittens: {}", mittens.m_41786_().getString());
            }
        }
    }

    /**
     * Fully untie the target.
     */
    private void untieTarget() {
        // Players are cleared slot by slot and then freed through their bind state. NPCs go
        // through the five take-off calls, which match the five items dropped for them.
        if (targetEntity instanceof Player targetPlayer) {
            // Remove all equipped bondage items from player slots
            for (BondageItemType itemType : BondageItemType.values()) {
                // An empty returned stack means the slot held nothing, and only non-empty removals
                // are logged.
                ItemStack removed = BondageInventoryHelper.unequipItem(targetPlayer, itemType);
                if (!removed.m_41619_()) {
                    RenmeVioMod.LOGGER.debug("[UntyingPlayerTask] Removed {} from {}", removed.m_41786_().getString(), targetEntity.m_7755_().getString());
                }
            }

            // Reset PlayerBindState
            PlayerBindState stateCapability = PlayerBindState.getInstance(targetPlayer);
            // free() is called only when the state reports the player as captive, so a player who
            // was not captive keeps their state as it is.
            if (stateCapability != null && stateCapability.isCaptive()) {
                stateCapability.free();
            }
        } else {
            // For NPCs, use the takeOff methods
            targetState.takeBindOff();
            targetState.takeGagOff();
            targetState.takeBlindfoldOff();
            targetState.takeEarplugsOff();
            targetState.takeMittensOff();
        }

        RenmeVioMod.LOGGER.info("[UntyingPlayerTask] Fully untied {}", targetEntity.m_7755_().getString());
    }
}
