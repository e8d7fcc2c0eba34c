package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.state.PlayerBindState;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * AI Goal for Masters to use their pet as a living chair.
 *
 * <h3>Flow (HUMAN_CHAIR state):</h3>
 * <ol>
 *   <li>APPROACHING - Move to pet, look at them</li>
 *   <li>SETTLING - Apply pet pose (dogbind + immobilizing effects)</li>
 *   <li>SITTING - Pet as chair (stay on pet, look around, comment)</li>
 *   <li>GETTING_UP - Goal ends, bind and effects are removed</li>
 * </ol>
 *
 * <h3>Pet Pose:</h3>
 * Creates a temporary dogbind on the pet with humanChairMode=true.
 * Applies slowness 255 + jump 128 so the pet can't move.
 * Both effects are removed when the goal ends.
 */
public class MasterHumanChairGoal extends Goal {

    private final EntityMaster master;

    private enum Phase {
        APPROACHING,
        SETTLING,
        SITTING,
        GETTING_UP
    }

    /**
     * Phase and timers are reset on both start and stop. phaseTimer counts within one phase;
     * totalTimer counts across all phases.
     */
    private Phase phase = Phase.APPROACHING;
    private int phaseTimer = 0;

    // 2 minutes of sitting
    private static final int SITTING_DURATION = 2400;
    private static final int SETTLE_DURATION = 40; // 2 sec settle time
    /**
     * Compared squared, so the approach ends within 2.25.
     */
    private static final double APPROACH_DISTANCE = 1.5;

    private int totalTimer = 0;
    private int lastCommentTime = 0;
    private static final int IDLE_COMMENT_INTERVAL = 400; // Every 20 seconds

    // Whether we already applied the pet pose
    private boolean hasAppliedPose = false;

    // Fixed world-space position for the master's look target
    private double lastLookX, lastLookY, lastLookZ;

    // Height above pet's Y for sitting on the pet's back
    private static final double PET_BACK_Y_OFFSET = 0.55;

    // NBT key marking the human chair bind
    private static final String NBT_HUMAN_CHAIR_BIND = "humanChairMode";

    // Frozen pet facing direction for stable mounting
    private float lockedPetFacing = 0.0f;

    public MasterHumanChairGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The start check does not test the pet's m_6084_, but the continue check does. A pet
        // failing that test ends the goal at the next evaluation.
        if (!master.hasPet() || master.getPetPlayer() == null) {
            return false;
        }

