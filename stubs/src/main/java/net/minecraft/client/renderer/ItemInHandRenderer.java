// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.ItemInHandRenderer): the first-person hands. Each hand
// posts Forge's RenderHandEvent; an empty main hand draws the player's arm (Forge's RenderArmEvent first); held items
// draw nothing (no item models).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

public class ItemInHandRenderer {
    /** renderHandsWithItems: the main hand, then the off hand, each unless its RenderHandEvent is cancelled. */
    public void m_109314_(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers, LocalPlayer player, int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, packedLight, partialTick, player.m_146909_(), 0.0F, 0.0F, stack))) continue;
            poseStack.m_85836_();
            if (stack.m_41619_() && hand == InteractionHand.MAIN_HAND && !player.m_20145_()) m_109346_(poseStack, buffers, packedLight, player.m_5737_(), player);
            poseStack.m_85849_();
        }
    }

    /** renderPlayerArm: the player's renderer draws the arm, unless Forge's RenderArmEvent is cancelled. */
    private void m_109346_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, HumanoidArm arm, AbstractClientPlayer player) {
        if (!(Minecraft.m_91087_().m_91290_().m_114382_(player) instanceof PlayerRenderer renderer)) return;
        if (MinecraftForge.EVENT_BUS.post(new RenderArmEvent(poseStack, buffers, packedLight, player, arm))) return;
        if (arm == HumanoidArm.RIGHT) renderer.m_117770_(poseStack, buffers, packedLight, player);
        else renderer.m_117813_(poseStack, buffers, packedLight, player);
    }
}
