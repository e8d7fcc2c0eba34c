/*
 * A handheld remote that shocks collared entities near its owner, with its mode, radius, owner and
 * target kept in the stack's NBT. Hitting an entity with it through m_6880_ claims an unowned
 * stack for the hitter and stores that entity as the target, and the ownership check then gates
 * every later use. A shift-click in m_7203_ flips broadcast mode. A plain click gathers the
 * shockable entities within the radius and shocks all of them in broadcast mode, or only the
 * stored target if it is among them. getRadius falls back to a server config value, and
 * mergeShockers combines the radii of several shockers into a fresh stack.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.ModSounds;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.ItemOwnerTarget;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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

public class ItemShockerController extends ItemOwnerTarget {

    /**
     * NBT keys for the broadcast flag and an optional radius for this stack. When the keys are
     * absent, the shocker is in targeted mode and uses the config radius.
     */
    private static final String NBT_BROADCAST = "broadcast";
    private static final String NBT_RADIUS = "radius";

    public ItemShockerController() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        super.m_7373_(stack, level, tooltip, flag);

        // Ownership is shown in every mode. The target line below is shown only in targeted mode.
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
                Component.m_237113_(
                    "Unclaimed (Right-click a player)"
                ).m_130940_(ChatFormatting.GRAY)
            );
        }

        if (isBroadcastEnabled(stack)) {
            tooltip.add(
                Component.m_237113_("MODE: BROADCAST").m_130940_(
                    ChatFormatting.DARK_RED
                )
            );
            tooltip.add(
                Component.m_237113_("(Affects ALL your slaves in radius)")
                    .m_130940_(ChatFormatting.GRAY)
                    .m_130940_(ChatFormatting.ITALIC)
            );
        } else {
            tooltip.add(
                Component.m_237113_("MODE: TARGETED").m_130940_(
                    ChatFormatting.BLUE
                )
            );
            if (hasTarget(stack)) {
                String displayName = getTargetName(stack);
                // This starts as true and is cleared only when the target is found by id in this
                // level and still wears a collar. A null level, a target not found in this level,
                // or a target without a collar all show as [FREED].
                boolean isDisconnected = true;

                if (level != null) {
                    Player target = level.m_46003_(getTargetId(stack));
                    if (target != null) {
                        I_Kidnapped targetState =
                            KidnappedHelper.getKidnappedState(target);
                        if (
                            targetState != null && targetState.hasCollar()
                        ) {
                            isDisconnected = false;
                            ItemStack collar =
                                targetState.getCurrentCollar();
                            if (
                                collar.m_41720_() instanceof
                                    ItemCollar collarItem
                            ) {
                                // The nickname comes first and the stored name goes in brackets.
                                // For example, nickname "N" and stored name "P" display as "N
                                // (P)". Without a nickname, only the stored name is shown.
                                if (collarItem.hasNickname(collar)) {
                                    displayName =
                                        collarItem.getNickname(collar) +
                                        " (" +
                                        displayName +
                                        ")";
                                }
                            }
                        }
                    }
                }

                // A disconnected target gets strikethrough styling instead of white, plus the
                // [FREED] suffix added below.
                MutableComponent targetComp = Component.m_237113_(
                    "  > "
                ).m_130940_(ChatFormatting.BLUE).m_7220_(
                    Component.m_237113_(displayName).m_130940_(
                        isDisconnected
                            ? ChatFormatting.STRIKETHROUGH
                            : ChatFormatting.WHITE
                    )
                );

                if (isDisconnected) {
                    targetComp.m_7220_(
                        Component.m_237113_(" [FREED]")
                            .m_130940_(ChatFormatting.RED)
                            .m_130940_(ChatFormatting.BOLD)
                    );
                }

                tooltip.add(targetComp);
            } else {
                tooltip.add(
                    Component.m_237113_(
                        "  > No target connected"
                    ).m_130940_(ChatFormatting.GRAY)
                );
            }
        }

        // Shows the radius stored on this stack if there is one, otherwise the current config
        // value, so the tooltip follows config changes.
        tooltip.add(
            Component.m_237113_("Radius: " + getRadius(stack) + "m").m_130940_(
                ChatFormatting.GREEN
            )
        );

        tooltip.add(
            Component.m_237113_(
                "Shift + Right-click to toggle Broadcast mode"
            )
                .m_130940_(ChatFormatting.DARK_GRAY)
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

        if (player.m_6144_()) {
            if (!level.f_46443_) {
                // Anyone may toggle an unclaimed shocker. Once it is claimed, only the owner can,
                // and others get the not-owner message with a fail result.
                if (hasOwner(stack) && !isOwner(stack, player)) {
                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.SHOCKER_NOT_OWNER
                    );
                    return InteractionResultHolder.m_19100_(stack);
                }

                boolean newState = !isBroadcastEnabled(stack);
                setBroadcastEnabled(stack, newState);

                // The changed stack is put back into the same hand it was taken from.
                player.m_21008_(hand, stack);

                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.SHOCKER_MODE_SET,
                    newState ? "BROADCAST" : "TARGETED"
                );
            }
            return InteractionResultHolder.m_19092_(
                stack,
                level.m_5776_()
            );
        }

        // The shocking logic below runs only where f_46443_ is false. The other side returns at
        // once with the unchanged stack.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(
            stack
        );

        // Block usage while player is tied up
        I_Kidnapped playerState = KidnappedHelper.getKidnappedState(
            player
        );
        // A holder whose own kidnapped state reports isRenmeVio cannot fire the shocker. The
        // attempt fails with no message.
        if (playerState != null && playerState.isRenmeVio()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Claiming is checked before ownership, so an unclaimed shocker gets the claim hint rather
        // than the not-owner message.
        if (!hasOwner(stack)) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "You must claim this shocker first! (Right-click a player)"
            );
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!isOwner(stack, player)) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.SHOCKER_NOT_OWNER
            );
            return InteractionResultHolder.m_19100_(stack);
        }

        // The candidate list is built once and serves both modes. Broadcast shocks every entry.
        // Targeted mode fires only if the stored target is in the list, so a target outside the
        // radius, or one whose collar neither lists this owner nor is public, is refused.
        List<LivingEntity> nearbyTargets = getNearbyKidnappedTargets(
            level,
            player,
            stack
        );

        if (isBroadcastEnabled(stack)) {
            for (LivingEntity target : nearbyTargets) {
                I_Kidnapped targetState =
                    KidnappedHelper.getKidnappedState(target);
                if (targetState != null) {
                    targetState.shockKidnapped();
                }
            }

            // The count message and the sound appear only when at least one entity was shocked. An
            // empty list gives an error and no sound.
            if (nearbyTargets.isEmpty()) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "No valid targets in range!"
                );
            } else {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.INFO,
                    "Broadcast shock triggered! (" +
                        nearbyTargets.size() +
                        " targets)"
                );
                playTriggerSound(player);
            }
        } else if (hasTarget(stack)) {
            Player target = level.m_46003_(getTargetId(stack));
            I_Kidnapped targetState =
                target != null
                    ? KidnappedHelper.getKidnappedState(target)
                    : null;

            // All four checks must pass. Being in the list also proves the target wears an
            // ItemShockCollar that accepts this owner or is public.
            if (
                target != null &&
                targetState != null &&
                targetState.hasCollar() &&
                nearbyTargets.contains(target)
            ) {
                targetState.shockKidnapped();
                String name = target.m_7755_().getString();

                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.SHOCKER_TRIGGERED,
                    name
                );
                playTriggerSound(player);
            } else {
                // The message names the first failed check in order: no player found by id, then
                // no state or no collar, and otherwise out of range. A collar that is in range but
                // does not accept this owner is also reported as out of range.
                String error =
                    (target == null)
                        ? "Target is out of range or in another dimension!"
                        : (targetState == null || !targetState.hasCollar())
                              ? "Target is no longer wearing a collar!"
                              : "Target is out of range!";

                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    error
                );
            }
        } else {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                "No target set and broadcast is disabled!"
            );
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // All the work below runs only where f_46443_ is false. The other side always reports
        // SUCCESS.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // Prevent tied-up players from claiming/targeting
        I_Kidnapped playerState = KidnappedHelper.getKidnappedState(
            player
        );
        if (playerState != null && playerState.isRenmeVio()) {
            return InteractionResult.FAIL;
        }

        // The first entity hit claims the stack for the hitter. The claim does not return, so the
        // same hit can also set the target.
        if (!hasOwner(stack)) {
            setOwner(stack, player);
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.SHOCKER_CLAIMED
            );
        } else if (!isOwner(stack, player)) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.SHOCKER_NOT_OWNER
            );
            return InteractionResult.FAIL;
        }

        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(
            target
        );
        // Only entities with a kidnapped state can be targeted. For any other entity the result is
        // PASS, though an unowned stack has still been claimed above.
        if (targetState != null) {
            setTarget(stack, target);
            player.m_21008_(hand, stack);
            SystemMessageManager.sendChatToPlayer(
                player,
                "Connected to " + target.m_7755_().getString(),
                ChatFormatting.GREEN
            );
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    /**
     * Collects living entities in an area built from the holder's bounding box and the radius,
     * skipping the holder. An entity qualifies only if it wears an ItemShockCollar whose owner
     * list contains this stack's owner, or one that is public. Other collar types never qualify,
     * even when worn.
     */
    private List<LivingEntity> getNearbyKidnappedTargets(
        Level level,
        Player source,
        ItemStack stack
    ) {
        double radius = getRadius(stack);
        UUID ownerId = getOwnerId(stack);
        List<LivingEntity> targets = new ArrayList<>();

        for (LivingEntity e : level.m_45976_(
            LivingEntity.class,
            source.m_20191_().m_82400_(radius)
        )) {
            if (e == source) continue;

            I_Kidnapped state = KidnappedHelper.getKidnappedState(e);
            if (state != null && state.hasCollar()) {
                ItemStack collarStack = state.getCurrentCollar();
                if (
                    collarStack.m_41720_() instanceof
                        ItemShockCollar collarItem
                ) {
                    if (
                        collarItem.getOwners(collarStack).contains(ownerId) ||
                        collarItem.isPublic(collarStack)
                    ) {
                        targets.add(e);
                    }
                }
            }
        }
        return targets;
    }

    /**
     * Called only after a successful shock in either mode, never on an error path.
     */
    private void playTriggerSound(Player player) {
        player
            .m_9236_()
            .m_5594_(
                null,
                player.m_20183_(),
                ModSounds.SHOCKER_ACTIVATED.get(),
                SoundSource.PLAYERS,
                0.5F,
                1.0F
            );
    }

    public boolean isBroadcastEnabled(ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        // A missing tag or key reads as targeted mode.
        return tag != null && tag.m_128471_(NBT_BROADCAST);
    }

    public void setBroadcastEnabled(
        ItemStack stack,
        boolean enabled
    ) {
        stack.m_41784_().m_128379_(NBT_BROADCAST, enabled);
    }

    public int getRadius(ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        // Presence of the key is checked, not its value, so a stored radius of 0 is kept and only
        // a missing key falls back to config.
        return tag != null && tag.m_128441_(NBT_RADIUS)
            ? tag.m_128451_(NBT_RADIUS)
            : ModConfig.SERVER.shockerControllerRadius.get();
    }

    public void setRadius(ItemStack stack, int radius) {
        // Stores the int as given. mergeShockers writes its summed radius through this.
        stack.m_41784_().m_128405_(NBT_RADIUS, radius);
    }

    /**
     * Builds a new shocker whose radius is the sum of all the inputs. Fewer than two stacks give
     * the empty stack. Example: radii 10, 10 and 5 give 25, and an input without a stored radius
     * adds the config value. Entries that are not shockers add nothing. The result is a fresh
     * stack of the first shocker's item, so only the radius carries over, not the owner, target or
     * mode.
     */
    public static ItemStack mergeShockers(List<ItemStack> stacks) {
        // A null list is treated like a list with fewer than two entries. The size check counts
        // every entry, shocker or not, so two inputs with one shocker of radius 10 give a shocker
        // of radius 10.
        if (stacks == null || stacks.size() <= 1) return ItemStack.f_41583_;
        int totalRadius = 0;
        ItemShockerController first = null;
        for (ItemStack s : stacks) {
            if (
                s.m_41720_() instanceof
                    ItemShockerController sc
            ) {
                totalRadius += sc.getRadius(s);
                if (first == null) first = sc;
            }
        }
        // Two or more inputs with no shocker among them still give the empty stack.
        if (first == null) return ItemStack.f_41583_;
        ItemStack result = new ItemStack(first);
        first.setRadius(
            result,
            totalRadius
        );
        return result;
    }
}
