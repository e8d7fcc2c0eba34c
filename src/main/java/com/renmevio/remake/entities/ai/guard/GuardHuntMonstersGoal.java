package com.renmevio.remake.entities.ai.guard;

import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.items.ItemTaser;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/**
 * AI Goal: Guard hunts monsters that threaten the prisoner or the guard.
 *
 * <p>When a monster is targeting the prisoner or the guard, the guard
 * hunts that monster for 2x damage with taser.
 *
 * <p>Uses instanceof Monster to detect any mob (vanilla + modded).
 * Task-relevant mobs are excluded via a hardcoded mob map keyed by target item.
 *
 * <p>Technical: Scans for nearest Monster within 12 blocks of prisoner.
 * Monster is "threatening" if it's targeting prisoner or guard.
 * Guard deals 2x damage with taser.
 */
public class GuardHuntMonstersGoal extends Goal {

    private final EntityLaborGuard guard;
    private LivingEntity targetMonster;

    // Hunting parameters
    private static final int SCAN_RADIUS = 12;
    private static final int ATTACK_COOLDOWN = 15; // 0.75 seconds
    private static final float MONSTER_DAMAGE_MULTIPLIER = 2.0f;

    /**
     * Map from target items to the mob types that should be spared.
     *
     * <p>Only used for determining which mobs the guard should NOT kill
     * because they're relevant to the assigned task.
     *
     * <p>Static registry: addon monsters won't be auto-classified for their
     * task items, so they are always hunted when threatening.
     */
    private static final Map<Item, Set<Class<? extends Monster>>> DROP_TO_MOB =
        Map.of(
            Items.f_42583_, Set.of(Zombie.class, Husk.class, Drowned.class, ZombieVillager.class),
            Items.f_42500_, Set.of(Skeleton.class, WitherSkeleton.class, Stray.class),
            Items.f_42401_, Set.of(Spider.class, CaveSpider.class),
            Items.f_42403_, Set.of(Creeper.class),
            Items.f_42591_, Set.of(Spider.class, CaveSpider.class, Witch.class),
            Items.f_42412_, Set.of(Skeleton.class, Stray.class)
        );

    // Cooldown tracking
    private int attackCooldown = 0;

    public GuardHuntMonstersGoal(EntityLaborGuard guard) {
        this.guard = guard;
        // Claims MOVE and LOOK, so goals that also use either flag cannot run while this one does.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Guard must not be tied
        if (guard.isRenmeVio()) return false;

        // Guard must not have a target
        if (guard.m_5448_() != null) return false;

        ServerPlayer prisoner = guard.getPrisoner();
        if (prisoner == null || !prisoner.m_6084_()) return false;

        // Look for nearest Monster
        targetMonster = findNearestMonster(prisoner);

        // The found monster is kept in targetMonster for the later ticks, so this check also picks
        // the target.
        return targetMonster != null;
    }

    @Override
    public boolean m_8045_() {
        // Stop if target is gone
        if (targetMonster == null || !targetMonster.m_6084_()) {
            return false;
        }

        // Stop if guard has a target (aggro takes precedence)
        if (guard.m_5448_() != null) {
            return false;
        }

        // Stop if guard is tied
        if (guard.isRenmeVio()) {
            return false;
        }

        // Stop if prisoner is too far
        ServerPlayer prisoner = guard.getPrisoner();
        // If there is no prisoner this check is skipped and only the monster checks below can end
        // the hunt. The limit is written as a square (12 * 12 = 144), like the 24 * 24 range
        // below.
        if (prisoner != null && guard.m_20280_(prisoner) > 12 * 12) {
            return false;
        }

        // Stop if monster is no longer threatening prisoner or guard
        if (targetMonster instanceof Monster monster && prisoner != null) {
            if (!isThreateningTarget(monster, prisoner)) {
                return false;
            }
        }

        // Check if target is still within reasonable hunting range
        return guard.m_20280_(targetMonster) < 24 * 24;
    }

    @Override
    public void m_8056_() {
        // Starting at zero lets the first hit land on the first tick the guard is in reach.
        attackCooldown = 0;

        // Equip taser
        guard.m_21008_(InteractionHand.MAIN_HAND,
            new ItemStack(ModItems.TASER.get()));
    }

