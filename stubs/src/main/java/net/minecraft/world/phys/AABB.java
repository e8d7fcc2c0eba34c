// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.AABB): an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * An axis-aligned box whose corners are sorted on construction, so either corner order gives the
 * same box. Each operation returns a new box, and each value is kept under two field names that
 * always match.
 */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;
    // plain-named copies of the same values
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = this.minX = Math.min(x1, x2);
        this.f_82289_ = this.minY = Math.min(y1, y2);
        this.f_82290_ = this.minZ = Math.min(z1, z2);
        this.f_82291_ = this.maxX = Math.max(x1, x2);
        this.f_82292_ = this.maxY = Math.max(y1, y2);
        this.f_82293_ = this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    /** expandTowards(x, y, z) */
    public AABB m_82363_(double dx, double dy, double dz) {
        double x1 = minX, y1 = minY, z1 = minZ, x2 = maxX, y2 = maxY, z2 = maxZ;
        if (dx < 0) x1 += dx; else if (dx > 0) x2 += dx;
        if (dy < 0) y1 += dy; else if (dy > 0) y2 += dy;
        if (dz < 0) z1 += dz; else if (dz > 0) z2 += dz;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }
    /** expandTowards(Vec3) */
    public AABB m_82369_(Vec3 v) { return m_82363_(v.x, v.y, v.z); }

    /** inflate(x, y, z) */
    public AABB m_82377_(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    /** inflate(d) */
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    public AABB inflate(double d) { return m_82400_(d); }

    /** minmax */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    /** move(x, y, z) */
    public AABB m_82386_(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    /** move(BlockPos) */
    public AABB m_82338_(BlockPos p) { return m_82386_(p.getX(), p.getY(), p.getZ()); }
    /** move(Vec3) */
    public AABB m_82383_(Vec3 v) { return m_82386_(v.x, v.y, v.z); }

    /** intersects(AABB) */
    public boolean m_82381_(AABB o) { return m_82314_(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    /** intersects(coords) */
    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    /** contains(Vec3) */
    public boolean m_82390_(Vec3 v) { return m_82393_(v.x, v.y, v.z); }
    /** contains(x, y, z) */
    public boolean m_82393_(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    /** clip(from, to): where the segment first enters the box (slab method), if it does. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        // tmin starts at 0, so a segment that starts inside the box returns its start point.
        // Minecraft's clip counts only a face crossed ahead of the start and returns empty there.
        double tmin = 0.0D, tmax = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12D) {
                if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
            } else {
                double t1 = (lo[i] - o[i]) / d[i];
                double t2 = (hi[i] - o[i]) / d[i];
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                tmin = Math.max(tmin, t1);
                tmax = Math.min(tmax, t2);
                if (tmin > tmax) return Optional.empty();
            }
        }
        return Optional.of(new Vec3(o[0] + d[0] * tmin, o[1] + d[1] * tmin, o[2] + d[2] * tmin));
    }
    public Optional<Vec3> clip(Vec3 from, Vec3 to) { return m_82371_(from, to); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AABB b)) return false;
        return Double.compare(b.minX, minX) == 0 && Double.compare(b.minY, minY) == 0 && Double.compare(b.minZ, minZ) == 0
                && Double.compare(b.maxX, maxX) == 0 && Double.compare(b.maxY, maxY) == 0 && Double.compare(b.maxZ, maxZ) == 0;
    }

    @Override
    public int hashCode() {
        // Equality matches Minecraft, but the hash values differ from its hand-mixed
        // doubleToLongBits hash.
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
