package com.renmevio.remake.network.slave;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet: Master manages slave's bondage items remotely.
 *
 * Allows masters to lock, unlock, or remove bondage items on a
 * nearby collared target, or toggle bondage service on its collar.
 *
 * Client → Server
 *
 * Master Key Detection:
 * - Client provides claimsMasterKey boolean
 * - Server re-verifies via verifyMasterKey() in the lock/unlock handlers
 *   and rejects the request if the claim is false
 *
 * Two-Tier Authorization:
 * - Operator (OP, permission level 2+) can manage any target's items
 * - Collar owner can manage their own slave's items
 *
 * Validates that the player actually holds the key before locking.
 * Requests are rate limited.
 */
public class PacketSlaveItemManage {

    /**
     * Action types for item management.
     */
    public enum Action {
        LOCK, // Lock an unlocked item
        UNLOCK, // Unlock a locked item (requires matching key or Master Key)
        REMOVE, // Remove item (only if unlocked)
        TOGGLE_BONDAGE_SERVICE, // Toggle bondage service on collar
    }

    // Target slave's UUID (do NOT use entity ID - it's not stable)
    private final UUID targetEntityUUID;

    // Which bondage item slot to act on
    private final BondageItemType slotType;

    // What action to perform
    private final Action action;

    // Key UUID to use for lock/unlock operation (may be null)
    private final UUID keyUUID;

    // Whether the client claims to be using a Master Key (server re-verifies)
    private final boolean isMasterKey;

    /**
     * Constructor.
     *
     * @param targetEntityUUID UUID of the slave entity
     * @param slotType Which bondage slot to manage (BIND, GAG, etc.)
     * @param action What to do (LOCK, UNLOCK, REMOVE, TOGGLE_BONDAGE_SERVICE)
     * @param keyUUID Key UUID for lock/unlock (null if not applicable)
     * @param isMasterKey Whether the client claims Master Key was used (server re-verifies)
     */
    public PacketSlaveItemManage(
        UUID targetEntityUUID,
        BondageItemType slotType,
        Action action,
        UUID keyUUID,
        boolean isMasterKey
    ) {
        this.targetEntityUUID = targetEntityUUID;
        this.slotType = slotType;
        this.action = action;
        this.keyUUID = keyUUID;
        this.isMasterKey = isMasterKey;
    }

