package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.PlayerBindState;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Goal for leading the pet on a dog walk.
 *
 * <p>In DOGWALK state:
 * - Master can lead (walks pet) or follow (pet leads)
 * - Walk ends after a random duration, then Master returns to FOLLOWING
 *
 * <p>In master-leads mode the Master wanders around and waits for the pet;
 * in pet-leads mode the Master follows the pet.
 */
public class MasterDogwalkGoal extends Goal {

    private final EntityMaster master;

    // Whether Master is leading (true) or pet is leading (false)
    private boolean masterLeads = false;

    // Distance to keep leash when pet leads
    private static final double LEASH_DISTANCE_PET_LEADS = 3.5;

    // Maximum allowed distance between Master and pet during dogwalk
    private static final double MAX_DISTANCE = 10.0;

    // Walk speed when leading
    private static final double WALK_SPEED = 0.6;

    // Follow distances for bidirectional walk mode
    private static final double FOLLOW_CLOSE_SPEED = 0.5;    // Walk speed when within leash distance
    private static final double FOLLOW_CATCHUP_SPEED = 0.9;  // Faster speed when catching up
    /**
     * Between 2.5 and 3.5 blocks the Master neither issues a new path nor stops, which avoids
     * stop/start jitter at the leash edge.
     */
    private static final double FOLLOW_STOP_DISTANCE = 2.5;  // Master stops when this close

    // Movement randomization
    private int directionChangeTimer = 0;
    private Vec3 walkTarget = null;

    // Dialogue cooldown
    private int waitDialogueCooldown = 0;

    // Walk duration management (prevents Master from walking forever)
    // 1 minute = 1200 ticks, 2 minutes = 2400 ticks
    private static final int MIN_WALK_DURATION = 1200;  // 1 minute
    private static final int MAX_WALK_DURATION = 2400;  // 2 minutes
    /**
     * Set on each start to MIN_WALK_DURATION plus m_188503_(MIN_WALK_DURATION). For example, an
     * offset of 600 gives a walk of 1800 ticks.
     */
    private int walkDuration = 0;
    /**
     * Incremented once per tick. The goal stops when it reaches walkDuration.
     */
    private int walkTimer = 0;

    // Stuck detection
    private int stuckTimer = 0;
    /**
     * Counts consecutive ticks with the pet beyond MAX_DISTANCE. It resets as soon as the pet is
     * back within range.
     */
    private static final int MAX_STUCK_TIME = 300; // 15 seconds before teleport

    public MasterDogwalkGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Sets whether Master is leading or pet is leading.
     *
     * @param masterLeads true if Master walks pet, false if pet leads
     */
    public void setMasterLeads(boolean masterLeads) {
        // The start method overwrites this from master.isDogwalkMasterLeads(), so it only affects
        // a walk already running.
        this.masterLeads = masterLeads;
    }

    @Override
    public boolean m_8036_() {
        // Must be in dogwalk state with a pet
        return master.getStateManager().getCurrentState() == MasterState.DOGWALK && master.hasPet();
    }

    @Override
    public boolean m_8045_() {
        if (!master.hasPet()) {
            return false;
        }

        ServerPlayer pet = master.getPetPlayer();
        if (pet == null || !pet.m_6084_()) {
            return false;
        }

        // Walk duration expired
        if (walkTimer >= walkDuration) {
            return false;
        }

        // State changed (walk was cancelled/ended externally)
        if (master.getStateManager().getCurrentState() != MasterState.DOGWALK) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        directionChangeTimer = 0;
        walkTarget = null;
        waitDialogueCooldown = 0;
        walkTimer = 0;
        stuckTimer = 0;

        // Randomize walk duration (1-2 minutes)
        walkDuration = MIN_WALK_DURATION + master.m_217043_().m_188503_(MIN_WALK_DURATION);

        // Get the leading mode from Master
        masterLeads = master.isDogwalkMasterLeads();

        // If pet leads, set leash slack for natural following
        if (!masterLeads) {
            ServerPlayer pet = master.getPetPlayer();
            if (pet instanceof IPlayerLeashAccess leashAccess) {
                // Slack is set only in pet-leads mode and is reset to 0 in cleanupDogwalk.
                leashAccess.renmevio$setLeashSlack(5.0);  // 5-block elastic zone
            }
        }

        RenmeVioMod.LOGGER.debug("[MasterDogwalkGoal] {} started dogwalk (masterLeads={}, duration={} ticks)",
            master.getDamselName(), masterLeads, walkDuration);
    }

