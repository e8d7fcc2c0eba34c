package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * MasterIdleBehaviorGoal - Casual idle behaviors when Master is standing nearby.
 *
 * LOGIC:
 * =======
 * - Activates when Master is FOLLOWING/OBSERVING and has no active task
 * - Random chance to trigger idle behavior
 * - Various idle actions to make Master feel alive
 *
 * SMALL BAILOUT CONDITIONS:
 * =========================
 * - Has active task (not idle)
 * - Not in FOLLOWING or OBSERVING state
 * - Giving cold shoulder (doesn't care about you)
 * - Idle cooldown active
 *
 * IDLE BEHAVIORS:
 * ===============
 * - Look around: Random head movements
 * - Examine pet: Walk closer and comment on the pet
 * - Pat head: Walk closer and pat the pet's head
 * - Adjust collar: Walk closer and adjust the pet's collar
 * - Idle comment: Say something casual
 * - Stretch: Stand still
 * - Check surroundings: Walk to a random nearby spot and look around
 */
public class MasterIdleBehaviorGoal extends Goal {

    /**
     * Claims MOVE and LOOK, so goals needing either flag cannot run alongside it.
     */
    private final EntityMaster master;

    // Throttling
    private static final float IDLE_CHANCE = 0.003f;  // 0.3% per tick
    /**
     * The cooldown counts from the end of the previous run, because lastIdleTime is stamped when
     * the run stops. It starts at 0, so nothing fires before game time 400.
     */
    private static final int IDLE_COOLDOWN = 400;  // 20 seconds minimum between idles

    // Distance threshold for examining pet
    private static final double APPROACH_DISTANCE = 2.0;
    private static final double SCOUT_DISTANCE = 8.0;

    // State
    private enum IdleBehavior {
        /**
         * Durations are in ticks. Each behavior is picked with equal chance (1 in 7).
         */
        LOOK_AROUND(60),      // 3 seconds
        EXAMINE_PET(80),      // 4 seconds
        PAT_HEAD(60),         // 3 seconds
        ADJUST_COLLAR(60),    // 3 seconds
        IDLE_COMMENT(20),     // 1 second
        STRETCH(40),          // 2 seconds
        CHECK_SURROUNDINGS(100); // 5 seconds - moves around

        final int duration;

        IdleBehavior(int duration) {
            this.duration = duration;
        }
    }

    private long lastIdleTime = 0;
    private IdleBehavior currentBehavior = null;
    private int behaviorTimer = 0;
    private boolean hasPerformedAction = false;

    // Target position for scouting (CHECK_SURROUNDINGS)
    private net.minecraft.world.phys.Vec3 scoutTarget = null;
    private boolean reachedScoutTarget = false;

    public MasterIdleBehaviorGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Runs only when the master is FOLLOWING or OBSERVING with a pet, no task and no cold
     * shoulder. It also needs the cooldown to have passed and a positive engagement multiplier.
     */
    @Override
    public boolean m_8036_() {
        // Must have a pet
        if (!master.hasPet()) {
            return false;
        }

        // Must be in FOLLOWING or OBSERVING state
        MasterState state = master.getStateManager().getCurrentState();
        if (state != MasterState.FOLLOWING && state != MasterState.OBSERVING) {
            return false;
        }

        // Must have no active task (truly idle)
        if (master.hasActiveTask()) {
            return false;
        }

        // Not giving cold shoulder
        if (master.isGivingColdShoulder()) {
            return false;
        }

        // Check cooldown
        long currentTime = master.m_9236_().m_46467_();
        if (currentTime - lastIdleTime < IDLE_COOLDOWN) {
            return false;
        }

        // Check engagement multiplier
        float multiplier = master.getEngagementMultiplier();
        if (multiplier <= 0) {
            return false;
        }

        // Random chance
        return master.m_217043_().m_188501_() < IDLE_CHANCE * multiplier;
    }

    @Override
    public boolean m_8045_() {
        if (!master.hasPet()) {
            return false;
        }

        // Without a chosen behavior the switch in the tick method would have nothing to dispatch
        // on.
        if (currentBehavior == null) {
            return false;
        }

        // Check if behavior completed
        if (behaviorTimer >= currentBehavior.duration) {
            return false;
        }

        MasterState state = master.getStateManager().getCurrentState();
        return state == MasterState.FOLLOWING || state == MasterState.OBSERVING;
    }

    /**
     * Clears every per-run field before choosing, so nothing carries over from the last run.
     */
    @Override
    public void m_8056_() {
        behaviorTimer = 0;
        hasPerformedAction = false;
        scoutTarget = null;
        reachedScoutTarget = false;

        // Select random idle behavior
        IdleBehavior[] behaviors = IdleBehavior.values();
        currentBehavior = behaviors[master.m_217043_().m_188503_(behaviors.length)];

        RenmeVioMod.LOGGER.debug("[MasterIdleBehaviorGoal] {} starting idle: {}",
                master.getDamselName(), currentBehavior);
    }

    @Override
    public void m_8041_() {
        // Stamping the time here starts the cooldown from when the behavior ended.
        lastIdleTime = master.m_9236_().m_46467_();
        master.markEngagement();
        currentBehavior = null;
        behaviorTimer = 0;
        hasPerformedAction = false;
        scoutTarget = null;
        reachedScoutTarget = false;
        master.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) {
            return;
        }

        // This is skipped while the pet player is null, so the behavior does not advance without a
        // pet.
        behaviorTimer++;

        switch (currentBehavior) {
            case LOOK_AROUND -> tickLookAround();
            case EXAMINE_PET -> tickExaminePet(pet);
            case PAT_HEAD -> tickPatHead(pet);
            case ADJUST_COLLAR -> tickAdjustCollar(pet);
            case IDLE_COMMENT -> tickIdleComment(pet);
            case STRETCH -> tickStretch();
            case CHECK_SURROUNDINGS -> tickCheckSurroundings(pet);
        }
    }

    /**
     * Tick method for look around behavior.
     */
    private void tickLookAround() {
        // Random look directions
        if (behaviorTimer % 20 == 1) {
            // The yaw is shifted up to ±60° and the pitch up to ±20. The pitch is scaled by 0.1
            // into a height offset of at most ±2 on a point 5 blocks out.
            float yaw = master.m_146908_() + (master.m_217043_().m_188501_() - 0.5f) * 120;
            float pitch = (master.m_217043_().m_188501_() - 0.5f) * 40;
            master.m_21563_().m_24946_(
                    master.m_20185_() + Math.sin(Math.toRadians(-yaw)) * 5,
                    master.m_20188_() + pitch * 0.1,
                    master.m_20189_() + Math.cos(Math.toRadians(-yaw)) * 5
            );
        }
        master.m_21573_().m_26573_();
    }

    /**
     * Tick method for examine pet behavior.
     */
    private void tickExaminePet(ServerPlayer pet) {
        double dist = master.m_20270_(pet);

        // Move closer if too far
        if (dist > APPROACH_DISTANCE) {
            master.m_21573_().m_5624_(pet, 0.8);
        } else {
            // Stop and examine
            master.m_21573_().m_26573_();
            master.m_21563_().m_24960_(pet, 30.0f, 30.0f);

            // Say something first time
            if (!hasPerformedAction) {
                DialogueBridge.talkTo(master, pet, "idle.examine");
                hasPerformedAction = true;
            }
        }
    }

    /**
     * Tick method for pat head behavior.
     */
    private void tickPatHead(ServerPlayer pet) {
        double dist = master.m_20270_(pet);

        if (dist > APPROACH_DISTANCE) {
            master.m_21573_().m_5624_(pet, 0.8);
        } else {
            master.m_21573_().m_26573_();
            master.m_21563_().m_24960_(pet, 30.0f, 30.0f);

            if (!hasPerformedAction) {
                DialogueBridge.talkTo(master, pet, "idle.pat_head");
                hasPerformedAction = true;
            }
        }
    }

    /**
     * Tick method for adjust collar behavior.
     */
    private void tickAdjustCollar(ServerPlayer pet) {
        double dist = master.m_20270_(pet);

        if (dist > APPROACH_DISTANCE) {
            master.m_21573_().m_5624_(pet, 0.8);
        } else {
            master.m_21573_().m_26573_();
            master.m_21563_().m_24960_(pet, 30.0f, 30.0f);

            if (!hasPerformedAction) {
                DialogueBridge.talkTo(master, pet, "idle.adjust_collar");
                hasPerformedAction = true;
            }
        }
    }

    /**
     * Tick method for idle comment behavior.
     */
    private void tickIdleComment(ServerPlayer pet) {
        master.m_21573_().m_26573_();

        if (!hasPerformedAction) {
            // Pick from idle comments
            String dialogueId = master.m_217043_().m_188499_() ? "idle.content" : "idle.bored";
            DialogueBridge.talkTo(master, pet, dialogueId);
            hasPerformedAction = true;
        }
    }

    /**
     * Tick method for stretch behavior.
     */
    private void tickStretch() {
        // Just stand still
        master.m_21573_().m_26573_();
    }

    /**
     * Tick method for check surroundings behavior.
     */
    private void tickCheckSurroundings(ServerPlayer pet) {
        // The target is chosen once per run: a random direction 5 to 8 blocks away at the master's
        // current height.
        if (scoutTarget == null) {
            // Pick random scout target
            double angle = master.m_217043_().m_188500_() * Math.PI * 2;
            double dist = 5 + master.m_217043_().m_188500_() * 3;
            scoutTarget = new net.minecraft.world.phys.Vec3(
                    master.m_20185_() + Math.cos(angle) * dist,
                    master.m_20186_(),
                    master.m_20189_() + Math.sin(angle) * dist
            );
        }

        if (!reachedScoutTarget) {
            // The move order is reissued every tick until the target counts as reached.
            master.m_21573_().m_26519_(scoutTarget.f_82479_, scoutTarget.f_82480_, scoutTarget.f_82481_, 0.8);

            double distToTarget = master.m_20182_().m_82554_(scoutTarget);
            // The target counts as reached within 2 blocks, or after half the duration (100 / 2 =
            // 50 ticks). The dialogue therefore plays even if the spot is never reached.
            if (distToTarget < 2.0 || behaviorTimer > currentBehavior.duration / 2) {
                reachedScoutTarget = true;
                master.m_21573_().m_26573_();

                // Say something after reaching
                if (!hasPerformedAction) {
                    DialogueBridge.talkTo(master, pet, "idle.check_surroundings");
                    hasPerformedAction = true;
                }
            }
        } else {
            // Look around from scout position
            if (behaviorTimer % 20 == 0) {
                float yaw = master.m_146908_() + (master.m_217043_().m_188501_() - 0.5f) * 180;
                master.m_21563_().m_24946_(
                        master.m_20185_() + Math.sin(Math.toRadians(-yaw)) * 5,
                        master.m_20188_(),
                        master.m_20189_() + Math.cos(Math.toRadians(-yaw)) * 5
                );
            }
        }
    }
}
