// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.Witch): only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Witch extends Monster implements RangedAttackMob {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6504_(net.minecraft.world.entity.LivingEntity target, float velocity) {
        // Hits the target directly. Minecraft's Witch throws a potion instead.
        m_7327_(target);
    }
}
