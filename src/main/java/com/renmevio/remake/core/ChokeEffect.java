package com.renmevio.remake.core;

import com.renmevio.remake.entities.EntityMaster;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Choking status effect.
 *
 * <p>Each tick drains at least {@link #AIR_DRAIN_PER_TICK} units of air.
 * Once the entity's air reaches 0 the effect deals damage — but stops at
 * 1.0 HP when the entity is a player owned by a master, so such players
 * are never killed by it.</p>
 */
public class ChokeEffect extends MobEffect {

    /** Base air drained per tick. */
    private static final int AIR_DRAIN_PER_TICK = 8;

    public ChokeEffect() {
        // HARMFUL category, 0x5C3317 = dark brown.
        super(MobEffectCategory.HARMFUL, 0x5C3317);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // ── Air drain ──
        // Scales with amplifier.
        int air = entity.m_20146_(); // getAirSupply()
        // Drain grows by 4 per amplifier level, e.g. amplifier 1 drains 12 air per tick and
        // amplifier 0 drains 8.
        int drain = AIR_DRAIN_PER_TICK + amplifier * 4;
        // Air is clamped at -20 so repeated drains cannot push it further negative; the checks
        // below use the air read before this drain.
        entity.m_20301_(Math.max(-20, air - drain));  // setAirSupply()

        // ── Darkness at low air (< 10 seconds) ──
        if (air < 200 && entity.f_19797_ % 40 == 0) { // tickCount
            entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false)); // DARKNESS
        }

        // ── Slowness at critical air (< 5 seconds) ──
        if (air < 100 && entity.f_19797_ % 40 == 0) { // tickCount
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false)); // MOVEMENT_SLOWDOWN
        }

        // ── Damage when air runs out — but never kill captive players ──
        if (air <= 0 && entity.f_19797_ % 20 == 0) { // tickCount
            boolean masterOwned = entity instanceof Player p
                && EntityMaster.getMasterUUID(p) != null;

            // For master-owned players at 2.0 HP or less, health is set to 1.0 instead of taking
            // damage; above 2.0 HP they are hurt, but by no more than leaves them at 1.0 HP.
            if (masterOwned && entity.m_21223_() <= 2.0F) { // getHealth()
                // Safety floor: owned players never drop below 1 HP
                if (entity.m_21223_() > 1.0F) { // getHealth()
                    entity.m_21153_(1.0F);
                }
            } else {
                entity.m_6469_(entity.m_269291_().m_269264_(),
                    masterOwned ? Math.min(2.0F, entity.m_21223_() - 1.0F) : 2.0F); // hurt()
            }
        }

        // ── Periodic choking sound ──
        if (entity.f_19797_ % 20 == 0) { // tickCount
            // Pitch varies between 0.5 and 0.7.
            entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12323_, SoundSource.PLAYERS,
                0.6f, 0.5f + entity.m_217043_().m_188501_() * 0.2f);
        }
    }

    /**
     * Returning true makes the tick method run on every tick, at any duration or amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Apply every tick so the drain is continuous
        return true;
    }
}
