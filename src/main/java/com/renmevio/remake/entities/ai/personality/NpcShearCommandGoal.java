/*
 * Drives a collared NPC through a small phase machine that finds the nearest eligible sheep, walks
 * up to it and shears it, as long as shears are in its main hand. Starting picks the work center
 * and resets phase, timers and target. Each tick first checks the held item and then hands off to
 * one phase handler, which moves the phase along: searching to moving, moving to shearing,
 * shearing back to searching, and idle waiting before the next search. The commanding player found
 * when the goal may start is kept until stop clears it, along with the target and center.
 */
package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * NpcShearCommandGoal - NPC finds sheep and shears them.
 *
 * <p>
 * When a collared NPC has a SHEAR command and holds shears, they search for
 * unsheared sheep nearby, walk to them, and shear. Each shear consumes 1 shears
 * durability.
 * </p>
 */
public class NpcShearCommandGoal extends Goal {

    private final EntityDamsel npc;
    private final double speedModifier;

    /**
     * Shearing happens within a squared distance of SHEAR_DISTANCE squared, so 2.0 means within 2
     * blocks; SHEAR_COOLDOWN is how many ticks the NPC waits after arriving before it cuts.
     */
    private static final double WORK_RADIUS = 16.0;
    private static final double SHEAR_DISTANCE = 2.0;
    private static final int SHEAR_COOLDOWN = 40;
    private static final float WORK_INTENSITY = 1.0f;

    private enum ShearPhase {
        SEARCHING,
        MOVING,
        SHEARING,
        IDLE,
    }

    /**
     * Reset to SEARCHING on every start, so a restarted goal never resumes an old target.
     */
    private ShearPhase phase;

    @Nullable
    private BlockPos workCenter;

    @Nullable
    private Sheep targetSheep;

    @Nullable
    private Player master;

    /**
     * pathRecalcTimer spaces out path requests, actionTimer counts down in SHEARING, and idleTimer
     * counts IDLE ticks and also runs while shears are missing.
     */
    private int pathRecalcTimer;
    private int actionTimer;
    private int idleTimer;

