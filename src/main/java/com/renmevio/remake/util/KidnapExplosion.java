package com.renmevio.remake.util;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * KidnapExplosion - What a kidnap bomb does when it goes off.
 *
 * No blocks are damaged and nobody is hurt: every kidnappable entity within the radius
 * that is not already tied up gets the bomb's loaded items, the same way a rope trap
 * restrains the one entity that steps on it.
 */
public class KidnapExplosion {

    private final Level level;
    private final BlockPos center;
    private final int radius;
    private final ItemStack bind;
    private final ItemStack gag;
    private final ItemStack blindfold;
    private final ItemStack earplugs;
    private final ItemStack collar;
    private final ItemStack clothes;

    public KidnapExplosion(Level level, BlockPos center, int radius,
            ItemStack bind, ItemStack gag, ItemStack blindfold,
            ItemStack earplugs, ItemStack collar, ItemStack clothes) {
        this.level = level;
        this.center = center;
        this.radius = radius;
        this.bind = bind;
        this.gag = gag;
        this.blindfold = blindfold;
        this.earplugs = earplugs;
        this.collar = collar;
        this.clothes = clothes;
    }

    /**
     * Run the explosion (server side only).
     */
    public void explode() {
        if (level == null || level.f_46443_) {
            return;
        }

        double cx = center.m_123341_() + 0.5;
        double cy = center.m_123342_() + 0.5;
        double cz = center.m_123343_() + 0.5;

        // Effects only: explosion sound and particles, no block or entity damage
        level.m_5594_(null, center, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 1.0F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123812_, cx, cy, cz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        double maxDistSqr = (double) radius * radius;
        AABB area = new AABB(center).m_82400_(radius);
        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, area);

        int restrained = 0;
        for (LivingEntity entity : entities) {
            if (!entity.m_6084_()) continue;
            if (entity.m_20275_(cx, cy, cz) > maxDistSqr) continue;

            I_Kidnapped state = KidnappedHelper.getKidnappedState(entity);
            // Entities with no kidnapped state, and those already tied, are left alone.
            if (state == null || state.isRenmeVio()) continue;

            // The same loaded stacks serve every victim, so each gets its own copies.
            state.applyBondage(
                bind.m_41777_(),
                gag.m_41777_(),
                blindfold.m_41777_(),
                earplugs.m_41777_(),
                collar.m_41777_(),
                clothes.m_41777_()
            );
            restrained++;
        }

        RenmeVioMod.LOGGER.debug("[KidnapExplosion] Exploded at {} (radius {}): {} entities restrained",
            center, radius, restrained);
    }
}
