package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.items.ItemTaser;
import com.renmevio.remake.items.ModItems;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * AI Goal: Kidnapper fights back when attacked while having captives or
 * waiting to complete a job.
 *
 * Only activates if kidnapper is waiting for job completion or has captives.
 *
 * Behavior:
 * - Switches to taser to defend itself
 * - Tases on contact with the attacker, then continues aggroed
 * - Stays in fight mode for 10 seconds
 * - Targets the attacking player but ignores its master
 */
public class KidnapperFightBackGoal extends Goal {

    private final EntityKidnapper kidnapper;
    private LivingEntity attacker;
    private int aggressionTimer;
    private static final int AGGRESSION_DURATION = 200; // 10 seconds

    /** Cooldown between taser hits (1 second = 20 ticks, one swing per second) */
    private int attackCooldown = 0;

    public KidnapperFightBackGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Activate if waiting for job completion or has captives
        if (!kidnapper.hasCaptives() && !kidnapper.isWaitingForJobToBeCompleted()) {
            return false;
        }

        // Check if the kidnapper was recently attacked
        LivingEntity lastAttacker = this.kidnapper.m_271686_();
        // Only player attackers start this goal; any other attacker is ignored.
        if (lastAttacker != null && lastAttacker instanceof Player) {
            // Ignore the attack if it comes from the master
            if (kidnapper.isMaster((Player) lastAttacker)) {
                return false;
            }

            // Fight back only if the attacker is still alive
            if (!lastAttacker.m_6084_()) {
                return false;
            }

            this.attacker = lastAttacker;
            return true;
        }

        return false;
    }

    @Override
    public void m_8056_() {
        // Switch to taser for defense
        this.kidnapper.m_21008_(
            InteractionHand.MAIN_HAND,
            new ItemStack(ModItems.TASER.get())
        );

        this.kidnapper.talkToPlayersInRadius(
            "Back off! Don't touch my property!",
            20
        );

        // Start the aggression timer
        this.aggressionTimer = AGGRESSION_DURATION;
        this.attackCooldown = 0;
    }

    @Override
    public void m_8037_() {
        // The timer drops on every tick even while the attacker is invalid, so a fight lasts at
        // most 200 ticks.
        this.aggressionTimer--;
        if (attackCooldown > 0) attackCooldown--;

        if (attacker == null || !attacker.m_6084_()) {
            return;
        }

        // Look at attacker
        this.kidnapper.m_21563_().m_148051_(attacker);

        // Approach the attacker
        this.kidnapper.m_21573_().m_5624_(attacker, 1.3);

        // Tase the attacker when close enough (1 swing = 1 second delay)
        double distance = this.kidnapper.m_20270_(attacker);

        // A swing needs a distance under 2 blocks and a spent cooldown, so there is at most one
        // swing per 20 ticks.
        if (distance < 2.0 && attackCooldown <= 0) {
            // Swing hand and check if hit connected
            this.kidnapper.m_6674_(InteractionHand.MAIN_HAND);
            boolean damaged = this.kidnapper.m_7327_(attacker);

            if (damaged) {
                // Apply stun via ItemTaser logic
                ItemStack heldItem = this.kidnapper.m_21120_(InteractionHand.MAIN_HAND);
                // The stun only applies when the hit connected and the main hand still holds a
                // taser.
                if (heldItem.m_41720_() instanceof ItemTaser taserItem) {
                    taserItem.m_7579_(heldItem, attacker, this.kidnapper);
                }
            }

            attackCooldown = 20; // 1 second between hits
        }
    }

    @Override
    public boolean m_8045_() {
        // Stop fighting after 10 seconds
        if (aggressionTimer <= 0) {
            return false;
        }

        // Stop if attacker is dead or escaped
        if (
            attacker == null ||
            !attacker.m_6084_() ||
            this.kidnapper.m_20270_(attacker) > 30.0F
        ) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8041_() {
        // Put the taser away when the fight ends
        this.kidnapper.m_21008_(
            InteractionHand.MAIN_HAND,
            ItemStack.f_41583_
        );
        this.attacker = null;
        this.aggressionTimer = 0;
    }
}