    @Override
    public void m_8041_() {
        master.m_21573_().m_26573_();
        walkTarget = null;

        // Cleanup dogwalk connection - with safety checks
        cleanupDogwalk();

        // SELF TERMINATE: If we're still in DOGWALK state when stopping, go to FOLLOWING
        if (master.getStateManager().getCurrentState() == MasterState.DOGWALK) {
            // This is skipped if some other code already moved the Master out of DOGWALK, so that
            // state is kept.
            master.setMasterState(MasterState.FOLLOWING);
        }

        RenmeVioMod.LOGGER.debug("[MasterDogwalkGoal] {} stopped dogwalk", master.getDamselName());
    }

    /**
     * Clean up dogwalk state when walk ends.
     * Cancels leash and removes dogbind to give player autonomy.
     */
    private void cleanupDogwalk() {
        ServerPlayer pet = master.getPetPlayer();
        // Without a pet, leash slack, leash and bind are left as they are and no end dialogue is
        // spoken.
        if (pet == null) return;

        // Clear leash slack if it was set
        if (pet instanceof IPlayerLeashAccess leashAccess) {
            leashAccess.renmevio$setLeashSlack(0.0);
        }

        // Detach Master's leash from pet
        master.detachLeashFromPet();

        // Remove dogbind (player regains control)
        PlayerBindState state = PlayerBindState.getInstance(pet);
        // This runs whenever the pet is tied up, whichever way the bind was applied.
        if (state != null && state.isRenmeVio()) {
            state.takeBindOff();
            RenmeVioMod.LOGGER.debug("[MasterDogwalkGoal] Removed dogbind from {} after walk",
                pet.m_7755_().getString());
        }

        // Announce walk end
        DialogueBridge.talkTo(master, pet, "petplay.walk_end");
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) {
            return;
        }

        // Look at pet
        master.m_21563_().m_24960_(pet, 30.0F, 30.0F);

        // Check distance
        double dist = master.m_20270_(pet);

        // Increment walk timer and dialogue cooldown
        walkTimer++;
        if (waitDialogueCooldown > 0) {
            waitDialogueCooldown--;
        }

