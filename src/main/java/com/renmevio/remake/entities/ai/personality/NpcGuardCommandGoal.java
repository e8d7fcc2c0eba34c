package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * AI Goal for {@link NpcCommand#GUARD} — chase and capture fleeing slaves of the master.
 *
 * <p>This NPC stays at the guard position, watches for nearby monsters and scans for slaves
 * belonging to the same master (identified by collar ownership). When a fleeing slave is
 * detected, the guard chases it and ties it up using a bind item from its inventory, then
 * returns it to its home position.
 *
 * <p>State machine:
 * <pre>
 * GUARDING → (fleeing slave detected) → CHASING
 * CHASING → (slave within catch range) → RETURNING_SLAVE
 * CHASING → (slave out of range) → GUARDING
 * RETURNING_SLAVE → (slave reaches home) → GUARDING
 * RETURNING_SLAVE → (slave too far from guard) → re-tether via navigation
 * </pre>
 *
 * @see EntityDamsel
 * @see ItemCollar
 */
public class NpcGuardCommandGoal extends Goal {

    private final EntityDamsel npc;

    /**
     * Monster scan radius. Twice this value is also the distance at which a chase is abandoned: 16
     * * 16 * 4 = 1024 squared, which is 32 blocks.
     */
    private static final double DETECTION_RADIUS = 16.0;
    private static final double SLAVE_DETECTION_RADIUS = 16.0;
    /**
     * The guard may stray up to 2 blocks (4.0 squared) from its post before it is sent back.
     */
    private static final double MAX_DRIFT = 2.0;
    /**
     * Ticks between scans for monsters and fleeing slaves.
     */
    private static final int SCAN_INTERVAL = 40;
    /**
     * Guarding ticks between XP awards. Ticks spent chasing or returning are not counted.
     */
    private static final int XP_INTERVAL = 2400;
    /**
     * Ticks between threat alerts to the master. The watched threat is still updated on every
     * scan.
     */
    private static final int ALERT_COOLDOWN = 200;
    private static final double CHASE_SPEED = 1.4;
    /**
     * Squared, this is 4.0. It is used both to catch a slave and to decide a slave has reached
     * home.
     */
    private static final double CATCH_DISTANCE = 2.0;

    /**
     * Internal state machine for the guard command.
     */
    private enum GuardState {
        /** Standing at guard position, scanning for threats */
        GUARDING,
        /** Chasing a fleeing slave */
        CHASING,
        /** Slave caught, navigating back to home */
        RETURNING_SLAVE
    }

    private GuardState guardState = GuardState.GUARDING;

    private @Nullable BlockPos guardPosition;
    private int scanTimer;
    private int xpTimer;
    private int alertCooldown;
    private @Nullable LivingEntity lastDetectedThreat;

    /** The slave currently being chased or returned. */
    private @Nullable EntityDamsel chaseTarget;
    /** Cached reference to the slave's home position during return phase. */
    private @Nullable BlockPos targetHome;

    public NpcGuardCommandGoal(EntityDamsel npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Must have GUARD command, must have collar
        if (npc.getActiveCommand() != NpcCommand.GUARD) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.GUARD) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        // This runs before the guard position is read. Without a command target, the post becomes
        // wherever the NPC stands after a possible teleport out of the cell.
        NpcGoalHelper.ensureOutsideCell(npc);

        // Set guard position from command target or current position
        PersonalityState state = npc.getPersonalityState();
        if (state != null && state.getCommandTarget() != null) {
            this.guardPosition = state.getCommandTarget();
        } else {
            this.guardPosition = npc.m_20183_();
        }

        // A scan timer of 0 makes the first guarding tick scan straight away.
        this.scanTimer = 0;
        this.xpTimer = 0;
        this.alertCooldown = 0;
        this.lastDetectedThreat = null;
        this.guardState = GuardState.GUARDING;
        this.chaseTarget = null;
        this.targetHome = null;
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8041_() {
        // All chase state is cleared, so a later start never resumes an old chase.
        this.guardPosition = null;
        this.lastDetectedThreat = null;
        this.guardState = GuardState.GUARDING;
        this.chaseTarget = null;
        this.targetHome = null;
    }

    @Override
    public void m_8037_() {
        switch (guardState) {
            case GUARDING -> tickGuarding();
            case CHASING -> tickChasing();
            case RETURNING_SLAVE -> tickReturning();
        }
    }

    // =====================================================================
    // State: GUARDING
    // =====================================================================

    private void tickGuarding() {
        // Stay close to the guard position
        if (guardPosition != null) {
            double distSq = npc.m_20275_(
                guardPosition.m_123341_() + 0.5, guardPosition.m_123342_(), guardPosition.m_123343_() + 0.5
            );
            // Inside the 2-block drift radius, no new move order is given.
            if (distSq > MAX_DRIFT * MAX_DRIFT) {
                npc.m_21573_().m_26519_(
                    guardPosition.m_123341_() + 0.5, guardPosition.m_123342_(), guardPosition.m_123343_() + 0.5, 1.0
                );
            } else if (npc.m_21573_().m_26572_()) {
                npc.m_21573_().m_26573_();
            }
        }

        // Periodic threat scan
        if (--scanTimer <= 0) {
            scanTimer = SCAN_INTERVAL;
            scanForThreats();
            scanForFleeingSlaves();
        }

        // Look at last detected threat
        if (lastDetectedThreat != null && lastDetectedThreat.m_6084_()) {
            npc.m_21563_().m_24960_(lastDetectedThreat, 30.0f, 30.0f);
        } else {
            if (npc.m_217043_().m_188503_(60) == 0) {
                // The yaw offset is (r - 0.5) * 90, so an r in [0,1) turns at most 45 degrees
                // either way. The look point is 10 blocks out along that yaw.
                float yaw = npc.m_146908_() + (npc.m_217043_().m_188501_() - 0.5F) * 90.0F;
                npc.m_21563_().m_24946_(
                    npc.m_20185_() + Math.sin(-yaw * Math.PI / 180.0) * 10.0,
                    npc.m_20188_(),
                    npc.m_20189_() + Math.cos(-yaw * Math.PI / 180.0) * 10.0
                );
            }
        }

        // The cooldown only counts down while guarding, so time spent chasing does not shorten it.
        if (alertCooldown > 0) {
            alertCooldown--;
        }

        // XP accumulation
        xpTimer++;
        if (xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            awardXP(2);
        }
    }

    // =====================================================================
    // State: CHASING
    // =====================================================================

    private void tickChasing() {
        // A target that is gone or dead ends the chase.
        if (chaseTarget == null || !chaseTarget.m_6084_()) {
            returnToGuarding();
            return;
        }

        double distSq = npc.m_20280_(chaseTarget);

        // Close enough — capture
        if (distSq < CATCH_DISTANCE * CATCH_DISTANCE) {
            captureAndReturn();
            return;
        }

        // Slave too far away — give up
        if (distSq > DETECTION_RADIUS * DETECTION_RADIUS * 4.0) {
            returnToGuarding();
            return;
        }

        // Navigate towards the fleeing slave
        npc.m_21573_().m_5624_(chaseTarget, CHASE_SPEED);
    }

    // =====================================================================
    // State: RETURNING_SLAVE
    // =====================================================================

    private void tickReturning() {
        // Both must be set to return a slave. Otherwise the guard goes back to its post.
        if (chaseTarget == null || targetHome == null || !chaseTarget.m_6084_()) {
            returnToGuarding();
            return;
        }

        // Slave reached home — mission complete
        double slaveDistToHome = chaseTarget.m_20275_(
            targetHome.m_123341_() + 0.5, targetHome.m_123342_(), targetHome.m_123343_() + 0.5
        );
        if (slaveDistToHome < CATCH_DISTANCE * CATCH_DISTANCE) {
            // Order the slave to stay at home
            PersonalityState slaveState = chaseTarget.getPersonalityState();
            if (slaveState != null) {
                // A STAY command keeps the slave's own commander and pins it at home. Because its
                // command is no longer NONE, later scans no longer treat it as fleeing.
                slaveState.setActiveCommand(NpcCommand.STAY, slaveState.getCommandingPlayer(), targetHome);
            }
            returnToGuarding();
            return;
        }

        // Maintain proximity to slave — don't drift too far
        double guardDistToSlave = npc.m_20280_(chaseTarget);
        // 9.0 is 3 blocks squared. Beyond that, the guard goes back to the slave instead of
        // heading home.
        if (guardDistToSlave > 9.0) {
            // Re-tether: move towards slave
            npc.m_21573_().m_5624_(chaseTarget, CHASE_SPEED);
        } else {
            // Navigate towards home
            npc.m_21573_().m_26519_(
                targetHome.m_123341_() + 0.5, targetHome.m_123342_(), targetHome.m_123343_() + 0.5, 1.0
            );
        }
    }

    // =====================================================================
    // STATE TRANSITIONS
    // =====================================================================

    /**
     * Return to GUARDING state and clear chase target.
     */
    private void returnToGuarding() {
        // Every path back to guarding clears the target and the cached home. This stops a stale
        // slave from being followed.
        guardState = GuardState.GUARDING;
        chaseTarget = null;
        targetHome = null;

        // Navigate back to guard position
        if (guardPosition != null) {
            npc.m_21573_().m_26519_(
                guardPosition.m_123341_() + 0.5, guardPosition.m_123342_(), guardPosition.m_123343_() + 0.5, 1.0
            );
        }
    }

    // =====================================================================
    // DETECTION
    // =====================================================================

    /**
     * Scan for fleeing slaves from the same master (collar ownership check).
     */
    private void scanForFleeingSlaves() {
        // Slaves are only picked up while guarding, so an ongoing chase is never replaced.
        if (guardState != GuardState.GUARDING) return;

        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;
        UUID masterUUID = state.getCommandingPlayer();
        if (masterUUID == null) return;

        AABB scanArea = npc.m_20191_().m_82400_(SLAVE_DETECTION_RADIUS);
        List<EntityDamsel> slaves = npc.m_9236_().m_6443_(
            EntityDamsel.class,
            scanArea,
            d -> d != npc
        );

        // The first match in list order is chased, not the nearest. The master is alerted once per
        // chase, with no cooldown.
        for (EntityDamsel slave : slaves) {
            if (isSlaveAttemptingEscape(slave, masterUUID)) {
                chaseTarget = slave;
                guardState = GuardState.CHASING;
                alertMasterAboutFleeing(slave);
                return;
            }
        }
    }

    /**
     * Check if a slave is attempting to escape — belongs to the same master
     * but has no active command and is far from their home position.
     */
    private boolean isSlaveAttemptingEscape(EntityDamsel slave, UUID masterUUID) {
        // Must be wearing a collar
        if (!slave.hasCollar()) return false;

        // Must belong to the same master (collar ownership check)
        UUID collarOwner = getCollarOwnerUUID(slave);
        // Only the first listed collar owner is compared with the guard's commander.
        if (collarOwner == null || !collarOwner.equals(masterUUID)) return false;

        // Skip already tied-up slaves
        if (slave.isRenmeVio()) return false;

        // Must have NONE command
        PersonalityState slaveState = slave.getPersonalityState();
        if (slaveState == null) return false;
        // A slave with any active command is treated as busy, never as fleeing.
        if (slaveState.getActiveCommand() != NpcCommand.NONE) return false;

        // Must be far from their home position
        BlockPos slaveHome = slaveState.getHomePos();
        if (slaveHome == null) {
            // No home set — consider any wandering slave as fleeing
            return true;
        }
        double distFromHome = slave.m_20275_(
            slaveHome.m_123341_() + 0.5, slaveHome.m_123342_(), slaveHome.m_123343_() + 0.5
        );
        // Threshold: more than 10 blocks away from home
        return distFromHome > 100.0;
    }

    // =====================================================================
    // CAPTURE & MECHANICS
    // =====================================================================

    /**
     * Tie up the fleeing slave and set them to return home.
     */
    private void captureAndReturn() {
        if (chaseTarget == null) return;

        // Tie up the slave using a bind item from the NPC's inventory
        if (!tryTieUpSlave(chaseTarget)) {
            returnToGuarding();
            return;
        }

        // Cache the slave's home for the return phase
        PersonalityState slaveState = chaseTarget.getPersonalityState();
        if (slaveState != null) {
            slaveState.modifyMood(-5.0F);
            targetHome = slaveState.getHomePos();
        }

        // With no home cached, there is nowhere to return the slave, so the guard goes back to its
        // post.
        if (targetHome == null) {
            // No home to return to
            returnToGuarding();
            return;
        }

        guardState = GuardState.RETURNING_SLAVE;
    }

    /**
     * Try to tie up the slave using a bind item from the NPC's inventory.
     */
    private boolean tryTieUpSlave(EntityDamsel slave) {
        NonNullList<ItemStack> inventory = npc.getNpcInventory();

        // The first BIND item in inventory order is used. Only one item is removed from that
        // stack.
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack stack = inventory.get(i);
            if (stack.m_41720_() instanceof IBondageItem bondage &&
                bondage.getBondageType() == BondageItemType.BIND) {
                // Put one bind on the slave and consume it from the inventory
                slave.putBindOn(stack.m_255036_(1));
                stack.m_41774_(1);
                return true;
            }
        }

        return false;
    }

    // =====================================================================
    // HELPERS
    // =====================================================================

    /**
     * Alert the master player about the fleeing slave.
     */
    private void alertMasterAboutFleeing(EntityDamsel slave) {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;
        UUID commanderUUID = state.getCommandingPlayer();
        if (commanderUUID == null) return;

        // Only players in the guard's own level are checked. The first one matching the commander
        // gets the message.
        for (Player player : npc.m_9236_().m_6907_()) {
            if (player.m_20148_().equals(commanderUUID)) {
                String slaveName = slave.getDamselName();
                player.m_5661_(
                    Component.m_237113_(npc.getDamselName() + " is chasing " + slaveName + "!")
                        .m_130940_(ChatFormatting.RED),
                    true
                );
                break;
            }
        }
    }

    @Nullable
    private Player findCommandingPlayer() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return null;
        UUID commanderUUID = state.getCommandingPlayer();
        if (commanderUUID == null) return null;

        for (Player player : npc.m_9236_().m_6907_()) {
            if (player.m_20148_().equals(commanderUUID)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    private UUID getCollarOwnerUUID(EntityDamsel slave) {
        if (!slave.hasCollar()) return null;
        ItemStack collar = slave.getCurrentCollar();
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            List<UUID> owners = collarItem.getOwners(collar);
            // An empty owner list counts as no owner, so the slave is never chased.
            if (!owners.isEmpty()) return owners.get(0);
        }
        return null;
    }

    private void scanForThreats() {
        AABB scanArea = npc.m_20191_().m_82400_(DETECTION_RADIUS);
        List<Monster> monsters = npc.m_9236_().m_45976_(
            Monster.class, scanArea
        );

        // With no monsters in range, the watched threat is cleared and the guard goes back to idle
        // looking.
        if (!monsters.isEmpty()) {
            Monster closest = null;
            double closestDist = Double.MAX_VALUE;
            for (Monster monster : monsters) {
                // Squared distances are compared. This is enough to pick the closest without
                // taking roots.
                double dist = npc.m_20280_(monster);
                if (dist < closestDist) {
                    closest = monster;
                    closestDist = dist;
                }
            }

            if (closest != null) {
                lastDetectedThreat = closest;
                if (alertCooldown <= 0) {
                    alertMaster(closest);
                    alertCooldown = ALERT_COOLDOWN;
                }
            }
        } else {
            lastDetectedThreat = null;
        }
    }

    private void alertMaster(Monster threat) {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;
        UUID commanderUUID = state.getCommandingPlayer();
        if (commanderUUID == null) return;

        for (Player player : npc.m_9236_().m_6907_()) {
            if (player.m_20148_().equals(commanderUUID)) {
                String threatName = threat.m_7755_().getString();
                player.m_5661_(
                    Component.m_237113_(npc.getDamselName() + " spotted: " + threatName + "!")
                        .m_130940_(ChatFormatting.YELLOW),
                    true
                );
                break;
            }
        }
    }

    /**
     * Delegate XP award to shared {@link NpcGoalHelper#awardXPToMaster}.
     */
    private void awardXP(int amount) {
        NpcGoalHelper.awardXPToMaster(npc, amount);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
