package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.items.ItemTaser;
import com.renmevio.remake.items.ModItems;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * AI Goal: Defend against monsters.
 *
 * Kidnapper scans for hostile mobs within 16 blocks (10 when holding captives)
 * and attacks them with 2x damage when detected.
 *
 * Features:
 * - Detects visible monsters on roughly the same floor
 * - Attacks with doubled damage using a taser
 * - Stops when the monster dies, leaves range, or a real target appears
 */
public class KidnapperHuntMonstersGoal extends Goal {

    private final EntityKidnapper kidnapper;

    // Current target being hunted
    private LivingEntity targetMonster;

    // Constants
    private static final int SCAN_RADIUS = 16;  // Wider range without captives
    private static final int SCAN_RADIUS_WITH_CAPTIVE = 10;  // Narrower when guarding
    private static final int ATTACK_COOLDOWN = 15;  // Faster attacks
    private static final float MONSTER_DAMAGE_MULTIPLIER = 2.0f;  // Double damage vs monsters

    // Timing
    private int attackCooldown = 0;

    public KidnapperHuntMonstersGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        // Claims MOVE and LOOK, so no other goal that needs either flag runs alongside this one.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Requires association with a structure
        if (kidnapper.getAssociatedStructure() == null) {
            return false;
        }

        // Don't hunt if already targeting something
        if (kidnapper.m_5448_() != null) {
            return false;
        }

        // Don't hunt if tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Find nearby monsters
        targetMonster = findNearestMonster();
        // The target found here is kept for the tick loop. Null means no visible monster passed
        // the filter, so the goal does not start.
        return targetMonster != null;
    }

    @Override
    public boolean m_8045_() {
        if (targetMonster == null || !targetMonster.m_6084_()) {
            return false;
        }

        // Stop if got a real target
        if (kidnapper.m_5448_() != null) {
            return false;
        }

        // Stop if kidnapper got captured
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Stop if too far away (different range based on captive status)
        int radius = kidnapper.hasCaptives() ? SCAN_RADIUS_WITH_CAPTIVE : SCAN_RADIUS;
        // Hunting continues out to twice the scan radius. Squared: 16*16*4 = 1024, or 32 blocks;
        // with captives 10*10*4 = 400, or 20 blocks. A monster just past the scan edge is
        // therefore not dropped at once.
        return kidnapper.m_20280_(targetMonster) < radius * radius * 4;
    }

    @Override
    public void m_8056_() {
        // Resetting to 0 lets the first strike land on the first tick in reach.
        attackCooldown = 0;
        // Equip taser when hunting
        kidnapper.m_21008_(InteractionHand.MAIN_HAND,
            new ItemStack(ModItems.TASER.get()));
        // Don't set kidnapper as target - we're hunting, not defending
    }

    @Override
    public void m_8041_() {
        targetMonster = null;
        // Halts navigation so the kidnapper does not keep walking toward the last monster after
        // the goal ends.
        kidnapper.m_21573_().m_26573_();
        // Unequip taser when done hunting
        kidnapper.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Override
    public void m_8037_() {
        if (targetMonster == null) {
            return;
        }

        // Look at monster
        kidnapper.m_21563_().m_148051_(targetMonster);

        double distSq = kidnapper.m_20280_(targetMonster);

        if (distSq > 4.0) {  // 2 blocks
            // Navigate towards monster (faster than normal movement)
            kidnapper.m_21573_().m_5624_(targetMonster, 1.2);
        } else {
            // Try to attack with bonus damage
            kidnapper.m_21573_().m_26573_();
            // The cooldown is set to 15 and then decremented below in the same tick. The next
            // strike therefore comes 15 ticks later.
            if (attackCooldown <= 0) {
                attackMonsterWithBonus(targetMonster);
                attackCooldown = ATTACK_COOLDOWN;
            }
        }

        // Decrement cooldown
        if (attackCooldown > 0) {
            attackCooldown--;
        }
    }

    /**
     * Attack monster with bonus damage.
     */
    private void attackMonsterWithBonus(LivingEntity target) {
        // Swing arm
        kidnapper.m_6674_(InteractionHand.MAIN_HAND);

        // Get base damage from Kidnapper's attack damage
        float baseDamage = (float) kidnapper.m_21133_(Attributes.f_22281_);

        // Calculate damage bonus
        float bonusDamage = baseDamage * MONSTER_DAMAGE_MULTIPLIER;

        // Deal damage first
        boolean damaged = target.m_6469_(kidnapper.m_269291_().m_269333_(kidnapper), bonusDamage);

        // Apply taser if damage was dealt successfully
        if (damaged) {
            // The taser is equipped on start, but the hand may have been changed since. The effect
            // only applies if the held item is still an ItemTaser.
            ItemStack heldItem = kidnapper.m_21120_(InteractionHand.MAIN_HAND);
            if (heldItem.m_41720_() instanceof ItemTaser taserItem) {
                taserItem.m_7579_(heldItem, target, kidnapper);
            }

            // Special effect on Creepers: set swell direction to -1
            if (target instanceof Creeper creeper) {
                creeper.m_32283_(-1);
            }
        }
    }

    /**
     * Find nearest hostile monster within scan radius.
     * Uses different radius based on whether kidnapper has captives.
     *
     * @return Nearest monster or null
     */
    private LivingEntity findNearestMonster() {
        // Use narrower radius when guarding captives
        int radius = kidnapper.hasCaptives() ? SCAN_RADIUS_WITH_CAPTIVE : SCAN_RADIUS;
        // The box grows by the radius in every direction, vertically too. The Y filter below
        // narrows it to about one floor.
        AABB searchBox = kidnapper.m_20191_().m_82400_(radius);

        List<Monster> monsters = kidnapper.m_9236_().m_6443_(
            Monster.class,
            searchBox,
            monster -> monster.m_6084_() && !monster.m_5833_() &&  // Exclude spectators
                Math.abs(monster.m_20186_() - kidnapper.m_20186_()) < 5 &&  // Same floor (Y diff < 5 blocks)
                kidnapper.m_21574_().m_148306_(monster)
        );

        if (monsters.isEmpty()) {
            return null;
        }

        // Return nearest monster
        Monster nearest = null;
        // A strict < keeps the first monster found when distances tie.
        double nearestDist = Double.MAX_VALUE;

        for (Monster m : monsters) {
            double dist = kidnapper.m_20280_(m);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = m;
            }
        }

        return nearest;
    }
}
