/*
 * Implements a one-per-slot locator that a player claims and points at a target, then uses to
 * learn where that target's GPS collar is. Claiming and targeting happen by using the item on an
 * entity, which stores owner and target through the parent's helpers; using it in the air, on the
 * server, checks ownership, finds the target among online players and reports distance and
 * direction, or the target's dimension. A report is given only when the target wears a GPS collar
 * whose owner list includes the user or whose public tracking is on. The tooltip shows owner and
 * target, adding the collar nickname when the target is loaded.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.core.ModSounds;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.ItemOwnerTarget;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * ItemGpsLocator - Locator device for tracking GPS Collars.
 * Extends ItemOwnerTarget for unified ownership/targeting.
 *
 * <p>Usage:
 * <ol>
 *   <li>Right-click a player to claim the locator and set them as target</li>
 *   <li>Right-click another player to change the target</li>
 *   <li>Right-click in air to check the target's location</li>
 * </ol>
 */
public class ItemGpsLocator extends ItemOwnerTarget {

    public ItemGpsLocator() {
        // Stack size 1 keeps each owner/target pairing on its own stack.
        super(new Item.Properties().m_41487_(1)); // Stack size 1
    }

    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        // Parent lines come first; the owner and target lines are appended after them.
        super.m_7373_(stack, level, tooltip, flag);

        if (hasOwner(stack)) {
            tooltip.add(
                Component.m_237113_("Owner: ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(
                        Component.m_237113_(getOwnerName(stack)).m_130940_(
                            ChatFormatting.WHITE
                        )
                    )
            );
        } else {
            tooltip.add(
                Component.m_237113_("Unclaimed (Right-click a player)").m_130940_(
                    ChatFormatting.GRAY
                )
            );
        }

