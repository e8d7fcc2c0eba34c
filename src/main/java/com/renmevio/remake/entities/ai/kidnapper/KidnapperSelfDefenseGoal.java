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
 * KidnapperSelfDefenseGoal - Fight back when attacked by non-master players.
 *
 * <p>This goal handles retaliation against players who attack the kidnapper.
 * The master is exempt from this behavior.</p>
 *
 * <h3>Self-defense mechanics:</h3>
 * <ul>
 *   <li>Only activates when the kidnapper has no captives and is not waiting for a job</li>
 *   <li>If the attacking player is NOT the master, the kidnapper retaliates</li>
 *   <li>Kidnapper equips a Taser and attacks for up to 200 ticks</li>
 *   <li>Gives up if the attacker dies or gets too far away</li>
 *   <li>The Taser is removed again when the goal stops</li>
 * </ul>
 */
public class KidnapperSelfDefenseGoal extends Goal {

    private final EntityKidnapper kidnapper;

    // ========== State ==========
    private LivingEntity attacker;

    private int aggressionTimer;

    // ========== Constants ==========

    /** Duration of aggression in ticks (200 = 10 seconds) */
    private static final int AGGRESSION_DURATION = 200;

    /** Attack cooldown to avoid spam */
    private int attackCooldown = 0;

    public KidnapperSelfDefenseGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;

        // Mutex flags to avoid conflicts with other goals
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The kidnapper should not fight if:
        // - They have captives to manage
        // - They are waiting for a job to complete
        if (kidnapper.hasCaptives() || kidnapper.isWaitingForJobToBeCompleted()) {
            return false;
        }

        LivingEntity lastAttacker = kidnapper.m_271686_();
        // Only retaliate against players
        if (lastAttacker != null && lastAttacker instanceof Player) {
            // Only a living player who is not the master starts retaliation. Other attackers are
            // ignored.
            Player player = (Player) lastAttacker;

            // Check if it's the master - never defend against master
            if (kidnapper.isMaster(player)) {
                return false;
            }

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
        // Give kidnapper a Taser to fight with
        kidnapper.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TASER.get()));

        // Talk about attacking using talkToPlayersInRadius
        kidnapper.talkToPlayersInRadius("You'll regret that!", 20);

        aggressionTimer = AGGRESSION_DURATION;
        attackCooldown = 0;
    }

    @Override
    public void m_8037_() {
        // Countdown timers
        aggressionTimer--;
        if (attackCooldown > 0) {
            attackCooldown--;
        }

        if (attacker == null || !attacker.m_6084_()) {
            return;
        }

        // Look at attacker
        kidnapper.m_21563_().m_148051_(attacker);

        // Move towards attacker
        kidnapper.m_21573_().m_5624_(attacker, 1.3);

        // Attack if close enough and cooldown ready
        if (kidnapper.m_20270_(attacker) < 2.0 && attackCooldown <= 0) {
            // Swing animation + melee hit
            kidnapper.m_6674_(InteractionHand.MAIN_HAND);
            boolean damaged = kidnapper.m_7327_(attacker);

            // The taser effect applies only after a landed hit, and only while the main hand still
            // holds an ItemTaser.
            if (damaged) {
                // Apply the taser's hit effect
                ItemStack heldItem = kidnapper.m_21120_(InteractionHand.MAIN_HAND);
                if (heldItem.m_41720_() instanceof ItemTaser) {
                    ItemTaser taserItem = (ItemTaser) heldItem.m_41720_();
                    taserItem.m_7579_(heldItem, attacker, kidnapper);
                }
            }
            // The cooldown resets whether or not the hit landed.
            attackCooldown = 20; // 1 second between attacks
        }
    }

    @Override
    public boolean m_8045_() {
        // Must have time remaining
        if (aggressionTimer <= 0) {
            return false;
        }

        // Attacker must be alive
        if (attacker == null || !attacker.m_6084_()) {
            return false;
        }

        // Don't chase too far
        if (kidnapper.m_20270_(attacker) > 30.0f) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8041_() {
        // Remove the Taser
        kidnapper.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // Stop navigation
        kidnapper.m_21573_().m_26573_();

        attacker = null;
        aggressionTimer = 0;
    }
}
