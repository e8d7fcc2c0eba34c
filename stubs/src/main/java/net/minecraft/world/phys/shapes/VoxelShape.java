// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.VoxelShape): a shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    /** Plain constructor: a shape made of the given boxes (block-local coordinates). */
    public VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    /** isEmpty */
    public boolean m_83281_() { return boxes.isEmpty(); }

    /** toAabbs */
    public List<AABB> m_83299_() { return boxes; }

    /** bounds */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.m_82367_(o);
        return b;
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
