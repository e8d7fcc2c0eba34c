// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexConsumer): only what the mod uses. Vertices go nowhere.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {

    /** vertex(Matrix4f, x, y, z) */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
    /** color(float r, g, b, a) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
    /** color(int r, g, b, a) */
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    /** uv */
    default VertexConsumer m_7421_(float u, float v) { return this; }
    /** overlayCoords(int) */
    default VertexConsumer m_86008_(int overlay) { return this; }
    /** uv2(int) (light) */
    default VertexConsumer m_85969_(int light) { return this; }
    /** normal(Matrix3f, x, y, z) */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
    /** endVertex */
    default void m_5752_() {}
}
