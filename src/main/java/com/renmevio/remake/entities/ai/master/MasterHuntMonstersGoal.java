package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ItemTaser;
import com.renmevio.remake.items.ModItems;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * AI Goal for Master to hunt monsters near the pet.
 *
 * <h3>Behavior:</h3>
 * <ul>
 *   <li>Scans for hostile mobs within 12 blocks of the pet player</li>
 *   <li>Approaches and attacks the nearest monster with the Taser</li>
 *   <li>Stops when the monster is dead or more than 20 blocks from the master</li>
 * </ul>
 */
public class MasterHuntMonstersGoal extends Goal {

    private final EntityMaster master;
    /**
     * Set as a side effect of the start check and cleared on stop.
     */
    private LivingEntity targetMonster;

    private static final int SCAN_RADIUS = 12;
    private static final int ATTACK_COOLDOWN = 15;
    private static final float MONSTER_DAMAGE_MULTIPLIER = 2.0f;
    private int attackCooldown = 0;

    public MasterHuntMonstersGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!master.hasPet()) {
            return false;
        }

        ServerPlayer pet = master.getPetPlayer();
        if (pet == null || !pet.m_6084_()) {
            return false;
        }

        // Scan for nearest hostile within SCAN_RADIUS of the pet
        targetMonster = findNearestMonsterNearPet(pet);
        // The scan runs on every start check, so the target is the monster nearest the pet at the
        // moment the goal starts. An empty scan means the goal does not start.
        return targetMonster != null;
    }

    @Override
    public boolean m_8045_() {
        // The target is chosen near the pet, but it is dropped by its distance to the master:
        // beyond 20 blocks, i.e. 400 squared.
        if (targetMonster == null || !targetMonster.m_6084_()) {
            return false;
        }

        // Stop if master no longer has a pet
        if (!master.hasPet()) {
            return false;
        }

        // Give up if the monster is more than 20 blocks from the master
        return master.m_20280_(targetMonster) < 20.0 * 20.0;
    }

    @Override
    public void m_8056_() {
        // The main hand belongs to this goal while it runs. Start overwrites it with a new Taser,
        // and stop sets it to empty without restoring the previous item.
        this.attackCooldown = 0;

        // Equip Taser for monster hunting
        master.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.TASER.get()));
    }

    @Override
    public void m_8041_() {
        this.targetMonster = null;
        master.m_21573_().m_26573_();

        // Remove Taser from hand
        master.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Override
    public void m_8037_() {
        if (targetMonster == null) {
            return;
        }

        // Look at the target
        master.m_21563_().m_148051_(targetMonster);

        double distanceSq = master.m_20280_(targetMonster);
        double attackRangeSq = 2.0 * 2.0; // 2 block melee range

        if (distanceSq > attackRangeSq) {
            // Move towards the monster
            master.m_21573_().m_5624_(targetMonster, 1.3); // Faster than normal (1.0)
        } else {
            // In range - attack
            master.m_21573_().m_26573_();

            if (attackCooldown <= 0) {
                attackMonsterWithBonus(targetMonster);
                // The cooldown also decrements on this tick, so hits land 15 ticks apart. It keeps
                // counting down while approaching, so the first hit after arriving can come
                // immediately.
                attackCooldown = ATTACK_COOLDOWN;
            }
        }

        if (attackCooldown > 0) {
            attackCooldown--;
        }
    }

    /**
     * Attack monster with double the master's base attack damage.
     */
    private void attackMonsterWithBonus(LivingEntity target) {
        // Normal attack swing animation
        master.m_6674_(InteractionHand.MAIN_HAND);

        // Calculate base damage (from attribute)
        float baseDamage = (float) master.m_21133_(Attributes.f_22281_);
        // This is twice the attack attribute; for example, a base of 4 gives 8.
        float bonusDamage = baseDamage * MONSTER_DAMAGE_MULTIPLIER;

        // Apply damage from Master
        boolean damaged = target.m_6469_(master.m_269291_().m_269333_(master), bonusDamage);

        // Apply Taser hit effect
        if (damaged) {
            // The Taser effect and the creeper handling run only when the damage call reports a
            // hit, and the Taser effect only while the main hand still holds an ItemTaser.
            ItemStack heldItem = master.m_21120_(InteractionHand.MAIN_HAND);
            if (heldItem.m_41720_() instanceof ItemTaser taserItem) {
                taserItem.m_7579_(heldItem, target, master);
            }

            // Special handling for Creeper - disable explosion
            if (target instanceof Creeper creeper) {
                creeper.m_32283_(-1); // Stop charging explosion
            }
        }
    }

    /**
     * Find nearest hostile mob within SCAN_RADIUS of the pet player.
     *
     * @param pet The pet player
     * @return Nearest hostile mob or null
     */
    private LivingEntity findNearestMonsterNearPet(ServerPlayer pet) {
        AABB searchBox = pet.m_20191_().m_82400_(SCAN_RADIUS);

        List<Monster> monsters = master.m_9236_().m_6443_(
                Monster.class,
                searchBox,
                m -> m.m_6084_() && !m.m_5833_()
        );

        if (monsters.isEmpty()) {
            return null;
        }

        // Find nearest by distance to pet
        Monster nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (Monster m : monsters) {
            // Distance is measured to the pet, not the master. The strict < keeps the first of
            // several equally near monsters.
            double dist = pet.m_20280_(m);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = m;
            }
        }

        return nearest;
    }
}
