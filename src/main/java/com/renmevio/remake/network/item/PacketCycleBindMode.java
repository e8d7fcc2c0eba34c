package com.renmevio.remake.network.item;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.RestraintUtils;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

/**
 * Cycles the bind mode of a target's bind item.
 * Only the collar owner (or admin) can cycle the bind mode.
 */
public class PacketCycleBindMode {

    /**
     * Identified by UUID, not entity id, so findTargetEntity can resolve a player anywhere in the
     * sender's level and an NPC by scanning nearby.
     */
    private final UUID targetEntityUUID;

    public PacketCycleBindMode(UUID targetEntityUUID) {
        this.targetEntityUUID = targetEntityUUID;
    }

    public static void encode(PacketCycleBindMode msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetEntityUUID);
    }

    public static PacketCycleBindMode decode(FriendlyByteBuf buf) {
        UUID targetEntityUUID = buf.m_130259_();
        return new PacketCycleBindMode(targetEntityUUID);
    }

    public static void handle(
        PacketCycleBindMode msg,
        Supplier<NetworkEvent.Context> ctx
    ) {
        // enqueueWork defers the body to the server main thread, so the target's state is read and
        // changed there. Checks run in order (rate limit, lookup, reach, state, collar, ownership,
        // bind), and any early return leaves the bind stack untouched.
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;

                // Rate limiting
                if (!PacketRateLimiter.allowPacket(sender, "action")) {
                    return;
                }

                // Find target entity
                LivingEntity targetEntity = findTargetEntity(
                    sender,
                    msg.targetEntityUUID
                );
                if (targetEntity == null) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCycleBindMode] Target entity not found: {}",
                        msg.targetEntityUUID
                    );
                    return;
                }

                // Verify distance (max 10 blocks)
                if (sender.m_20270_(targetEntity) > 10.0) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCycleBindMode] Sender too far from target"
                    );
                    return;
                }

                // Get target's kidnapped state
                I_Kidnapped targetState =
                    KidnappedHelper.getKidnappedState(targetEntity);
                if (targetState == null) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCycleBindMode] Target has no kidnapped state"
                    );
                    return;
                }

                // Check if target has a collar
                if (!targetState.hasCollar()) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCycleBindMode] Target has no collar"
                    );
                    return;
                }

                // Check ownership - only collar owner or admin can cycle bind mode
                ItemStack collarStack = targetState.getCurrentCollar();
                Item heldItem = collarStack.m_41720_();
                if (heldItem instanceof ItemCollar collar) {
                    if (
                        !collar.isOwner(collarStack, sender) &&
                        !sender.m_20310_(2)
                    ) {
                        RenmeVioMod.LOGGER.debug(
                            "[PacketCycleBindMode] Sender is not collar owner and not admin"
                        );
                        return;
                    }
                }

                // Check if target is tied up (has a bind item)
                if (!targetState.isRenmeVio()) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCycleBindMode] Target is not tied up"
                    );
                    return;
                }

                // Get the bind item and cycle its mode
                ItemStack bindStack = targetState.getCurrentBind();
                if (bindStack.m_41619_()) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketCycleBindMode] Target has no bind item"
                    );
                    return;
                }

                // Get old mode before cycling
                BindMode oldMode = ItemBind.getBindMode(bindStack);

                // Cycle the bind mode
                ItemBind.cycleBindMode(bindStack);

                // Get new mode
                BindMode newMode = ItemBind.getBindMode(bindStack);

                // Update speed modifiers based on mode change
                updateSpeedForMode(
                    targetEntity,
                    targetState,
                    bindStack,
                    oldMode,
                    newMode
                );

                // Force client sync for both Player and NPC targets
                if (targetEntity instanceof ServerPlayer targetPlayer) {
                    SyncManager.syncAll(targetPlayer);
                } else {
                    // For NPC targets, re-apply the bind to force a sync
                    forceNpcBindSync(targetState, bindStack);
                }

                RenmeVioMod.LOGGER.debug(
                    "[PacketCycleBindMode] {} changed {}'s bind mode: {} -> {}",
                    sender.m_7755_().getString(),
                    targetEntity.m_7755_().getString(),
                    oldMode,
                    newMode
                );
            });
        // Marked handled at once while the queued work runs later; rejected requests end silently
        // apart from the debug logs.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Find the target entity by UUID.
     * Searches for both players and living entities (NPCs).
     */
    private static LivingEntity findTargetEntity(
        ServerPlayer sender,
        UUID targetUUID
    ) {
        // Try to find as a player first
        Player player = sender.m_9236_().m_46003_(targetUUID);
        if (player != null) {
            return player;
        }

        // Search for NPC entities in the sender's level within a 64-block radius
        AABB searchBox = sender.m_20191_().m_82400_(64.0);
        for (LivingEntity entity : sender
            .m_9236_()
            .m_45976_(LivingEntity.class, searchBox)) {
            if (entity.m_20148_().equals(targetUUID)) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Update speed modifiers when bind mode changes.
     *
     * @param target Target entity
     * @param state Target's kidnapped state
     * @param bindStack The bind item being cycled
     * @param oldMode Previous bind mode
     * @param newMode New bind mode
     */
    private static void updateSpeedForMode(
        LivingEntity target,
        I_Kidnapped state,
        ItemStack bindStack,
        BindMode oldMode,
        BindMode newMode
    ) {
        // Precondition: both modes come from the same stack, read before and after one cycle.
        boolean wasLegsBound = oldMode.hasLegsBound();
        boolean isLegsBound = newMode.hasLegsBound();

        // Only update speed if leg-bound status changed
        if (wasLegsBound == isLegsBound) {
            return;
        }

        // After the equality check only two cases remain, so exactly one of these branches runs.
        if (isLegsBound && !wasLegsBound) {
            // Legs became bound - apply speed reduction
            // Determine if full (movement disabled) based on pose type
            boolean fullImmobilization = false;
            // Only WRAP and LATEX_SACK count as full immobilization. Any other pose, or a stack
            // whose item is not an ItemBind, gets the partial reduction.
            if (bindStack.m_41720_() instanceof ItemBind itemBind) {
                PoseType poseType = itemBind.getPoseType();
                fullImmobilization =
                    (poseType == PoseType.WRAP ||
                        poseType == PoseType.LATEX_SACK);
            }

            RestraintUtils.applyBindSpeedReduction(
                target,
                fullImmobilization
            );

            RenmeVioMod.LOGGER.debug(
                "[PacketCycleBindMode] Applied speed reduction to {} (full={})",
                target.m_7755_().getString(),
                fullImmobilization
            );
        } else if (!isLegsBound && wasLegsBound) {
            // Legs no longer bound - remove speed reduction
            RestraintUtils.removeBindSpeedReduction(target);

            RenmeVioMod.LOGGER.debug(
                "[PacketCycleBindMode] Removed speed reduction from {}",
                target.m_7755_().getString()
            );
        }
    }

    /**
     * Force NPC bind sync by taking the bind off and putting it back on.
     * Used when the target is not a ServerPlayer (NPC).
     *
     * @param state The target's kidnapped state
     * @param bindStack The bind item
     */
    private static void forceNpcBindSync(I_Kidnapped state, ItemStack bindStack) {
        // The same stack is taken off and put back, so the mode it now carries is what gets
        // re-applied. putBindOn must come second or the target is left unbound.
        state.takeBindOff();
        state.putBindOn(bindStack);
    }
}
