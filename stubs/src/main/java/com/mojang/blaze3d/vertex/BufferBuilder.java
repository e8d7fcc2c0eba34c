// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.BufferBuilder): only what the mod uses. Vertices are counted
// and dropped.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private VertexFormat.Mode mode;

    public BufferBuilder(int capacity) {}

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // Minecraft throws when begin is called while already building; this stub just restarts
        // the count.
        this.mode = mode;
        this.vertices = 0;
    }

    @Override
    public void m_5752_() { vertices++; }

    /** end */
    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(mode, vertices);
    }

    public static final class RenderedBuffer {
        private final int vertexCount;

        RenderedBuffer(VertexFormat.Mode mode, int vertexCount) { this.vertexCount = vertexCount; }

        public int vertexCount() { return vertexCount; }
    }
}
