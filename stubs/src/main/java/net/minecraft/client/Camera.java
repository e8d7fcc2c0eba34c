// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Camera): only what the mod uses; the client sets it up each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /** position */
    private Vec3 f_90552_ = new Vec3(0, 0, 0);
    /** entity, detached */
    private Entity f_90551_;
    private boolean f_90560_;

    /** getPosition */
    public Vec3 m_90583_() { return f_90552_; }

    /** setPosition */
    protected void m_90581_(Vec3 position) { this.f_90552_ = position; }

    /** setup(level, entity, detached, mirrored, partialTick): at the entity's eyes; a detached one 4 blocks back (in front when mirrored) */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.f_90551_ = entity;
        this.f_90560_ = detached;
        m_90581_(entity.m_146892_());
        if (detached) m_90581_(f_90552_.m_82546_(entity.m_20252_(partialTick).m_82490_(thirdPersonReverse ? -4.0 : 4.0)));
    }

    /** getEntity */
    public Entity m_90592_() { return f_90551_; }

    /** isDetached */
    public boolean m_90594_() { return f_90560_; }
}
