package com.renmevio.remake.events;

import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents prisoners from dropping or stashing labor tools.
 *
 * <p>Two protections:</p>
 * <ul>
 *   <li>Drop protection: intercepts item toss, cancels, puts the tool back</li>
 *   <li>Container protection: blocks right-clicking chests and shulker boxes
 *   while holding a labor tool in the main hand</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class LaborToolProtectionHandler {

    /**
     * Cooldown tracking to prevent spamming messages every tick.
     * Maps player UUID to last warning tick.
     */
    private static final Map<UUID, Long> lastDropWarningTick = new HashMap<>();

    /** Cooldown in ticks between drop warnings (3 seconds) */
    private static final long DROP_WARNING_COOLDOWN = 60L;

    /**
     * Clean up cached tick data for a disconnecting player.
     *
     * @param playerId The player's UUID
     */
    public static void cleanupPlayer(UUID playerId) {
        // Removes the player's entry from the map; entries are not removed anywhere else in this
        // class.
        lastDropWarningTick.remove(playerId);
    }

    /**
     * Cancels drops of labor tools.
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // The tag alone decides what counts as a tool; the handler does not check the player's
        // prisoner state.
        ItemStack tossedStack = event.getEntity().getItem();

        // Only care about labor tools
        if (!isLaborTool(tossedStack)) {
            return;
        }

        // Cancel the drop
        event.setCanceled(true);

        // Put the item back in the player's inventory
        event.getPlayer().getInventory().add(tossedStack);

        // Rate-limited warning
        Player player = event.getPlayer();
        // The toss is cancelled and the stack put back on both sides. Only the server sends the
        // warning and tracks the cooldown.
        if (player instanceof ServerPlayer serverPlayer
                && player.level() instanceof ServerLevel serverLevel) {
            long currentTick = serverLevel.getGameTime();
            Long lastWarning = lastDropWarningTick.get(player.getUUID());
            // A player with no entry is warned at once. After that, warnings come at most once per
            // 60 ticks, about 3 seconds at 20 ticks per second. Drop and container warnings share
            // this map, so one cooldown covers both.
            if (lastWarning == null || (currentTick - lastWarning) >= DROP_WARNING_COOLDOWN) {
                lastDropWarningTick.put(player.getUUID(), currentTick);

                // The guard speaks the warning if it is loaded and alive. Otherwise the player
                // sees an action-bar message, because the second argument of displayClientMessage
                // is true.
                EntityLaborGuard guard = findGuardForPlayer(serverLevel, player.getUUID());
                if (guard != null && guard.isAlive()) {
                    guard.getLookControl().setLookAt(player);
                    guard.guardSay(serverPlayer, "guard.labor.drop_tool", "Stupid! Don't drop your tools!");
                } else {
                    player.displayClientMessage(
                        Component.literal("You cannot drop labor tools!"),
                        true
                    );
                }
            }
        }
    }

    /**
     * Block right-clicking chests while carrying a labor tool.
     * Forces prisoners to use their tool instead of stashing in containers.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Only the main hand is checked, so a tool held in the off hand does not block chests.
        ItemStack heldItem = player.getMainHandItem();

        // Only intervene if holding a labor tool
        if (!isLaborTool(heldItem)) {
            return;
        }

        // Check if target is a chest or shulker box
        BlockState blockState = event.getLevel().getBlockState(event.getPos());
        // Only chest and shulker box blocks, including their subclasses, are blocked. Other
        // containers are left alone.
        if (!(blockState.getBlock() instanceof ChestBlock)
            && !(blockState.getBlock() instanceof ShulkerBoxBlock)) {
            return;
        }

        // Cancel the interaction
        event.setCanceled(true);

        // Rate-limited warning, same cooldown as drop warning
        if (player instanceof ServerPlayer sp && player.level() instanceof ServerLevel sl) {
            long currentTick = sl.getGameTime();
            Long lastWarning = lastDropWarningTick.get(player.getUUID());
            if (lastWarning == null || (currentTick - lastWarning) >= DROP_WARNING_COOLDOWN) {
                lastDropWarningTick.put(player.getUUID(), currentTick);

                EntityLaborGuard guard = findGuardForPlayer(sl, player.getUUID());
                if (guard != null && guard.isAlive()) {
                    guard.getLookControl().setLookAt(player);
                    guard.guardSay(sp, "guard.labor.hide_tool", "Don't try to hide your tools!");
                } else {
                    player.displayClientMessage(
                        Component.literal("You cannot store labor tools!"),
                        true
                    );
                }
            }
        }
    }

    /**
     * Find the EntityLaborGuard currently guarding this player.
     */
    @Nullable
    private static EntityLaborGuard findGuardForPlayer(ServerLevel level, UUID playerUUID) {
        PrisonerManager manager = PrisonerManager.get(level);
        LaborRecord labor = manager.getLaborRecord(playerUUID);

        // A labor record with no guard id means no guard, and the player gets the action-bar
        // message instead.
        UUID guardId = labor.getGuardId();
        if (guardId == null) return null;

        Entity entity = level.getEntity(guardId);
        // Returns null if the guard entity is not loaded in this level or is not a labor guard.
        return entity instanceof EntityLaborGuard lg ? lg : null;
    }

    /**
     * Check if an item stack is a labor tool (has the "LaborTool" tag set).
     */
    private static boolean isLaborTool(ItemStack item) {
        // hasTag is checked first, because getTag returns null on an untagged stack. A missing key
        // reads as false.
        return item.hasTag() && item.getTag().getBoolean("LaborTool");
    }
}
