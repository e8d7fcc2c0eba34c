// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Camera): only what the mod uses.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /** position */
    private Vec3 f_90552_ = new Vec3(0, 0, 0);

    /** getPosition */
    public Vec3 m_90583_() { return f_90552_; }

    /** setPosition */
    protected void m_90581_(Vec3 position) { this.f_90552_ = position; }

    /** Host: place the camera. */
    public void setPositionForHost(Vec3 position) { m_90581_(position); }
}