    @Override
    public void m_8041_() {
        targetMonster = null;
        // Stops the path so the guard does not keep walking toward the last target after the goal
        // ends.
        guard.m_21573_().m_26573_();

        // Unequip taser
        guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Override
    public void m_8037_() {
        if (targetMonster == null) return;

        // Look at target
        guard.m_21563_().m_148051_(targetMonster);

        // Check distance
        double distSq = guard.m_20280_(targetMonster);

        // 4.0 is in the same squared units as the 12 * 12 check, so the guard attacks within about
        // 2 blocks.
        if (distSq > 4.0) {
            // Move toward target
            guard.m_21573_().m_5624_(targetMonster, 1.2);
        } else {
            // Stop and attack
            guard.m_21573_().m_26573_();

            // Attack with cooldown
            if (attackCooldown <= 0) {
                attackMonsterWithBonus(targetMonster);
                // Set here and cut by one in this same tick, so hits land every 15 ticks.
                attackCooldown = ATTACK_COOLDOWN;
            }
        }

        // Decrement cooldown
        if (attackCooldown > 0) {
            // The cooldown also runs down while the guard walks, so a hit can land as soon as it
            // arrives.
            attackCooldown--;
        }
    }

    /**
     * Attack monster with 2x damage multiplier.
     */
    private void attackMonsterWithBonus(LivingEntity target) {
        guard.m_6674_(InteractionHand.MAIN_HAND);

        float baseDamage = (float) guard.m_21133_(Attributes.f_22281_);
        // For example, a base of 4.0 gives 8.0.
        float bonusDamage = baseDamage * MONSTER_DAMAGE_MULTIPLIER;

        ServerPlayer prisoner = guard.getPrisoner();
        // The damage source is built from the prisoner when there is one, and from the guard
        // otherwise.
        boolean damaged = target.m_6469_(
            prisoner != null
                ? guard.m_269291_().m_269075_(prisoner)
                : guard.m_269291_().m_269333_(guard),
            bonusDamage
        );

        // The taser effect and the creeper reset only happen when the hit did damage.
        if (damaged) {
            // Apply taser effect
            ItemStack heldItem = guard.m_21120_(InteractionHand.MAIN_HAND);
            // m_8056_ equips a taser, but this check skips the effect if something else is now
            // held.
            if (heldItem.m_41720_() instanceof ItemTaser taserItem) {
                taserItem.m_7579_(heldItem, target, guard);
            }

            // If hitting a creeper, reverse its swelling (prevent explosion)
            if (target instanceof Creeper creeper) {
                creeper.m_32283_(-1);
            }
        }
    }

    /**
     * Find nearest Monster that is relevant to prisoner and NOT related to the task.
     *
     * <p>A monster is "relevant" if it's targeting the prisoner or the guard.
     * Monsters not targeting anyone and not in radius are irrelevant.
     *
     * <p>Task-relevant mobs are excluded via a hardcoded map keyed by target item.
     * This ensures the guard doesn't kill mobs the prisoner needs for the task.
     */
    private LivingEntity findNearestMonster(ServerPlayer prisoner) {
        // The box is centred on the prisoner, while "nearest" below is measured from the guard.
        AABB searchBox = prisoner.m_20191_().m_82400_(SCAN_RADIUS);

        // Get task-relevant mobs (empty set if no task or non-combat task)
        Set<Class<? extends Monster>> taskMobs = getTaskRelevantMobs(prisoner);

        // taskMobs is matched on the exact class, so a subclass not listed in DROP_TO_MOB is still
        // hunted.
        List<Monster> monsters = guard.m_9236_().m_6443_(
            Monster.class, searchBox,
            monster -> monster.m_6084_() && !monster.m_5833_()
                && !taskMobs.contains(monster.getClass())
                && isThreateningTarget(monster, prisoner)
        );

        if (monsters.isEmpty()) return null;

        // Return nearest
        Monster nearest = null;
        // Starting at the largest double makes the first monster win. On equal distances the
        // earlier one in the list is kept.
        double nearestDist = Double.MAX_VALUE;

        for (Monster m : monsters) {
            double dist = guard.m_20280_(m);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = m;
            }
        }

        return nearest;
    }

    /**
     * Check if a monster is relevant (targeting prisoner or guard) and
     * reachable (not in water unless the guard is too).
     */
    private boolean isThreateningTarget(Monster monster, ServerPlayer prisoner) {
        LivingEntity monsterTarget = monster.m_5448_();
        if (monsterTarget == null) return false;

        // Targets are compared by UUID, not by object identity.
        boolean targetingPrisoner = monsterTarget.m_20148_().equals(prisoner.m_20148_());
        boolean targetingGuard = monsterTarget.m_20148_().equals(guard.m_20148_());

        if (!targetingPrisoner && !targetingGuard) return false;

        // If monster is in water, guard must also be in water
        if (monster.m_20069_() && !guard.m_20069_()) return false;

        return true;
    }

    /**
     * Get mobs to exclude from hunting, based on the current labor task's target item.
     *
     * <p>Returns empty set (no exclusions) if:
     * <ul>
     *   <li>Not on server level</li>
     *   <li>Prisoner not in WORKING phase</li>
     *   <li>Task is not a combat task</li>
     * </ul></p>
     */
    private Set<Class<? extends Monster>> getTaskRelevantMobs(ServerPlayer prisoner) {
        if (!(guard.m_9236_() instanceof ServerLevel serverLevel)) return Set.of();

        PrisonerManager manager = PrisonerManager.get(serverLevel);
        LaborRecord labor = manager.getLaborRecord(prisoner.m_20148_());

        if (labor.getPhase() != LaborRecord.WorkPhase.WORKING) return Set.of();

        LaborTask task = labor.getTask();
        if (task == null || !task.isCombatTask()) return Set.of();

        Set<Class<? extends Monster>> mobs = DROP_TO_MOB.get(task.getTargetItem());
        // An item that is not in the map spares no mobs.
        return mobs != null ? mobs : Set.of();
    }
}
