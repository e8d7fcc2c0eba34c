package com.renmevio.remake.util;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Centralized helper for bondage item equipment on any LivingEntity
 * that has a kidnapped state.
 *
 * <p>Provides a unified template for handling right-click equipping logic,
 * server-side validation, client-side optimization, and player sync.
 */
public class BondageEquipmentHelper {

    /**
     * Hook that runs arbitrary logic with the resolved kidnapped state,
     * either before or after the slot equip/replace.
     *
     * @param stack  the bondage item being applied
     * @param player the applying player
     * @param target the target entity
     * @param state  the resolved kidnapped state (guaranteed non-null)
     */
    @FunctionalInterface
    public interface EquipContext {
        void execute(ItemStack stack, Player player, LivingEntity target, I_Kidnapped state);
    }

    /**
     * Predicate that controls whether a slot replacement is allowed when the
     * slot is occupied. Returning {@code false} leaves the stack in the
     * player's hand and the equip method returns {@code PASS}.
     *
     * @param state  the resolved kidnapped state (guaranteed non-null)
     * @param player the applying player
     * @return true to allow replacement (and consume the stack), false to block (hand stays)
     */
    @FunctionalInterface
    public interface ReplacePredicate {
        boolean canReplace(I_Kidnapped state, Player player);
    }

    /**
     * Entity-agnostic method for equipping bondage items via right-click.
     *
     * <p>Equipment logic:
     * <ul>
     *   <li>If equipment slot is empty → equip the item</li>
     *   <li>If slot occupied + replace allowed by predicate → drop old item, equip new one</li>
     *   <li>If slot occupied + replace not allowed (predicate false, or replace
     *       returned null or an empty stack) → leave the item in hand and return
     *       {@code PASS} (no consume, no message)</li>
     * </ul>
     *
     * @param stack           ItemStack being used
     * @param player          The player using the item
     * @param target          The LivingEntity being right-clicked
     * @param isEquipped      Predicate to check whether equipment is already worn
     * @param putOn           BiConsumer to equip the item
     * @param replace         BiFunction to replace the equipment and return the previous
     *                        stack. Return a non-null, non-empty stack to indicate a
     *                        successful replacement; return {@code null} or an empty
     *                        stack to indicate "replacement refused"
     * @param sendMessage     BiConsumer to send the feedback message
     * @param logPrefix       Prefix for logging (e.g., "gag", "blindfold")
     * @return SUCCESS if the item was equipped or successfully replaced, PASS otherwise
     */
    public static InteractionResult equipOnTarget(
        ItemStack stack,
        Player player,
        LivingEntity target,
        Predicate<I_Kidnapped> isEquipped,
        BiConsumer<I_Kidnapped, ItemStack> putOn,
        BiFunction<I_Kidnapped, ItemStack, ItemStack> replace,
        BiConsumer<Player, LivingEntity> sendMessage,
        String logPrefix
    ) {
        return equipOnTarget(stack, player, target, isEquipped, putOn, replace,
                             sendMessage, logPrefix, null, null, null);
    }

    /**
     * Variant with optional context hooks and a replacement predicate.
     * Pass null for any hook / predicate to skip it.
     *
     * @param preEquipHook    runs after state resolution and the tied-up
     *                        check, before slot-state checks
     * @param postEquipHook   runs after a successful equip / replace
     * @param canReplace      if non-null, controls whether a slot replacement
     *                        is allowed when the slot is occupied
     *                        (if false, the hand stack is left as-is and the
     *                        method returns {@code PASS})
     */
    public static InteractionResult equipOnTarget(
        ItemStack stack,
        Player player,
        LivingEntity target,
        Predicate<I_Kidnapped> isEquipped,
        BiConsumer<I_Kidnapped, ItemStack> putOn,
        BiFunction<I_Kidnapped, ItemStack, ItemStack> replace,
        BiConsumer<Player, LivingEntity> sendMessage,
        String logPrefix,
        @Nullable EquipContext preEquipHook,
        @Nullable EquipContext postEquipHook,
        @Nullable ReplacePredicate canReplace
    ) {
        // This side returns SUCCESS at once, without resolving the state or consuming anything.
        // All state changes below happen only past this check, in line with the class's
        // client-side optimization.
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(target);

        // Entities with no kidnapped state, and targets that are not tied up, both return PASS
        // with the hand stack untouched.
        if (targetState == null) {
            return InteractionResult.PASS;
        }

        if (!targetState.isRenmeVio()) {
            return InteractionResult.PASS;
        }

        // The pre-hook runs before the slot checks. It therefore fires even when the call later
        // returns PASS because replacement was refused.
        if (preEquipHook != null) {
            preEquipHook.execute(stack, player, target, targetState);
        }

        if (!isEquipped.test(targetState)) {
            // putOn receives its own stack of one from m_255036_, and the hand stack is shrunk only
            // after that. The equipped item is kept apart from the hand count change.
            putOn.accept(targetState, stack.m_255036_(1));
            stack.m_41774_(1);
            sendMessage.accept(player, target);
            syncIfPlayer(target);
            if (postEquipHook != null) {
                // The post-hook sees the hand stack after it was consumed, so that stack may
                // already be empty.
                postEquipHook.execute(stack, player, target, targetState);
            }
            // logPrefix is both the bracket tag and, lowercased, the item word. With "Gag" the
            // line reads "[Gag] A put gag on B".
            RenmeVioMod.LOGGER.info(
                "[{}] {} put {} on {}",
                logPrefix,
                player.m_7755_().getString(),
                logPrefix.toLowerCase(),
                target.m_7755_().getString()
            );
            return InteractionResult.SUCCESS;
        }

        // A null predicate means replacement is always attempted.
        if (canReplace != null && !canReplace.canReplace(targetState, player)) {
            return InteractionResult.PASS;
        }

        // The hand is consumed only when replace returns a non-null, non-empty old item. A null or
        // empty result falls through to PASS and leaves the hand as it was.
        ItemStack oldItem = replace.apply(targetState, stack.m_255036_(1));
        if (oldItem != null && !oldItem.m_41619_()) {
            stack.m_41774_(1);
            // The previous item goes to kidnappedDropItem, not to the applying player's inventory.
            targetState.kidnappedDropItem(oldItem);
            sendMessage.accept(player, target);
            syncIfPlayer(target);
            if (postEquipHook != null) {
                postEquipHook.execute(stack, player, target, targetState);
            }
            RenmeVioMod.LOGGER.info(
                "[{}] {} replaced {} on {}",
                logPrefix,
                player.m_7755_().getString(),
                logPrefix.toLowerCase(),
                target.m_7755_().getString()
            );
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    /**
     * Only ServerPlayer targets get an inventory sync; other living entities are skipped.
     */
    private static void syncIfPlayer(LivingEntity target) {
        if (target instanceof ServerPlayer serverPlayer) {
            SyncManager.syncInventory(serverPlayer);
        }
    }
}
