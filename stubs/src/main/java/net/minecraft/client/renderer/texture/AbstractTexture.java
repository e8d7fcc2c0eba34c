// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.AbstractTexture): only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTexture implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** id (-1 when released) */
    protected int f_117950_ = -1;

    /** getId: hands out a fresh texture id on first use. */
    public int m_117963_() {
        if (f_117950_ == -1) f_117950_ = NEXT_ID.getAndIncrement();
        return f_117950_;
    }

    /** releaseId */
    public void m_117964_() { f_117950_ = -1; }

    @Override
    public void close() {}
}
