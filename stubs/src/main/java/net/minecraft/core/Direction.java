// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Direction): only what the mod uses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", 1, -1, Axis.Y, 0, -1, 0),
    UP("up", 0, -1, Axis.Y, 0, 1, 0),
    NORTH("north", 3, 2, Axis.Z, 0, 0, -1),
    SOUTH("south", 2, 0, Axis.Z, 0, 0, 1),
    WEST("west", 5, 1, Axis.X, -1, 0, 0),
    EAST("east", 4, 3, Axis.X, 1, 0, 0);

    /**
     * from2DDataValue indexes this with floorMod, so -1 gives EAST, unlike Minecraft, which takes
     * the absolute value of the remainder and gives WEST.
     */
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final int oppositeIndex;
    private final int data2d;
    private final Axis axis;
    private final int stepX, stepY, stepZ;

    Direction(String name, int oppositeIndex, int data2d, Axis axis, int sx, int sy, int sz) {
        this.name = name;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.axis = axis;
        this.stepX = sx;
        this.stepY = sy;
        this.stepZ = sz;
    }

    /** getSerializedName */
    @Override
    public String m_7912_() { return name; }

    /** getStepX / getStepY / getStepZ */
    public int m_122429_() { return stepX; }
    public int m_122430_() { return stepY; }
    public int m_122431_() { return stepZ; }

    /** getAxis */
    public Axis m_122434_() { return axis; }

    /** getOpposite */
    public Direction m_122424_() { return values()[oppositeIndex]; }

    /** getClockWise (about Y) */
    public Direction m_122427_() {
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }

    /** getCounterClockWise (about Y) */
    public Direction m_122428_() {
        switch (this) {
            case NORTH: return WEST;
            case WEST: return SOUTH;
            case SOUTH: return EAST;
            case EAST: return NORTH;
            default: throw new IllegalStateException("Unable to get CCW facing of " + this);
        }
    }

    /** get2DDataValue: SOUTH 0, WEST 1, NORTH 2, EAST 3, -1 for up/down */
    public int m_122416_() { return data2d; }

    /** from2DDataValue */
    public static Direction m_122407_(int value) { return BY_2D[Math.floorMod(value, 4)]; }

    /** toYRot */
    public float m_122435_() { return (float) ((data2d & 3) * 90); }

    /** fromYRot */
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    /** byName: null for unknown names */
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    /** getNearest(dx, dy, dz) */
    public static Direction m_122366_(double dx, double dy, double dz) {
        Direction best = NORTH;
        // Starting from negative infinity, a zero vector picks DOWN, the first value; Minecraft
        // starts from Float.MIN_VALUE, so there a zero vector keeps NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = dx * d.stepX + dy * d.stepY + dz * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String toString() { return name; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) { this.name = name; }

        @Override
        public String m_7912_() { return name; }

        /** isHorizontal / isVertical */
        public boolean m_122479_() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        /** getRandomDirection */
        public Direction m_235690_(RandomSource random) { return faces.get(random.m_188503_(faces.size())); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
