// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.PathNavigation): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Plain navigation: a path is a straight line to the target point; each tick the mob's move control steps it
 * toward that point (speed x the MOVEMENT_SPEED attribute). Done within about one block. Following an entity
 * keeps aiming at where the entity is now.
 */
public abstract class PathNavigation {
    private static final double REACH = 1.0;

    protected final Mob f_26494_;
    @Nullable
    protected Path f_26496_;
    protected double f_26497_;
    @Nullable
    private Entity followed;
    private int reachRange;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
    }

    /** setSpeedModifier */
    public void m_26517_(double speed) { this.f_26497_ = speed; }

    /** setMaxVisitedNodesMultiplier (accepted) */
    public void m_26529_(float multiplier) {}

    /** createPath(x, y, z, accuracy) */
    @Nullable
    public final Path m_26524_(double x, double y, double z, int accuracy) {
        return straightPath(new Vec3(x, y, z), accuracy);
    }

    /** createPath(entity, accuracy) */
    @Nullable
    public Path m_6570_(Entity entity, int accuracy) {
        return straightPath(entity.m_20182_(), accuracy);
    }

    @Nullable
    private Path straightPath(Vec3 to, int accuracy) {
        if (!m_7632_() || to == null) return null;
        BlockPos from = f_26494_.m_20183_();
        BlockPos target = BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_);
        Node start = new Node(from.m_123341_(), from.m_123342_(), from.m_123343_());
        Node end = new Node(target.m_123341_(), target.m_123342_(), target.m_123343_());
        this.reachRange = accuracy;
        return new Path(List.of(start, end), target, true, to);
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        followed = null;
        return moveAlong(m_26524_(x, y, z, 1), speed);
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        Path path = m_6570_(entity, 1);
        boolean ok = moveAlong(path, speed);
        followed = ok ? entity : null;
        return ok;
    }

    /** moveTo(path, speed) */
    public boolean m_26536_(@Nullable Path path, double speed) {
        followed = null;
        return moveAlong(path, speed);
    }

    private boolean moveAlong(@Nullable Path path, double speed) {
        if (path == null) {
            f_26496_ = null;
            return false;
        }
        f_26496_ = path;
        f_26497_ = speed;
        if (m_26571_()) return false;
        return true;
    }

    /** tick: step toward the path's end (or the followed entity); done when within reach. */
    public void m_7638_() {
        if (m_26571_()) return;
        Vec3 target = followed != null && followed.m_6084_() ? followed.m_20182_() : f_26496_.exactTarget();
        double dx = target.f_82479_ - f_26494_.m_20185_();
        double dz = target.f_82481_ - f_26494_.m_20189_();
        double dy = target.f_82480_ - f_26494_.m_20186_();
        double reach = Math.max(REACH, reachRange);
        if (dx * dx + dz * dz <= reach * reach && Math.abs(dy) < 2.0) {
            while (!f_26496_.m_77392_()) f_26496_.m_77374_();
            followed = null;
            return;
        }
        if (f_26496_.m_262441_()) f_26496_.m_77374_();
        f_26494_.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, f_26497_);
    }

    /** getPath */
    @Nullable
    public Path m_26570_() { return f_26496_; }

    /** isDone */
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }

    /** isInProgress */
    public boolean m_26572_() { return !m_26571_(); }

    /** stop */
    public void m_26573_() {
        f_26496_ = null;
        followed = null;
    }

    /** canUpdatePath */
    protected boolean m_7632_() { return true; }

    /** setCanFloat */
    public void m_7008_(boolean canFloat) {}
}
