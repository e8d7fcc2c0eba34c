/*
 * Runs a timed force-feeding of a target by a feeder on top of TimedTask's progress counter. The
 * feeder has to keep triggering update(): each call stops the task outright if the feeder fails
 * its validity check, is more than 4.0 away, or loses sight of the target, and otherwise marks the
 * tick active so progress climbs. Once TimedTask.tick reaches maxProgress, onComplete re-checks
 * target, feeder and the food in the remembered inventory slot, feeds the target, plays a sound,
 * messages both sides and sends each a completion packet with state -1. sendProgressPackets
 * reports whole seconds of progress to the same two players.
 */
package com.renmevio.remake.tasks;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.action.PacketForceFeeding;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Task for force-feeding food to an entity.
 */
public class ForceFeedingTask extends TimedInteractTask {

    /**
     * Replaceable through setFeeder; update() and onComplete treat a null feeder as a reason to
     * stop.
     */
    private Player feeder;
    private ItemStack foodStack;
    /**
     * Index into the feeder's inventory, read again at completion, so food moved out of this slot
     * in the meantime cancels the feed instead of being taken from another slot.
     */
    private int sourceSlot;

    public ForceFeedingTask(
        I_Kidnapped targetState,
        LivingEntity targetEntity,
        int seconds,
        Level level,
        Player feeder,
        ItemStack foodStack,
        int sourceSlot
    ) {
        super(targetState, targetEntity, seconds, level);
        this.feeder = feeder;
        this.foodStack = foodStack.m_41777_();
        this.sourceSlot = sourceSlot;
    }

    public void setFeeder(Player feeder) {
        this.feeder = feeder;
    }

    @Override
    public void setUpTargetState() {
        // No special state to set
    }

    /**
     * Returning before super.update() means a failing check never marks the tick active; stop()
     * sets the stopped flag, so TimedTask.tick ignores the task from then on and moving back into
     * range does not resume it unless reset() or start() is called.
     */
    @Override
    public synchronized void update() {
        // Check if feeder is still valid
        if (feeder == null || !feeder.m_6084_() || feeder.m_213877_()) {
            stop();
            return;
        }

        // Check if feeder is still targeting the player
        if (targetEntity != null) {
            double distance = feeder.m_20270_(targetEntity);
            // The test is strict, so a distance of exactly 4.0 still counts as in range.
            if (distance > 4.0) {
                // Feeder moved too far, cancel
                RenmeVioMod.LOGGER.debug(
                    "[ForceFeedingTask] Feeder {} moved too far from target ({} blocks), cancelling",
                    feeder.m_7755_().getString(),
                    String.format("%.1f", distance)
                );
                stop();
                return;
            }

            // Check line of sight
            if (!feeder.m_142582_(targetEntity)) {
                RenmeVioMod.LOGGER.debug(
                    "[ForceFeedingTask] Feeder {} lost line of sight to target, cancelling",
                    feeder.m_7755_().getString()
                );
                stop();
                return;
            }
        }

        // Call parent update
        super.update();
    }

