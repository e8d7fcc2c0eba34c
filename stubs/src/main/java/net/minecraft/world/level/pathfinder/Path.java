// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.Path): only what the mod uses.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A straight path: its nodes are the start and the end, and it knows the exact point it leads to (the stand-in
 * navigation walks straight there).
 */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final Vec3 exactTarget;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached, Vec3 exactTarget) {
        this.nodes = nodes;
        this.target = target;
        this.exactTarget = exactTarget;
        this.reached = reached;
    }

    /** advance */
    public void m_77374_() { ++nextNodeIndex; }

    /** notStarted */
    public boolean m_262441_() { return nextNodeIndex <= 0; }

    /** canReach */
    public boolean m_77403_() { return reached; }

    /** isDone */
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }

    /** Plain: the exact point this path leads to. */
    public Vec3 exactTarget() { return exactTarget; }

    @Override
    public String toString() { return "Path(length=" + nodes.size() + ", target=" + target + ")"; }
}
