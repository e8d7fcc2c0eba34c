package com.renmevio.remake.events;

import com.renmevio.remake.core.ModEffects;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ItemChokeCollar;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.v2.blocks.PetBedManager;
import com.renmevio.remake.v2.blocks.PetCageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * PetPlayRestrictionHandler - Server-side prevention of certain actions.
 *
 * <p>When a player wears a pet collar, certain actions are blocked to
 * encourage roleplay through other means:</p>
 * <ul>
 *   <li>Cannot eat food from hand - must use bowl</li>
 *   <li>Cannot sleep in beds - must use pet bed</li>
 * </ul>
 *
 * <p>When choke collar is active and tightened:</p>
 * <ul>
 *   <li>Applies CHOKE effect to player</li>
 * </ul>
 *
 * <p>Messages are throttled to once per 3 seconds to avoid spam.</p>
 *
 * @see EntityMaster#hasPetCollar
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PetPlayRestrictionHandler
{
    /** Minimum time between messages for the same player (ms) */
    private static final long MESSAGE_COOLDOWN_MS = 3000;

    /** Last message time per player */
    private static final Map<UUID, Long> lastMessageTime = new HashMap<>();

    /**
     * Handle right-click with item in hand.
     * Prevents eating food when wearing pet collar.
     *
     * <p>Priority is HIGH to run before most other handlers.</p>
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // This handler and onRightClickBlock both run at HIGH priority but listen to different
        // events, so neither affects the other.
        Player player = event.getEntity();

        // Only process on server
        if (player.m_9236_().f_46443_) return;

        // Only check if player has pet collar
        if (!EntityMaster.hasPetCollar(player)) return;

        // Only the stack named by the event is checked, so the other hand's stack cannot trigger
        // this block.
        ItemStack heldItem = event.getItemStack();

        // Check if holding food
        if (heldItem.m_41614_()) {
            // Block food eaten from hand
            event.setCanceled(true);
            // For a cancelled RightClickItem, Forge returns this result as the outcome of the use.
            // FAIL reports the use as refused, not passed on to other handling.
            event.setCancellationResult(InteractionResult.FAIL);

            // The throttle is one timestamp per player shared by every message. A bed refusal
            // within 3000 ms of a food refusal is silently dropped.
            sendThrottledMessage(player, "You cannot eat from your hand! Use a bowl.");
            RenmeVioMod.LOGGER.debug("[PetPlayRestrictionHandler] Blocked {} from eating food directly",
                player.m_7755_().getString());
        }
    }

    /**
     * Handle right-click with food on bowl block.
     *
     * <p>When sneaking + right-click with food on bowl, this will eat the food directly.</p>
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Runs before onInteractForSleep (NORMAL) on the same RightClickBlock event. If this
        // handler cancels, that handler does not receive the event.
        Player player = event.getEntity();

        // Only process on server
        if (player.m_9236_().f_46443_) return;

        // Only check if player has pet collar
        if (!EntityMaster.hasPetCollar(player)) return;

        BlockPos pos = event.getPos();
        BlockState state = player.m_9236_().m_8055_(pos);
        ItemStack heldItem = event.getItemStack();

        // Handle eating from bowl when sneaking with food in hand
        if (state.m_60734_() == Blocks.f_50256_ && player.m_6144_() && heldItem.m_41614_()) {
            // A player that is not a ServerPlayer falls through without cancelling.
            if (player instanceof ServerPlayer serverPlayer) {
                // The properties come from the item type, not the stack. A null result leaves the
                // event uncancelled, so nothing is eaten here.
                FoodProperties food = heldItem.m_41720_().m_41473_();
                if (food != null) {
                    // Eat the food directly from the held item
                    serverPlayer.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());

                    // Consume one item from the stack
                    heldItem.m_41774_(1);

                    // Play eating sound
                    player.m_9236_().m_5594_(null, pos, SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0f, 1.0f);

                    RenmeVioMod.LOGGER.debug("[PetPlayRestrictionHandler] {} ate from bowl",
                        player.m_7755_().getString());

                    // Cancelling with SUCCESS stops the block's and item's own use from running
                    // afterwards. The food is therefore applied and one item consumed only once,
                    // here.
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
            }
        }
    }

    /**
     * Handle sleep in bed event.
     * Prevents sleeping in beds when wearing pet collar.
     *
     * <p>Priority is HIGH to run before most other handlers.</p>
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSleepInBed(PlayerSleepInBedEvent event) {
        // Only the sleep attempt is refused. Right-clicking a bed is not blocked by this handler.
        Player player = event.getEntity();

        // Only process on server
        if (player.m_9236_().f_46443_) return;

        // Only check if player has pet collar
        if (!EntityMaster.hasPetCollar(player)) return;

        // Check if target block is a bed
        BlockPos pos = event.getPos();
        BlockState state = player.m_9236_().m_8055_(pos);

        // Any block whose class is BedBlock or a subclass is refused. The state is read at the
        // event position, so a non-bed there passes through unchanged.
        if (state.m_60734_() instanceof BedBlock) {
            // Prevent sleeping in bed
            event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);

            // The refusal is set as the sleep result whether or not the throttled message is
            // actually shown.
            sendThrottledMessage(player, "You cannot sleep in a bed! Use your pet bed.");
            RenmeVioMod.LOGGER.debug("[PetPlayRestrictionHandler] Blocked {} from sleeping in bed",
                player.m_7755_().getString());
        }
    }

    // ========================================
    // PET BED INTERACTION
    // ========================================

    /**
     * Handle right-click on pet bed block.
     * Pet collar wearers can sleep in pet beds at night or during thunderstorms.
     * Priority NORMAL to run after the blocking handler above.
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onInteractForSleep(PlayerInteractEvent.RightClickBlock event) {
        // Pet-bed sleeping is a sneaking right-click on the block, not a sleep event, so
        // onSleepInBed never sees it.
        Player player = event.getEntity();

        // Only process on server
        if (player.m_9236_().f_46443_) return;

        // Only for pet collar wearers
        if (!EntityMaster.hasPetCollar(player)) return;

        BlockPos pos = event.getPos();
        BlockState state = player.m_9236_().m_8055_(pos);

        // Only interact with the pet bed block
        if (state.m_60734_() != Blocks.f_50336_) return;

        // Only when sneaking
        if (!player.m_6144_()) return;

        if (player instanceof ServerPlayer serverPlayer) {
            // Check if can sleep (night or thunderstorm only)
            Player.BedSleepingProblem problem = canSleepNow(serverPlayer);

            // A null problem means sleeping is allowed. The spawn point is then placed at the pet
            // bed position in the player's current level.
            if (problem == null) {
                // Set spawn point
                serverPlayer.m_9158_(
                    serverPlayer.m_9236_().m_46472_(),
                    pos,
                    serverPlayer.m_146908_(),
                    true,
                    true
                );

                // Notify the player
                serverPlayer.m_213846_(Component.m_237113_("You curl up in your pet bed...")
                    .m_130948_(Style.f_131099_.m_178520_(0x888888)));

                // Apply minor healing
                serverPlayer.m_5634_(2.0f);

                RenmeVioMod.LOGGER.debug("[PetPlayRestrictionHandler] {} slept in pet bed",
                    player.m_7755_().getString());

                // Cancels only on success. When sleeping is refused, the event stays live and the
                // block's normal interaction still runs.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            } else {
                // Cannot sleep now
                sendThrottledMessage(player, "You can only sleep at night or during thunderstorms.");
            }
        }
    }

    /**
     * Check if player can sleep right now.
     * Pet beds only allow sleeping at night or during thunderstorms.
     */
    private static Player.BedSleepingProblem canSleepNow(ServerPlayer player) {
        // Can sleep at night
        if (player.m_9236_().m_46461_() && !player.m_9236_().m_46470_()) {
            // Refused only when the first world check is true and the second is false. Every other
            // combination falls through to null.
            return Player.BedSleepingProblem.NOT_POSSIBLE_NOW;
        }
        // Null means allowed, matching the caller's test.
        return null; // Can sleep
    }

    // ========================================
    // CHOKE EFFECT APPLICATION
    // ========================================

    /**
     * Apply choke effect while collar is tightened.
     * Only runs server-side on player tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only END is handled, so this runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;

        // The pet bed and pet cage managers are ticked for every server player, collared or not,
        // before the collar checks below can return.
        if (event.player instanceof ServerPlayer player) {
            // Update pet bed system
            PetBedManager.tickPlayer(player);

            // Update pet cage system
            PetCageManager.tickPlayer(player);

            PlayerBindState state = PlayerBindState.getInstance(player);
            // Players without bind state or without a collar stop here, after the managers have
            // already ticked.
            if (state == null || !state.hasCollar()) return;

            ItemStack collar = state.getCurrentCollar();

            // Check if wearing choke collar and it's tightened
            if (collar.m_41720_() instanceof ItemChokeCollar chokeCollar) {
                // A collar that is not an ItemChokeCollar reaches neither branch. Any CHOKE effect
                // already present then simply runs out its remaining duration.
                if (chokeCollar.isChoking(collar)) {
                    // Apply choke effect (hidden particles, short duration that gets reapplied)
                    if (!player.m_21023_(ModEffects.CHOKE.get())) {
                        // Applied only when absent. The 40-tick (2 s) instance runs out and is
                        // re-added on the first tick it is found missing, so it persists while the
                        // collar chokes. Loosening removes it at once.
                        player.m_7292_(new MobEffectInstance(
                            ModEffects.CHOKE.get(),
                            40,     // 2 seconds
                            0,      // Level 0
                            false,  // Not ambient
                            false,  // No particles
                            false   // Not visible (hidden icon)
                        ));
                    }
                } else {
                    // Remove effect if collar is not tightened
                    player.m_21195_(ModEffects.CHOKE.get());
                }
            }
        }
    }

    // ========================================
    // UTILITY
    // ========================================

    /**
     * Clear cooldown data for a disconnected player.
     */
    public static void clearPlayer(UUID playerId) {
        // Called on logout. Without this, entries stay in the map for as long as the class is
        // loaded.
        lastMessageTime.remove(playerId);
    }

    /**
     * Send a message to the player with throttling.
     * Prevents message spam if player keeps trying.
     */
    private static void sendThrottledMessage(Player player, String message) {
        // Wall-clock milliseconds, not ticks, so the cooldown is real time even if the server
        // lags.
        long now = System.currentTimeMillis();
        Long lastTime = lastMessageTime.get(player.m_20148_());

        // The comparison is strict. With a last message at 10000, a message at 13000 is suppressed
        // and one at 13001 is sent. Suppressed attempts do not update the timestamp, so they never
        // extend the window.
        if (lastTime == null || (now - lastTime) > MESSAGE_COOLDOWN_MS) {
            lastMessageTime.put(player.m_20148_(), now);
            player.m_213846_(Component.m_237113_(message)
                .m_130948_(Style.f_131099_.m_178520_(0x8B008B))); // Purple color
        }
    }
}
