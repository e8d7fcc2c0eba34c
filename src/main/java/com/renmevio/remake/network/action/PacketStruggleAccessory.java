package com.renmevio.remake.network.action;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemLockpick;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.struggle.StruggleAccessory;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Struggle packet for bondage accessories using new StruggleState system.
 *
 * Uses StruggleAccessory to track stress separately for each accessory,
 * allowing the player to focus on one accessory at a time for faster unlocking.
 *
 * Handles both struggle (stress) and lockpick (runes) for accessories.
 * Uses intermittent lockpick system (attemptPick) instead of one-shot.
 */
public class PacketStruggleAccessory {

    /**
     * The slot comes from the client. The server acts only when that slot holds a locked
     * ILockable.
     */
    private final BondageItemType slotType;
    private final boolean useLockpick; // true = lockpick mode, false = struggle mode

    public PacketStruggleAccessory(BondageItemType slotType, boolean useLockpick) {
        this.slotType = slotType;
        this.useLockpick = useLockpick;
    }

    public void encode(FriendlyByteBuf buf) {
        // encode and decode must keep this order: slotType first, then useLockpick.
        buf.m_130068_(slotType);
        buf.writeBoolean(useLockpick);
    }

    public static PacketStruggleAccessory decode(FriendlyByteBuf buf) {
        BondageItemType slotType = buf.m_130066_(BondageItemType.class);
        boolean useLockpick = buf.readBoolean();
        return new PacketStruggleAccessory(slotType, useLockpick);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Rate limiting
            if (!PacketRateLimiter.allowPacket(player, "struggle")) {
                // Lockpick and struggle modes share the one "struggle" bucket, so together they
                // get 5 in a row, then one per second.
                return;
            }

            handleServer(player);
        });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer player) {
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) {
            RenmeVioMod.LOGGER.warn("[PACKET] PacketStruggleAccessory received but PlayerBindState is null for {}", player.m_7755_().getString());
            return;
        }

        // Check if the slot has an accessory
        ItemStack targetStack = BondageInventoryHelper.getItemStackFromSlot(player, slotType);
        // An empty slot is logged and dropped, and no inventory sync is sent.
        if (targetStack.m_41619_()) {
            RenmeVioMod.LOGGER.warn("[PACKET] PacketStruggleAccessory: slot {} is empty", slotType);
            return;
        }

        // Only lockable items can be struggled against or picked
        if (targetStack.m_41720_() instanceof ILockable lockable) {
            // Check if item is actually locked
            if (!lockable.isLocked(targetStack)) {
                // Unlocked items are rejected in both modes before any attempt is made.
                RenmeVioMod.LOGGER.warn("[PACKET] PacketStruggleAccessory: item is not locked");
                return;
            }

            if (useLockpick) {
                // Lockpick mode - use intermittent system
                handleLockpick(player, state, targetStack, lockable);
            } else {
                // Struggle mode - use stress system
                handleStruggle(player, state, targetStack, lockable);
            }

            // Sync runs after every attempt on a locked lockable, whatever the outcome. This
            // includes when handleLockpick returns early for lack of a lockpick.
            SyncManager.syncInventory(player);
        } else {
            RenmeVioMod.LOGGER.warn("[PACKET] PacketStruggleAccessory: item is not lockable");
        }
    }

    /**
     * Handle lockpick attempt - uses intermittent system
     */
    private void handleLockpick(ServerPlayer player, PlayerBindState state,
            ItemStack targetStack, ILockable lockable) {
        ItemStack lockpickStack =
            ItemLockpick.findLockpickInInventory(player);
        // Without a lockpick nothing is attempted, though the caller still syncs the inventory.
        if (lockpickStack.m_41619_()) {
            RenmeVioMod.LOGGER.warn("[PACKET] PacketStruggleAccessory: no lockpick in inventory");
            return;
        }

        // attemptPick decides the outcome; its result is only logged here.
        ItemLockpick.PickResult result =
            ItemLockpick.attemptPick(player, state,
                lockpickStack, targetStack, slotType);

        RenmeVioMod.LOGGER.info("[PACKET] PacketStruggleAccessory: lockpick result = {} for {} on {}",
            result, player.m_7755_().getString(), slotType);
    }

    /**
     * Handle struggle attempt - uses stress system
     */
    private void handleStruggle(ServerPlayer player, PlayerBindState state,
            ItemStack targetStack, ILockable lockable) {
        // A new StruggleAccessory is built for every packet, keyed only by slotType.
        StruggleAccessory struggleState = new StruggleAccessory(slotType);
        struggleState.struggle(state);

        RenmeVioMod.LOGGER.debug("[PACKET] PacketStruggleAccessory: struggle attempt on {} for {}",
            slotType, player.m_7755_().getString());
    }
}
