// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Explosion): only what the mod reads. The host's world sets
// off no vanilla explosions.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Explosion {
    @Nullable
    private final Entity source;

    public Explosion(@Nullable Entity source) {
        this.source = source;
    }

    /** getIndirectSourceEntity */
    @Nullable
    public LivingEntity m_252906_() {
        return source instanceof LivingEntity living ? living : null;
    }
}
