/*
 * Drives an NPC under the BREED command as a tick-driven state machine: scan for two eligible
 * adults of one species, take two matching food items from the command-target chest, walk to and
 * feed the first animal, then the partner, and return to scanning. Start and continue checks gate
 * everything on the BREED command and a collar, while start also resolves the commanding player.
 * Scanning, moving and feeding share the target, partner, food and timer fields, so phase changes
 * must keep them consistent. Repeated failed scans drop the goal into a slower idle poll that
 * resumes work once a pair and food are found.
 */
package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Breed command goal for NPCs.
 *
 * NPCs feed animals from a chest to trigger breeding:
 * - Scan for breedable animals of the same species (skipped at 8 or more per species)
 * - Check chest for breeding food
 * - Move to each animal, feed it, then feed partner
 * - When both are fed, vanilla breeding triggers automatically
 *
 * Work Intensity: 0.7 (moderate - physical feeding animals)
 */
public class NpcBreedCommandGoal extends Goal {

    private final EntityDamsel npc;
    /**
     * Passed to path navigation when walking toward an animal.
     */
    private final double speedModifier;

    private static final int WORK_RADIUS = 16;
    private static final double INTERACT_DISTANCE = 2.0;
    private static final int SCAN_INTERVAL = 60;
    /**
     * Counted in SCAN_INTERVAL steps, so the seventh failed scan in a row (7 × 60 = 420) switches
     * to IDLE.
     */
    private static final int IDLE_TIMEOUT = 400; // 20 seconds
    private static final int XP_INTERVAL = 1200;
    private static final int FEED_COOLDOWN = 30;
    /**
     * Species with this many eligible adults in range are skipped when picking a pair.
     */
    private static final int MAX_ANIMALS_PER_SPECIES = 8;
    private static final float WORK_INTENSITY = 0.7f;

    // Work phase state machine
    private enum BreedPhase {
        SCANNING,    // Find animal pairs nearby
        MOVING,      // Walking to animal
        FEEDING,     // Feeding first animal or second
        IDLE         // No work available
    }

    private BreedPhase phase;
    @Nullable private BlockPos chestPos;
    @Nullable private Animal targetAnimal;  // First animal to feed
    @Nullable private Animal partnerAnimal; // Second animal to feed
    @Nullable private Player master;
    @Nullable private ItemStack heldFood;

    private int scanTimer;
    private int idleTimer;
    private int xpTimer;
    private int pathRecalcTimer;
    private int feedTimer;
    /**
     * False while heading to targetAnimal, true once it is fed and the partner is next; tickMoving
     * and tickFeeding pick their target from it.
     */
    private boolean fedFirst; // To track which animal we fed first

    public NpcBreedCommandGoal(EntityDamsel npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        // MOVE and LOOK are claimed because this goal drives both navigation and head rotation.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (npc.getActiveCommand() != NpcCommand.BREED) return false;

        if (!npc.hasCollar()) return false;

        // Cached here for the run; it is not re-checked while the goal continues.
        master = NpcGoalHelper.findCommandingPlayer(npc);
        if (master == null) return false;

        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.BREED) return false;

        if (!npc.hasCollar()) return false;

