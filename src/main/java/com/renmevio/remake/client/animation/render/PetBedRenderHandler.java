package com.renmevio.remake.client.animation.render;

import com.renmevio.remake.client.state.PetBedClientState;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.state.HumanChairHelper;
import com.renmevio.remake.state.PlayerBindState;

import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles player rendering adjustments for pet bed states using {@link
 * PetBedClientState}.
 *
 * <p>Modes 1 and 2 lower the model by -0.375 (unless a dog/chair pose
 * already does). Mode 2 additionally forces the STANDING pose and offsets
 * the model down to the sleeping position.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public class PetBedRenderHandler {

    /**
     * Pre-render: adjust player model for bed occupancy.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }
        if (player.m_213877_() || !player.m_6084_()) {
            return;
        }

        UUID playerUuid = player.m_20148_();
        // Modes other than 1 and 2 leave rendering unchanged.
        byte mode = PetBedClientState.get(playerUuid);

        // Skip if dog or human chair pose is active —
        // DogPoseRenderHandler already handles the translation for these
        if (
            (mode == 1 ||
                mode == 2) &&
            !isDogOrChairPose(player)
        ) {
            // Lower player model by 0.375 blocks (6 pixels)
            event.getPoseStack().m_85837_(0, RenderConstants.DOG_AND_PETBED_Y_OFFSET, 0);
        }

        if (mode == 2) {
            // Force STANDING pose while rendering
            player.setForcedPose(Pose.STANDING);

            // Move the model down to the sleeping position if the player is above it
            player.m_21257_().ifPresent(sleepPos -> {
                // Worked: a player at y 64.5 over a sleeping position at y 64 gives diff 0.5. That
                // moves the model down on top of the 0.375 offset. Differences of 0.01 or less are
                // ignored.
                double diff = player.m_20186_() - sleepPos.m_123342_();
                if (diff > 0.01) {
                    event.getPoseStack().m_85837_(0, -diff, 0);
                }
            });
        }
    }

    /**
     * Check if the player is wearing bind items that set the pose to DOG or HUMAN_CHAIR.
     * These poses are handled by DogPoseRenderHandler which already applies translation.
     */
    private static boolean isDogOrChairPose(Player player) {
        // This must resolve the pose exactly as DogPoseRenderHandler does. If the two disagree,
        // the 0.375 offset is applied twice or not at all.
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) return false;

        ItemStack bind = state.getCurrentBind();
        if (bind.m_41619_()) return false;

        if (bind.m_41720_() instanceof ItemBind itemBind) {
            PoseType pose = HumanChairHelper.resolveEffectivePose(
                itemBind.getPoseType(), bind);
            return pose == PoseType.DOG || pose == PoseType.HUMAN_CHAIR;
        }
        return false;
    }

    /**
     * Post-render: clear the forced pose set in Pre.
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        UUID playerUuid = player.m_20148_();
        // The mode is read again here rather than carried over from Pre, so the forced pose is
        // cleared only while the mode is still 2.
        byte mode = PetBedClientState.get(playerUuid);

        if (mode == 2) {
            // Clear the forced pose set in Pre
            player.setForcedPose(null);
        }
    }
}
