// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.CollisionContext): only what the mod uses.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    /** empty */
    static CollisionContext m_82749_() { return EMPTY; }

    /** Plain helper: the entity this context was made for, or null. */
    @Nullable
    Entity entity();
}