    public NpcShearCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.SHEAR) return false;
        if (!npc.hasCollar()) return false;
        // Starting needs a commanding player to be found and stores it in master; continuing
        // checks only the command.
        this.master = NpcGoalHelper.findCommandingPlayer(npc);
        return this.master != null;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.SHEAR) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        NpcGoalHelper.ensureOutsideCell(npc);
        PersonalityState state = npc.getPersonalityState();
        // Falls back to the NPC's own position when no command target is stored, so workCenter is
        // non-null after start.
        if (state != null && state.getCommandTarget() != null) {
            this.workCenter = state.getCommandTarget();
        } else {
            this.workCenter = npc.m_20183_();
        }
        this.phase = ShearPhase.SEARCHING;
        this.pathRecalcTimer = 0;
        this.actionTimer = 0;
        this.idleTimer = 0;
        this.targetSheep = null;
    }

    @Override
    public void m_8041_() {
        this.workCenter = null;
        this.targetSheep = null;
        this.master = null;
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Check if holding shears
        ItemStack mainHand = npc.m_21205_();
        // Without shears the phase is forced to IDLE and the counter wraps to 0 once it passes
        // 200. When shears come back, tickIdle carries on from that count, so the next search
        // comes within at most 60 ticks.
        if (!mainHand.m_150930_(Items.f_42574_)) {
            this.phase = ShearPhase.IDLE;
            this.idleTimer++;
            if (this.idleTimer > 200) {
                this.idleTimer = 0;
            }
            return;
        }

        switch (phase) {
            case SEARCHING -> tickSearching();
            case MOVING -> tickMoving();
            case SHEARING -> tickShearing();
            case IDLE -> tickIdle();
        }
    }

    private void tickSearching() {
        // workCenter is null only before start or after stop, and then the goal parks in IDLE.
        if (workCenter == null) {
            this.phase = ShearPhase.IDLE;
            return;
        }

        Level level = npc.m_9236_();
        List<Sheep> sheepList = level.m_6443_(
            Sheep.class,
            npc.m_20191_().m_82400_(WORK_RADIUS),
            (sheep) -> !sheep.m_29875_() && sheep.m_6084_() && !sheep.m_6162_()
        );

        // With no candidates the goal idles for 60 ticks before it queries again, instead of
        // querying on every tick.
        if (sheepList.isEmpty()) {
            this.phase = ShearPhase.IDLE;
            this.idleTimer = 0;
            return;
        }

        // Find closest
        Sheep closest = null;
        double closestDist = Double.MAX_VALUE;
        // A linear scan for the smallest squared distance; on a tie the first sheep in list order
        // is kept.
        for (Sheep sheep : sheepList) {
            double dist = npc.m_20280_(sheep);
            if (dist < closestDist) {
                closestDist = dist;
                closest = sheep;
            }
        }

        this.targetSheep = closest;
        this.phase = ShearPhase.MOVING;
        this.pathRecalcTimer = 0;
    }

    private void tickMoving() {
        // If the target has died or is already sheared, the goal goes back to searching.
        if (targetSheep == null || !targetSheep.m_6084_() || targetSheep.m_29875_()) {
            this.phase = ShearPhase.SEARCHING;
            return;
        }

        // The timer starts at 0, so the first moving tick sets a path at once, then again every 10
        // ticks to follow the sheep.
        if (--pathRecalcTimer <= 0) {
            pathRecalcTimer = 10;
            npc.m_21573_().m_5624_(targetSheep, speedModifier);
        }

        npc.m_21563_().m_24960_(targetSheep, 30.0f, 30.0f);

        double dist = npc.m_20280_(targetSheep);
        // Both sides are squared: a squared distance of 3.5 is about 1.87 blocks, under the limit
        // of 4.0.
        if (dist <= SHEAR_DISTANCE * SHEAR_DISTANCE) {
            npc.m_21573_().m_26573_();
            this.phase = ShearPhase.SHEARING;
            this.actionTimer = SHEAR_COOLDOWN;
        }
    }

    private void tickShearing() {
        if (targetSheep == null || !targetSheep.m_6084_() || targetSheep.m_29875_()) {
            this.phase = ShearPhase.SEARCHING;
            return;
        }

        npc.m_21563_().m_24960_(targetSheep, 30.0f, 30.0f);

        // With actionTimer set to 40, this returns for 39 ticks and the cut happens on the 40th.
        if (--actionTimer > 0) return;

        Level level = npc.m_9236_();
        ItemStack shears = npc.m_21205_();

        // The held item and the sheep are checked again because the cut only comes after the
        // countdown.
        if (shears.m_150930_(Items.f_42574_) && !targetSheep.m_29875_()) {
            // Shear the sheep
            targetSheep.m_5851_(SoundSource.NEUTRAL);

            // Bonus wool chance from the job yield multiplier
            float yieldMult = NpcGoalHelper.getJobYieldMultiplier(npc, NpcCommand.SHEAR);
            // The extra drop chance is the multiplier's excess over 1: at 1.3, one more item drops
            // when the roll is below 0.3, and at 1.0 or less none ever drops.
            if (yieldMult > 1.0f && npc.m_217043_().m_188501_() < (yieldMult - 1.0f)) {
                npc.m_19983_(new ItemStack(Items.f_41870_, 1));
            }

            // Damage shears
            shears.m_41622_(1, npc, (e) -> {});

            // Shear sound
            level.m_6263_(
                null,
                npc.m_20185_(),
                npc.m_20186_(),
                npc.m_20189_(),
                SoundEvents.f_12344_,
                SoundSource.NEUTRAL,
                1.0f,
                1.0f
            );

            // Experience
            NpcGoalHelper.incrementJobExperience(npc, NpcCommand.SHEAR);
            if (master != null) {
            }

            // Drain needs from work
            PersonalityState state = npc.getPersonalityState();
            if (state != null) {
                state.getNeeds().drainFromWork(WORK_INTENSITY);
            }
        }

        // Back to searching for more sheep
        targetSheep = null;
        // The target is cleared even when the cut was skipped, so the next tick searches again.
        this.phase = ShearPhase.SEARCHING;
    }

    private void tickIdle() {
        idleTimer++;
        if (idleTimer >= 60) {
            idleTimer = 0;
            this.phase = ShearPhase.SEARCHING;
        }
    }
}
