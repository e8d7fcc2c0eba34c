package com.renmevio.remake.items;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.ItemOwnerTarget;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Key - linked to a collared target.
 *
 * <p>Uses the ItemOwnerTarget owner/target data, plus key-specific data at
 * root level:
 * <ul>
 *   <li>keyUUID (UUID as IntArray)</li>
 * </ul>
 */
public class ItemKey extends ItemOwnerTarget {

    // Key-specific NBT key (kept at root level)
    private static final String NBT_KEY_UUID = "keyUUID";

    // === CONSTRUCTOR ===

    public ItemKey() {
        super(
            new Item.Properties().m_41503_(64)
        );
    }

    // === KEY-SPECIFIC METHODS ===

    public UUID getKeyUUID(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_(NBT_KEY_UUID)) {
            tag.m_128362_(NBT_KEY_UUID, UUID.randomUUID());
        }
        return tag.m_128342_(NBT_KEY_UUID);
    }

    /** A key made public (/renmevio key public) may be used by any player. */
    @Override
    public boolean isOwner(ItemStack stack, Player player) {
        return super.isOwner(stack, player) || stack.m_41784_().m_128471_("Public");
    }

    public boolean matchesLock(ItemStack stack, UUID lockUUID) {
        if (lockUUID == null) return false;
        return lockUUID.equals(getKeyUUID(stack));
    }

    // === DISPLAY ===

    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level world,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        super.m_7373_(stack, world, tooltip, flag);

        // Owner info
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
                    "Unclaimed (Right-click a collar wearer to claim)"
                ).m_130940_(ChatFormatting.GRAY)
            );
        }

        // Target info
        if (hasTarget(stack)) {
            tooltip.add(
                Component.m_237113_("Target: ")
                    .m_130940_(ChatFormatting.BLUE)
                    .m_7220_(
                        Component.m_237113_(getTargetName(stack)).m_130940_(
                            ChatFormatting.WHITE
                        )
                    )
            );
        }

        // Common usage hint
        tooltip.add(
            Component.m_237113_(
                "Right-click a collared player to toggle LOCK"
            )
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_130940_(ChatFormatting.ITALIC)
        );
    }

    // === INTERACTION ===

    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // The target must wear a collar
        var state = KidnappedHelper.getKidnappedState(target);
        if (state == null || !state.hasCollar()) {
            if (!player.m_9236_().f_46443_) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Target is not wearing a collar!"
                );
            }
            return InteractionResult.FAIL;
        }

        if (!player.m_9236_().f_46443_) {
            // Server logic
            if (!hasOwner(stack)) {
                // Claim key for YOURSELF (shock collar workflow)
                setOwner(stack, player);
                setTarget(stack, target);

                // Generate keyUUID if not present
                getKeyUUID(stack);

                // Link player to target's collar
                // This ensures the key owner is also registered in CollarRegistry and the collar's owners
                linkPlayerToCollar(player, target, state);

                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.KEY_CLAIMED,
                    target
                );
                player.m_21008_(hand, stack);
                return InteractionResult.SUCCESS;
            }

            if (!isOwner(stack, player)) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.KEY_NOT_OWNER
                );
                return InteractionResult.FAIL;
            }

            // Check if correct target (compare by UUID)
            boolean correctTarget = false;
            if (target instanceof Player p) {
                correctTarget = isTarget(stack, p);
            } else {
                correctTarget = target.m_20148_().equals(getTargetId(stack));
            }

            if (!correctTarget) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.KEY_WRONG_TARGET
                );
                return InteractionResult.FAIL;
            }

            return InteractionResult.SUCCESS;
        }

        // --- CLIENT SIDE: Open management screen ---
        if (hasOwner(stack) && isOwner(stack, player)) {
            // Verify target
            boolean correctTarget = false;
            if (target instanceof Player p) {
                correctTarget = isTarget(stack, p);
            } else {
                correctTarget = target.m_20148_().equals(getTargetId(stack));
            }

            if (correctTarget) {
                openSlaveManagementScreen(target.m_20148_(), stack, false);
            }
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Open the slave management screen on client.
     */
    @net.minecraftforge.api.distmarker.OnlyIn(
        net.minecraftforge.api.distmarker.Dist.CLIENT
    )
    private void openSlaveManagementScreen(
        java.util.UUID targetUUID,
        ItemStack keyStack,
        boolean isMasterKey
    ) {
        net.minecraft.client.Minecraft.m_91087_().m_91152_(
            new com.renmevio.remake.client.gui.screens.SlaveItemManagementScreen(
                targetUUID,
                keyStack,
                isMasterKey
            )
        );
    }

    /**
     * Link a player to the target's collar when claiming a key.
     * This ensures:
     * 1. Key owner is added to the collar's owners list
     * 2. Key owner is registered in CollarRegistry as a slave owner
     *
     * @param player Player claiming the key
     * @param target Collared entity
     * @param targetState Target's kidnapped state
     */
    private void linkPlayerToCollar(
        Player player,
        LivingEntity target,
        I_Kidnapped targetState
    ) {
        ItemStack collarStack = targetState.getCurrentCollar();
        if (collarStack.m_41619_()) return;

        // Add player to the collar's owners (for shock collar firing)
        if (
            collarStack.m_41720_() instanceof
                ItemCollar customCollar
        ) {
            // Check if player is already in owners
            if (
                !customCollar
                    .getOwners(collarStack)
                    .contains(player.m_20148_())
            ) {
                customCollar.addOwner(collarStack, player);

                // Save updated collar back to state
                targetState.putCollarOn(collarStack);
            }

            // Register in CollarRegistry (for master validation)
            if (
                player.m_9236_() instanceof
                    net.minecraft.server.level.ServerLevel serverLevel
            ) {
                var registry =
                    com.renmevio.remake.state.CollarRegistry.get(
                        serverLevel
                    );
                if (registry != null) {
                    registry.registerCollar(
                        target.m_20148_(),
                        player.m_20148_()
                    );

                    // Sync collar registry to player
                    if (
                        player instanceof
                            net.minecraft.server.level.ServerPlayer serverPlayer
                    ) {
                        java.util.Set<java.util.UUID> slaves =
                            registry.getSlaves(player.m_20148_());
                        com.renmevio.remake.network.ModNetwork.sendToPlayer(
                            new com.renmevio.remake.network.sync.PacketSyncCollarRegistry(
                                slaves
                            ),
                            serverPlayer
                        );
                    }
                }

                // Sync target's inventory (collar state changed)
                if (
                    target instanceof
                        net.minecraft.server.level.ServerPlayer targetPlayer
                ) {
                    com.renmevio.remake.network.sync.SyncManager.syncInventory(
                        targetPlayer
                    );
                }
            }
        }
    }
}