        MasterState state = master.getStateManager().getCurrentState();
        return state == MasterState.HUMAN_CHAIR;
    }

    @Override
    public boolean m_8045_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null || !pet.m_6084_()) {
            return false;
        }

        MasterState state = master.getStateManager().getCurrentState();
        // Setting GETTING_UP is what ends the goal: this returns false, and the stop method then
        // undoes the pose.
        return state == MasterState.HUMAN_CHAIR && phase != Phase.GETTING_UP;
    }

    @Override
    public void m_8056_() {
        this.phase = Phase.APPROACHING;
        this.phaseTimer = 0;
        this.totalTimer = 0;
        this.lastCommentTime = 0;
        this.hasAppliedPose = false;

        RenmeVioMod.LOGGER.debug("[MasterHumanChairGoal] {} starting human chair",
                master.getDamselName());
    }

    @Override
    public void m_8041_() {
        // Clean up pet pose (bind + effects)
        cleanupPetPose();

        // Clean up master state
        master.setSitting(false);
        // These undo the flags set when sitting begins at the end of settling. The two places must
        // stay paired, or the master keeps these values after the chair ends.
        master.m_20242_(false);
        master.f_19794_ = false;

        if (master.hasPet()) {
            // Moving the state off HUMAN_CHAIR keeps the start check from restarting the goal at
            // once. Without a pet the state is left unchanged.
            master.setMasterState(MasterState.FOLLOWING);
        }

        phase = Phase.APPROACHING;
        phaseTimer = 0;
        totalTimer = 0;
        hasAppliedPose = false;

        RenmeVioMod.LOGGER.debug("[MasterHumanChairGoal] {} ended human chair", master.getDamselName());
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        totalTimer++;

        switch (phase) {
            case APPROACHING -> tickApproaching(pet);
            case SETTLING -> tickSettling(pet);
            case SITTING -> tickSitting(pet);
            default -> { }
        }
    }

    /**
     * Phase 1: Walk to the pet.
     */
    private void tickApproaching(ServerPlayer pet) {
        master.m_21563_().m_24960_(pet, 30.0F, 30.0F);

        double distSq = master.m_20280_(pet);
        if (distSq > APPROACH_DISTANCE * APPROACH_DISTANCE) {
            master.m_21573_().m_5624_(pet, 1.0);
        } else {
            master.m_21573_().m_26573_();
            phase = Phase.SETTLING;
            phaseTimer = 0;
            DialogueBridge.talkTo(master, pet, "petplay.human_chair_command");
        }
    }

    /**
     * Phase 2: Apply pet pose (dogbind + effects).
     */
    private void tickSettling(ServerPlayer pet) {
        master.m_21563_().m_24960_(pet, 30.0F, 30.0F);
        master.m_21573_().m_26573_();

        // Apply pet pose once at the start of settling
        if (!hasAppliedPose) {
            // Freeze pet's facing direction
            lockedPetFacing = pet.m_146908_();
            // lockedPetFacing is captured before the pose, so positioning and the stored
            // humanChairFacing tag start from the same yaw.
            applyPetPose(pet);
            hasAppliedPose = true;
        }

        // The pose is applied on the first settling tick, and sitting begins once 40 ticks have
        // been counted.
        phaseTimer++;

        if (phaseTimer >= SETTLE_DURATION) {
            // Start sitting - master sits on pet's back
            master.setSitting(true);
            // Each of these is reverted in the stop method.
            master.m_20242_(true);
            master.f_19794_ = true;

            // Initial position using locked facing for stable side-sitting
            positionOnPet(pet);

            // Set initial look target 5 blocks ahead in the sitting direction
            float sitYaw = lockedPetFacing + 90.0f;
            float sitYawRad = (float) Math.toRadians(sitYaw);
            // The look target is 5 blocks along the sideways seat direction, using the vector
            // (−sin, cos), at the master's current m_20188_ height.
            lastLookX = master.m_20185_() + (-Math.sin(sitYawRad)) * 5.0;
            lastLookY = master.m_20188_();
            lastLookZ = master.m_20189_() + (Math.cos(sitYawRad)) * 5.0;

            phase = Phase.SITTING;
            phaseTimer = 0;
            // The first idle action therefore comes 400 ticks into sitting; approach and settling
            // time is not counted.
            lastCommentTime = totalTimer;

            DialogueBridge.talkTo(master, pet, "petplay.human_chair_sitting");

            RenmeVioMod.LOGGER.debug("[MasterHumanChairGoal] {} settled on {}",
                    master.getDamselName(), pet.m_7755_().getString());
        }
    }

    /**
     * Phase 3: Enjoy sitting - look around, commentary.
     */
    private void tickSitting(ServerPlayer pet) {
        phaseTimer++;

        // Follow the pet
        positionOnPet(pet);

        // Re-apply effects periodically (safety net if they wear off)
        if (phaseTimer % 60 == 0) {
            // The first refresh is at tick 60. The 80-tick effects are renewed every 60 ticks, so
            // consecutive applications overlap by 20 ticks.
            pet.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, 80, 255, false, false, false));
            pet.m_7292_(new MobEffectInstance(
                    MobEffects.f_19603_, 80, 128, false, false, false));
        }

        // Idle behavior: look at entities, comment
        tickIdleBehavior(pet);

        // Keep looking at the stored look target
        master.m_21563_().m_24950_(lastLookX, lastLookY, lastLookZ, 10.0F, 10.0F);

        // Check if time to get up
        if (phaseTimer >= SITTING_DURATION) {
            // This happens at tick 2400 of sitting, and the goal ends at the next continue check.
            phase = Phase.GETTING_UP;
            DialogueBridge.talkTo(master, pet, "petplay.human_chair_end");

            RenmeVioMod.LOGGER.debug("[MasterHumanChairGoal] {} getting up from {}",
                    master.getDamselName(), pet.m_7755_().getString());
        }
    }

    /**
     * Idle behavior: look around, comment on surroundings periodically.
     */
    private void tickIdleBehavior(ServerPlayer pet) {
        int timeSinceLast = totalTimer - lastCommentTime;
        if (timeSinceLast >= IDLE_COMMENT_INTERVAL) {
            lastCommentTime = totalTimer;

            // 50% chance to look at an entity, 50% to comment
            if (master.m_217043_().m_188501_() < 0.5f) {
                lookAtNearbyEntity(pet);
            } else {
                // Commentary while on chair
                String[] idleDialogues = {
                    "petplay.human_chair_idle",
                    "idle.content",
                    "idle.observing"
                };
                // The index falls in [0, 3), so each of the three lines is equally likely.
                String dialogue = idleDialogues[master.m_217043_().m_188503_(idleDialogues.length)];
                DialogueBridge.talkTo(master, pet, dialogue);
            }
        }

        // phaseTimer already includes this tick's increment here, so this fires at 100, 200, and
        // so on.
        if (phaseTimer % 100 == 0) {
            // Look in a new direction every 5 seconds (relative to master's facing)
            float randomOffset = (master.m_217043_().m_188501_() - 0.5f) * 120.0f;
            float lookYaw = master.m_146908_() + randomOffset;
            // The random offset spans ±60 degrees around the master's current yaw.
            lastLookX = master.m_20185_() + (-Math.sin(Math.toRadians(lookYaw)) * 5.0);
            lastLookY = master.m_20188_();
            lastLookZ = master.m_20189_() + (Math.cos(Math.toRadians(lookYaw)) * 5.0);
        }
    }

    /**
     * Look at a nearby entity and possibly comment on it.
     */
    private void lookAtNearbyEntity(ServerPlayer pet) {
        // Find nearby entities (players or mobs)
        AABB searchBox = master.m_20191_().m_82400_(12.0);
        // The box is the master's bounding box grown by 12 on each side, with the master and the
        // pet excluded. One entity is picked at random, not the nearest.
        List<LivingEntity> nearbyEntities = master.m_9236_().m_6443_(
                LivingEntity.class,
                searchBox,
                e -> e != master && e != pet && e.m_6084_());

        // If nothing is found, this interval passes with no look change and no line spoken,
        // because lastCommentTime was already advanced.
        if (!nearbyEntities.isEmpty()) {
            // Pick a random entity to look at
            LivingEntity target = nearbyEntities.get(master.m_217043_().m_188503_(nearbyEntities.size()));

            // Store look target as world coords (applied in tick())
            lastLookX = target.m_20185_();
            lastLookY = target.m_20188_();
            lastLookZ = target.m_20189_();

            // Comment on the entity
            if (target instanceof Player) {
                DialogueBridge.talkTo(master, pet, "petplay.human_chair_notice_player");
            } else {
                DialogueBridge.talkTo(master, pet, "petplay.human_chair_notice_entity");
            }
        }
    }

    /**
     * Position master on pet's side using locked facing direction.
     * Uses frozen yaw for stable mounting.
     */
    private void positionOnPet(ServerPlayer pet) {
        // Convert locked yaw to radians for forward/back offset
        float yawRad = (float) Math.toRadians(lockedPetFacing);

        // Small offset along the pet's facing direction
        double xOffset = -Math.sin(yawRad) * 0.15;
        double zOffset = Math.cos(yawRad) * 0.15;

        // Sit sideways on the pet (rotate locked yaw by 90 degrees)
        float sideYaw = lockedPetFacing + 90.0f;

        // Called every tick while sitting, so the master tracks the pet's position while its yaw
        // stays locked instead of turning with the pet. The offsets are 0.15 along the facing and
        // 0.55 up.
        master.m_7678_(
                pet.m_20185_() + xOffset,
                pet.m_20186_() + PET_BACK_Y_OFFSET,
                pet.m_20189_() + zOffset,
                sideYaw,
                0.0f);
        master.f_20883_ = sideYaw;
        master.f_20884_ = sideYaw;
        // Velocity is zeroed on each call so no motion builds up between repositionings.
        master.m_20334_(0, 0, 0);
    }

    /**
     * Apply the pet pose: create temporary dogbind with humanChairMode
     * and apply slowness 255 + jump 128.
     */
    private void applyPetPose(ServerPlayer pet) {
        PlayerBindState bindState = PlayerBindState.getInstance(pet);
        if (bindState == null) return;

        // Don't override existing bind (safety check)
        if (!bindState.isRenmeVio()) {
            // A bind is added only when the pet is not tied. An existing bind is kept, and because
            // it lacks the humanChairMode tag, cleanup leaves it on too.
            ItemStack dogbind = new ItemStack(
                    ModItems.getBind(BindVariant.DOGBINDER));

            CompoundTag tag = dogbind.m_41784_();
            tag.m_128379_(NBT_HUMAN_CHAIR_BIND, true);
            tag.m_128379_("tempMasterEvent", true);

            // Expiration: sitting duration + buffer (safety net)
            long expirationTicks =
                    master.m_9236_().m_46467_() + SITTING_DURATION + 200;
            // Expiry is the current time + 2400 + 200, i.e. 2600 ticks after settling begins. That
            // is 160 ticks past the 2440 ticks of settling plus sitting.
            tag.m_128356_("expirationTime", expirationTicks);
            tag.m_128362_("masterUUID", master.m_20148_());
            tag.m_128350_("humanChairFacing", pet.m_146908_());

            bindState.putBindOn(dogbind);
        }

        // Apply immobilizing effects (refreshed periodically while sitting)
        pet.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, 2500, 255, false, false, false));
        // The initial 2500 ticks outlast settling plus sitting (2440), and tickSitting refreshes
        // both effects anyway.
        pet.m_7292_(new MobEffectInstance(
                MobEffects.f_19603_, 2500, 128, false, false, false));

        RenmeVioMod.LOGGER.debug("[MasterHumanChairGoal] Applied chair pose to {}",
                pet.m_7755_().getString());
    }

    /**
     * Clean up pet pose: remove bind if it's ours, remove effects.
     */
    private void cleanupPetPose() {
        ServerPlayer pet = master.getPetPlayer();
        // With no pet player, neither the bind nor the effects are removed here.
        if (pet == null) return;

        PlayerBindState bindState = PlayerBindState.getInstance(pet);
        if (bindState != null && bindState.isRenmeVio()) {
            // Verify the bind is ours (humanChair bind)
            ItemStack bind = bindState.getCurrentBind();
            if (!bind.m_41619_()) {
                CompoundTag tag = bind.m_41783_();
                // Only a bind carrying the humanChairMode tag is taken off, so a bind the pet wore
                // before the chair stays on.
                if (tag != null && tag.m_128471_(NBT_HUMAN_CHAIR_BIND)) {
                    bindState.takeBindOff();
                    RenmeVioMod.LOGGER.debug(
                            "[MasterHumanChairGoal] Removed chair bind from {}",
                            pet.m_7755_().getString());
                }
            }
        }

        // Always remove effects (even if bind was already removed)
        pet.m_21195_(MobEffects.f_19597_);
        // Any effect of these two types is removed, whatever its source.
        pet.m_21195_(MobEffects.f_19603_);
    }

    /**
     * Check if an ItemStack is a human chair bind created by Master AI.
     */
    public static boolean isHumanChairBind(ItemStack stack) {
        // Same tag test as cleanup. Returns false for an empty stack or one without a tag.
        if (stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(NBT_HUMAN_CHAIR_BIND);
    }
}