        return true;
    }

    @Override
    public void m_8056_() {
        // The NPC is released from a cell before any work starts.
        NpcGoalHelper.ensureOutsideCell(npc);

        PersonalityState state = npc.getPersonalityState();
        // The command target is taken as the chest position; without it the command is cancelled
        // instead of starting work.
        if (state == null || state.getCommandTarget() == null) {
            // Without a chest position the command is cancelled and only the phase below is
            // reset.
            npc.cancelCommand();
            this.phase = BreedPhase.IDLE;
            return;
        }

        this.chestPos = state.getCommandTarget();
        this.phase = BreedPhase.SCANNING;
        this.scanTimer = 0;
        this.idleTimer = 0;
        this.xpTimer = 0;
        this.pathRecalcTimer = 0;
        this.feedTimer = 0;
        this.targetAnimal = null;
        this.partnerAnimal = null;
        this.heldFood = null;
        // scanTimer of zero makes the first tick scan at once.
        this.fedFirst = false;

    }

    @Override
    public void m_8041_() {
        this.chestPos = null;
        this.targetAnimal = null;
        this.partnerAnimal = null;
        this.master = null;
        this.heldFood = null;
        // Navigation is stopped so no path from this goal outlives it.
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Counts every tick regardless of phase, so 1200 ticks of BREED work yield one
        // job-experience increment.
        xpTimer++;
        if (xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            awardXP(2);
            NpcGoalHelper.incrementJobExperience(npc, NpcCommand.BREED);
        }

        switch (phase) {
            case SCANNING -> tickScanning();
            case MOVING -> tickMoving();
            case FEEDING -> tickFeeding();
            case IDLE -> tickIdle();
        }
    }

    private void tickScanning() {
        if (--scanTimer <= 0) {
            float efficiency = NpcGoalHelper.getJobEfficiency(npc, NpcCommand.BREED);
            // Higher efficiency shortens the wait, for example 1.5 gives 40 ticks and 0.5 gives
            // 120.
            scanTimer = (int) (SCAN_INTERVAL / efficiency);

            if (findBreedablePair()) {
                // Take breeding food from chest
                heldFood = takeFoodFromChest();
                if (heldFood != null) {
                    // A pair and two food items are in hand, so the walk toward targetAnimal
                    // begins with fedFirst cleared.
                    phase = BreedPhase.MOVING;
                    idleTimer = 0;
                    fedFirst = false;
                } else {
                    // No food available, go idle
                    idleTimer += SCAN_INTERVAL;
                    if (idleTimer >= IDLE_TIMEOUT) {
                        phase = BreedPhase.IDLE;
                    }
                }
            } else {
                idleTimer += SCAN_INTERVAL;
                if (idleTimer >= IDLE_TIMEOUT) {
                    phase = BreedPhase.IDLE;
                }
            }
        }
    }

    private void tickMoving() {
        Animal target = fedFirst ? partnerAnimal : targetAnimal;
        // A missing or dead target abandons the pair and forces an immediate rescan.
        if (target == null || !target.m_6084_()) {
            phase = BreedPhase.SCANNING;
            scanTimer = 0;
            return;
        }

        if (--pathRecalcTimer <= 0) {
            // The path is recomputed at most every 10 ticks so a moving animal is followed without
            // pathing every tick.
            pathRecalcTimer = 10;
            npc.m_21573_().m_5624_(target, speedModifier);
        }

        npc.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double dist = npc.m_20280_(target);
        // Squared distance is compared with 2.0 squared (4.0) to avoid a square root.
        if (dist <= INTERACT_DISTANCE * INTERACT_DISTANCE) {
            npc.m_21573_().m_26573_();
            phase = BreedPhase.FEEDING;
            // Arrival starts a 30-tick wait before the feed happens.
            feedTimer = FEED_COOLDOWN;
        }
    }

    private void tickFeeding() {
        Animal target = fedFirst ? partnerAnimal : targetAnimal;
        if (target == null || !target.m_6084_()) {
            phase = BreedPhase.SCANNING;
            scanTimer = 0;
            return;
        }

        npc.m_21563_().m_24960_(target, 30.0F, 30.0F);

        if (--feedTimer > 0) return;

        // Feed the animal - put it in love mode
        target.m_27595_(null);
        npc.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11912_, SoundSource.NEUTRAL, 1.0f, 1.0f);

        if (!fedFirst) {
            // Fed first animal, now feed partner
            fedFirst = true;
            phase = BreedPhase.MOVING;
            // Zeroing the recalc timer makes the next tickMoving path to the partner right away.
            pathRecalcTimer = 0;
        } else {
            // Both fed! Breeding will happen automatically
            awardXP(2);
            PersonalityState personalityState = npc.getPersonalityState();
            if (personalityState != null) {
                personalityState.getNeeds().drainFromWork(WORK_INTENSITY);
            }

            // Reset for next pair
            targetAnimal = null;
            partnerAnimal = null;
            heldFood = null;
            phase = BreedPhase.SCANNING;
            // A 40-tick pause follows a completed pair before scanning again.
            scanTimer = 40; // Wait before next pair
        }
    }

    private void tickIdle() {
        // Idle polling uses a fixed 120-tick interval, not scaled by job efficiency, and only
        // leaves IDLE when both a pair and food are found.
        if (--scanTimer <= 0) {
            scanTimer = 120;
            if (findBreedablePair()) {
                heldFood = takeFoodFromChest();
                if (heldFood != null) {
                    phase = BreedPhase.MOVING;
                    idleTimer = 0;
                    fedFirst = false;
                }
            }
        }
    }

    private boolean findBreedablePair() {
        Level level = npc.m_9236_();

        // Get all breedable animals in work area
        List<Animal> animals = level.m_6443_(Animal.class,
            npc.m_20191_().m_82400_(WORK_RADIUS),
            animal -> animal.m_6084_() && !animal.m_6162_() && animal.m_5957_()
        );

        if (animals.size() < 2) {
            return false;
        }

        // Group by species
        Map<EntityType<?>, List<Animal>> bySpecies = animals.stream()
            .collect(Collectors.groupingBy(Entity::m_6095_));

        // Find valid species (under max limit with at least 2 animals)
        for (Map.Entry<EntityType<?>, List<Animal>> entry : bySpecies.entrySet()) {
            List<Animal> speciesAnimals = entry.getValue();

            // Check max limit
            if (speciesAnimals.size() >= MAX_ANIMALS_PER_SPECIES) {
                continue;
            }

            // Find a pair that can breed
            List<Animal> breedable = speciesAnimals.stream()
                .filter(a -> !a.m_6162_() && a.m_5957_())
                .toList();

            if (breedable.size() >= 2) {
                // Check if we have food for this species
                if (hasFoodForAnimal(breedable.get(0))) {
                    targetAnimal = breedable.get(0);
                    // The first two list entries become the pair; no further pairing criteria are
                    // applied.
                    partnerAnimal = breedable.get(1);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean hasFoodForAnimal(Animal animal) {
        if (chestPos == null) return false;
        Container container = NpcGoalHelper.getChestContainer(npc.m_9236_(), chestPos);
        if (container == null) return false;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // One stack must hold two or more items; two separate single items do not qualify.
            if (!stack.m_41619_() && animal.m_6898_(stack) && stack.m_41613_() >= 2) {
                // Need at least 2 items (one for each animal)
                return true;
            }
        }
        return false;
    }

    @Nullable
    private ItemStack takeFoodFromChest() {
        if (chestPos == null || targetAnimal == null) return null;
        Container container = NpcGoalHelper.getChestContainer(npc.m_9236_(), chestPos);
        if (container == null) return null;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && targetAnimal.m_6898_(stack) && stack.m_41613_() >= 2) {
                // Two items are split from the first qualifying stack, one for each animal.
                ItemStack taken = stack.m_41620_(2); // Take 2 items
                if (stack.m_41619_()) {
                    // An emptied stack is replaced with the empty stack in its slot before the
                    // container is marked changed.
                    container.m_6836_(i, ItemStack.f_41583_);
                }
                container.m_6596_();
                return taken;
            }
        }
        return null;
    }

    private void awardXP(int amount) {
        if (master == null) return;
    }
}
