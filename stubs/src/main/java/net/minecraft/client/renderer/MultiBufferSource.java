// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.MultiBufferSource): only what the mod uses. Buffers drop
// every vertex.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType renderType) { return VertexConsumer.NO_OP; }
    }
}
