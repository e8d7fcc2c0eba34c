package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.v2.V2Blocks;
import com.renmevio.remake.v2.blocks.PetBedBlock;
import com.renmevio.remake.v2.blocks.PetBowlBlock;
import com.renmevio.remake.v2.blocks.PetBowlBlockEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * AI Goal for placing blocks in the world during pet play.
 *
 * Supports two actions:
 * - Feeding: place a filled bowl when the pet is hungry, wait, collect
 * - Resting: place a pet bed (triggered externally), wait, collect
 *
 * Uses a simple state machine to track placement and cleanup phases.
 */
public class MasterPlaceBlockGoal extends Goal {

    private final EntityMaster master;

    /**
     * Action state machine for tracking current operation.
     */
    private enum PlaceAction {
        NONE,
        /**
         * Feeding runs PLACING_BOWL, WAITING_EAT, RETRIEVING, then NONE; resting uses the bed and
         * sleep states in the same order.
         */
        PLACING_BOWL,
        WAITING_EAT,
        PLACING_PET_BED,
        WAITING_SLEEP,
        RETRIEVING,
    }

    private PlaceAction currentAction = PlaceAction.NONE;
    private BlockPos placedBlockPos = null;
    private int actionTimer = 0;

    // Timing constants
    private static final double PLACE_DISTANCE = 2.0;
    private static final int USE_WAIT_TIME = 600; // 30s to retrieve (eat/sleep)
    private static final int RETRIEVE_DELAY = 100; // 5s after use completes

