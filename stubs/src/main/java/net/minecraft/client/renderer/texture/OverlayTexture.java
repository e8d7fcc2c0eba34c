// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.OverlayTexture): only what the mod uses.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY */
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack(u, v) */
    public static int m_118093_(int u, int v) { return u | v << 16; }

    /** u(float) */
    public static int m_118088_(float u) { return (int) (u * 15.0F); }

    /** v(boolean hurt) */
    public static int m_118096_(boolean hurt) { return hurt ? 3 : 10; }
}
