package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.tasks.ItemTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Goal: Make a decision about what to do with the captured player.
 *
 * <p>When a kidnapper has at least 1 captive and no other priority tasks:</p>
 * <ul>
 *   <li>30% - Steal random items and release</li>
 *   <li>30% - Sell the player</li>
 *   <li>40% - Assign a random job</li>
 * </ul>
 *
 * <p>Delay: 30-60 seconds after capture before making decision.</p>
 *
 * <p><b>SLAVERY INTEGRATION:</b></p>
 * <ul>
 *   <li>Uses kidnapper.startSale() to attempt sale</li>
 *   <li>Uses kidnapper.assignRandomJob() to assign a job</li>
 * </ul>
 */
public class KidnapperDecideNextActionGoal extends Goal {

    private final EntityKidnapper kidnapper;

    // Timing
    private static final int MIN_DECIDE_DELAY = 600; // 30 seconds
    private static final int MAX_DECIDE_DELAY = 1200; // 60 seconds

    // Action weights
    private static final float THEFT_CHANCE = 0.30f;
    private static final float SELL_CHANCE = 0.30f;
    // JOB_CHANCE = 0.40f is the remainder

    // Theft settings
    private static final int MIN_ITEMS_TO_STEAL = 1;
    private static final int MAX_ITEMS_TO_STEAL = 3;

    private int decideTimer;
    private int decideDelay;
    private boolean hasAnnounced;

    public KidnapperDecideNextActionGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.decideTimer = 0;
        this.decideDelay = 0;
        this.hasAnnounced = false;
        // Only the LOOK flag is claimed, so goals using other flags can run alongside this one.
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Don't decide if already doing something
        if (this.kidnapper.isDogwalking()) return false;
        if (!this.kidnapper.hasCaptives()) return false;
        if (this.kidnapper.isSellingCaptive()) return false;
        if (this.kidnapper.isWaitingForJobToBeCompleted()) return false;
        if (this.kidnapper.isGetOutState()) return false;
        if (this.kidnapper.isRenmeVio()) return false;

        // CAMP KIDNAPPER: Don't sell if there are empty cells available
        if (isCampKidnapperWithAvailableCells()) {
            // Skip the decision here so the kidnapper can take the captive to the free cell
            // instead.
            return false; // Will search for cell instead of selling
        }