    public MasterPlaceBlockGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!master.hasPet()) return false;

        // Don't start a new action if one is already active
        if (currentAction != PlaceAction.NONE) {
            // Returning true while an action is active lets a triggered bed or bowl start even
            // when the master is not FOLLOWING, because the state check below is skipped.
            return true; // Continue current action
        }

        MasterState state = master.getStateManager().getCurrentState();

        // Only place blocks when FOLLOWING (idle)
        if (state != MasterState.FOLLOWING) {
            return false;
        }

        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return false;

        // Check if pet is hungry (starts feeding)
        if (pet.m_36324_().m_38702_() < 10) {
            // This start check also sets the action, so a hungry pet commits the goal to feeding
            // before it starts.
            currentAction = PlaceAction.PLACING_BOWL;
            return true;
        }

        return false;
    }

    @Override
    public boolean m_8045_() {
        if (!master.hasPet()) return false;
        return currentAction != PlaceAction.NONE;
    }

    @Override
    public void m_8056_() {
        actionTimer = 0;
        placedBlockPos = null;

        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        switch (currentAction) {
            case PLACING_BOWL -> {
                DialogueBridge.talkTo(master, pet, "petplay.feeding");
                RenmeVioMod.LOGGER.debug(
                    "[MasterPlaceBlockGoal] {} placing food bowl for {}",
                    master.getDamselName(), pet.m_7755_().getString()
                );
            }
            case PLACING_PET_BED -> {
                DialogueBridge.talkTo(master, pet, "petplay.resting");
                RenmeVioMod.LOGGER.debug(
                    "[MasterPlaceBlockGoal] {} placing pet bed for {}",
                    master.getDamselName(), pet.m_7755_().getString()
                );
            }
            default -> {}
        }
    }

    @Override
    public void m_8041_() {
        // Cleanup any placed blocks on stop
        if (placedBlockPos != null && master.m_9236_() instanceof ServerLevel serverLevel) {
            removePlacedBlock(serverLevel);
            placedBlockPos = null;
        }
        currentAction = PlaceAction.NONE;
        actionTimer = 0;
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) {
            // Setting NONE makes the continue check fail, so the stop method then removes any
            // block already placed.
            currentAction = PlaceAction.NONE;
            return;
        }

        // The counter is bumped before dispatch, so a state that zeroed the timer reads 1 on its
        // next tick.
        actionTimer++;

        switch (currentAction) {
            case PLACING_BOWL -> tickPlacingBowl(pet);
            case PLACING_PET_BED -> tickPlacingPetBed(pet);
            case WAITING_EAT -> tickWaitingEat(pet);
            case WAITING_SLEEP -> tickWaitingSleep(pet);
            case RETRIEVING -> tickRetrieving();
            default -> {}
        }
    }

    // --- Action Ticks ---

    private void tickPlacingBowl(ServerPlayer pet) {
        // Walk to pet
        double distSq = master.m_20280_(pet);
        // 8.0 is a squared distance, so the master walks until within about 2.83 blocks of the
        // pet.
        if (distSq > 8.0) {
            master.m_21573_().m_5624_(pet, 1.0);
            return;
        }

        master.m_21573_().m_26573_();

        // Find placement position near pet
        BlockPos pos = findPlacementPos(pet);

        // Place bowl facing toward master (opposite of master's facing)
        Direction facing = Direction.m_122364_(master.m_146908_()).m_122424_();
        BlockState bowlState = V2Blocks.PET_BOWL.get().m_49966_()
            .m_61124_(PetBowlBlock.FACING, facing);

        // A null position means none of the 24 cells in the 5x5 square around the pet was usable,
        // and the action is dropped.
        if (pos != null && placeBlock(pos, bowlState)) {
            placedBlockPos = pos;
            currentAction = PlaceAction.WAITING_EAT;
            actionTimer = 0;

            // Fill the bowl with food items
            if (master.m_9236_() instanceof ServerLevel msl &&
                msl.m_7702_(pos) instanceof PetBowlBlockEntity bowl) {
                bowl.fillBowl(20);
            }

            // Command the pet to eat
            DialogueBridge.talkTo(master, pet, "petplay.eat_command");
            RenmeVioMod.LOGGER.debug(
                "[MasterPlaceBlockGoal] {} placed food bowl at {}", master.getDamselName(), pos
            );
        } else {
            RenmeVioMod.LOGGER.warn(
                "[MasterPlaceBlockGoal] {} couldn't find place for bowl", master.getDamselName()
            );
            currentAction = PlaceAction.NONE;
        }
    }

    private void tickWaitingEat(ServerPlayer pet) {
        // Face pet
        master.m_21563_().m_24960_(pet, 30.0f, 30.0f);

        // Check if pet finished eating (food level high enough)
        if (pet.m_36324_().m_38702_() >= 16) {
            DialogueBridge.talkTo(master, pet, "petplay.good_pet");
            currentAction = PlaceAction.RETRIEVING;
            actionTimer = 0;
            return;
        }

        // Timeout
        if (actionTimer > USE_WAIT_TIME) {
            DialogueBridge.talkTo(master, pet, "petplay.disappointed");
            currentAction = PlaceAction.RETRIEVING;
            actionTimer = 0;
        }
    }

    private void tickPlacingPetBed(ServerPlayer pet) {
        // Walk to pet
        double distSq = master.m_20280_(pet);
        if (distSq > 8.0) {
            master.m_21573_().m_5624_(pet, 1.0);
            return;
        }

        master.m_21573_().m_26573_();

        // Find placement position near pet
        BlockPos pos = findPlacementPos(pet);

        // Place bed opposite to master's facing
        Direction bedFacing = Direction.m_122364_(master.m_146908_()).m_122424_();
        BlockState bedState = V2Blocks.PET_BED.get().m_49966_()
            .m_61124_(PetBedBlock.FACING, bedFacing);
        if (pos != null && placeBlock(pos, bedState)) {
            placedBlockPos = pos;
            currentAction = PlaceAction.WAITING_SLEEP;
            actionTimer = 0;

            DialogueBridge.talkTo(master, pet, "petplay.rest_command");
            RenmeVioMod.LOGGER.debug(
                "[MasterPlaceBlockGoal] {} placed pet bed at {}", master.getDamselName(), pos
            );
        } else {
            currentAction = PlaceAction.NONE;
        }
    }

    private void tickWaitingSleep(ServerPlayer pet) {
        // Face pet
        master.m_21563_().m_24960_(pet, 30.0f, 30.0f);

        // Check if pet is sleeping
        if (pet.m_5803_()) {
            // While the pet sleeps the timeout never advances, so only continuous awake time
            // counts toward the 600 ticks.
            actionTimer = 0; // Reset timer while sleeping
            return;
        }

        // Timeout while not sleeping
        if (actionTimer > USE_WAIT_TIME) {
            DialogueBridge.talkTo(master, pet, "petplay.wake_up");
            currentAction = PlaceAction.RETRIEVING;
            actionTimer = 0;
        }
    }

    private void tickRetrieving() {
        // Retrieval waits just over 100 ticks, about 5 s, and restarts that wait each time the pet
        // is found asleep.
        if (actionTimer > RETRIEVE_DELAY) {
            // Final check: don't retrieve if pet is still using
            ServerPlayer pet = master.getPetPlayer();
            if (pet != null && pet.m_5803_()) {
                // Pet is still sleeping, keep waiting
                actionTimer = 0;
                return;
            }
            // Remove placed block
            if (placedBlockPos != null && master.m_9236_() instanceof ServerLevel serverLevel) {
                removePlacedBlock(serverLevel);
                RenmeVioMod.LOGGER.debug(
                    "[MasterPlaceBlockGoal] {} retrieved block at {}", master.getDamselName(), placedBlockPos
                );
                placedBlockPos = null;
            }
            currentAction = PlaceAction.NONE;
        }
    }

    // --- Helpers ---

    /**
     * Finds a valid placement position near the pet.
     */
    private BlockPos findPlacementPos(ServerPlayer pet) {
        BlockPos petPos = pet.m_20183_();

        // Try positions around the pet
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) continue;

                BlockPos pos = petPos.m_7918_(dx, 0, dz);
                if (isValidPlacement(pos)) {
                    return pos;
                }

                // Try one block below (for ground level)
                BlockPos lower = pos.m_7495_();
                if (isValidPlacement(lower)) {
                    return lower;
                }
            }
        }

        return null;
    }

    /**
     * Checks if a position is valid for block placement.
     */
    private boolean isValidPlacement(BlockPos pos) {
        BlockState below = master.m_9236_().m_8055_(pos.m_7495_());
        BlockState at = master.m_9236_().m_8055_(pos);

        // Must have solid ground below and the position must be air
        return below.m_60804_(master.m_9236_(), pos.m_7495_()) && at.m_60795_();
    }

    /**
     * Places a block at the position if on the server.
     */
    private boolean placeBlock(BlockPos pos, BlockState state) {
        if (master.m_9236_() instanceof ServerLevel serverLevel) {
            // Success is reported on any server level without checking whether the block was
            // actually set.
            serverLevel.m_7731_(pos, state, 3);
            return true;
        }
        return false;
    }

    /**
     * Triggers feeding mode.
     */
    public void triggerFeeding() {
        // Requests are ignored while any action runs or with no pet; they do not check the
        // master's state.
        if (currentAction == PlaceAction.NONE && master.hasPet()) {
            currentAction = PlaceAction.PLACING_BOWL;
        }
    }

    /**
     * Triggers resting mode.
     */
    public void triggerResting() {
        if (currentAction == PlaceAction.NONE && master.hasPet()) {
            currentAction = PlaceAction.PLACING_PET_BED;
        }
    }

    /**
     * Returns the position where a block is currently placed.
     */
    public BlockPos getPlacedBlockPos() {
        return placedBlockPos;
    }

    /**
     * Sets the placed block position.
     */
    public void setPlacedBlockPos(BlockPos pos) {
        // Overwriting the position does not remove a block already tracked, which then no longer
        // gets cleaned up by this goal.
        this.placedBlockPos = pos;
    }

    /**
     * Removes the placed bowl or bed if it is still in the world,
     * then forgets the placed position.
     */
    public void cleanupOrphanedBlock() {
        if (placedBlockPos != null && master.m_9236_() instanceof ServerLevel serverLevel) {
            if (removePlacedBlock(serverLevel)) {
                RenmeVioMod.LOGGER.info(
                    "[MasterPlaceBlockGoal] {} cleaned up orphaned block at {}",
                    master.getDamselName(), placedBlockPos
                );
            }
            // The position is forgotten even when nothing was removed.
            placedBlockPos = null;
        }
    }

    /**
     * Clears the placed position to air if it still holds the bowl or bed.
     *
     * @return whether a block was removed
     */
    private boolean removePlacedBlock(ServerLevel serverLevel) {
        BlockState state = serverLevel.m_8055_(placedBlockPos);
        // Only a bowl or bed is removed, so a block that has since replaced it is left alone.
        if (!state.m_60713_(V2Blocks.PET_BOWL.get()) && !state.m_60713_(V2Blocks.PET_BED.get())) {
            return false;
        }
        serverLevel.m_7731_(placedBlockPos, Blocks.f_50016_.m_49966_(), 3);
        return true;
    }
}
