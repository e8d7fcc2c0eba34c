// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.Control): only what the mod uses.
package net.minecraft.world.entity.ai.control;

public interface Control {
    /** rotateTowards: turn from one angle toward another by at most maxStep degrees */
    default float m_24991_(float from, float to, float maxStep) {
        float diff = to - from;
        diff %= 360.0F;
        if (diff >= 180.0F) diff -= 360.0F;
        if (diff < -180.0F) diff += 360.0F;
        diff = Math.max(-maxStep, Math.min(maxStep, diff));
        return from + diff;
    }
}
