package com.renmevio.remake.items;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.client.gui.screens.StruggleChoiceScreen;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.state.PlayerBindState;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Lockpick item. Using it only opens the struggle choice screen on the client. The actual roll is
 * attemptPick, which spends durability and can jam the lock, break the pick or shock a collared
 * wearer.
 */
public class ItemLockpick extends Item {

    /**
     * One generator is shared by all calls. In attemptPick the success roll always comes first,
     * then the jam roll, then the break roll.
     */
    private static final Random random = new Random();

    public ItemLockpick() {
        super(
            new Item.Properties()
                .m_41503_(5) // Max 5 uses (each failure damages the pick)
        );
    }

    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltipComponents,
        TooltipFlag isAdvanced
    ) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        tooltipComponents.add(
            Component.m_237115_("item.renmevio.lockpick.tooltip").m_130940_(
                ChatFormatting.GRAY
            )
        );
        // Show durability remaining
        int remaining = stack.m_41776_() - stack.m_41773_();
        // Uses left is max damage minus damage taken. For example, 5 - 2 = 3 shows "Uses: 3/5".
        tooltipComponents.add(
            Component.m_237113_(
                "Uses: " + remaining + "/" + stack.m_41776_()
            ).m_130940_(ChatFormatting.DARK_GRAY)
        );

        // Show success/break chances
        String chances = "Success/break chances: Check server config";
        tooltipComponents.add(
            Component.m_237113_(chances)
                .m_130940_(ChatFormatting.GRAY)
                .m_130940_(ChatFormatting.ITALIC)
        );
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
        Level level,
        Player player,
        InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        var bindState = PlayerBindState.getInstance(
            player
        );
        // Without a bind state the use passes with no effect on either side.
        if (bindState == null) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Check if hands are blocked by mittens
        if (bindState.hasMittens()) {
            // The message is sent only from the server side so it appears once. Both sides still
            // return a fail result, so no screen opens.
            if (!level.f_46443_) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.CANT_USE_ITEM_MITTENS
                );
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // The client only opens the screen here. Picking happens later through attemptPick, so the
        // server does nothing on this use.
        if (level.f_46443_) {
            openStruggleChoiceScreen(bindState);
            return InteractionResultHolder.m_19090_(stack);
        }

        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Open StruggleChoiceScreen on the client.
     * Separated to avoid loading GUI classes on the server.
     */
    @OnlyIn(
        Dist.CLIENT
    )
    private void openStruggleChoiceScreen(
        PlayerBindState bindState
    ) {
        // This runs only on the client because of @OnlyIn.
        Minecraft.m_91087_().m_91152_(
            new StruggleChoiceScreen(
                bindState
            )
        );
    }

    /**
     * Check if a lockpick stack can be used.
     */
    public static boolean canUse(ItemStack stack) {
        // Empty stacks and other items are never usable. Otherwise the pick is usable while damage
        // is below max: damage 4 of 5 is usable, 5 of 5 is not.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemLockpick)) {
            return false;
        }

        // Check durability
        return stack.m_41773_() < stack.m_41776_();
    }

    // ========== LOCKPICKING LOGIC ==========

    /**
     * Result of a lockpick attempt.
     */
    public enum PickResult {
        SUCCESS, // Lock picked successfully
        FAIL, // Failed but no jam
        JAMMED, // Failed and jammed the lock
        BROKE, // Lockpick broke
        BLOCKED_MITTENS, // Player has mittens, can't use lockpick
        BLOCKED_JAMMED, // Lock is jammed, lockpick can't help
        NOT_LOCKED, // Item is not locked
    }

    /**
     * Attempt to pick a lock on a bondage item.
     *
     * @param player Player attempting to pick the lock
     * @param bindState Player's bind state
     * @param lockpickStack The lockpick being used
     * @param targetStack The locked item to pick
     * @param slotType Type of bondage slot
     * @return PickResult indicating the outcome
     */
    public static PickResult attemptPick(
        Player player,
        PlayerBindState bindState,
        ItemStack lockpickStack,
        ItemStack targetStack,
        BondageItemType slotType
    ) {
        // Check if lockpick is valid
        if (!canUse(lockpickStack)) {
            // An unusable pick reports BROKE, the same result as a pick that broke during an
            // attempt. No early return before the roll spends durability or shocks.
            return PickResult.BROKE;
        }

        // Check if hands are blocked by mittens
        if (bindState.hasMittens()) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.CANT_USE_ITEM_MITTENS
            );
            return PickResult.BLOCKED_MITTENS;
        }

        // Get ILockable interface
        if (!(targetStack.m_41720_() instanceof ILockable lockable)) {
            // Items without ILockable count as not locked.
            return PickResult.NOT_LOCKED;
        }

        // Check if item is locked
        if (!lockable.isLocked(targetStack)) {
            return PickResult.NOT_LOCKED;
        }

        // Check if jammed - lockpick cannot help
        if (lockable.isJammed(targetStack)) {
            // A jammed lock is refused before any roll, so it costs no durability and gives no
            // shock.
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "This lock is jammed! Use struggle instead."
            );
            return PickResult.BLOCKED_JAMMED;
        }

        // Roll for success
        int successChance = ModConfig.SERVER.lockpickSuccessChance.get();
        // The chance is a whole percentage against 0..99. A value of 30 succeeds on 30 of 100
        // values, 0 never succeeds, and 100 or more always does.
        boolean success = random.nextInt(100) < successChance;

        if (success) {
            // Unlock the item
            lockable.setLockedByKeyUUID(targetStack, null);
            // Success clears both the key UUID and the stored lock resistance.
            lockable.clearLockResistance(targetStack);

            SystemMessageManager.sendToPlayer(
                player,
                "Lock picked!",
                ChatFormatting.GREEN
            );

            // Damage the lockpick on success as well
            damageLockpick(lockpickStack);

            RenmeVioMod.LOGGER.info(
                "[LOCKPICK] {} successfully picked lock on {} ({})",
                player.m_7755_().getString(),
                targetStack.m_41611_().getString(),
                slotType
            );

            // SUCCESS is returned even if the use spent on success was the last one and the pick
            // was destroyed.
            return PickResult.SUCCESS;
        } else {
            // Shock the wearer if they have a shock collar
            triggerShockIfCollar(player, bindState);

            // Check for jam
            double jamChance = ModConfig.SERVER.lockpickJamChance.get();
            // The chance is a double percentage, so 2.5 means 2.5%. A collared wearer has already
            // been shocked at this point, whatever the jam and break rolls give.
            boolean jammed = random.nextDouble() * 100 < jamChance;

            if (jammed) {
                // Jam the lock
                lockable.setJammed(targetStack, true);

                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "The lock jammed! Only struggle can open it now."
                );

                RenmeVioMod.LOGGER.info(
                    "[LOCKPICK] {} jammed the lock on {} ({})",
                    player.m_7755_().getString(),
                    targetStack.m_41611_().getString(),
                    slotType
                );

                // Still try to damage the lockpick
                boolean broke = damageLockpick(lockpickStack);
                // A jam also spends a use. If that was the last use, BROKE is returned even though
                // the lock is now jammed as well.
                return broke ? PickResult.BROKE : PickResult.JAMMED;
            }

            // Check for break
            int breakChance = ModConfig.SERVER.lockpickBreakChance.get();
            // The break roll happens only when the lock did not jam.
            boolean broke = random.nextInt(100) < breakChance;

            if (broke) {
                // Destroy the lockpick
                lockpickStack.m_41774_(1);

                // A break shrinks the stack by one outright, whatever uses remain.
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Lockpick broke!"
                );

                RenmeVioMod.LOGGER.info(
                    "[LOCKPICK] {}'s lockpick broke while picking {} ({})",
                    player.m_7755_().getString(),
                    targetStack.m_41611_().getString(),
                    slotType
                );

                return PickResult.BROKE;
            }

            // Just failed - damage the pick
            damageLockpick(lockpickStack);

            // A plain failure spends one use. Its return value is ignored, so a pick worn out here
            // still reports FAIL.
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.WARNING,
                "Lockpick slipped..."
            );

            RenmeVioMod.LOGGER.debug(
                "[LOCKPICK] {} failed to pick lock on {} ({})",
                player.m_7755_().getString(),
                targetStack.m_41611_().getString(),
                slotType
            );

            return PickResult.FAIL;
        }
    }

    /**
     * Damage the lockpick durability.
     * @return true if the pick broke (destroyed)
     */
    private static boolean damageLockpick(ItemStack stack) {
        // Damage rises by exactly one per call. With max 5, the fifth call reaches the limit,
        // shrinks the stack and returns true.
        stack.m_41721_(stack.m_41773_() + 1);

        // Check if durability depleted
        if (stack.m_41773_() >= stack.m_41776_()) {
            // Destroy the item
            stack.m_41774_(1);
            return true;
        }

        return false;
    }

    /**
     * Trigger a shock if the player is wearing a Shock Collar.
     * Called when a lockpick fails.
     */
    private static void triggerShockIfCollar(
        Player player,
        PlayerBindState bindState
    ) {
        ItemStack collar = BondageInventoryHelper.getItemStackFromSlot(
            player,
            BondageItemType.COLLAR
        );

        // An empty collar slot means no shock and no alert.
        if (collar.m_41619_()) {
            return;
        }

        // Only an ItemShockCollar triggers the shock and owner alert. Other collars do nothing
        // here.
        if (collar.m_41720_() instanceof ItemShockCollar shockCollar) {
            // Punishment shock for failed lockpick
            bindState.shockKidnapped(" (Failed lockpick attempt)", 2.0f);

            // Alert all owners
            notifyOwnersLockpickAttempt(player, collar, shockCollar);

            RenmeVioMod.LOGGER.info(
                "[LOCKPICK] {} was shocked for failed lockpick attempt",
                player.m_7755_().getString()
            );
        }
    }

    /**
     * Notify all owners of a collar that their slave tried to lockpick.
     */
    private static void notifyOwnersLockpickAttempt(
        Player player,
        ItemStack collar,
        ItemShockCollar shockCollar
    ) {
        // Without a server, online owners cannot be looked up, so no alert is sent.
        if (player.m_20194_() == null) {
            return;
        }

        // The alert is built once and the same component is sent to every owner.
        Component warning = Component.m_237113_("ALERT: ")
            .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
            .m_7220_(
                Component.m_237113_(
                    player.m_7755_().getString() + " tried to pick a lock!"
                ).m_130940_(ChatFormatting.GOLD)
            );

        // Notify all owners
        for (
            UUID ownerUUID : shockCollar.getOwners(collar)
        ) {
            ServerPlayer owner =
                player
                    .m_20194_()
                    .m_6846_()
                    .m_11259_(ownerUUID);
            // Owners who are not online resolve to null and are skipped.
            if (owner != null) {
                owner.m_213846_(warning);
            }
        }
    }

    /**
     * Find the first usable lockpick in a player's inventory.
     * Searches both main inventory and hotbar.
     *
     * @param player The player searching for lockpick
     * @return The first usable lockpick ItemStack, or ItemStack.EMPTY if none found
     */
    public static ItemStack findLockpickInInventory(Player player) {
        // Search main inventory (includes hotbar at slots 0-8)
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // This returns the inventory's own stack, not a copy. Damaging or shrinking it changes
            // the inventory.
            if (canUse(stack)) {
                return stack;
            }
        }

        // If no usable pick is found, the empty stack is returned, never null.
        return ItemStack.f_41583_;
    }
}
