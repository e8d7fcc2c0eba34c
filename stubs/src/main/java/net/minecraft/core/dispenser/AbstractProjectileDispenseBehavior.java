// Stand-in for Minecraft 1.20.1 (net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior).
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;

public abstract class AbstractProjectileDispenseBehavior extends DefaultDispenseItemBehavior {

    /**
     * The inherited playSound stays a no-op here, whereas Minecraft's projectile behaviour plays
     * the launch sound.
     */
    @Override
    public ItemStack m_7498_(BlockSource source, ItemStack stack) {
        Level level = source.m_7727_();
        Direction facing = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
        double px = source.m_7096_() + 0.7 * facing.m_122429_();
        double py = source.m_7098_() + 0.7 * facing.m_122430_();
        double pz = source.m_7094_() + 0.7 * facing.m_122431_();
        Position position = new Position() {
            @Override public double m_7096_() { return px; }
            @Override public double m_7098_() { return py; }
            @Override public double m_7094_() { return pz; }
        };
        Projectile projectile = this.m_6895_(level, position, stack);
        projectile.m_6686_(facing.m_122429_(), facing.m_122430_() + 0.1F, facing.m_122431_(), this.m_7101_(), this.m_7104_());
        level.m_7967_(projectile);
        stack.m_41774_(1);
        return stack;
    }

    /** getProjectile */
    protected abstract Projectile m_6895_(Level level, Position position, ItemStack stack);

    /** getUncertainty */
    protected float m_7104_() { return 6.0F; }

    /** getPower */
    protected float m_7101_() { return 1.1F; }
}
