/*
 * Resolves a client's SHOCK, LOCATE or FREE request against a target UUID and runs it on the
 * server. handle rate-limits and queues handleServer, which looks for the target first among the
 * sender's formal captives, at any distance, then among nearby entities whose collar the sender
 * owns. Every action except LOCATE must then pass a same-dimension and range check before the
 * switch picks the action handler. encode and decode must keep the same field order, UUID first
 * and then the action.
 */
package com.renmevio.remake.network.slave;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.PlayerCaptorManager;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet: Client -> Server
 * Action performed on a slave (SHOCK, LOCATE, FREE)
 */
public class PacketSlaveAction {

    /**
     * Serves both as the amount the sender's bounding box is grown when searching for collar-owned
     * targets and as the maximum distance for SHOCK and FREE, so changing it changes both limits
     * together.
     */
    private static final double MAX_INTERACTION_RANGE = 100.0; // blocks

    /**
     * Matched against the UUID of each candidate entity; a UUID that matches no captive and no
     * owned collar ends in a single "not found" error.
     */
    private final UUID targetId;
    private final Action action;

    /**
     * decode rebuilds the constant from the enum class, so client and server need the same
     * constants in the same order.
     */
    public enum Action {
        SHOCK,
        LOCATE,
        FREE,
    }

    public PacketSlaveAction(UUID targetId, Action action) {
        this.targetId = targetId;
        this.action = action;
    }

    /**
     * Writes the UUID before the action; decode reads them back in exactly this order, and
     * swapping either side corrupts the packet.
     */
    public void encode(net.minecraft.network.FriendlyByteBuf buf) {
        buf.m_130077_(targetId);
        buf.m_130068_(action);
    }

    public static PacketSlaveAction decode(
        net.minecraft.network.FriendlyByteBuf buf
    ) {
        UUID targetId = buf.m_130259_();
        Action action = buf.m_130066_(Action.class);
        return new PacketSlaveAction(targetId, action);
    }

