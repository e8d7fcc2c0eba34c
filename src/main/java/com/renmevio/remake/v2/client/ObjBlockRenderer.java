/*
 * Draws an OBJ model for each block entity of the shared ObjBlockEntity type, using the model
 * location the entity reports to look it up in ObjModelRegistry. The pose is moved to the block's
 * XZ center and turned to the block's horizontal facing. The entity's scale and offset are then
 * applied before ObjModelRenderer draws the model. All of these transforms sit inside one push/pop
 * pair, so none of them carry over to other renderers.
 */
package com.renmevio.remake.v2.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renmevio.remake.client.renderer.obj.ObjModel;
import com.renmevio.remake.client.renderer.obj.ObjModelRegistry;
import com.renmevio.remake.client.renderer.obj.ObjModelRenderer;
import com.renmevio.remake.v2.blocks.ObjBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Shared BlockEntityRenderer for all OBJ-based mod blocks.
 *
 * Renders the OBJ model from ObjModelRegistry at the block entity's
 * model location.
 *
 * Registered for: pet_bowl, pet_bed, pet_cage BEs
 */
@OnlyIn(Dist.CLIENT)
public class ObjBlockRenderer implements BlockEntityRenderer<ObjBlockEntity> {

    public ObjBlockRenderer(BlockEntityRendererProvider.Context context) {
        // No context needed
    }

    @Override
    public void m_6922_(ObjBlockEntity blockEntity, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {
        ResourceLocation modelLoc = blockEntity.getModelLocation();
        // Both early returns happen before the pose is pushed, so a missing location or an
        // unregistered model skips the block without unbalancing the pose stack.
        if (modelLoc == null) return;

        ObjModel model = ObjModelRegistry.get(modelLoc);
        if (model == null) return;

        poseStack.m_85836_();

        // Translate from block corner to block center (XZ).
        poseStack.m_85837_(0.5, 0, 0.5);

        // Apply block rotation (from blockstate FACING)
        BlockState blockState = blockEntity.m_58900_();
        applyBlockRotation(poseStack, blockState);

        // Apply model scale from BE
        float scale = blockEntity.getModelScale();
        if (scale != 1.0f) {
            poseStack.m_85841_(scale, scale, scale);
        }

        // Apply per-BE offset
        float[] offset = blockEntity.getModelOffset();
        // The offset is applied after rotation and scale, so it is measured in the turned, scaled
        // model space: with scale 2 and offset (0.25, 0, 0) on an EAST-facing block, the model
        // moves 0.5 blocks along the rotated X axis.
        if (offset[0] != 0 || offset[1] != 0 || offset[2] != 0) {
            poseStack.m_252880_(offset[0], offset[1], offset[2]);
        }

        ObjModelRenderer.render(model, poseStack, buffer, packedLight, packedOverlay);

        poseStack.m_85849_();
    }

    private void applyBlockRotation(PoseStack poseStack, BlockState blockState) {
        if (blockState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
            Direction facing = blockState.m_61143_(HorizontalDirectionalBlock.f_54117_);
            // Yaw about the vertical axis, with NORTH as the model's unrotated direction; blocks
            // without the facing property skip rotation entirely at the check above.
            float rotation = switch (facing) {
                case SOUTH -> 180.0f;
                case EAST -> -90.0f;
                case WEST -> 90.0f;
                default -> 0.0f;
            };
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
        }
    }

    @Override
    public boolean m_5932_(ObjBlockEntity blockEntity) {
        // Returning true keeps the model drawn when the block's own position is out of view, which
        // matters for models that extend past their block.
        return true;
    }
}
