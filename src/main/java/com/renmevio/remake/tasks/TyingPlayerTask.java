package com.renmevio.remake.tasks;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.action.PacketTying;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Task that represents a player tying up a target (player or NPC).
 * Handles full gameplay logic including:
 * - Cancelling when the kidnapper moves out of range or loses line of sight
 * - Tying target and consuming the player's bind item
 * - Sending progress/completion packets to involved players
 */
public class TyingPlayerTask extends TyingTask {

    /**
     * Null until set by the six-argument constructor or setKidnapper. While null, update() skips
     * the range and sight checks, and packets name the tyer "Someone".
     */
    private Player kidnapper;

    /** Slot index in the kidnapper's inventory to consume bind from */
    private int sourceSlot = -1;

    /** The player whose inventory to consume from */
    private Player sourcePlayer;

    public TyingPlayerTask(
        ItemStack bind,
        I_Kidnapped kidnappedState,
        LivingEntity targetEntity,
        int tyingTime,
        Level level
    ) {
        // tyingTime is passed to TimedInteractTask as the task's seconds; this constructor leaves
        // the kidnapper null until setKidnapper is called.
        super(bind, kidnappedState, targetEntity, tyingTime, level);
    }

    public TyingPlayerTask(
        ItemStack bind,
        I_Kidnapped kidnappedState,
        LivingEntity targetEntity,
        int tyingTime,
        Level level,
        Player kidnapper
    ) {
        super(bind, kidnappedState, targetEntity, tyingTime, level);
        this.kidnapper = kidnapper;
    }

    public void setKidnapper(Player kidnapper) {
        this.kidnapper = kidnapper;
    }

    /**
     * Set the inventory slot to consume the bind from on completion.
     * @param slot The slot index or -1 for none
     */
    public void setSourceSlot(int slot) {
        // -1 (the default) or any negative slot turns off consumption entirely, even when a source
        // player is set.
        this.sourceSlot = slot;
    }

    /**
     * Set the player whose inventory to consume the bind from.
     * @param player The player owning the bind item
     */
    public void setSourcePlayer(Player player) {
        // Consumption needs both this and a non-negative source slot. The source player does not
        // have to be the kidnapper.
        this.sourcePlayer = player;
    }

    @Override
    public synchronized void update() {
        // --- Range check --- (skip for self-tying: kidnapper == targetEntity)
        boolean isSelfTyping = kidnapper != null && kidnapper.equals(targetEntity);

        // Self-tying skips both checks because the kidnapper and the target are the same entity.
        // The checks run before super.update(), so a cancelled tie never advances.
        if (!isSelfTyping && kidnapper != null && targetEntity != null) {
            // Check distance between kidnapper and target
            double distance = kidnapper.m_20270_(targetEntity);
            // The comparison is strict: at exactly 4.0 the tie goes on, and at 4.1 it is
            // cancelled.
            if (distance > 4.0) {
                RenmeVioMod.LOGGER.debug("[TyingPlayerTask] Kidnapper {} moved too far from target ({} blocks), cancelling",
                    kidnapper.m_7755_().getString(), String.format("%.1f", distance));
                this.stop();
                return;
            }

            // Check line of sight
            if (!kidnapper.m_142582_(targetEntity)) {
                RenmeVioMod.LOGGER.debug("[TyingPlayerTask] Kidnapper {} lost line of sight to target, cancelling",
                    kidnapper.m_7755_().getString());
                this.stop();
                return;
            }
        }

        // Call parent update
        super.update();
    }

    @Override
    public void sendProgressPackets() {
        // Once the task is stopped, no further progress packets go out. This keeps the -1
        // completion packet from onComplete as the last one clients get.
        if (stopped) {
            return;
        }

        // Check if this is self-tying (kidnapper is the same as target)
        boolean isSelfTying = kidnapper != null && kidnapper.equals(targetEntity);

        String kidnapperName = kidnapper != null ? kidnapper.m_7755_().getString() : "Someone";
        String targetName = targetEntity.m_7755_().getString();

        // Self-tying sends a single packet, to the kidnapper only, with "yourself" in place of a
        // name.
        if (isSelfTying) {
            // Self-tying: send a single packet indicating self-tying mode
            if (kidnapper instanceof ServerPlayer serverKidnapper) {
                PacketTying selfTyingPacket = new PacketTying(
                    getState(), getMaxSeconds(), true, "yourself");
                ModNetwork.sendToPlayer(selfTyingPacket, serverKidnapper);
            }
        } else {
            // Normal tying: target sees "being tied by [kidnapper]", kidnapper sees "tying [target]"
            // Send to target (tied player) - shows who is tying them
            if (targetEntity instanceof ServerPlayer serverTarget) {
                // The false flag marks the receiver as the one being tied; the kidnapper's packets
                // pass true.
                PacketTying victimPacket = new PacketTying(
                    getState(), getMaxSeconds(), false, kidnapperName);
                ModNetwork.sendToPlayer(victimPacket, serverTarget);
            }

            // Send to kidnapper - shows who they are tying
            if (kidnapper instanceof ServerPlayer serverKidnapper) {
                PacketTying kidnapperPacket = new PacketTying(
                    getState(), getMaxSeconds(), true, targetName);
                ModNetwork.sendToPlayer(kidnapperPacket, serverKidnapper);
            }
        }
    }