    /**
     * The work runs later on the server thread, while setPacketHandled is called at once outside
     * the lambda; a null sender or a request refused by the "action" rate-limit bucket is dropped
     * silently.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx
            .get()
            .enqueueWork(() -> {
                net.minecraft.server.level.ServerPlayer sender =
                    ctx.get().getSender();
                if (sender == null) return;

                // Rate limiting
                if (!PacketRateLimiter.allowPacket(sender, "action")) return;

                handleServer(sender);
            });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Resolution order matters: a target found as a formal captive sets isFormalCaptive, which
     * FREE later uses to choose between freeing the captive and only giving up collar ownership.
     */
    private void handleServer(net.minecraft.server.level.ServerPlayer sender) {
        PlayerBindState senderState = PlayerBindState.getInstance(sender);
        if (senderState == null) {
            RenmeVioMod.LOGGER.warn(
                "[PACKET] PacketSlaveAction: No PlayerBindState for sender {}",
                sender.m_7755_().getString()
            );
            return;
        }

        PlayerCaptorManager manager = senderState.getCaptorManager();

        I_Kidnapped targetCaptive = null;
        // This flag decides how FREE works. A formal captive is freed from captivity; any
        // other target only loses the sender as collar owner.
        boolean isFormalCaptive = false;

        // First try to find in formal captives list
        if (manager != null && manager.hasCaptives()) {
            // Compares the UUID of each captive's living entity with targetId and stops at the
            // first match; captives whose entity is null are skipped.
            for (I_Kidnapped captive : manager.getCaptives()) {
                LivingEntity entity = captive.asLivingEntity();
                if (entity != null && entity.m_20148_().equals(targetId)) {
                    targetCaptive = captive;
                    isFormalCaptive = true;
                    break;
                }
            }
        }

        // If not found in formal captives, search nearby entities with collars the player owns
        // This enables collar control without requiring formal kidnapping
        if (targetCaptive == null) {
            // Targets that are collar-owned but not formal captives are found only inside the
            // sender's bounding box grown by the interaction range, so LOCATE's exemption does not
            // reach further for them. Formal captives are found at any distance.
            AABB searchBox = sender
                .m_20191_()
                .m_82400_(MAX_INTERACTION_RANGE);
            // Only LivingEntity instances inside the grown box are candidates, so a collar-owned
            // target beyond 100 blocks on any axis is never found, even for LOCATE.
            List<LivingEntity> nearbyEntities = sender
                .m_9236_()
                .m_45976_(LivingEntity.class, searchBox);

            for (LivingEntity entity : nearbyEntities) {
                if (!entity.m_20148_().equals(targetId)) continue;

                I_Kidnapped kidnapped =
                    com.renmevio.remake.util.KidnappedHelper.getKidnappedState(entity);
                // An entity with no kidnapped state or no collar is skipped, and only a collar
                // whose owners include the sender is accepted; a match here leaves isFormalCaptive
                // false.
                if (kidnapped == null || !kidnapped.hasCollar()) continue;

                var collarStack = kidnapped.getCurrentCollar();
                if (
                    collarStack.m_41720_() instanceof
                        com.renmevio.remake.items.base.ItemCollar collar &&
                    collar.isOwner(collarStack, sender)
                ) {
                    targetCaptive = kidnapped;
                    break;
                }
            }
        }

        // The same message covers an unknown UUID and a collar the sender does not own, so the
        // sender cannot tell which case happened.
        if (targetCaptive == null) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Target not found or you don't own their collar!"
            );
            return;
        }

        LivingEntity targetEntity = targetCaptive.asLivingEntity();
        String targetName = targetCaptive.getKidnappedName();

        // Dimension and distance check for every action except LOCATE
        if (action != Action.LOCATE) {
            // Compares the two level objects by identity; a target in another level is refused
            // before any distance is measured.
            if (sender.m_9236_() != targetEntity.m_9236_()) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    targetName + " is in a different dimension!"
                );
                return;
            }

            // The distance is truncated for display, e.g. 150.7 blocks gives "Distance: 150
            // blocks, Max: 100".
            double distance = sender.m_20270_(targetEntity);
            if (distance > MAX_INTERACTION_RANGE) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    targetName +
                        " is too far away! (Distance: " +
                        (int) distance +
                        " blocks, Max: " +
                        (int) MAX_INTERACTION_RANGE +
                        ")"
                );
                return;
            }
        }

        // Each handler repeats its own collar checks, since a formal captive reaches this point
        // without any collar having been checked.
        switch (action) {
            case SHOCK:
                handleShock(sender, targetCaptive, targetEntity, targetName);
                break;
            case LOCATE:
                handleLocate(sender, targetCaptive, targetEntity, targetName);
                break;
            case FREE:
                handleFree(
                    sender,
                    targetCaptive,
                    manager,
                    targetName,
                    isFormalCaptive
                );
                break;
        }
    }

    /**
     * Handle SHOCK action
     */
    private void handleShock(
        net.minecraft.server.level.ServerPlayer sender,
        I_Kidnapped target,
        LivingEntity targetEntity,
        String targetName
    ) {
        // Checks run in order: any collar, an ItemCollar, canShock, then permission; the first
        // failing check sends its error and stops.
        if (!target.hasCollar()) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                targetName + " is not wearing a collar!"
            );
            return;
        }

        var collarStack = target.getCurrentCollar();
        if (
            !(collarStack.m_41720_() instanceof
                com.renmevio.remake.items.base.ItemCollar collar)
        ) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                targetName + " is not wearing a shock collar!"
            );
            return;
        }

        if (!collar.canShock()) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                targetName + " is not wearing a shock collar!"
            );
            return;
        }

        // Check permissions
        boolean isOwner = collar.isOwner(collarStack, sender);
        // Stays false unless the collar is an ItemShockCollar, so any other shock-capable collar
        // can be triggered only by an owner.
        boolean isPublic = false;
        if (
            collarStack.m_41720_() instanceof
                com.renmevio.remake.items.ItemShockCollar shockCollar
        ) {
            isPublic = shockCollar.isPublic(collarStack);
        }

        if (isOwner || isPublic) {
            // The reason text names the sender, and 3.0f is passed through to shockKidnapped
            // unchanged.
            target.shockKidnapped(
                " (Remote shock from " +
                    sender.m_7755_().getString() +
                    ")",
                3.0f
            );
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.SHOCKER_TRIGGERED,
                targetName
            );
            RenmeVioMod.LOGGER.debug(
                "[PACKET] {} shocked slave {}",
                sender.m_7755_().getString(),
                targetName
            );
        } else {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "You don't have permission to shock " + targetName + "!"
            );
        }
    }

    /**
     * Handle LOCATE action
     */
    private void handleLocate(
        net.minecraft.server.level.ServerPlayer sender,
        I_Kidnapped target,
        LivingEntity targetEntity,
        String targetName
    ) {
        // LOCATE skipped the range gate in handleServer, so this handler does its own dimension
        // test further down.
        if (!target.hasCollar()) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                targetName + " is not wearing a collar!"
            );
            return;
        }

        var collarStack = target.getCurrentCollar();
        if (
            !(collarStack.m_41720_() instanceof
                com.renmevio.remake.items.base.ItemCollar collar)
        ) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                targetName + " is not wearing a GPS collar!"
            );
            return;
        }

        if (!collar.hasGPS()) {
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                targetName + " is not wearing a GPS collar!"
            );
            return;
        }

        // Check permissions for GPS
        if (
            collarStack.m_41720_() instanceof
                com.renmevio.remake.items.ItemGpsCollar gpsCollar
        ) {
            // Ownership or public tracking is checked only when the collar is an ItemGpsCollar; a
            // GPS-capable collar of another class goes straight to the dimension test.
            boolean isOwner = collar.isOwner(collarStack, sender);
            boolean isPublic = gpsCollar.hasPublicTracking(collarStack);
            if (!isOwner && !isPublic) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "You don't have permission to track " + targetName + "!"
                );
                return;
            }
        }

        // Check if same dimension
        if (
            targetEntity != null &&
            targetEntity
                .m_9236_()
                .m_46472_()
                .equals(sender.m_9236_().m_46472_())
        ) {
            // Reported as truncated whole metres plus a compass word, e.g. 42.9 blocks to the east
            // gives "Name: 42m [EAST]".
            double distance = sender.m_20270_(targetEntity);
            String direction = getDirection(sender, targetEntity);

            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.LOCATOR_DETECTED,
                targetName + ": " + (int) distance + "m [" + direction + "]"
            );
            RenmeVioMod.LOGGER.debug(
                "[PACKET] {} located slave {} at {}m {}",
                sender.m_7755_().getString(),
                targetName,
                (int) distance,
                direction
            );
        } else {
            // Reached when the target entity is null or its dimension key differs from the
            // sender's.
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Cannot locate " + targetName + " (different dimension or offline)!"
            );
        }
    }

    /**
     * Handle FREE action - Direct removal without confirmation
     *
     * <p>Formal captives are freed from their captor; otherwise the
     * sender is removed as owner of the target's collar.
     */
    private void handleFree(
        net.minecraft.server.level.ServerPlayer sender,
        I_Kidnapped target,
        PlayerCaptorManager manager,
        String targetName,
        boolean isFormalCaptive
    ) {
        // This path frees the captive as /renmevio free does and does not call removeOwner on the collar.
        if (isFormalCaptive && manager != null) {
            // For formal captives, free them (off the captive list, leash dropped)
            target.free(true);
            // The formal-captive branch calls free(true) and leaves the collar's owner list
            // untouched.
            SystemMessageManager.sendToPlayer(
                sender,
                "Freed " + targetName + "!",
                ChatFormatting.GREEN
            );
            RenmeVioMod.LOGGER.debug(
                "[PACKET] {} freed captive {}",
                sender.m_7755_().getString(),
                targetName
            );
        } else {
            // Player removing ownership from their collar (collar-control without formal capture)
            var collarStack = target.getCurrentCollar();
            // Ownership is removed by the sender's UUID only, so other owners of the same collar
            // keep control; if the item is not an ItemCollar, nothing happens and no message is
            // sent.
            if (
                collarStack.m_41720_() instanceof
                    com.renmevio.remake.items.base.ItemCollar collar
            ) {
                collar.removeOwner(collarStack, sender.m_20148_());
                SystemMessageManager.sendToPlayer(
                    sender,
                    "Released collar control of " + targetName + "!",
                    ChatFormatting.GREEN
                );
                RenmeVioMod.LOGGER.debug(
                    "[PACKET] {} released collar control of {}",
                    sender.m_7755_().getString(),
                    targetName
                );
            }
        }
    }

    /**
     * Get cardinal direction from source to target
     */
    private String getDirection(LivingEntity source, LivingEntity target) {
        // Uses only the horizontal axes, x growing east and z growing south; height difference is
        // ignored.
        double dx = target.m_20185_() - source.m_20185_();
        double dz = target.m_20189_() - source.m_20189_();

        // The axis with the larger offset wins and a tie goes to the z axis, e.g. dx=10, dz=-3
        // gives EAST, dx=5, dz=5 gives SOUTH, and dx=0, dz=0 gives NORTH because dz>0 is false.
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? "EAST" : "WEST";
        } else {
            return dz > 0 ? "SOUTH" : "NORTH";
        }
    }
}
