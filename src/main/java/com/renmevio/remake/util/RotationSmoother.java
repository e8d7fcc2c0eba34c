package com.renmevio.remake.util;

import net.minecraft.util.Mth;

/**
 * Reusable rotation/position smoothing.
 * Prevents jerky movements by smoothly interpolating between current and target
 * values.
 */
public class RotationSmoother {

    private float current;
    private boolean initialized = false;

    /**
     * Create an uninitialized smoother.
     * First call to smooth() will snap to target.
     */
    public RotationSmoother() {
    }

    /**
     * Create a smoother with an initial value.
     *
     * @param initialValue Starting value
     */
    public RotationSmoother(float initialValue) {
        this.current = initialValue;
        this.initialized = true;
    }

    /**
     * Smoothly interpolate towards target value.
     *
     * @param target Target value to interpolate towards
     * @param speed  Interpolation speed (0-1)
     * @return Current interpolated value
     */
    public float smooth(float target, float speed) {
        // The first call after the no-argument constructor or after reset() snaps to the target
        // instead of easing in from 0.
        if (!initialized) {
            current = target;
            initialized = true;
            return current;
        }

        // Calculate shortest angular difference
        float delta = Mth.m_14177_(target - current);
        // The difference is wrapped as degrees. From 350 to a target of 10, the raw difference
        // -340 becomes 20, and speed 0.5 moves current to 360. Current itself is never wrapped, so
        // it can leave the -180 to 180 range. Speed 1 jumps to an angle equal to the target.
        current += delta * speed;
        return current;
    }

    /**
     * Get current value without updating.
     *
     * @return Current smoothed value
     */
    public float getCurrent() {
        return current;
    }

    /**
     * Set current value directly (for reset/teleport scenarios).
     *
     * @param value New value
     */
    public void setCurrent(float value) {
        this.current = value;
        this.initialized = true;
    }

    /**
     * Reset to uninitialized state.
     * Next smooth() call will snap to target.
     */
    public void reset() {
        initialized = false;
    }

    /**
     * Check if smoother has been initialized.
     *
     * @return true if a value has been set or smooth() has been called
     */
    public boolean isInitialized() {
        return initialized;
    }
}
