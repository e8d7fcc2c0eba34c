// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.BufferUploader): only what the mod uses. Nothing is uploaded.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {}
}
