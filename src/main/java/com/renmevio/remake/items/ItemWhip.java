/*
 * A single-stack whip with 256 durability, whose hit handler m_6880_ has two outcomes. An
 * EntityDamsel takes no damage: its last whip time is set to the level's game time and the WHIP
 * discipline is applied with that same time. Any other entity whose kidnapped state reports
 * isRenmeVio takes the config whipDamage and loses the config whipResistanceDecrease of bind
 * resistance. Players keep that resistance in PlayerBindState and get a sync packet, while NPCs
 * are only logged. Both outcomes play the whip sound, spawn ten particles and cost one durability,
 * and every other target gets PASS.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.sync.PacketSyncInventory;
import com.renmevio.remake.personality.DisciplineType;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.RenmeVioSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Whip item.
 *
 * Two modes:
 * 1. Whipping DAMSELS: records the whip time and applies the whip discipline
 * 2. Whipping CAPTURED PLAYERS/NPCs: Deals damage + reduces bind resistance
 */
public class ItemWhip extends Item {

    public ItemWhip() {
        super(new Item.Properties().m_41487_(1).m_41503_(256)); // 256 durability
    }

    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // All effects run only where f_46443_ is false. The other side just reports SUCCESS.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // Mode 1: Damsel - record the whip time
        if (target instanceof EntityDamsel damsel) {
            // Damsels take this branch whether or not they are tied up. They take no damage; the
            // level's game time is stored and the whip discipline applied.
            damsel.setLastWhipTime(player.m_9236_().m_46467_());
            damsel.getPersonalityState().applyDiscipline(DisciplineType.WHIP, player.m_9236_().m_46467_());
            RenmeVioSounds.playWhipSound(target);

            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                // Ten particles at the target's x and z, with y raised by half of m_20206_. The
                // damage branch below spawns the same burst.
                serverLevel.m_8767_(
                    ParticleTypes.f_123797_,
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0,
                    target.m_20189_(),
                    10,
                    0.5,
                    0.5,
                    0.5,
                    0.1
                );
            }
            // One durability per hit. The callback receives the hand the whip was used from.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
            return InteractionResult.SUCCESS;
        }

        // Mode 2: Whip kidnapped player/NPC - damage + resistance reduction
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(
            target
        );
        // Entities other than damsels must have a kidnapped state that reports isRenmeVio.
        // Otherwise the method returns PASS and the whip takes no wear.
        if (targetState != null && targetState.isRenmeVio()) {
            // Get config values
            float damage = ModConfig.SERVER.whipDamage.get().floatValue();
            int resistanceDecrease =
                ModConfig.SERVER.whipResistanceDecrease.get();

            // Play sound
            RenmeVioSounds.playWhipSound(target);

            // Deal damage using proper DamageSource
            DamageSource damageSource =
                player.m_269291_().m_269075_(player);
            // The result of this call is not checked, so resistance still drops and durability is
            // still spent whatever it returns.
            target.m_6469_(damageSource, damage);

            // Spawn particles
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                    ParticleTypes.f_123797_,
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0,
                    target.m_20189_(),
                    10,
                    0.5,
                    0.5,
                    0.5,
                    0.1
                );
            }

            // Reduce resistance
            decreaseResistance(
                targetState,
                target,
                resistanceDecrease
            );

            // Damage the whip
            stack.m_41622_(1, player, p -> p.m_21190_(hand));

            RenmeVioMod.LOGGER.debug(
                "[ItemWhip] {} whipped {} (damage: {}, resistance -{})",
                player.m_7755_().getString(),
                target.m_7755_().getString(),
                damage,
                resistanceDecrease
            );

            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    /**
     * Decrease resistance for a kidnapped target.
     * Players: PlayerBindState.currentBindResistance
     * NPCs: No resistance tracking
     */
    private void decreaseResistance(
        I_Kidnapped targetState,
        LivingEntity target,
        int amount
    ) {
        // Only players track resistance. Any other entity reaching this method is just logged.
        if (target instanceof Player targetPlayer) {
            // Player: reduce PlayerBindState.currentBindResistance
            PlayerBindState bindState =
                PlayerBindState.getInstance(targetPlayer);
            int current = bindState.getCurrentBindResistance();
            // The result is clamped at 0. For example, resistance 3 with a decrease of 5 becomes
            // 0, not -2.
            int newResistance = Math.max(0, current - amount);
            bindState.setCurrentBindResistance(newResistance);

            // Sync to client
            if (targetPlayer instanceof ServerPlayer serverPlayer) {
                // The packet is sent only when fromPlayer returns non-null. The new resistance is
                // stored either way.
                PacketSyncInventory packet =
                    PacketSyncInventory.fromPlayer(serverPlayer);
                if (packet != null) {
                    ModNetwork.sendToPlayer(packet, serverPlayer);
                }
            }

            RenmeVioMod.LOGGER.debug(
                "[ItemWhip] Player resistance: {} -> {}",
                current,
                newResistance
            );
        } else {
            // NPC: no resistance tracking, just log
            RenmeVioMod.LOGGER.debug(
                "[ItemWhip] Whipped NPC (resistance not tracked for NPCs)"
            );
        }
    }
}
