package com.renmevio.remake.entities;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.tasks.JobLoader;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Gestionnaire des jobs/taches d'un kidnapper.
 *
 * Gere l'assignation et le suivi des jobs:
 * - Assignation d'un job a un captif
 * - Tracking du joueur qui execute le job
 * - Application du collier de surveillance pendant le job
 */
public class KidnapperJobManager {

    // ==================== DEPENDANCES ====================

    private final EntityKidnapper kidnapper;

    // ==================== ETAT DES JOBS ====================

    /** Tache assignee au captif (null si pas de tache) */
    @Nullable
    private ItemTask currentJob = null;

    /** UUID du joueur qui doit executer la tache */
    @Nullable
    private UUID jobWorkerUUID = null;

    // ==================== CONSTRUCTEUR ====================

    public KidnapperJobManager(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
    }

    // ==================== API PUBLIQUE - ETAT ====================

    /**
     * Check if the kidnapper is currently waiting for a job to be completed.
     *
     * @return true if a job is active and waiting for completion
     */
    public boolean isWaitingForJobToBeCompleted() {
        // Both fields must be set; a worker set alone or a load that restores only one key leaves
        // this false.
        return currentJob != null && jobWorkerUUID != null;
    }

    /**
     * Get the current job assigned to the captive.
     *
     * @return The current ItemTask, or null if no job is active
     */
    @Nullable
    public ItemTask getCurrentJob() {
        return currentJob;
    }

    /**
     * Get the UUID of the player who needs to complete the job.
     *
     * @return The worker's UUID, or null if no job is active
     */
    @Nullable
    public UUID getJobWorkerUUID() {
        return jobWorkerUUID;
    }

    /**
     * Changes only the worker, so clearing it ends the wait while currentJob stays set and
     * assignJob keeps refusing a new job.
     */
    public void setJobWorkerUUID(@Nullable UUID workerUUID) {
        this.jobWorkerUUID = workerUUID;
    }

    /**
     * Get the player who needs to complete the job.
     *
     * @return The worker Player, or null if not found or no job active
     */
    @Nullable
    public Player getJobWorker() {
        if (jobWorkerUUID == null) return null;
        return kidnapper.m_9236_().m_46003_(jobWorkerUUID);
    }

    // ==================== API PUBLIQUE - JOBS ====================

    /**
     * Assigns a job to the captive and releases them.
     *
     * The captive is untied and freed, then gets a new locked shock collar owned by the kidnapper.
     * The kidnapper equips the shock controller in the main hand.
     *
     * @param job The ItemTask to assign to the captive
     * @return true if job was successfully assigned, false otherwise
     */
    public boolean assignJob(ItemTask job) {
        // A null job, including one passed through assignRandomJob, is rejected before any state
        // changes.
        if (!kidnapper.hasCaptives() || job == null) return false;

        // Prevent overwriting an existing job
        if (currentJob != null) {
            RenmeVioMod.LOGGER.warn("[KidnapperJobManager] {} already has an active job",
                kidnapper.getDamselName());
            return false;
        }

        I_Kidnapped captive = kidnapper.getCaptive();
        if (captive == null) return false;

        // The worker is the captive held at assignment time; nothing later in this method changes
        // these fields.
        this.currentJob = job;
        this.jobWorkerUUID = captive.asLivingEntity().m_20148_();

        RenmeVioMod.LOGGER.info("[KidnapperJobManager] {} assigned job to {}: {}",
            kidnapper.getDamselName(), captive.getKidnappedName(), job.toDisplayString());

        // Untie the captive so they can move
        captive.untie(false);
        RenmeVioMod.LOGGER.info("[KidnapperJobManager] {} untied {} for job",
            kidnapper.getDamselName(), captive.getKidnappedName());

        // Libere de la kidnapper et arrete de suivre
        captive.free(false);
        RenmeVioMod.LOGGER.info("[KidnapperJobManager] {} freed {} to complete job",
            kidnapper.getDamselName(), captive.getKidnappedName());

        // --- Put a NEW shock collar on the captive ---
        ItemStack shockCollar = new ItemStack(ModItems.SHOCK_COLLAR_AUTO.get());
        // The owner is added before locking, and the stack returned by setLocked replaces
        // shockCollar, so the collar put on carries both.
        if (shockCollar.m_41720_() instanceof ItemCollar collarItem) {
            // Add kidnapper as owner immediately
            collarItem.addOwner(shockCollar, kidnapper.m_20148_(), kidnapper.getDamselName());
            // Lock the collar
            shockCollar = collarItem.setLocked(shockCollar, true);
        }
        captive.putCollarOn(shockCollar);

        // Register collar in CollarRegistry with kidnapper as owner
        registerJobCollar(captive.asLivingEntity(), shockCollar);

        RenmeVioMod.LOGGER.info("[KidnapperJobManager] {} put shock collar (locked, owned) on {}",
            kidnapper.getDamselName(), captive.getKidnappedName());

        // --- Kidnapper equips shock controller in main hand ---
        kidnapper.m_21008_(InteractionHand.MAIN_HAND,
            new ItemStack(ModItems.SHOCKER_CONTROLLER.get()));

        // Whatever the kidnapper held in the main hand has been replaced by the controller and is
        // not restored by clearCurrentJob.
        return true;
    }

