package com.renmevio.remake.network.selfbondage;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.state.PlayerBindState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: Player attempts to restrain themselves with the item
 * held in the given hand.
 *
 * <p>Binding items start or continue a self-tying task; gags, blindfolds,
 * mittens and earplugs are equipped directly.
 *
 * <p>Restrictions:
 * <ul>
 *   <li>Player must not already be tied up to self-bind</li>
 *   <li>Accessories cannot be put on while arms are bound</li>
 *   <li>A locked accessory cannot be swapped</li>
 * </ul>
 *
 * @see com.renmevio.remake.items.base.ItemBind binding items
 */
public class PacketSelfBondage {

    private final InteractionHand hand;

    public PacketSelfBondage(InteractionHand hand) {
        this.hand = hand;
    }

    public static void encode(PacketSelfBondage msg, FriendlyByteBuf buf) {
        // The hand is written as an enum. decode must read the same enum class from the same
        // position.
        buf.m_130068_(msg.hand);
    }

    public static PacketSelfBondage decode(FriendlyByteBuf buf) {
        return new PacketSelfBondage(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(
        PacketSelfBondage msg,
        Supplier<NetworkEvent.Context> ctx
    ) {
        // State changes run on the server thread through enqueueWork. The packet is marked handled
        // straight away, before that work runs.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Rate limiting
            if (!PacketRateLimiter.allowPacket(player, "selfbondage")) return;

            // Get the item from the specified hand
            ItemStack stack = player.m_21120_(msg.hand);
            // An empty hand does nothing and gives the player no feedback.
            if (stack.m_41619_()) return;

            Item item = stack.m_41720_();

            // Get kidnapped state for accessories
            var state = com.renmevio.remake.util.KidnappedHelper.getKidnappedState(player);
            // A player without kidnapped state is ignored silently.
            if (state == null) return;

            // Route based on item type
            if (item instanceof com.renmevio.remake.items.base.ItemBind bind) {
                // Held items of any other type fall through these branches, and the packet does
                // nothing.
                handleSelfBind(player, stack, bind, state);
            } else if (item instanceof com.renmevio.remake.items.base.ItemGag) {
                handleSelfAccessory(player, stack, state, "gag",
                    s -> s.isGagged(), s -> s.getCurrentGag(),
                    s -> s.takeGagOff(), (s, i) -> s.putGagOn(i));
            } else if (item instanceof com.renmevio.remake.items.base.ItemBlindfold) {
                handleSelfAccessory(player, stack, state, "blindfold",
                    s -> s.isBlindfolded(), s -> s.getCurrentBlindfold(),
                    s -> s.takeBlindfoldOff(), (s, i) -> s.putBlindfoldOn(i));
            } else if (item instanceof com.renmevio.remake.items.base.ItemMittens) {
                handleSelfAccessory(player, stack, state, "mittens",
                    s -> s.hasMittens(), s -> s.getCurrentMittens(),
                    s -> s.takeMittensOff(), (s, i) -> s.putMittensOn(i));
            } else if (item instanceof com.renmevio.remake.items.base.ItemEarplugs) {
                handleSelfAccessory(player, stack, state, "earplugs",
                    s -> s.hasEarplugs(), s -> s.getCurrentEarplugs(),
                    s -> s.takeEarplugsOff(), (s, i) -> s.putEarplugsOn(i));
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Handle self-binding with an ItemBind.
     */
    private static void handleSelfBind(ServerPlayer player, ItemStack stack,
            com.renmevio.remake.items.base.ItemBind bind,
            com.renmevio.remake.state.I_Kidnapped state) {
        // Check if already tied
        if (state.isRenmeVio()) {
            RenmeVioMod.LOGGER.debug(
                "[SelfBondage] {} tried to self-tie but is already tied",
                player.m_7755_().getString()
            );
            return;
        }

        // Create or get self-tying task
        PlayerBindState playerState = PlayerBindState.getInstance(player);
        if (playerState == null) return;

        // Get self-tie time from gamerule
        int selfTieTime =
            com.renmevio.remake.util.ModGameRules.getTyingPlayerTime(
                player.m_9236_().m_46469_()
            );

        // Create TyingPlayerTask for self-binding
        com.renmevio.remake.tasks.TyingPlayerTask newTask =
            new com.renmevio.remake.tasks.TyingPlayerTask(
                stack.m_41777_(),
                state,
                player,
                selfTieTime,
                player.m_9236_(),
                player
            );

        // Check if we should continue existing task
        com.renmevio.remake.tasks.TyingTask currentTask =
            playerState.getCurrentTyingTask();
        // A new task replaces the stored one when there is none, when it targets someone else,
        // when it is outdated, or when the held stack no longer matches its bind. Switching items
        // partway through therefore starts tying over.
        if (
            currentTask == null ||
            !currentTask.isSameTarget(player) ||
            currentTask.isOutdated() ||
            !ItemStack.m_41728_(currentTask.getBind(), stack)
        ) {
            // Start new task
            newTask.setSourceSlot(player.m_150109_().f_35977_);
            newTask.setSourcePlayer(player);
            playerState.setCurrentTyingTask(newTask);
            newTask.start();
            RenmeVioMod.LOGGER.debug(
                "[SelfBondage] {} started self-tying ({} seconds)",
                player.m_7755_().getString(),
                selfTieTime
            );
        } else {
            // When continuing, the freshly built task is discarded and the stored one is used
            // instead. Each accepted packet calls update() once on that same task.
            newTask = (com.renmevio.remake.tasks.TyingPlayerTask) currentTask;
        }

        // Update task
        newTask.update();

        // If task completed, clear task reference
        if (newTask.isStopped()) {
            // One bind is consumed from the hand only on completion. The task holds its own copy,
            // so the held stack stays untouched while tying is in progress. Clearing the task
            // makes the next packet start fresh.
            stack.m_41774_(1);
            playerState.setCurrentTyingTask(null);
            RenmeVioMod.LOGGER.info(
                "[SelfBondage] {} successfully self-tied",
                player.m_7755_().getString()
            );
        }
    }

    /**
     * Handle self-equipping an accessory (gag, blindfold, etc.).
     *
     * <p>SECURITY:
     * <ul>
     *   <li>Cannot put an accessory in the same slot if one is already equipped and locked</li>
     *   <li>Cannot put an accessory on if arms are bound</li>
     * </ul>
     */
    private static void handleSelfAccessory(ServerPlayer player,
            ItemStack stack,
            com.renmevio.remake.state.I_Kidnapped state,
            String itemType,
            java.util.function.Predicate<com.renmevio.remake.state.I_Kidnapped> isEquipped,
            java.util.function.Function<com.renmevio.remake.state.I_Kidnapped, ItemStack> getCurrent,
            java.util.function.Function<com.renmevio.remake.state.I_Kidnapped, ItemStack> takeOff,
            java.util.function.BiConsumer<com.renmevio.remake.state.I_Kidnapped, ItemStack> putOn) {
        // Check if arms are bound (prevents self-equipping accessories)
        net.minecraft.world.item.ItemStack currentBind = state.getCurrentBind();
        // An empty bind stack means no bind at all, so the mode lookup is skipped.
        if (!currentBind.m_41619_()) {
            com.renmevio.remake.items.base.BindMode mode =
                com.renmevio.remake.items.base.ItemBind.getBindMode(currentBind);
            // Only a mode with the arms bound blocks this. A bind whose mode leaves the arms free
            // does not.
            if (mode.hasArmsBound()) {
                RenmeVioMod.LOGGER.debug(
                    "[SelfBondage] {} can't self-{} - arms are bound",
                    player.m_7755_().getString(), itemType
                );
                return;
            }
        }

        // Check if slot already has an item
        if (isEquipped.test(state)) {
            // Check if current item is locked
            net.minecraft.world.item.ItemStack currentItem = getCurrent.apply(state);
            // A locked item in the slot stops the swap before anything is removed. An unlocked one
            // is taken off and dropped, never destroyed.
            if (currentItem.m_41720_() instanceof com.renmevio.remake.items.base.ILockable locked
                    && locked.isLocked(currentItem)) {
                RenmeVioMod.LOGGER.debug(
                    "[SelfBondage] {} can't swap {} - current is locked",
                    player.m_7755_().getString(), itemType
                );
                return;
            }

            // Remove existing item and drop it
            net.minecraft.world.item.ItemStack old = takeOff.apply(state);
            // takeOff may return an empty stack, and only a non-empty one is dropped.
            if (!old.m_41619_()) {
                state.kidnappedDropItem(old);
                RenmeVioMod.LOGGER.debug(
                    "[SelfBondage] {} swapping {} - dropped old one",
                    player.m_7755_().getString(), itemType
                );
            }
        }

        // Equip a copy of the held accessory
        putOn.accept(state, stack.m_255036_(1));
        // The copy is taken before the shrink. With a single held item, shrinking first would
        // empty the stack, and the slot would then receive an empty copy.
        stack.m_41774_(1);
        com.renmevio.remake.network.sync.SyncManager.syncInventory(player);
        RenmeVioMod.LOGGER.info(
            "[SelfBondage] {} self-equipped {}",
            player.m_7755_().getString(), itemType
        );
    }
}
