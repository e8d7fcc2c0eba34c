package com.renmevio.remake.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.renmevio.remake.cells.MarkerType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * World-space highlight of cell marker blocks (used by CellHighlightHandler).
 *
 * The caller sets the render state (blend on, depth test and depth mask off, position-colour
 * shader) and restores it afterwards; this class only builds and draws the geometry.
 */
@OnlyIn(Dist.CLIENT)
public class CellOutlineRenderer {

    /** Grows the box slightly so it does not z-fight with the block faces. */
    private static final float INFLATE = 0.002f;

    private CellOutlineRenderer() {}

    /**
     * RGB (0..1) of a marker type, the colours the admin wand shows for it. White for null.
     */
    public static float[] getColorForType(MarkerType type) {
        int rgb;
        if (type == null) {
            rgb = 0xFFFFFF;
        } else {
            rgb = switch (type) {
                case WALL -> 0x5555FF;                               // blue
                case ANCHOR -> 0xFF5555;                             // red
                case BED, TRADER_SPAWN, MAID_SPAWN -> 0xFF55FF;      // light purple
                case DOOR, MERCHANT_SPAWN -> 0x55FFFF;               // aqua
                case DELIVERY, PATROL -> 0xFFFF55;                   // yellow
                case ENTRANCE -> 0x55FF55;                           // green
                case LOOT -> 0xFFAA00;                               // gold
                case SPAWNER -> 0xAA0000;                            // dark red
            };
        }
        return new float[] {
            ((rgb >> 16) & 0xFF) / 255.0f,
            ((rgb >> 8) & 0xFF) / 255.0f,
            (rgb & 0xFF) / 255.0f,
        };
    }

    /**
     * Draw a translucent filled cube over the block at pos. The pose stack is in camera space, so
     * the block is placed at pos - cameraPos.
     *
     * @param rgba colour and alpha, 0..1
     */
    public static void renderFilledBlock(PoseStack poseStack, BlockPos pos, Vec3 cameraPos, float[] rgba) {
        float r = rgba[0], g = rgba[1], b = rgba[2], a = rgba.length > 3 ? rgba[3] : 1.0f;

        float x0 = (float) (pos.m_123341_() - cameraPos.f_82479_) - INFLATE;
        float y0 = (float) (pos.m_123342_() - cameraPos.f_82480_) - INFLATE;
        float z0 = (float) (pos.m_123343_() - cameraPos.f_82481_) - INFLATE;
        float x1 = x0 + 1.0f + 2 * INFLATE;
        float y1 = y0 + 1.0f + 2 * INFLATE;
        float z1 = z0 + 1.0f + 2 * INFLATE;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Bottom (y0) and top (y1)
        quad(builder, matrix, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a);
        quad(builder, matrix, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, r, g, b, a);
        // North (z0) and south (z1)
        quad(builder, matrix, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, r, g, b, a);
        quad(builder, matrix, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a);
        // West (x0) and east (x1)
        quad(builder, matrix, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a);
        quad(builder, matrix, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, r, g, b, a);

        BufferUploader.m_231202_(builder.m_231175_());
    }

    private static void quad(
        BufferBuilder builder, Matrix4f matrix,
        float ax, float ay, float az,
        float bx, float by, float bz,
        float cx, float cy, float cz,
        float dx, float dy, float dz,
        float r, float g, float b, float a
    ) {
        builder.m_252986_(matrix, ax, ay, az).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, bx, by, bz).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, cx, cy, cz).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, dx, dy, dz).m_85950_(r, g, b, a).m_5752_();
    }
}
