// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.MultiBufferSource): only what the mod uses. The frame's
// buffers count the vertices written to them and drop them (nothing is rasterised).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private int vertices;
        private final VertexConsumer counting = new VertexConsumer() {
            @Override
            public void m_5752_() { vertices++; }
        };

        @Override
        public VertexConsumer m_6299_(RenderType renderType) { return counting; }

        /** Host: the vertices written to these buffers so far. */
        public int verticesForHost() { return vertices; }
    }
}
