// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.Vec3): an immutable double triple.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;

/**
 * An immutable vector: each operation returns a new instance, and each coordinate is kept under
 * two field names that always match.
 */
public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    // plain-named copies of the same values (the mod reads vec.x / vec.y / vec.z too)
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** atCenterOf */
    public static Vec3 m_82512_(Vec3i v) { return new Vec3(v.getX() + 0.5D, v.getY() + 0.5D, v.getZ() + 0.5D); }

    /** normalize */
    public Vec3 m_82541_() {
        double d = Math.sqrt(x * x + y * y + z * z);
        return d < 1.0E-4D ? f_82478_ : new Vec3(x / d, y / d, z / d);
    }
    /** dot */
    public double m_82526_(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    /** subtract(Vec3) */
    public Vec3 m_82546_(Vec3 o) { return m_82492_(o.x, o.y, o.z); }
    /** subtract(x, y, z) */
    public Vec3 m_82492_(double dx, double dy, double dz) { return m_82520_(-dx, -dy, -dz); }
    /** add(Vec3) */
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.x, o.y, o.z); }
    /** add(x, y, z) */
    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }
    /** distanceTo */
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    /** distanceToSqr(Vec3) */
    public double m_82557_(Vec3 o) { return m_82531_(o.x, o.y, o.z); }
    /** distanceToSqr(x, y, z) */
    public double m_82531_(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** scale */
    public Vec3 m_82490_(double f) { return m_82542_(f, f, f); }
    /** multiply(x, y, z) */
    public Vec3 m_82542_(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    /** length */
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    /** lengthSqr */
    public double m_82556_() { return x * x + y * y + z * z; }
    /** horizontalDistanceSqr */
    public double m_165925_() { return x * x + z * z; }

    @Override
    public double m_7096_() { return x; }
    @Override
    public double m_7098_() { return y; }
    @Override
    public double m_7094_() { return z; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3 v)) return false;
        return Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        long j = Double.doubleToLongBits(x);
        int i = (int) (j ^ j >>> 32);
        j = Double.doubleToLongBits(y);
        i = 31 * i + (int) (j ^ j >>> 32);
        j = Double.doubleToLongBits(z);
        return 31 * i + (int) (j ^ j >>> 32);
    }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
