// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Rotations): three angles (armour stand poses).
package net.minecraft.core;

public class Rotations {
    protected final float x;
    protected final float y;
    protected final float z;

    public Rotations(float x, float y, float z) {
        this.x = Float.isInfinite(x) || Float.isNaN(x) ? 0.0F : x % 360.0F;
        this.y = Float.isInfinite(y) || Float.isNaN(y) ? 0.0F : y % 360.0F;
        this.z = Float.isInfinite(z) || Float.isNaN(z) ? 0.0F : z % 360.0F;
    }

    /** getX / getY / getZ */
    public float m_123156_() { return x; }
    public float m_123157_() { return y; }
    public float m_123158_() { return z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rotations r && r.x == x && r.y == y && r.z == z;
    }

    @Override
    public int hashCode() { return Float.hashCode(x) * 961 + Float.hashCode(y) * 31 + Float.hashCode(z); }
}