    @Override
    protected void onComplete() {
        // An invalid target is not tied, and its bind is not consumed.
        if (!isTargetValid()) {
            RenmeVioMod.LOGGER.warn("[TyingPlayerTask] Target entity no longer valid, cancelling task");
            this.stop();
            return;
        }

        RenmeVioMod.LOGGER.info("[TyingPlayerTask] Tying complete for {}", targetEntity.m_7755_().getString());

        // 1. Tie the target with one bind of the held stack
        targetState.putBindOn(bind.m_255036_(1));

        // 2. Consume the bind item from the specified slot
        if (sourcePlayer != null && sourceSlot >= 0) {
            // The bind was already put on by this point, so a slot that no longer matches does not
            // undo the tie.
            var slotStack = sourcePlayer.m_150109_().m_8020_(sourceSlot);
            // Verify the slot still contains a bind item before consuming
            if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, bind)) {
                slotStack.m_41774_(1);
                RenmeVioMod.LOGGER.debug("[TyingPlayerTask] Consumed bind item from slot {}", sourceSlot);
            } else {
                // Fallback: search the inventory
                for (int i = 0; i < sourcePlayer.m_150109_().m_6643_(); i++) {
                    var stack = sourcePlayer.m_150109_().m_8020_(i);
                    if (!stack.m_41619_() && ItemStack.m_150942_(stack, bind)) {
                        stack.m_41774_(1);
                        RenmeVioMod.LOGGER.debug("[TyingPlayerTask] Consumed bind item from fallback slot {}", i);
                        break;
                    }
                }
            }
        }

        // 3. Record who tied the damsel
        if (targetEntity instanceof EntityDamsel damsel) {
            damsel.setTiedBy(kidnapper);
        }

        // Stopping before the completion packets makes any later progress call return early
        // instead of sending a progress state after completion.
        this.stop();

        // Check if this is self-tying
        boolean isSelfTyping = kidnapper != null && kidnapper.equals(targetEntity);
        String kidnapperName = kidnapper != null ? kidnapper.m_7755_().getString() : "Someone";
        String targetName = targetEntity.m_7755_().getString();

        if (isSelfTyping) {
            // Self-tying: send completion packet to the kidnapping-player
            if (kidnapper instanceof ServerPlayer serverKidnapper) {
                // -1 in the state field marks completion; progress packets carry getState() there.
                PacketTying completePacket = new PacketTying(-1, getMaxSeconds(), true, "yourself");
                ModNetwork.sendToPlayer(completePacket, serverKidnapper);

                // Deactivate restrained state
                PlayerBindState stateCapability = PlayerBindState.getInstance(serverKidnapper);
                if (stateCapability != null) {
                    // Only the self-tying kidnapper, or a tied player target, has its restrained
                    // state cleared. A kidnapper tying someone else is left unchanged.
                    stateCapability.setRestrainedState(null);
                }
            }
        } else {
            // Normal tying: send completion packets

            // Send to target
            if (targetEntity instanceof ServerPlayer serverTarget) {
                PacketTying completePacket = new PacketTying(
                    -1, getMaxSeconds(), false, kidnapperName);
                ModNetwork.sendToPlayer(completePacket, serverTarget);

                // Deactivate restrained state
                PlayerBindState stateCapability = PlayerBindState.getInstance(serverTarget);
                if (stateCapability != null) {
                    stateCapability.setRestrainedState(null);
                }
            }

            // Send to kidnapper
            if (kidnapper instanceof ServerPlayer serverKidnapper) {
                PacketTying completePacket = new PacketTying(
                    -1, getMaxSeconds(), true, targetName);
                ModNetwork.sendToPlayer(completePacket, serverKidnapper);
            }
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
}
