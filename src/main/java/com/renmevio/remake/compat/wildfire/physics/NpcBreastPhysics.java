package com.renmevio.remake.compat.wildfire.physics;

import com.wildfire.main.GenderPlayer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Breast physics of one side of an NPC (WildfireCompat keeps a left/right pair per entity).
 *
 * Wildfire's own physics only takes players; this one is driven by any living entity: vertical
 * motion and the walk bob push the bounce (Y), body turning and sideways motion push the sway
 * (X) and the rotation. Each is a damped spring; the bounce multiplier scales the push and the
 * floppiness softens the spring. Visual only.
 *
 * update() advances one entity tick (repeated calls in the same tick are ignored); the getters
 * give the previous and current values for interpolation with the partial tick.
 */
@OnlyIn(Dist.CLIENT)
public class NpcBreastPhysics {

    /** Stiffest spring (floppiness 0) and how much floppiness takes off it. */
    private static final float BASE_STIFFNESS = 0.45f;
    private static final float FLOPPY_SOFTENING = 0.3f;
    /** Velocity kept per tick. */
    private static final float DAMPING = 0.7f;
    /** Limits of the displacement, in pixels, and of the rotation, in degrees. */
    private static final float MAX_BOUNCE = 2.0f;
    private static final float MAX_ROTATION = 25.0f;

    private final GenderPlayer genderPlayer;

    private float bounceY, preBounceY, velocityY;
    private float bounceX, preBounceX, velocityX;
    private float rotation, preRotation, velocityRotation;
    private float breastSize, preBreastSize;

    private int lastTick = Integer.MIN_VALUE;
    private boolean hasPrevious = false;
    private double prevX, prevY, prevZ;
    private float prevBodyYaw;

    public NpcBreastPhysics(GenderPlayer genderPlayer) {
        this.genderPlayer = genderPlayer;
        this.breastSize = genderPlayer.getBustSize();
        this.preBreastSize = this.breastSize;
    }

    /**
     * Advance the simulation by one tick of the entity.
     */
    public void update(LivingEntity entity) {
        if (entity.f_19797_ == this.lastTick) return;
        this.lastTick = entity.f_19797_;

        this.preBounceY = this.bounceY;
        this.preBounceX = this.bounceX;
        this.preRotation = this.rotation;
        this.preBreastSize = this.breastSize;

        // The size eases towards the configured bust size.
        this.breastSize += (this.genderPlayer.getBustSize() - this.breastSize) * 0.2f;

        double x = entity.m_20185_(), y = entity.m_20186_(), z = entity.m_20189_();
        float bodyYaw = entity.f_20883_;
        if (!this.hasPrevious) {
            this.prevX = x;
            this.prevY = y;
            this.prevZ = z;
            this.prevBodyYaw = bodyYaw;
            this.hasPrevious = true;
        }
        double dx = x - this.prevX, dy = y - this.prevY, dz = z - this.prevZ;
        float yawChange = wrapDegrees(bodyYaw - this.prevBodyYaw);
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
        this.prevBodyYaw = bodyYaw;

        float bounceMultiplier = this.genderPlayer.getBounceMultiplier();
        float floppiness = this.genderPlayer.getFloppiness();
        float stiffness = Math.max(0.05f, BASE_STIFFNESS - FLOPPY_SOFTENING * floppiness);
        // Bigger busts swing a little more.
        float push = bounceMultiplier * (0.5f + this.breastSize);

        // Sideways motion relative to the body: project the horizontal movement on the body's right.
        double yawRad = Math.toRadians(bodyYaw);
        double rightX = -Math.cos(yawRad), rightZ = -Math.sin(yawRad);
        float sideways = (float) (dx * rightX + dz * rightZ);
        float horizontalSpeed = (float) Math.sqrt(dx * dx + dz * dz);

        float forceY = (float) (-dy) * 8.0f * push;
        float forceX = (-sideways * 6.0f + yawChange * 0.05f) * push;
        float forceRotation = yawChange * 0.3f * push;

        // Walk bob: a push each step while moving on the ground.
        if (entity.m_20096_() && horizontalSpeed > 0.01f && !entity.m_5803_()) {
            forceY += (float) Math.sin(entity.f_19797_ * 1.2f) * horizontalSpeed * 6.0f * push;
        }
        // Lying down or crouching settles the motion.
        float damping = entity.m_5803_() ? 0.3f : entity.m_6047_() ? 0.6f : DAMPING;

        this.velocityY = (this.velocityY - stiffness * this.bounceY + forceY) * damping;
        this.bounceY = clamp(this.bounceY + this.velocityY, MAX_BOUNCE);

        this.velocityX = (this.velocityX - stiffness * this.bounceX + forceX) * damping;
        this.bounceX = clamp(this.bounceX + this.velocityX, MAX_BOUNCE);

        this.velocityRotation = (this.velocityRotation - stiffness * this.rotation + forceRotation) * damping;
        this.rotation = clamp(this.rotation + this.velocityRotation, MAX_ROTATION);
    }

    public float getBreastSize(float partialTick) {
        return lerp(partialTick, this.preBreastSize, this.breastSize);
    }

    public float getPreBounceY() {
        return this.preBounceY;
    }

    public float getBounceY() {
        return this.bounceY;
    }

    public float getPreBounceX() {
        return this.preBounceX;
    }

    public float getBounceX() {
        return this.bounceX;
    }

    public float getPreBounceRotation() {
        return this.preRotation;
    }

    public float getBounceRotation() {
        return this.rotation;
    }

    private static float lerp(float t, float from, float to) {
        return from + (to - from) * t;
    }

    private static float clamp(float value, float limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    private static float wrapDegrees(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }
}
