package com.renmevio.remake.entities.ai.guard;

import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.items.ItemTaser;
import com.renmevio.remake.items.ModItems;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * FightBackGoal - Système de combat réactif amélioré pour le LaborGuard.
 *
 * Déclenché uniquement quand le guard est attaqué par un joueur LIBRE.
 * Les prisonniers ne peuvent PAS déclencher cette réaction.
 *
 * Comportement:
 * - Équipe le taser
 * - Engage le joueur qui l'a attaqué
 * - Timeout de 10 secondes (s'arrête si le joueur s'éloigne ou meurt)
 * - Peut infliger des dégâts au joueur
 */
public class GuardFightBackGoal extends Goal {

    private final EntityLaborGuard guard;
    private LivingEntity attacker;
    private int aggressionTimer;

    // Durée d'agression en ticks (10 secondes = 200 ticks)
    private static final int AGGRESSION_DURATION = 200;

    // Cooldown entre les attaques
    private int attackCooldown = 0;

    /**
     * Constructeur.
     *
     * @param guard Le labor guard
     */
    public GuardFightBackGoal(EntityLaborGuard guard) {
        this.guard = guard;
        // Takes both MOVE and LOOK, so movement and look goals using those flags cannot run at the
        // same time.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Ne pas riposter si attaché
        if (this.guard.isRenmeVio()) {
            return false;
        }

        // Vérifier si on a été attaqué récemment
        LivingEntity lastAttacker = this.guard.m_271686_();
        // Only players trigger the fight. Non-player attackers never do.
        if (lastAttacker != null && lastAttacker instanceof Player player) {
            // Ne pas riposter au prisonnier
            if (this.guard.getPrisonerUUID() != null &&
                player.m_20148_().equals(this.guard.getPrisonerUUID())) {
                return false;
            }

            this.attacker = lastAttacker;
            return true;
        }
        return false;
    }

    @Override
    public void m_8056_() {
        // Équiper le taser au lieu des poings
        this.guard.m_21008_(InteractionHand.MAIN_HAND,
            new ItemStack(ModItems.TASER.get()));

        // 200 ticks is 10 seconds at 20 ticks per second. The timer is not refreshed by later hits
        // during the same run.
        this.aggressionTimer = AGGRESSION_DURATION;
        // Cooldown starts at 0, so the first hit can land as soon as the guard is in reach.
        this.attackCooldown = 0;
    }

    @Override
    public void m_8037_() {
        aggressionTimer--;

        // Cooldown entre les attaques
        if (attackCooldown > 0) {
            attackCooldown--;
        }

        if (this.attacker != null && this.attacker.m_6084_()) {
            // Regarder l'attaquant
            this.guard.m_21563_().m_148051_(this.attacker);

            // Se déplacer vers l'attaquant
            this.guard.m_21573_().m_5624_(this.attacker, 1.3);

            // Attaquer si à portée
            if (this.guard.m_20270_(this.attacker) < 2.0 && attackCooldown <= 0) {
                // Animation de swing
                this.guard.m_6674_(InteractionHand.MAIN_HAND);

                // Infliger des dégâts
                boolean damaged = this.guard.m_7327_(this.attacker);

                // Si l'attaque a touché, déclencher la décharge taser
                if (damaged) {
                    // The taser effect fires only if the held item is still a taser at the moment
                    // of the hit.
                    ItemStack heldItem = this.guard.m_21120_(InteractionHand.MAIN_HAND);
                    if (heldItem.m_41720_() instanceof ItemTaser taserItem) {
                        taserItem.m_7579_(heldItem, this.attacker, this.guard);
                    }
                }

                // Cooldown entre les attaques (1 seconde)
                attackCooldown = 20;
            }
        }
    }

    @Override
    public boolean m_8045_() {
        // S'arrêter après le timeout
        if (aggressionTimer <= 0) {
            return false;
        }

        // S'arrêter si l'attaquant est mort
        if (this.attacker == null || !this.attacker.m_6084_()) {
            return false;
        }

        // S'arrêter si trop loin (30 blocs)
        if (this.guard.m_20270_(this.attacker) > 30.0f) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8041_() {
        // Remettre les poings
        this.guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        this.attacker = null;
        this.aggressionTimer = 0;
    }
}