        return true;
    }

    /**
     * Checks if this kidnapper is a camp kidnapper with available (empty) cells.
     * If so, they should NOT sell their captive but search for a cell instead.
     *
     * @return true if there are available cells that this kidnapper can use
     */
    private boolean isCampKidnapperWithAvailableCells() {
        // Only a server level holds the cell and camp registries; on any other side this answers
        // false, so the cell-space check never blocks a decision there.
        if (!(this.kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return false; // Client side - let server handle
        }

        CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);
        CampOwnership campOwnership = CampOwnership.get(serverLevel);

        // PRIORITY 1: If the prisoner is already assigned to a camp, check that camp's cells
        I_Kidnapped currentCaptive = this.kidnapper.getCaptive();
        // Priority 1: a captive already on record for a live camp holds the kidnapper back while
        // that camp has any cell that is not full.
        if (currentCaptive != null && currentCaptive.asLivingEntity() != null) {
            PrisonerManager manager = PrisonerManager.get(serverLevel);
            PrisonerRecord record = manager.getRecord(currentCaptive.asLivingEntity().m_20148_());
            UUID captiveCampId = record.getCampId();
            if (captiveCampId != null) {
                CampOwnership.CampData captiveCamp = campOwnership.getCamp(captiveCampId);
                if (captiveCamp != null && captiveCamp.isAlive()) {
                    // Check if that camp has cells - don't sell, bring them to the cell!
                    List<CellDataV2> captiveCampCells = cellRegistry.getCellsByCamp(captiveCampId);
                    for (CellDataV2 cell : captiveCampCells) {
                        if (!cell.isFull()) {
                            return true;
                        }
                    }
                }
            }
        }

        // PRIORITY 2: Check if kidnapper's own camp has available cells
        UUID campId = this.kidnapper.getAssociatedStructure();
        if (campId != null) {
            // Check camp status first to skip dead camps
            CampOwnership.CampData campData = campOwnership.getCamp(campId);
            // A dead or unknown own camp returns false straight away, so priorities 3 and 4 are
            // never checked for this kidnapper and it goes on to sell, steal or assign a job.
            if (campData == null || !campData.isAlive()) {
                // Camp is dead or doesn't exist - this is a "nomad" kidnapper
                // They should sell or assign jobs, not search for cells
                RenmeVioMod.LOGGER.debug("[DecideNextAction] {} has campId {} but camp is DEAD or not found - will sell/assign job instead of searching cells",
                    this.kidnapper.getDamselName(), campId.toString().substring(0, 8));
                return false;
            }

            // Camp is ALIVE - look up its cells
            List<CellDataV2> campCells = cellRegistry.getCellsByCamp(campId);

            // DEBUG: Log if camp is alive but no cells in index (shouldn't happen)
            if (campCells.isEmpty()) {
                RenmeVioMod.LOGGER.warn("[DecideNextAction] {} has campId {} (alive) but NO cells in index! This is a bug - cells should be indexed when created.",
                    this.kidnapper.getDamselName(), campId.toString().substring(0, 8));
            }

            // Check each cell for space (camp is alive, no need to re-check)
            for (CellDataV2 cell : campCells) {
                if (!cell.isFull()) {
                    return true; // Camp is alive and has available cells
                }
            }

            // PRISONER TYPE PRIORITY: If this kidnapper has a player prisoner,
            // a cell occupied by an NPC counts as usable
            I_Kidnapped captive = this.kidnapper.getCaptive();
            // With a player captive, a full camp still counts as usable if some cell holds a
            // living non-player prisoner. Prisoner IDs with no living entity in the level do not
            // count.
            if (captive != null && captive.asLivingEntity() instanceof Player) {
                // Check if there's a cell with an NPC occupant
                boolean replacementPossible = false;
                for (CellDataV2 cell : campCells) {
                    if (cell.isOccupied()) {
                        for (UUID prisonerId : cell.getPrisonerIds()) {
                            Entity prisonerEntity = serverLevel.m_8791_(prisonerId);
                            if (prisonerEntity instanceof LivingEntity &&
                                !(prisonerEntity instanceof Player)) {
                                replacementPossible = true;
                                break;
                            }
                        }
                    }
                    if (replacementPossible) break;
                }

                if (replacementPossible) {
                    // There's an NPC occupant - camp is alive with potential replacement
                    return true;
                }
            }

            // Camp kidnapper's camp is full AND no replacement possible
            RenmeVioMod.LOGGER.debug("[DecideNextAction] {} camp {} has {} cells, all full",
                this.kidnapper.getDamselName(), campId.toString().substring(0, 8), campCells.size());
        }

        // PRIORITY 3: Own camp is full - look for another ALIVE camp with space
        CampOwnership.CampData nearestCamp = campOwnership.findNearestAliveCamp(
            this.kidnapper.m_20183_(), 200.0);
        // Priority 3: only the nearest live camp within 200 blocks is checked, not every camp in
        // range.
        if (nearestCamp != null) {
            List<CellDataV2> nearestCampCells = cellRegistry.getCellsByCamp(nearestCamp.getCampId());
            for (CellDataV2 cell : nearestCampCells) {
                if (!cell.isFull()) {
                    return true; // Found a nearby alive camp with cells
                }
            }
        }

        // PRIORITY 4: No alive camps with space - check any nearby cell (fallback for wandering kidnappers)
        // But only if the cell belongs to an ALIVE camp
        List<CellDataV2> nearbyCells = cellRegistry.findCellsNear(this.kidnapper.m_20183_(), 64.0);
        // Priority 4: any non-full cell within 64 blocks counts, unless it is camp-owned with a
        // camp ID whose camp is not alive. Free-standing cells and camp-owned cells with a null
        // camp ID are both accepted.
        for (CellDataV2 cell : nearbyCells) {
            if (!cell.isFull()) {
                // Check if the cell belongs to an alive camp (or is free-standing)
                if (cell.isCampOwned()) {
                    UUID cellCampId = cell.getCampId();
                    if (cellCampId != null && !campOwnership.isCampAlive(cellCampId)) {
                        continue; // Skip cells from dead camps
                    }
                }
                return true; // Found an alive camp's cell with space or free-standing cell
            }
        }

        // All alive camps are full (or no alive camps exist) - can proceed with normal decision
        return false;
    }

    /**
     * Runs the full entry check on every tick, so any state change such as a sale starting, a job
     * pending or the captive lost ends the goal and resets the timer.
     */
    @Override
    public boolean m_8045_() {
        // Same as canUse - stays active until decision is made
        return this.m_8036_();
    }

    @Override
    public void m_8056_() {
        this.decideTimer = 0;
        // The delay is 600 plus a value from 0 to 599 ticks, so 600 to 1199 ticks. At 20 ticks per
        // second that is 30 seconds up to just under 60, which the log line shows.
        this.decideDelay = MIN_DECIDE_DELAY + this.kidnapper.m_217043_()
                .m_188503_(MAX_DECIDE_DELAY - MIN_DECIDE_DELAY);
        this.hasAnnounced = false;

        RenmeVioMod.LOGGER.debug("[KidnapperDecideNextActionGoal] {} thinking what to do ({}s)",
                this.kidnapper.getDamselName(), this.decideDelay / 20);
    }

    @Override
    public void m_8041_() {
        this.decideTimer = 0;
        this.hasAnnounced = false;
    }

    @Override
    public void m_8037_() {
        this.decideTimer++;

        // Announce after some time
        if (!this.hasAnnounced && this.decideTimer > 40) {
            announceThinking();
            this.hasAnnounced = true;
        }

        // Make decision
        if (this.decideTimer >= this.decideDelay) {
            makeDecision();
        }
    }

    /**
     * Announce that kidnapper is thinking about options.
     */
    private void announceThinking() {
        I_Kidnapped slave = this.kidnapper.getCaptive();
        if (slave == null) return;

        if (slave.asLivingEntity() instanceof Player player) {
            this.kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.GENERIC_TAUNT);
        }
    }

    /**
     * Make the decision about the captive.
     */
    private void makeDecision() {
        I_Kidnapped slave = this.kidnapper.getCaptive();
        if (slave == null) return;

        boolean isPlayer = slave.asLivingEntity() instanceof Player;

        // ===== CAMP KIDNAPPER PRISONER CHECK =====
        // If an escaped prisoner is recaptured, they should return to their assigned camp.
        if (isPlayer && this.kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            PrisonerManager manager = PrisonerManager.get(serverLevel);
            PrisonerRecord record = manager.getRecord(slave.asLivingEntity().m_20148_());
            UUID campId = record.getCampId();

            if (campId != null) {
                // Check if the camp still exists and is alive
                CampOwnership ownership = CampOwnership.get(serverLevel);
                if (ownership.isCampAlive(campId)) {
                    if (CellRegistryV2.get(serverLevel).findAvailableCellInCamp(campId) != null) {
                        // Assigned prisoner recaptured - return to camp!
                        RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} recaptured escaped prisoner {} - returning to camp {}",
                            this.kidnapper.getDamselName(), slave.getKidnappedName(),
                            campId.toString().substring(0, 8));
                        // Don't decide
                        return;
                    }
                    // Camp is alive but all its cells are full - decide normally
                } else {
                    // Camp is dead - treat as new prisoner, clear assignment
                    RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} captured escaped prisoner {} but camp {} is dead - treating as new prisoner",
                        this.kidnapper.getDamselName(), slave.getKidnappedName(),
                        campId.toString().substring(0, 8));
                    manager.release(slave.asLivingEntity().m_20148_(),
                        serverLevel.m_46467_(), 0L);
                }
            }
        }
        // ===== END CAMP KIDNAPPER PRISONER CHECK =====

        // Random decision
        float roll = this.kidnapper.m_217043_().m_188501_();

        // NPCs can only be sold (no theft, no jobs)
        if (!isPlayer) {
            // Try to sell, fallback to flee
            if (this.kidnapper.startSale()) {
                RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} decided to sell NPC {}",
                        this.kidnapper.getDamselName(), slave.getKidnappedName());
            } else {
                RenmeVioMod.LOGGER.warn("[KidnapperDecideNextActionGoal] {} couldn't sell NPC, fleeing",
                        this.kidnapper.getDamselName());
                // NPCs never get a job or theft, so a failed sale makes the kidnapper flee with
                // the NPC still held.
                this.kidnapper.setGetOutState(true);
            }
            return;
        }

        // Player prisoners: theft, sell, or job assignment
        if (roll < THEFT_CHANCE) {
            // THEFT_CHANCE (30%): Steal items and flee
            performTheft((ServerPlayer) slave.asLivingEntity());
        } else if (roll < THEFT_CHANCE + SELL_CHANCE) {
            // SELL_CHANCE (30%): Sell
            if (this.kidnapper.startSale()) {
                RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} decided to sell {}",
                        this.kidnapper.getDamselName(), slave.getKidnappedName());
            } else {
                // A failed sale falls back to a job and then to fleeing. Theft is not tried on
                // this path.
                this.assignJobFallback(slave);
            }
        } else {
            // JOB_CHANCE (~40%): Assign Job
            if (this.kidnapper.assignRandomJob()) {
                RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} assigned job to {}",
                        this.kidnapper.getDamselName(), slave.getKidnappedName());
                // The cast holds because this branch is reached only when isPlayer is true.
                Player player = (Player) slave.asLivingEntity();
                this.kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.JOB_ASSIGNED);
                // Notify player of job assignment
                ItemTask job = this.kidnapper.getCurrentJob();
                if (job != null) {
                    SystemMessageManager.sendToPlayer(player,
                        SystemMessageManager.MessageCategory.SLAVE_JOB_ASSIGNED,
                        job.toDisplayString());
                }
            } else {
                // Couldn't assign, try selling
                if (this.kidnapper.startSale()) {
                    RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} decided to sell {} (job fallback)",
                            this.kidnapper.getDamselName(), slave.getKidnappedName());
                } else {
                    // Couldn't do anything, just steal
                    this.performTheft((ServerPlayer) slave.asLivingEntity());
                }
            }
        }
    }

    /**
     * Fallback when a sale fails: assign a job to a player, otherwise flee.
     */
    private void assignJobFallback(I_Kidnapped slave) {
        // Unlike the main job branch, this sends the dialogue line but no system message with the
        // job text.
        if (slave.asLivingEntity() instanceof Player player) {
            // Try job assignment
            if (this.kidnapper.assignRandomJob()) {
                RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} assigned job to {} (sale fallback)",
                        this.kidnapper.getDamselName(), slave.getKidnappedName());
                this.kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.JOB_ASSIGNED);
            } else {
                // Neither worked, just flee
                RenmeVioMod.LOGGER.warn("[KidnapperDecideNextActionGoal] {} couldn't decide, fleeing",
                        this.kidnapper.getDamselName());
                this.kidnapper.setGetOutState(true);
            }
        } else {
            // NPC can't sell, fallback to flee
            RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} can't sell NPC, fleeing",
                    this.kidnapper.getDamselName());
            this.kidnapper.setGetOutState(true);
        }
    }

    /**
     * Perform theft: steal random items from player's inventory.
     * The player stays tied up when the kidnapper steals and flees!
     *
     * <p>free(false) releases the captive without auto-grab, so the kidnapper
     * does not immediately take the player again after robbing them.</p>
     */
    private void performTheft(ServerPlayer player) {
        I_Kidnapped captive = this.kidnapper.getCaptive();
        if (captive == null) return;

        RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} performing theft on {}",
                this.kidnapper.getDamselName(), player.m_7755_().getString());

        // Step 1: Steal random items
        List<ItemStack> stolenItems = stealRandomItems(player);

        // Step 2: Kidnapper takes off the collar
        captive.takeCollarOff(true);

        // Step 3: Release the player WITHOUT auto-grab
        captive.free(false);
        // The prisoner record is closed as an escape with reason "theft_release", and robbed
        // immunity is granted after it so the kidnapper does not take the player again right away.
        PrisonerService.get().escape(
            (ServerLevel) player.m_9236_(),
            player.m_20148_(),
            "theft_release");

        // Grant temporary immunity to prevent immediate recapture
        this.kidnapper.grantRobbedImmunity(player.m_20148_());

        // Send detailed feedback about the theft
        StringBuilder message = new StringBuilder();
        message.append("The kidnapper robbed you");
        // Example: "The kidnapper robbed you of 2x Bread, 1x Torch and fled!". With nothing stolen
        // it reads "The kidnapper robbed you and fled!".
        if (!stolenItems.isEmpty()) {
            message.append(" of ");
            for (int i = 0; i < stolenItems.size(); i++) {
                if (i > 0) message.append(", ");
                ItemStack item = stolenItems.get(i);
                message.append(item.m_41613_()).append("x ").append(item.m_41786_().getString());
            }
        }
        message.append(" and fled!");

        player.m_213846_(Component.m_237113_(message.toString()).m_130940_(
                ChatFormatting.RED));

        player.m_213846_(Component.m_237113_("You're still tied up - struggle to break free!")
                .m_130940_(ChatFormatting.YELLOW));

        // Set kidnapper to flee (it got what it wanted)
        this.kidnapper.setGetOutState(true);

        RenmeVioMod.LOGGER.info("[KidnapperDecideNextActionGoal] {} completed theft and is fleeing",
                this.kidnapper.getDamselName());
    }

    /**
     * Steal random items from player's inventory.
     * Items are removed from inventory and added to the returned list.
     *
     * @param player The player to steal from
     * @return List of stolen items (for chat feedback)
     */
    private List<ItemStack> stealRandomItems(ServerPlayer player) {
        List<ItemStack> stolenItems = new ArrayList<>();
        // 1 plus nextInt(3) gives 1 to 3 items, so MAX_ITEMS_TO_STEAL is the highest count only
        // because MIN_ITEMS_TO_STEAL is 1.
        int itemsToSteal = MIN_ITEMS_TO_STEAL + this.kidnapper.m_217043_().m_188503_(MAX_ITEMS_TO_STEAL);

        // Get all non-empty slots in player's inventory
        List<Integer> nonEmptySlots = new ArrayList<>();
        // Only stacks in this one inventory list are candidates. Empty slots are left out, so an
        // empty inventory steals nothing.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (!stack.m_41619_()) {
                nonEmptySlots.add(i);
            }
        }

        // Shuffle to get random items
        Collections.shuffle(nonEmptySlots, new Random(this.kidnapper.m_217043_().m_188505_()));

        // Steal items from random slots
        for (int i = 0; i < Math.min(itemsToSteal, nonEmptySlots.size()); i++) {
            int slotIndex = nonEmptySlots.get(i);
            ItemStack original = player.m_150109_().f_35974_.get(slotIndex);

            // Copy the item before removing
            ItemStack stolen = original.m_41777_();

            // Remove from player's inventory (clear the slot)
            player.m_150109_().f_35974_.set(slotIndex, ItemStack.f_41583_);

            // Add to our list for feedback
            stolenItems.add(stolen);

            RenmeVioMod.LOGGER.debug("[KidnapperDecideNextActionGoal] Stole {} from slot {}",
                    stolen.m_41786_().getString(), slotIndex);
        }

        return stolenItems;
    }
}