    /**
     * Assigns a random job from the JobLoader.
     */
    public boolean assignRandomJob() {
        return assignJob(JobLoader.getRandomJob());
    }

    /**
     * Clear any active job and remove the shock controller from the kidnapper's hand.
     */
    public void clearCurrentJob() {
        // Runs only when some job state exists, so repeated calls do nothing; it empties the main
        // hand without checking what it holds and leaves the captive's collar and registry entry
        // in place.
        if (currentJob != null || jobWorkerUUID != null) {
            RenmeVioMod.LOGGER.info("[KidnapperJobManager] {} cleared job", kidnapper.getDamselName());
            currentJob = null;
            jobWorkerUUID = null;
            // Clear the shock controller from kidnapper's hand
            kidnapper.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    // ==================== COLLAR REGISTRY ====================

    /**
     * Register a collar in the CollarRegistry with the kidnapper as owner.
     */
    private void registerJobCollar(LivingEntity wearer, ItemStack collarStack) {
        // Registry updates happen only when the kidnapper's level is a ServerLevel; otherwise
        // these methods return silently.
        if (wearer == null || kidnapper.m_9236_().m_5776_()) return;
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) return;

        // The entry maps the wearer to the kidnapper's UUID, so the kidnapper, not any earlier
        // collar owner, is listed as owner.
        CollarRegistry registry = CollarRegistry.get(serverLevel);
        if (registry == null) return;

        // Register collar with KIDNAPPER (not original owner)
        registry.registerCollar(
            wearer.m_20148_(),
            kidnapper.m_20148_()
        );
        RenmeVioMod.LOGGER.debug("[KidnapperJobManager] Registered job collar for {} owned by {}",
            wearer.m_7755_().getString(), kidnapper.getDamselName());
    }

    /**
     * Unregister a collar from the CollarRegistry.
     */
    public void unregisterJobCollar(LivingEntity wearer) {
        if (wearer == null || kidnapper.m_9236_().m_5776_()) return;
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) return;

        CollarRegistry registry = CollarRegistry.get(serverLevel);
        if (registry == null) return;

        // Removes by wearer alone, whichever owner the entry names.
        registry.unregisterWearer(wearer.m_20148_());
        RenmeVioMod.LOGGER.debug("[KidnapperJobManager] Unregistered job collar for {}",
            wearer.m_7755_().getString());
    }

    // ==================== NBT ====================

    /**
     * Sauvegarde le job pour la persistance.
     *
     * @param tag CompoundTag de destination
     */
    public void save(CompoundTag tag) {
        // Only non-null fields are written, so an idle manager saves neither key.
        if (currentJob != null) {
            tag.m_128365_("CurrentJob", currentJob.save());
        }
        if (jobWorkerUUID != null) {
            tag.m_128362_("JobWorkerUUID", jobWorkerUUID);
        }
    }

    /**
     * Charge le job depuis le NBT.
     *
     * @param tag CompoundTag source
     */
    public void load(CompoundTag tag) {
        // A missing key leaves the field as it was rather than resetting it to null.
        if (tag.m_128441_("CurrentJob")) {
            this.currentJob = ItemTask.load(tag.m_128469_("CurrentJob"));
        }
        if (tag.m_128441_("JobWorkerUUID")) {
            this.jobWorkerUUID = tag.m_128342_("JobWorkerUUID");
        }
    }
}
