// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.BufferUploader): only what the mod uses. Nothing is uploaded;
// the vertices drawn are counted, so the host can tell what a frame drew.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static int drawnVertices;

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { drawnVertices += buffer.vertexCount(); }

    /** Host: the vertices drawn since the last call. */
    public static int drainDrawnVerticesForHost() {
        int n = drawnVertices;
        drawnVertices = 0;
        return n;
    }
}
