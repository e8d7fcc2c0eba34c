/*
 * Draws a pulsing, translucent cyan-tinted diamond just outside one face of a cell core block to
 * mark its interior face. The render method reads that face and the level's game time, derives a
 * pulsing alpha, and picks a vertical centre from any slab disguise. renderDiamond then takes four
 * corners from getDiamondVertices and emits them as one quad in the INDICATOR render type. Nothing
 * is drawn when the block entity has no interior face or no level.
 */
package com.renmevio.remake.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;
import com.renmevio.remake.client.model.CellCoreBakedModel;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.joml.Matrix4f;

public class CellCoreRenderer extends RenderStateShard implements BlockEntityRenderer<CellCoreBlockEntity> {

    /**
     * Quad render type built once and shared by every instance; renderDiamond writes each vertex
     * with only a position and a colour, so this format must carry no other elements.
     */
    private static final RenderType INDICATOR = RenderType.m_173215_("renmevio_indicator",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_))
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110114_)
                    .m_110691_(false));

    /**
     * Distance from the centre to each tip, in block units, so the diamond spans 0.3 of a block
     * across.
     */
    private static final float DIAMOND_SIZE = 0.15f;
    /**
     * Moves the quad just past the block face, for example to z = -0.001 for NORTH, so it does not
     * z-fight with the face.
     */
    private static final float FACE_OFFSET = 0.001f;

    private static final float COLOR_R = 0.267f;
    private static final float COLOR_G = 1.0f;
    private static final float COLOR_B = 1.0f;

    /**
     * Extending RenderStateShard gives INDICATOR access to the protected shard constants; this
     * instance's own setup and clear actions do nothing.
     */
    public CellCoreRenderer(BlockEntityRendererProvider.Context context) {
        super("renmevio_cell_core_renderer", () -> {
        }, () -> {
        });
    }

    @Override
    public void m_6922_(CellCoreBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Direction interiorFace = blockEntity.getInteriorFace();
        if (interiorFace == null) {
            return;
        }

        if (blockEntity.m_58904_() == null) {
            return;
        }

        float time = (float) blockEntity.m_58904_().m_46467_() + partialTick;
        // Alpha stays between 0.2 and 0.6 and repeats about every 42 ticks (2π / 0.15). For
        // example, at t = 10 the sine of 1.5 is about 0.997, so alpha is about 0.6. Adding
        // partialTick keeps the pulse smooth between ticks.
        float alpha = 0.4f + 0.2f * (float) Math.sin(time * 0.15);

        float centerY = 0.5f;
        BlockState disguise = blockEntity.getDisguiseState();

        // Falls back to the disguise held in the baked model data.
        if (disguise == null && blockEntity.m_58904_() != null) {
            disguise = blockEntity.getModelData().get(CellCoreBakedModel.DISGUISE_PROPERTY);
        }

        // A bottom slab centres the diamond at 0.25 and a top slab at 0.75, the middle of the
        // visible half; other disguises keep 0.5.
        if (disguise != null && disguise.m_60734_() instanceof SlabBlock) {
            SlabType slabType = disguise.m_61143_(SlabBlock.f_56353_);
            if (slabType == SlabType.BOTTOM) {
                centerY = 0.25f;
            } else if (slabType == SlabType.TOP) {
                centerY = 0.75f;
            }
        }

        poseStack.m_85836_();

        VertexConsumer consumer = bufferSource.m_6299_(INDICATOR);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        renderDiamond(consumer, pose, interiorFace, alpha, centerY);

        poseStack.m_85849_();
    }

    private void renderDiamond(VertexConsumer consumer, Matrix4f pose, Direction face,
            float alpha, float centerY) {
        float cx = 0.5f;
        float cy = centerY;
        float cz = 0.5f;

        float[][] verts = getDiamondVertices(face, cx, cy, cz);

        for (float[] v : verts) {
            consumer.m_252986_(pose, v[0], v[1], v[2])
                    .m_85950_(COLOR_R, COLOR_G, COLOR_B, alpha)
                    .m_5752_();
        }
    }

    private float[][] getDiamondVertices(Direction face, float cx, float cy, float cz) {
        float s = DIAMOND_SIZE;
        float o = FACE_OFFSET;

        return switch (face) {
            case NORTH -> new float[][] {
                    { cx, cy + s, -o },
                    { cx + s, cy, -o },
                    { cx, cy - s, -o },
                    { cx - s, cy, -o }
            };
            case SOUTH -> new float[][] {
                    { cx, cy + s, 1.0f + o },
                    { cx - s, cy, 1.0f + o },
                    { cx, cy - s, 1.0f + o },
                    { cx + s, cy, 1.0f + o }
            };
            case WEST -> new float[][] {
                    { -o, cy + s, cz },
                    { -o, cy, cz - s },
                    { -o, cy - s, cz },
                    { -o, cy, cz + s }
            };
            case EAST -> new float[][] {
                    { 1.0f + o, cy + s, cz },
                    { 1.0f + o, cy, cz + s },
                    { 1.0f + o, cy - s, cz },
                    { 1.0f + o, cy, cz - s }
            };
            case DOWN -> {
                // A top slab (cy 0.75) has its underside at y = 0.5, so the quad goes to 0.499
                // instead of -0.001.
                float downY = (cy >= 0.75f) ? 0.5f - o : -o;
                yield new float[][] {
                        { cx, downY, cz + s },
                        { cx + s, downY, cz },
                        { cx, downY, cz - s },
                        { cx - s, downY, cz }
                };
            }
            case UP -> {
                // Mirrors DOWN: a bottom slab (cy 0.25) ends at y = 0.5, so the quad sits at 0.501
                // rather than 1.001.
                float upY = (cy <= 0.25f) ? 0.5f + o : 1.0f + o;
                yield new float[][] {
                        { cx, upY, cz - s },
                        { cx + s, upY, cz },
                        { cx, upY, cz + s },
                        { cx - s, upY, cz }
                };
            }
        };
    }
}