    /**
     * TimedTask.tick calls this on every active tick once progress reaches maxProgress and never
     * stops the task itself, so every path here ends in stop() to keep the feed from running
     * twice.
     */
    @Override
    protected void onComplete() {
        // Re-validate before completing
        if (!isTargetValid()) {
            RenmeVioMod.LOGGER.warn(
                "[ForceFeedingTask] Target entity no longer valid, cancelling task"
            );
            stop();
            return;
        }

        if (feeder == null || !feeder.m_6084_()) {
            RenmeVioMod.LOGGER.warn(
                "[ForceFeedingTask] Feeder no longer valid, cancelling task"
            );
            stop();
            return;
        }

        // Get current food from source slot
        ItemStack slotStack = feeder.m_150109_().m_8020_(sourceSlot);
        // A failed slot check stops without feeding. Past it, only Player and EntityDamsel targets
        // are fed; any other LivingEntity still gets the sound, the messages and the completion
        // packets.
        if (slotStack.m_41619_() || !slotStack.m_41720_().m_41472_()) {
            RenmeVioMod.LOGGER.warn(
                "[ForceFeedingTask] Food item no longer in slot {}, cancelling",
                sourceSlot
            );
            stop();
            return;
        }

        // Apply feeding effect
        RenmeVioMod.LOGGER.info(
            "[ForceFeedingTask] Force feeding complete for {}",
            targetEntity.m_7755_().getString()
        );

        // Handle Player targets
        if (targetEntity instanceof Player targetPlayer) {
            targetPlayer.m_5584_(targetPlayer.m_9236_(), slotStack.m_41777_());
            slotStack.m_41774_(1);
        }
        // Handle EntityDamsel targets
        else if (targetEntity instanceof EntityDamsel damsel) {
            // The damsel receives the feeder and the live slot stack, so any change to the food
            // count is left to feedByPlayer.
            damsel.feedByPlayer(feeder, slotStack);
        }

        // Play eating sound
        targetEntity
            .m_9236_()
            .m_6263_(
                null,
                targetEntity.m_20185_(),
                targetEntity.m_20186_(),
                targetEntity.m_20189_(),
                SoundEvents.f_11912_,
                SoundSource.PLAYERS,
                1.0f,
                1.0f
            );

        // Notify feeder
        String targetName = targetEntity.m_7755_().getString();
        // Both names are taken before stop(), and each completion packet carries the other party's
        // name: the target's packet gets feederName with isFeeder false, the feeder's gets
        // targetName with isFeeder true.
        String feederName = feeder.m_7755_().getString();

        if (feeder instanceof ServerPlayer serverFeeder) {
            serverFeeder.m_5661_(
                Component.m_237113_("You force fed " + targetName + ".").m_130940_(
                    ChatFormatting.GRAY
                ),
                true
            );
        }

        // Notify target
        if (targetEntity instanceof ServerPlayer serverTarget) {
            serverTarget.m_5661_(
                Component.m_237113_("You have been force fed.").m_130940_(
                    ChatFormatting.GRAY
                ),
                true
            );
        }

        // Stop the task
        stop();

        // Send completion packets (state=-1 means completed)
        if (targetEntity instanceof ServerPlayer serverTarget) {
            com.renmevio.remake.network.action.PacketForceFeeding completionPacket =
                new com.renmevio.remake.network.action.PacketForceFeeding(
                    -1,
                    getMaxSeconds(),
                    false,
                    feederName
                );
            com.renmevio.remake.network.ModNetwork.sendToPlayer(
                completionPacket,
                serverTarget
            );
        }
        if (feeder instanceof ServerPlayer serverFeeder) {
            com.renmevio.remake.network.action.PacketForceFeeding completionPacket =
                new com.renmevio.remake.network.action.PacketForceFeeding(
                    -1,
                    getMaxSeconds(),
                    true,
                    targetName
                );
            com.renmevio.remake.network.ModNetwork.sendToPlayer(
                completionPacket,
                serverFeeder
            );
        }
    }

    @Override
    public void sendProgressPackets() {
        // Nothing is sent once stopped, which includes after onComplete, so the completion packets
        // are not followed by further progress from this task.
        if (this.stopped) return;

        // A null feeder is shown to the target as Someone; targetEntity cannot be null because the
        // TimedInteractTask constructor already reads its UUID.
        String feederName =
            feeder != null ? feeder.m_7755_().getString() : "Someone";
        String targetName = targetEntity.m_7755_().getString();

        // Send progress to the target (victim)
        if (targetEntity instanceof ServerPlayer serverTarget) {
            // getState is whole seconds of progress rounded down, so 2.9 seconds' worth of ticks
            // is sent as 2.
            PacketForceFeeding victimPacket =
                new PacketForceFeeding(
                    this.getState(),
                    this.getMaxSeconds(),
                    false, // isFeeder = false (victim)
                    feederName
                );
            ModNetwork.sendToPlayer(
                victimPacket,
                serverTarget
            );
        }

        // Send progress to the feeder
        if (feeder instanceof ServerPlayer serverFeeder) {
            PacketForceFeeding feederPacket =
                new PacketForceFeeding(
                    this.getState(),
                    this.getMaxSeconds(),
                    true, // isFeeder = true
                    targetName
                );
            ModNetwork.sendToPlayer(
                feederPacket,
                serverFeeder
            );
        }
    }
}