        if (hasTarget(stack)) {
            String displayName = getTargetName(stack);
            // Level lookup finds only players in the given level, so the nickname is added only
            // when the target is loaded there; otherwise the stored name is shown alone.
            if (level != null) {
                var p = level.m_46003_(getTargetId(stack));
                if (p != null) {
                    I_Kidnapped state = KidnappedHelper.getKidnappedState(p);
                    if (state != null && state.hasCollar()) {
                        ItemStack collar = state.getCurrentCollar();
                        if (
                            collar.m_41720_() instanceof
                                ItemCollar customCollar &&
                            customCollar.hasNickname(collar)
                        ) {
                            // E.g. a collar nicknamed "Nick" on a player stored as "PlayerName"
                            // shows "Nick (PlayerName)".
                            displayName = customCollar.getNickname(collar) +
                                " (" +
                                displayName +
                                ")";
                        }
                    }
                }
            }
            tooltip.add(
                Component.m_237113_("Target: ")
                    .m_130940_(ChatFormatting.BLUE)
                    .m_7220_(
                        Component.m_237113_(displayName).m_130940_(
                            ChatFormatting.WHITE
                        )
                    )
            );
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
        Level level,
        Player player,
        InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        // On the client this returns success at once; every check and message below runs only on
        // the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // Checked before isOwner so an unclaimed locator gets the claim hint instead of a
        // not-owner message.
        if (!hasOwner(stack)) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "You must claim this locator first! (Right-click a player)"
            );
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!isOwner(stack, player)) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.LOCATOR_NOT_OWNER
            );
            return InteractionResultHolder.m_19100_(stack);
        }

        // The server player list covers all dimensions, so cross-dimension targets are found; a
        // null result means the target is not online.
        if (hasTarget(stack)) {
            // Get target by UUID to update position
            var target = level
                .m_7654_()
                .m_6846_()
                .m_11259_(getTargetId(stack));

            if (target != null) {
                var targetState = KidnappedHelper.getKidnappedState(target);
                if (targetState != null && targetState.hasCollar()) {
                    ItemStack collarStack = targetState.getCurrentCollar();
                    // Only GPS collars can be located; any other collar gives the same message as
                    // wearing no collar.
                    if (
                        collarStack.m_41720_() instanceof
                            ItemGpsCollar customCollar
                    ) {
                        // Security check
                        if (
                            customCollar.isOwner(collarStack, player) ||
                            customCollar.hasPublicTracking(collarStack)
                        ) {
                            // Check for shared dimensions
                            boolean sameDim = player
                                .m_9236_()
                                .m_46472_()
                                .equals(target.m_9236_().m_46472_());

                            // Distance is truncated to whole metres, e.g. 12.9 is shown as "12m".
                            if (sameDim) {
                                double dist = player.m_20270_(target);
                                String direction = getDirection(player, target);

                                SystemMessageManager.sendToPlayer(
                                    player,
                                    SystemMessageManager.MessageCategory.LOCATOR_DETECTED,
                                    (int) dist + "m [" + direction + "]"
                                );
                            } else {
                                // Only the path of the dimension location is passed, so the
                                // namespace is dropped from the displayed name.
                                String dimName = getDimensionDisplayName(
                                    target
                                        .m_9236_()
                                        .m_46472_()
                                        .m_135782_()
                                        .m_135815_()
                                );
                                SystemMessageManager.sendToPlayer(
                                    player,
                                    SystemMessageManager.MessageCategory.LOCATOR_DETECTED,
                                    "Target is in [" + dimName + "]"
                                );
                            }

                            // The sound plays only when a location was reported, not on any error.
                            playLocatorSound(player);
                        } else {
                            SystemMessageManager.sendToPlayer(
                                player,
                                SystemMessageManager.MessageCategory.ERROR,
                                "You are not allowed to access this GPS Collar!"
                            );
                        }
                    } else {
                        SystemMessageManager.sendToPlayer(
                            player,
                            SystemMessageManager.MessageCategory.ERROR,
                            "Target is not wearing a GPS Collar!"
                        );
                    }
                } else {
                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.ERROR,
                        "Target is not wearing a GPS Collar!"
                    );
                }
            } else {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Unable to locate target! (Offline)"
                );
            }
        } else {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "No target connected!"
            );
        }

        // Returns success even after sending an error message.
        return InteractionResultHolder.m_19090_(stack);
    }

    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // Client side reports success and leaves claiming and targeting to the server.
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // Check if player is tied up
        var playerState = KidnappedHelper.getKidnappedState(player);
        // A user whose state reports isRenmeVio cannot claim or retarget with the locator.
        if (playerState != null && playerState.isRenmeVio()) {
            return InteractionResult.FAIL;
        }

        // Claim if not owned
        if (!hasOwner(stack)) {
            // Claiming happens before the target is checked, so using an unowned locator on any
            // entity claims it even when no target is then set.
            setOwner(stack, player);
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.LOCATOR_CLAIMED
            );
        } else if (!isOwner(stack, player)) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.LOCATOR_NOT_OWNER
            );
            // Only the current owner may change the target.
            return InteractionResult.FAIL;
        }

        // Set new target (works for any entity with a kidnapped state)
        var targetState = KidnappedHelper.getKidnappedState(target);
        // Any entity with a kidnapped state can become the target; the collar type is checked only
        // when locating.
        if (targetState != null) {
            setTarget(stack, target);
            // Puts the updated stack back into the hand that was used.
            player.m_21008_(hand, stack);
            SystemMessageManager.sendChatToPlayer(
                player,
                "Connected to " + target.m_7755_().getString(),
                net.minecraft.ChatFormatting.GREEN
            );
            return InteractionResult.SUCCESS;
        }

        // Entities without a kidnapped state leave the target unchanged.
        return InteractionResult.PASS;
    }

    /**
     * Calculate simple cardinal direction from source to target.
     */
    private String getDirection(Player source, Player target) {
        // Picks the axis with the larger gap; +X is east and +Z is south, e.g. dx = 3, dz = -5
        // gives NORTH, and a tie goes to NORTH or SOUTH.
        double dx = target.m_20185_() - source.m_20185_();
        double dz = target.m_20189_() - source.m_20189_();

        // Simplified cardinal direction along the dominant axis
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? "EAST" : "WEST";
        } else {
            return dz > 0 ? "SOUTH" : "NORTH";
        }
    }

    /**
     * Play the locator sound for the player.
     */
    private void playLocatorSound(Player player) {
        // A null player argument lets the sound reach everyone nearby, the user included, at half
        // volume and normal pitch.
        player
            .m_9236_()
            .m_5594_(
                null,
                player.m_20183_(),
                ModSounds.SHOCKER_ACTIVATED.get(),
                SoundSource.PLAYERS,
                0.5f,
                1.0f
            );
    }

    /**
     * Get user-friendly dimension name.
     */
    private String getDimensionDisplayName(String dimPath) {
        // The three vanilla paths get fixed names; any other path only has underscores turned into
        // spaces, e.g. "my_dim" becomes "my dim".
        return switch (dimPath) {
            case "overworld" -> "Overworld";
            case "the_nether" -> "The Nether";
            case "the_end" -> "The End";
            default -> dimPath.replace("_", " ");
        };
    }
}