        if (masterLeads) {
            // Master leads - pet should follow
            tickMasterLeads(pet, dist);
        } else {
            // Pet leads (bidirectional walk) - Master follows pet
            tickMasterFollows(pet, dist);
        }
    }

    /**
     * Logic when Master is leading the pet.
     * Master wanders randomly and waits when the pet falls behind.
     */
    private void tickMasterLeads(ServerPlayer pet, double dist) {
        // Pet too far away - stay in place and wait (don't teleport unless really stuck)
        if (dist > MAX_DISTANCE) {
            // The Master stops so the pet can catch up, and the pet is teleported only after 300
            // such ticks (15 seconds).
            master.m_21573_().m_26573_();
            stuckTimer++;
            if (waitDialogueCooldown <= 0) {
                DialogueBridge.talkTo(master, pet, "petplay.wait_pet");
                // Decremented once per tick in the tick method, so reminders are at least 200
                // ticks apart.
                waitDialogueCooldown = 200; // ~10 seconds between reminders
            }

            // Only teleport if stuck for too long
            if (stuckTimer >= MAX_STUCK_TIME) {
                teleportPetToMaster(pet);
                // After a teleport the count restarts, so a pet that stays away is summoned again
                // every 300 ticks.
                stuckTimer = 0;
            }
            return;
        }

        // Reset stuck timer when pet is within distance
        stuckTimer = 0;

        // Walk in random direction occasionally
        directionChangeTimer--;
        if (directionChangeTimer <= 0 || walkTarget == null || !master.m_21573_().m_26572_()) {
            pickNewWalkDirection();
            // The next direction change comes after 100 to 199 ticks.
            directionChangeTimer = 100 + master.m_217043_().m_188503_(100); // 5-10 seconds
        }

        // Move towards target
        if (walkTarget != null && !master.m_21573_().m_26572_()) {
            master.m_21573_().m_26519_(walkTarget.f_82479_, walkTarget.f_82480_, walkTarget.f_82481_, WALK_SPEED);
        }
    }

    /**
     * Picks a new random walk direction and calculates a target on the ground.
     */
    private void pickNewWalkDirection() {
        // Random angle
        double angle = master.m_217043_().m_188500_() * Math.PI * 2;
        // Random distance between 8-16 blocks
        double distance = 8 + master.m_217043_().m_188500_() * 8;

        // The target lies 8 to 16 blocks from the Master in a random direction.
        double x = master.m_20185_() + Math.cos(angle) * distance;
        double z = master.m_20189_() + Math.sin(angle) * distance;

        // Find ground Y coordinate by scanning downward
        int groundY = findSafeGroundY(master.m_9236_(),
            (int) Math.floor(x), (int) Math.floor(z), (int) master.m_20186_() + 10);
        double y = groundY;

        walkTarget = new Vec3(x, y, z);

        // Debug logging for pathfinding troubleshooting
        RenmeVioMod.LOGGER.debug("[MasterDogwalkGoal] {} picked new walk target: ({}, {}, {})",
            master.getDamselName(), (int) x, (int) y, (int) z);
    }

    /**
     * Finds a safe Y coordinate for walking by scanning downward from startY.
     * Returns the first Y whose block below is solid and whose block and the one above are not.
     *
     * @param level The world level
     * @param x Target X coordinate
     * @param z Target Z coordinate
     * @param startY Starting Y (usually high above target)
     * @return Safe Y coordinate for the target block
     */
    private int findSafeGroundY(Level level, int x, int z, int startY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, startY, z);

        // Scan downward until we find solid ground
        for (int y = startY; y > level.m_141937_(); y--) {
            pos.m_142448_(y);
            BlockState below = level.m_8055_(pos.m_7495_());
            BlockState at = level.m_8055_(pos);
            BlockState above = level.m_8055_(pos.m_7494_());

            // If block below is solid and blocks at/above are passable, this is our target
            if (below.m_280296_() && !at.m_280296_() && !above.m_280296_()) {
                // This needs solid ground below and two passable blocks, giving a spot with room
                // to stand.
                return y;
            }
        }

        // Fallback to start Y if no ground found
        return startY;
    }

    /**
     * Logic when Master is following the pet (pet leads the dog walk).
     * Master catches up when farther than the leash distance and stops when close.
     */
    private void tickMasterFollows(ServerPlayer pet, double dist) {
        // Too far from pet - catch up
        if (dist > LEASH_DISTANCE_PET_LEADS) {
            // Use catchup speed if far away, walk speed otherwise
            double speed = (dist > 6.0) ? FOLLOW_CATCHUP_SPEED : FOLLOW_CLOSE_SPEED;
            master.m_21573_().m_5624_(pet, speed);
        }
        // Close enough - stop moving (pet controls direction)
        else if (dist < FOLLOW_STOP_DISTANCE) {
            master.m_21573_().m_26573_();
        }
        // Between stop and leash distance - let navigation continue if already moving
    }

    /**
     * Teleports the pet to near the Master.
     * Uses "come_here" dialogue since Master is summoning the pet back.
     */
    private void teleportPetToMaster(ServerPlayer pet) {
        double angle = master.m_217043_().m_188500_() * Math.PI * 2;
        double distance = 1.5;

        double x = master.m_20185_() + Math.cos(angle) * distance;
        double z = master.m_20189_() + Math.sin(angle) * distance;
        double y = master.m_20186_();

        // The pet lands 1.5 blocks from the Master at a random angle, at the Master's Y.
        pet.m_6021_(x, y, z);

        DialogueBridge.talkTo(master, pet, "petplay.come_here");

        RenmeVioMod.LOGGER.debug("[MasterDogwalkGoal] {} teleported stuck pet {} to master",
            master.getDamselName(), pet.m_7755_().getString());
    }

    /**
     * Called by Master when the walk should stop.
     */
    public void endDogwalk() {
        // Leaving DOGWALK state makes the goal stop, which runs cleanupDogwalk()
        master.setMasterState(MasterState.FOLLOWING);
    }
}