    /**
     * The field order written here must match decode exactly.
     */
    public static void encode(PacketSlaveItemManage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetEntityUUID);
        buf.m_130068_(msg.slotType);
        buf.m_130068_(msg.action);
        // A presence flag precedes the optional key UUID, so a null key round-trips as null.
        buf.writeBoolean(msg.keyUUID != null);
        if (msg.keyUUID != null) {
            buf.m_130077_(msg.keyUUID);
        }
        buf.writeBoolean(msg.isMasterKey);
    }

    /**
     * Fields are read in exactly the order encode writes them: target, slot, action, optional key,
     * then the master-key flag. Changing one side without the other corrupts every later field.
     */
    public static PacketSlaveItemManage decode(FriendlyByteBuf buf) {
        UUID targetEntityUUID = buf.m_130259_();
        BondageItemType slotType = buf.m_130066_(BondageItemType.class);
        Action action = buf.m_130066_(Action.class);
        // The key UUID is read only when the preceding flag is true; otherwise it stays null.
        UUID keyUUID = buf.readBoolean() ? buf.m_130259_() : null;
        boolean isMasterKey = buf.readBoolean();
        return new PacketSlaveItemManage(
            targetEntityUUID,
            slotType,
            action,
            keyUUID,
            isMasterKey
        );
    }

    public static void handle(
        PacketSlaveItemManage msg,
        Supplier<NetworkEvent.Context> ctx
    ) {
        // The checks and item changes run in enqueued work, not on the network thread. The packet
        // is marked handled right away, even though the work runs later.
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // A null sender means no connected player sent this, so nothing is done.
                if (sender == null) return;

                // Rate limiting
                if (!PacketRateLimiter.allowPacket(sender, "action")) {
                    SystemMessageManager.sendToPlayer(
                        sender,
                        SystemMessageManager.MessageCategory.ERROR,
                        "Too fast! Wait a moment."
                    );
                    return;
                }

                // Find target entity by UUID (entity ID is not stable)
                LivingEntity targetEntity = findTargetEntity(
                    sender,
                    msg.targetEntityUUID
                );
                // An unknown or out-of-range target is dropped with only a debug log and no
                // message to the sender.
                if (targetEntity == null) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketSlaveItemManage] Target entity not found: {}",
                        msg.targetEntityUUID
                    );
                    return;
                }

                // Security: Sender must be close (5 blocks) to target
                if (sender.m_20270_(targetEntity) > 5.0) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketSlaveItemManage] Sender too far from target"
                    );
                    SystemMessageManager.sendToPlayer(
                        sender,
                        SystemMessageManager.MessageCategory.ERROR,
                        "Too far! Get closer to manage items."
                    );
                    return;
                }

                // Get target's kidnapped state
                I_Kidnapped targetState = KidnappedHelper.getKidnappedState(
                    targetEntity
                );
                // Entities without a kidnapped state cannot carry bondage slots, so the request
                // ends here.
                if (targetState == null) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketSlaveItemManage] Target has no kidnapped state"
                    );
                    return;
                }

                // Security: Sender must own the target (collar owner check)
                if (!targetState.hasCollar()) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketSlaveItemManage] Target has no collar"
                    );
                    return;
                }

                ItemStack collarStack = targetState.getCurrentCollar();
                if (
                    collarStack.m_41720_() instanceof
                    com.renmevio.remake.items.base.ItemCollar collar
                ) {
                    // Two-tier authorization:
                    // Operators can manage any player, collar owners can manage their own
                    if (!collar.isOwner(collarStack, sender)) {
                        // A non-owner passes only with permission level 2. Otherwise the request
                        // is dropped without any message to the sender.
                        if (!sender.m_20310_(2)) {
                            RenmeVioMod.LOGGER.debug(
                                "[PacketSlaveItemManage] Sender is not collar owner and not admin"
                            );
                            return;
                        }
                    }
                }

                // Get the item in the specified slot
                ItemStack itemStack = getItemFromSlot(
                    targetState,
                    msg.slotType
                );
                // Every action, including TOGGLE_BONDAGE_SERVICE, needs a non-empty item in the
                // requested slot. The toggle then works on collarStack, not on this item. Past
                // this point, every handler receives a non-empty stack.
                if (itemStack.m_41619_()) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketSlaveItemManage] Slot {} is empty",
                        msg.slotType
                    );
                    SystemMessageManager.sendToPlayer(
                        sender,
                        SystemMessageManager.MessageCategory.ERROR,
                        "Slot " + msg.slotType.name() + " is empty."
                    );
                    return;
                }

                // Perform the action
                switch (msg.action) {
                    case LOCK -> handleLock(
                        sender,
                        targetEntity,
                        targetState,
                        msg.slotType,
                        itemStack,
                        msg.keyUUID,
                        msg.isMasterKey
                    );
                    case UNLOCK -> handleUnlock(
                        sender,
                        targetEntity,
                        targetState,
                        msg.slotType,
                        itemStack,
                        msg.keyUUID,
                        msg.isMasterKey
                    );
                    case REMOVE -> handleRemove(
                        sender,
                        targetEntity,
                        targetState,
                        msg.slotType,
                        itemStack,
                        msg.keyUUID,
                        msg.isMasterKey
                    );
                    case TOGGLE_BONDAGE_SERVICE -> handleToggleBondageService(
                        sender,
                        targetEntity,
                        targetState,
                        collarStack
                    );
                }

                // Force sync to target (works for both players and NPCs)
                if (targetEntity instanceof ServerPlayer targetPlayer) {
                    SyncManager.syncAll(targetPlayer);
                } else {
                    // For NPCs: force update via state reconstruction
                    forceNpcSlotSync(targetState, msg.slotType);
                }

                RenmeVioMod.LOGGER.debug(
                    "[PacketSlaveItemManage] {} performed {} on {}'s {} slot",
                    sender.m_7755_().getString(),
                    msg.action,
                    targetEntity.m_7755_().getString(),
                    msg.slotType
                );
            });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Find a living entity by UUID.
     */
    private static LivingEntity findTargetEntity(
        ServerPlayer sender,
        UUID targetUUID
    ) {
        // First check online players
        Player player = sender.m_9236_().m_46003_(targetUUID);
        // Players are found anywhere in the sender's level. Other living entities are found only
        // inside the sender's box expanded by 64.
        if (player != null) return player;

        // Then check loaded entities
        AABB searchBox = sender.m_20191_().m_82400_(64.0); // Large radius
        for (LivingEntity entity : sender
            .m_9236_()
            .m_45976_(LivingEntity.class, searchBox)) {
            // The first entity whose UUID matches is returned; null means none was found.
            if (entity.m_20148_().equals(targetUUID)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Get item from target's kidnapped state by slot type.
     */
    private static ItemStack getItemFromSlot(
        I_Kidnapped state,
        BondageItemType slotType
    ) {
        // Each slot type maps to one getter. A slot type not listed here throws.
        return switch (slotType) {
            case BIND -> state.getCurrentBind();
            case GAG -> state.getCurrentGag();
            case BLINDFOLD -> state.getCurrentBlindfold();
            case COLLAR -> state.getCurrentCollar();
            case EARPLUGS -> state.getCurrentEarplugs();
            case CLOTHES -> state.getCurrentClothes();
            case MITTENS -> state.getCurrentMittens();
            default -> throw new IncompatibleClassChangeError();
        };
    }

    /**
     * Verify that the player actually holds a Master Key in their hands.
     * This prevents spoofing via the isMasterKey flag in the packet.
     */
    private static boolean verifyMasterKey(ServerPlayer player) {
        // Only the two hands count; a Master Key elsewhere in the inventory does not.
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();

        return (
            mainHand.m_41720_() ==
                com.renmevio.remake.items.ModItems.MASTER_KEY.get() ||
            offHand.m_41720_() ==
                com.renmevio.remake.items.ModItems.MASTER_KEY.get()
        );
    }

    /**
     * Verify that the player actually has a key with the given UUID.
     * Searches the main inventory (including hotbar) and the offhand.
     *
     * Prevents keyUUID spoofing by verifying the player possesses the key.
     *
     * @param player The server player
     * @param keyUUID The key UUID to verify (may be null)
     * @return true if player has a key with this UUID, false otherwise or if keyUUID is null
     */
    private static boolean verifyPlayerHasKey(ServerPlayer player, UUID keyUUID) {
        // A null key never matches, so callers treat it as holding no key.
        if (keyUUID == null) {
            // No key UUID provided
            return false;
        }

        // Search player inventory for a key with matching UUID
        // This includes both main inventory AND hotbar (slots 0-8)
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (
                stack.m_41720_() instanceof
                    com.renmevio.remake.items.ItemKey keyItem
            ) {
                UUID stackKeyUUID = keyItem.getKeyUUID(stack);
                // The comparison is made on the requested UUID, which is non-null here, so a key
                // stack without a UUID never matches.
                if (keyUUID.equals(stackKeyUUID)) {
                    return true;
                }
            }
        }

        // Also check offhand
        ItemStack offhand = player.m_21206_();
        // The offhand is checked separately from the list scanned above.
        if (
            offhand.m_41720_() instanceof com.renmevio.remake.items.ItemKey keyItem
        ) {
            UUID stackKeyUUID = keyItem.getKeyUUID(offhand);
            if (keyUUID.equals(stackKeyUUID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Handle LOCK action.
     * Requires: no Master Key held, and a key UUID the player actually holds.
     *
     * Verifies the Master Key claim server-side and that the player
     * actually has the key before locking.
     */
    private static void handleLock(
        ServerPlayer sender,
        LivingEntity target,
        I_Kidnapped targetState,
        BondageItemType slotType,
        ItemStack itemStack,
        UUID keyUUID,
        boolean clientClaimsMasterKey
    ) {
        // Re-verify Master Key server-side using verifyMasterKey()
        // Note: Master Key CANNOT lock - it can only unlock.
        // The keyUUID for lock MUST match a key the player holds.
        boolean actuallyHasMasterKey = verifyMasterKey(sender);
        // Holding a Master Key in either hand blocks locking entirely, even when a valid regular
        // key is also in the inventory.
        if (actuallyHasMasterKey) {
            // Master Key has no UUID, cannot be used to lock
            RenmeVioMod.LOGGER.debug(
                "[PacketSlaveItemManage] Master key cannot lock items"
            );
            return;
        }

        // Log potential spoofing attempt if the client lied about master key
        if (clientClaimsMasterKey && !actuallyHasMasterKey) {
            RenmeVioMod.LOGGER.warn(
                "SECURITY: Player {} attempted to spoof Master Key in LOCK operation!",
                sender.m_7755_().getString()
            );
            return;
        }

        // keyUUID is required for locking
        if (keyUUID == null) {
            RenmeVioMod.LOGGER.debug(
                "[PacketSlaveItemManage] No key UUID provided for locking"
            );
            return;
        }

        // Verify player actually has this key
        if (!verifyPlayerHasKey(sender, keyUUID)) {
            RenmeVioMod.LOGGER.warn(
                "SECURITY: Player {} attempted to lock with non-existent key UUID {}!",
                sender.m_7755_().getString(),
                keyUUID
            );
            return;
        }

        // A lock needs a padlock attached (isLockable) and the item not already locked. Only then
        // is the key UUID recorded.
        if (itemStack.m_41720_() instanceof ILockable lockable) {
            // Must have padlock attached to lock
            if (!lockable.isLockable(itemStack)) {
                RenmeVioMod.LOGGER.debug(
                    "[PacketSlaveItemManage] Item has no padlock attached. Use padlock first."
                );
                return;
            }
            if (lockable.isLocked(itemStack)) {
                RenmeVioMod.LOGGER.debug(
                    "[PacketSlaveItemManage] Item is already locked"
                );
                return;
            }
            // Store the key UUID that is locking this item
            lockable.setLockedByKeyUUID(itemStack, keyUUID);

            // Item Durability System: Add lock resistance to bind
            if (
                slotType == BondageItemType.BIND &&
                itemStack.m_41720_() instanceof com.renmevio.remake.items.base.ItemBind bind
            ) {
                // Lock resistance is added on top of the current value. For example, a current 40
                // plus a lock resistance of 60 stores 100. Locking twice cannot stack it, because
                // already-locked items return above.
                int currentResistance = bind.getCurrentResistance(
                    itemStack,
                    target
                );
                int lockResistance = lockable.getLockResistance();
                bind.setCurrentResistance(
                    itemStack,
                    currentResistance + lockResistance
                );
                RenmeVioMod.LOGGER.info(
                    "[PacketSlaveItemManage] Added {} lock resistance to bind (total: {})",
                    lockResistance,
                    currentResistance + lockResistance
                );
            }

            RenmeVioMod.LOGGER.info(
                "[PacketSlaveItemManage] {} locked {}'s {} with key {}",
                sender.m_7755_().getString(),
                target.m_7755_().getString(),
                slotType,
                keyUUID
            );
        } else {
            // Items that are not ILockable cannot be locked, and the request is ignored.
            RenmeVioMod.LOGGER.debug(
                "[PacketSlaveItemManage] Item is not ILockable: {}",
                itemStack
            );
        }
    }

    /**
     * Handle UNLOCK action.
     * Requires: Master Key OR (player has key with UUID + UUID matches locking key UUID)
     *
     * Verifies the Master Key claim server-side and that the player
     * actually has the key before unlocking.
     */
    private static void handleUnlock(
        ServerPlayer sender,
        LivingEntity target,
        I_Kidnapped targetState,
        BondageItemType slotType,
        ItemStack itemStack,
        UUID keyUUID,
        boolean clientClaimsMasterKey
    ) {
        if (itemStack.m_41720_() instanceof ILockable lockable) {
            // Unlocking an item that is not locked does nothing.
            if (!lockable.isLocked(itemStack)) {
                RenmeVioMod.LOGGER.debug(
                    "[PacketSlaveItemManage] Item is not locked"
                );
                return;
            }

            // Re-verify Master Key server-side using verifyMasterKey()
            boolean actuallyHasMasterKey = verifyMasterKey(sender);

            // Log potential spoofing attempt
            if (clientClaimsMasterKey && !actuallyHasMasterKey) {
                RenmeVioMod.LOGGER.warn(
                    "SECURITY: Player {} attempted to spoof Master Key in UNLOCK operation!",
                    sender.m_7755_().getString()
                );
                return;
            }

            // With a Master Key in hand, both the possession check and the key match are skipped,
            // so any locked item in reach can be unlocked.
            if (!actuallyHasMasterKey) {
                // Regular key - verify player actually has the key
                UUID lockedByUUID = lockable.getLockedByKeyUUID(itemStack);

                // Only verify if keyUUID is provided
                if (keyUUID != null) {
                    // Verify player actually has this key
                    if (!verifyPlayerHasKey(sender, keyUUID)) {
                        RenmeVioMod.LOGGER.warn(
                            "SECURITY: Player {} attempted to unlock with non-existent key UUID {}!",
                            sender.m_7755_().getString(),
                            keyUUID
                        );
                        return;
                    }
                }

                // If locked with a specific key UUID, verify it matches
                if (lockedByUUID != null && !lockedByUUID.equals(keyUUID)) {
                    RenmeVioMod.LOGGER.debug(
                        "[PacketSlaveItemManage] Wrong key! Item locked by different key"
                    );
                    return;
                }
            }

            // Clear tracking UUID (no longer locked by anyone)
            lockable.setLockedByKeyUUID(itemStack, null);
            // Item Durability System: Clear lock resistance tracking
            lockable.clearLockResistance(itemStack);
            RenmeVioMod.LOGGER.info(
                "[PacketSlaveItemManage] {} unlocked {}'s {} (masterKey={})",
                sender.m_7755_().getString(),
                target.m_7755_().getString(),
                slotType,
                actuallyHasMasterKey
            );
        } else {
            RenmeVioMod.LOGGER.debug(
                "[PacketSlaveItemManage] Item is not ILockable: {}",
                itemStack
            );
        }
    }

    /**
     * Handle REMOVE action.
     * Requires: Item must NOT be locked
     */
    private static void handleRemove(
        ServerPlayer sender,
        LivingEntity target,
        I_Kidnapped targetState,
        BondageItemType slotType,
        ItemStack itemStack,
        UUID keyUUID,
        boolean isMasterKey
    ) {
        // Don't remove locked items (safety check)
        if (
            itemStack.m_41720_() instanceof ILockable lockable &&
            lockable.isLocked(itemStack)
        ) {
            RenmeVioMod.LOGGER.debug(
                "[PacketSlaveItemManage] Cannot remove: item is locked!"
            );
            return;
        }

        // Remove the item from the slot (works for both players and NPCs)
        ItemStack removed = removeFromSlot(targetState, slotType);
        // An empty result means there was nothing to take off, so nothing is given or logged.
        if (!removed.m_41619_()) {
            // Give to the master, drop if inventory is full
            if (!sender.m_150109_().m_36054_(removed.m_41777_())) {
                sender.m_36176_(removed.m_41777_(), false);
            }

            RenmeVioMod.LOGGER.info(
                "[PacketSlaveItemManage] {} removed {} from {}'s {} slot",
                sender.m_7755_().getString(),
                removed.m_41611_().getString(),
                target.m_7755_().getString(),
                slotType
            );
        }
    }

    // ========== Bondage Service Toggle ==========

    /**
     * Handle TOGGLE_BONDAGE_SERVICE action.
     * Toggles the bondage service flag on the target's collar.
     *
     * Requires the collar to have a cell assigned.
     *
     * @param sender The master toggling the service
     * @param target The slave whose collar to modify
     * @param targetState The slave's kidnapped state
     * @param collarStack The slave's collar ItemStack
     */
    private static void handleToggleBondageService(
        ServerPlayer sender,
        LivingEntity target,
        com.renmevio.remake.state.I_Kidnapped targetState,
        ItemStack collarStack
    ) {
        // An empty or non-ItemCollar stack ends the toggle with only a debug log.
        if (
            collarStack.m_41619_() ||
            !(collarStack.m_41720_() instanceof com.renmevio.remake.items.base.ItemCollar collar)
        ) {
            RenmeVioMod.LOGGER.debug(
                "[PacketSlaveItemManage] No collar for bondage service toggle"
            );
            return;
        }

        // Bondage service requires a cell assigned
        if (!collar.hasCellAssigned(collarStack)) {
            RenmeVioMod.LOGGER.debug(
                "[PacketSlaveItemManage] Cannot enable bondage service: no cell configured"
            );
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.ERROR,
                "Cannot enable Bondage Service: Assign a cell first!"
            );
            return;
        }

        // Toggle the bondage service flag
        boolean currentState = collar.isBondageServiceEnabled(collarStack);
        collar.setBondageServiceEnabled(collarStack, !currentState);

        // newState describes the value after the flip: "enabled" when the service was previously
        // off.
        String newState = !currentState ? "enabled" : "disabled";
        RenmeVioMod.LOGGER.info(
            "[PacketSlaveItemManage] {} {} bondage service on {}'s collar",
            sender.m_7755_().getString(),
            newState,
            target.m_7755_().getString()
        );

        // Send feedback message
        SystemMessageManager.sendChatToPlayer(
            sender,
            "Bondage Service " + newState + " on " +
                target.m_7755_().getString(),
            !currentState ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY
        );
    }

    /**
     * Remove item from slot and return the removed ItemStack.
     */
    private static ItemStack removeFromSlot(
        I_Kidnapped state,
        BondageItemType slotType
    ) {
        // The slot mapping matches getItemFromSlot. A slot type not listed here throws.
        return switch (slotType) {
            case BIND -> state.takeBindOff();
            case GAG -> state.takeGagOff();
            case BLINDFOLD -> state.takeBlindfoldOff();
            case COLLAR -> state.takeCollarOff();
            case EARPLUGS -> state.takeEarplugsOff();
            case CLOTHES -> state.takeClothesOff();
            case MITTENS -> state.takeMittensOff();
            default -> throw new IncompatibleClassChangeError();
        };
    }

    /**
     * Force NPC entity to sync slot changes.
     *
     * Re-applies the current item in the slot (take off, put back on)
     * so the state change is propagated.
     */
    private static void forceNpcSlotSync(
        I_Kidnapped state,
        BondageItemType slotType
    ) {
        // Get current item in slot (after modification)
        ItemStack current = getItemFromSlot(state, slotType);

        // After a REMOVE the slot is empty, so no re-apply happens.
        if (current.m_41619_()) {
            // Slot is now empty - nothing to re-apply
            return;
        }

        // For non-empty slots, re-apply the item to force a state refresh
        switch (slotType) {
            case BIND -> {
                state.takeBindOff();
                state.putBindOn(current);
            } // Force state refresh
            case GAG -> {
                state.takeGagOff();
                state.putGagOn(current);
            }
            case BLINDFOLD -> {
                state.takeBlindfoldOff();
                state.putBlindfoldOn(current);
            }
            case COLLAR -> {
                state.takeCollarOff();
                state.putCollarOn(current);
            }
            case EARPLUGS -> {
                state.takeEarplugsOff();
                state.putEarplugsOn(current);
            }
            case CLOTHES -> {
                state.takeClothesOff();
                state.putClothesOn(current);
            }
            case MITTENS -> {
                state.takeMittensOff();
                state.putMittensOn(current);
            }
        }
    }
}
