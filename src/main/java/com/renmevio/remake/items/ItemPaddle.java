/*
 * Disciplines damsel entities when they are right-clicked on the server side. A hit applies
 * DisciplineType.PADDLE with m_46467_ from the player's level, plays a slap sound, spawns
 * particles at the target's mid-height, and costs one durability. The paddle does not stack and
 * has 64 uses. Any other target passes, and the client side returns SUCCESS at once.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.DisciplineType;
import com.renmevio.remake.util.RenmeVioSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemPaddle extends Item {

    public ItemPaddle() {
        super(
            new Item.Properties()
                .m_41487_(1) // Not stackable
                .m_41503_(64) // Max durability (uses)
        );
    }

    @Override
    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // The client only reports success; all effects and durability loss happen on the server.
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // Only works on damsel entities
        if (target instanceof EntityDamsel damsel) {
            damsel.getPersonalityState().applyDiscipline(DisciplineType.PADDLE, player.m_9236_().m_46467_());
            // Play slap sound
            RenmeVioSounds.playSlapSound(target);

            // Visual feedback - particles
            if (player.m_9236_() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel) player.m_9236_();
                // Spawns 5 particles spread 0.3 on each axis at speed 0.05. The height is the
                // target's y plus half its height, so a 1.8-tall target gets y + 0.9.
                serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0,
                    target.m_20189_(),
                    5,
                    0.3,
                    0.3,
                    0.3,
                    0.05
                );
            }

            // Damage the paddle (durability)
            stack.m_41622_(1, player, p -> p.m_21190_(hand));

            RenmeVioMod.LOGGER.debug(
                "[ItemPaddle] {} disciplined {} with paddle",
                player.m_7755_().getString(),
                target.m_7755_().getString()
            );

            return InteractionResult.SUCCESS;
        }

        // Entities that are not damsels are left alone and the paddle keeps its durability.
        return InteractionResult.PASS;
    }
}
