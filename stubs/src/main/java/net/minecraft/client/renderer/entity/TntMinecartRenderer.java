// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.TntMinecartRenderer): only the static the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.state.BlockState;

public class TntMinecartRenderer {
    /** renderWhiteSolidBlock: nothing is drawn. */
    public static void m_234661_(BlockRenderDispatcher dispatcher, BlockState state, PoseStack poseStack, MultiBufferSource buffer,
                                 int packedLight, boolean white) {}
}
