package com.renmevio.remake.client.animation.tick;

import com.mojang.logging.LogUtils;
import com.renmevio.remake.client.animation.AnimationStateRegistry;
import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.animation.PendingAnimationManager;
import com.renmevio.remake.client.animation.util.AnimationIdBuilder;
import com.renmevio.remake.client.events.CellHighlightHandler;
import com.renmevio.remake.client.events.LeashProxyClientHandler;
import com.renmevio.remake.client.state.ClientLaborState;
import com.renmevio.remake.client.state.ClothesClientCache;
import com.renmevio.remake.client.state.CollarRegistryClient;
import com.renmevio.remake.client.state.PetBedClientState;
import com.renmevio.remake.client.texture.DynamicTextureManager;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.state.HumanChairHelper;
import com.renmevio.remake.state.PlayerBindState;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * AnimationTickHandler - Per-frame animation logic for tied players.
 *
 * Single responsibility: Client tick based animation playback and cleanup.
 *
 * This handler:
 * - Processes pending bind animations waiting for rendering
 * - Starts/stops animations based on bind state changes
 * - Periodically cleans up stale client caches
 * - Cleans up all state on world unload
 */
@Mod.EventBusSubscriber(
    modid = "renmevio",
    value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
@OnlyIn(Dist.CLIENT)
public class AnimationTickHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Tick counter for stale cache cleanup (every 1200 ticks = 60 seconds) */
    private static int cleanupTickCounter = 0;

    /**
     * Handle client tick for animation state management.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Forge posts this event in both the START and END phases. Acting only on END keeps the
        // counter and the animation checks to one run per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // This early return also leaves cleanupTickCounter unchanged, so the 1200-tick interval
        // counts only ticks that get past this check.
        if (mc.f_91073_ == null || mc.m_91104_()) return;

        // Process pending bind animations that were waiting for rendering
        PendingAnimationManager.processPending(mc.f_91073_);

        // Periodic stale cache cleanup (every 60 seconds)
        if (++cleanupTickCounter >= 1200) {
            // The counter is reset instead of growing. With the pre-increment, cleanup runs on the
            // 1200th, 2400th, ... counted tick.
            cleanupTickCounter = 0;
            ClothesClientCache.cleanupStale();
        }

        // Check all players for animation state changes
        for (Player player : mc.f_91073_.m_6907_()) {
            // Only handle AbstractClientPlayer instances
            if (player instanceof AbstractClientPlayer clientPlayer) {
                updatePlayerAnimation(clientPlayer);
            }
        }
    }

    /**
     * Update animation for a single player.
     *
     * Tracks bind changes so animations update when switching between
     * different bind types (arms, legs, combined).
     *
     * @param player The player to update animation for
     */
    private static void updatePlayerAnimation(AbstractClientPlayer player) {
        // Skip players being removed from the world or dead
        if (player.m_213877_() || !player.m_6084_()) {
            return;
        }

        PlayerBindState state = PlayerBindState.getInstance(player);
        UUID uuid = player.m_20148_();

        // A player with no bind state counts as untied. wasTied defaults to false for a UUID not
        // seen before, so a new untied player never triggers stopAnimation.
        boolean isTied = state != null && state.isRenmeVio();
        boolean wasTied = AnimationStateRegistry.getLastTiedState().getOrDefault(uuid, false);

        // Pet bed: lock body rotation to the bed facing and limit head turn to ±50 degrees
        if (PetBedClientState.get(uuid) != 0) {
            // Both body fields get the same bed facing, so the locked value is used for the
            // current and previous tick alike.
            float lockedRot = PetBedClientState.getFacing(uuid);
            player.f_20883_ = lockedRot;
            player.f_20884_ = lockedRot;
            float headRot = player.m_6080_();
            // Example: facing 90 and head yaw 160 give an offset of 70, clamped to 50, so the head
            // is set to 140.
            float clamped = lockedRot + Mth.m_14036_(Mth.m_14177_(headRot - lockedRot), -50.0f, 50.0f);
            player.m_5616_(clamped);
            player.f_20886_ = clamped;
            // The tied flag is still recorded on this early-return path. A tied state seen earlier
            // is kept until the stop branch below runs, because no animation was started or
            // stopped here.
            AnimationStateRegistry.getLastTiedState().put(uuid, isTied || wasTied);
            return;
        }

        // Force local player rotation during chair pose (first-person camera)
        if (isTied && state != null) {
            ItemStack chairBind = state.getCurrentBind();
            // Only the local player in first-person view is forced. Other players, and the local
            // player in other camera views, keep their own rotation.
            if (HumanChairHelper.isActive(chairBind) && player == Minecraft.m_91087_().f_91074_ && Minecraft.m_91087_().f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
                float facing = HumanChairHelper.getFacing(chairBind);

                // Limit to ±90 degrees from the chair facing
                float relativeYaw = Mth.m_14177_(player.m_146908_() - facing);
                // Example: facing 0 and yaw 120 give 90. The field set two lines down is clamped
                // around the same facing, so both values stay within ±90.
                float clampedYaw = facing + Mth.m_14036_(relativeYaw, -90.0f, 90.0f);

                // Force local rotation
                player.m_146922_(clampedYaw);
                player.f_19859_ = facing + Mth.m_14036_(Mth.m_14177_(player.f_19859_ - facing), -90.0f, 90.0f);
            }
        }

        // Get expected animation ID (includes bind type for proper updates)
        String expectedAnimId = isTied ? buildAnimationId(player, state) : null;
        // This is null until a start has succeeded. The equals check below then fails, so a newly
        // tied player always starts playback.
        String lastAnimId = AnimationStateRegistry.getLastAnimId().get(uuid);

        if (isTied) {
            // Player is tied - play or update animation

            // Check if we need to (re)start animation:
            // 1. Just became tied
            // 2. Animation ID changed (different bind type)
            boolean needsUpdate = !expectedAnimId.equals(lastAnimId);

            if (needsUpdate) {
                boolean success = BondageAnimationManager.playAnimation(player, expectedAnimId);
                if (success) {
                    AnimationStateRegistry.getLastAnimId().put(uuid, expectedAnimId);
                }
                // If failed, don't update stored state
                // so animation will retry on a later tick
            }
        } else if (wasTied) {
            // Player was tied but no longer - stop animation
            BondageAnimationManager.stopAnimation(player);
            // Removing the ID makes a later re-tie with the same bind compare against null and
            // restart playback.
            AnimationStateRegistry.getLastAnimId().remove(uuid);
        }

        // Update tracked states
        AnimationStateRegistry.getLastTiedState().put(uuid, isTied);
    }

    /**
     * Build the animation ID based on current bind state.
     *
     * @param player The player
     * @param state The player's bind state
     * @return The animation ID
     */
    private static String buildAnimationId(Player player, PlayerBindState state) {
        ItemStack bind = state.getCurrentBind();

        // Get pose type and bind mode from ItemBind
        PoseType poseType = PoseType.STANDARD;
        BindMode bindMode = BindMode.FULL;

        // A bind that is not an ItemBind keeps the STANDARD pose and FULL mode.
        if (bind.m_41720_() instanceof ItemBind itemBind) {
            poseType = itemBind.getPoseType();
            bindMode = ItemBind.getBindMode(bind);

            // Handle Human Chair poses
            poseType = HumanChairHelper.resolveEffectivePose(poseType, bind);
        }

        // Check states
        boolean isStruggling = state.isStruggling();
        // With a null positionPrefix, build never reads hasBind, so this value does not change the
        // result.
        boolean hasBind = true; // We have a bind since we're calling this method
        boolean isSneaking = player.m_6047_();

        // Walking animation support (dog pose)
        boolean isMoving = player.m_20184_().m_165925_() > 0.000001;

        // Use AnimationIdBuilder for proper animation ID resolution
        // isMoving handles walking animation (only for DOG pose)
        return AnimationIdBuilder.build(poseType, bindMode, null, isStruggling, hasBind, isSneaking, isMoving);
    }

    /**
     * Handle a player leaving the client level (logout, out of range) - clean up state.
     */
    @SubscribeEvent
    public static void onPlayerLogout(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_() && event.getEntity() instanceof Player) {
            // Both maps and the animation data are dropped, so a player who rejoins with the same
            // UUID is treated as never seen and starts fresh.
            UUID uuid = event.getEntity().m_20148_();
            AnimationStateRegistry.getLastTiedState().remove(uuid);
            AnimationStateRegistry.getLastAnimId().remove(uuid);

            // Clean up animation data for the player
            BondageAnimationManager.cleanup(uuid);
        }
    }

    /**
     * Handle world unload - clear everything.
     */
    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            // All client caches are reset together because their entries are keyed by UUID or tied
            // to the level being unloaded. Otherwise they would carry over into the next world.
            AnimationStateRegistry.clearAll();
            PetBedClientState.clearAll();
            CollarRegistryClient.clear();
            CellHighlightHandler.clearCache();
            LeashProxyClientHandler.clearAll();
            ClientLaborState.clearTask();
            ClothesClientCache.clearAll();
            DynamicTextureManager.getInstance().clearAll();
            LOGGER.debug("Cleared all animation and cache data due to world unload");
        }
    }
}
