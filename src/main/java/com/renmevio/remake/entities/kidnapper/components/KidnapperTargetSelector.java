package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityKidnapperElite;
import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Target Selection Component for EntityKidnapper.
 *
 * <p>Handles all target-related functionality:
 * <ul>
 *   <li>Current chase target</li>
 *   <li>Target validation (suitable/chasable checks)</li>
 *   <li>Target finding (first suitable target in range)</li>
 *   <li>Distance queries (close to target, too far from target)</li>
 * </ul>
 *
 * @see EntityKidnapper
 */
public class KidnapperTargetSelector {

    private final ITargetHost host;
    /**
     * Used only for identity checks against other kidnappers and for the elite test; all other
     * state is read through host.
     */
    private final EntityKidnapper entity;

    /**
     * Current chase target.
     */
    @Nullable
    private LivingEntity currentTarget;

    public KidnapperTargetSelector(EntityKidnapper entity, ITargetHost host) {
        this.entity = entity;
        this.host = host;
    }

    // ===== TARGET ACCESSOR =====

    /**
     * Get the current chase target.
     */
    @Nullable
    public LivingEntity getTarget() {
        return currentTarget;
    }

    /**
     * Set the current chase target.
     */
    public void setTarget(@Nullable LivingEntity target) {
        this.currentTarget = target;
    }

    // ===== TARGET VALIDATION =====

    /**
     * Check if an entity is a suitable target for the kidnapper.
     *
     * <p>Validates:
     * <ul>
     *   <li>Entity is alive and not invisible</li>
     *   <li>Not this kidnapper, not another kidnapper, not a labor guard</li>
     *   <li>Kidnapper not already busy (captive, tied, job, getout)</li>
     *   <li>Not a worker for any kidnapper's job</li>
     *   <li>Player targetable (not creative/spectator, no robbed immunity, not on cooldown)</li>
     *   <li>Not protected by collar (unless an escapee from our camp)</li>
     *   <li>Not already pursued by another kidnapper</li>
     *   <li>Has line of sight</li>
     * </ul>
     *
     * @param entity The entity to check as a potential target
     * @return true if the entity is a valid target
     */
    public boolean isSuitableTarget(LivingEntity entity) {
        // The cheap checks on the candidate and on this kidnapper's own busy state run before any
        // world query.
        if (entity == null) return false;
        if (!entity.m_6084_()) return false;
        if (entity.m_20145_()) return false; // Invisible

        // Not ourselves
        if (entity == this.entity) return false;

        // Not other kidnappers
        if (entity instanceof EntityKidnapper) return false;

        // Not labor guards
        if (entity instanceof EntityLaborGuard) return false;

        // Check if already has a captive
        if (host.hasCaptives()) return false;

        // Check if we're tied up
        if (host.isRenmeVio()) return false;

        // Check if we're already waiting for job to be completed
        // This prevents looking for new targets while working
        if (host.isWaitingForJobToBeCompleted()) return false;

        // Check if in getout state
        if (host.isGetOutState()) return false;

        // Check if this entity is the worker for our current job
        // Should not grab the person we hired to do the camp job
        java.util.UUID workerUUID = host.getJobManager().getJobWorkerUUID();
        // Skips the worker hired for this kidnapper's own job.
        if (workerUUID != null && entity.m_20148_().equals(workerUUID)) {
            return false;
        }

        // Check if this entity is the job worker of another nearby kidnapper
        if (host.level() instanceof ServerLevel serverLevel) {
            // Looks 64 blocks around the candidate, not around this kidnapper, for any other
            // kidnapper whose job worker it is.
            net.minecraft.world.phys.AABB searchBox = new net.minecraft.world.phys.AABB(entity.m_20183_()).m_82400_(64.0);
            List<EntityKidnapper> nearbyKidnappers = serverLevel.m_45976_(EntityKidnapper.class, searchBox);
            for (EntityKidnapper otherKidnapper : nearbyKidnappers) {
                if (otherKidnapper == this.entity) continue;

                // A kidnapper with no job manager cannot claim the candidate.
                if (otherKidnapper.getJobManager() != null &&
                    entity.m_20148_().equals(otherKidnapper.getJobManager().getJobWorkerUUID())) {
                    return false; // This entity is working for another kidnapper - don't steal them
                }
            }
        }

        // Player checks
        if (entity instanceof Player player) {
            // Creative/spectator players are not targets
            if (player.m_7500_() || player.m_5833_()) {
                return false;
            }

            // Check if player is immune (recently robbed us)
            if (host.getAggressionSystem().hasRobbedImmunity(player.m_20148_())) {
                return false;
            }

            // Check targetability via PrisonerManager
            if (host.level() instanceof ServerLevel serverLevel) {
                com.renmevio.remake.prison.PrisonerManager manager =
                    com.renmevio.remake.prison.PrisonerManager.get(serverLevel);
                // The world game time is passed so that targetability cooldowns are measured on
                // the world clock.
                long currentTime = serverLevel.m_46467_();
                if (!manager.isTargetable(player.m_20148_(), currentTime)) {
                    return false;
                }
            }

            // Don't target players carrying a token if we belong to a structure
            if (hasTokenInInventory(player) && host.getAssociatedStructure() != null) {
                return false;
            }
        }

        // Use I_Kidnapped state for ALL entity types
        I_Kidnapped state = KidnappedHelper.getKidnappedState(entity);
        // An entity type with no kidnapped state can never be picked. The chase check below lets a
        // null state pass instead.
        if (state == null) {
            return false; // Entity has no kidnapped state
        }

        // Captive and not tied to a pole = already held by another captor
        if (state.isCaptive() && !state.isTiedToPole()) {
            // Captives tied to a pole remain valid targets.
            return false; // Already being carried - don't steal them
        }

        // Check for collar protection
        if (state.hasCollar()) {
            ItemStack collar = state.getCurrentCollar();
            if (!(collar.m_41720_() instanceof ItemCollar collarItem)) {
                // A collar that is not an ItemCollar is treated as protected.
                return false;
            }
            List<UUID> owners = collarItem.getOwners(collar);

            // Owned collar (excluding self-tamed)
            List<UUID> realOwners = owners.stream()
                .filter(id -> !id.equals(entity.m_20148_()))
                .toList();

            if (!realOwners.isEmpty() && !realOwners.contains(host.getUUID())) {
                // Allow recapturing collared players who escaped from OUR camp
                boolean sameCampEscapee = false;
                if (entity instanceof Player collarPlayer
                        && host.level() instanceof ServerLevel sl) {
                    // Only players can count as same-camp escapees. A collared non-player with a
                    // foreign owner is always protected. Both camp ids must be non-null to match.
                    com.renmevio.remake.prison.PrisonerRecord record =
                        com.renmevio.remake.prison.PrisonerManager.get(sl).getRecord(collarPlayer.m_20148_());
                    UUID prisonerCampId = record.getCampId();
                    UUID ourCampId = host.getAssociatedStructure();
                    if (prisonerCampId != null && ourCampId != null
                            && prisonerCampId.equals(ourCampId)) {
                        sameCampEscapee = true;
                    }
                }

                if (!sameCampEscapee) {
                    // Not from our camp = respect owner protection
                    return false;
                }
            }
        }

        // KIDNAP MODE: players must be capturable
        if (entity instanceof Player player
                && host.isKidnappingModeEnabled()
                && !host.getCollarConfig().isValidKidnappingTarget(player)) {
            // The collar config check applies only to players, and only while kidnapping mode is
            // on.
            return false;
        }

        // Check if another kidnapper is already chasing this target
        if (isTargetBeingPursuedByOther(entity)) {
            return false;
        }

        // Must have line of sight
        return host.getSensing().m_148306_(entity);
    }

    /**
     * Less strict validation for continuing to chase an existing target.
     *
     * <p>Use this when re-validating a target that's already being pursued.
     *
     * @param entity The entity to check
     * @return true if the entity can still be chased
     */
    public boolean isTargetStillValidForChase(LivingEntity entity) {
        // Looser than isSuitableTarget. It has no captive, job, robbed-immunity, token,
        // kidnapping-mode, pursuit or line-of-sight checks, and a null kidnapped state passes.
        if (entity == null) return false;
        if (!entity.m_6084_()) return false;
        if (entity.m_20145_()) return false; // Invisible

        // Stop chasing if we're tied up
        if (host.isRenmeVio()) return false;

        // Check if in getout state
        if (host.isGetOutState()) return false;

        // Player checks - respect creative/spectator
        if (entity instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) {
                return false;
            }

            // Check targetability via PrisonerManager
            if (host.level() instanceof ServerLevel serverLevel) {
                com.renmevio.remake.prison.PrisonerManager manager =
                    com.renmevio.remake.prison.PrisonerManager.get(serverLevel);
                long currentTime = serverLevel.m_46467_();
                if (!manager.isTargetable(player.m_20148_(), currentTime)) {
                    return false;
                }
            }
        }

        I_Kidnapped state = KidnappedHelper.getKidnappedState(entity);

        // Captive and not tied to a pole = already held by another captor
        if (state != null && state.isCaptive() && !state.isTiedToPole()) {
            return false;
        }

        // Check for collar protection
        if (state != null && state.hasCollar()) {
            ItemStack collar = state.getCurrentCollar();
            // Here a collar that is not an ItemCollar does not block the chase.
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                List<UUID> owners = collarItem.getOwners(collar);
                if (!owners.isEmpty() && !owners.contains(host.getUUID())) {
                    // Protected by someone else - but check if owner is offline
                    if (host.level() instanceof ServerLevel sl) {
                        for (UUID ownerId : owners) {
                            if (!ownerId.equals(entity.m_20148_())) {
                                // Each owner other than the wearer is looked up among online
                                // players. Any online owner ends the chase. If all are offline, or
                                // the wearer is the only owner, the chase continues.
                                ServerPlayer owner = sl.m_7654_()
                                    .m_6846_().m_11259_(ownerId);
                                if (owner != null) {
                                    // Owner is online - respect their protection
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Check if another kidnapper is already pursuing this target.
     *
     * <p>Prevents multiple kidnappers from targeting the same entity.
     * Elite kidnappers are exempt (they always try to take over the hunt).
     *
     * @param target The target to check
     * @return true if another kidnapper is chasing within range
     */
    public boolean isTargetBeingPursuedByOther(LivingEntity target) {
        if (target == null) return false;

        // Elite kidnappers always try to take over the hunt
        if (entity instanceof EntityKidnapperElite) return false;

        if (!(host.level() instanceof ServerLevel serverLevel)) return false;

        // The box grows the target's bounds by 50 horizontally and 20 vertically, excluding this
        // kidnapper and dead ones.
        List<EntityKidnapper> nearbyKidnappers = serverLevel.m_6443_(
            EntityKidnapper.class,
            target.m_20191_().m_82377_(50.0, 20.0, 50.0),
            k -> k != entity && k.m_6084_()
        );

        for (EntityKidnapper other : nearbyKidnappers) {
            LivingEntity otherTarget = other.m_5448_();
            if (otherTarget != null && otherTarget.equals(target)) {
                // Use proper accessor
                com.renmevio.remake.entities.ai.kidnapper.KidnapperState otherState = other.getCurrentState();
                if (otherState.isPursuit()) {
                    double distSq = other.m_20280_(target);
                    // Within 40 blocks, and either done navigating or within 5 blocks
                    if (distSq <= 1600 && (other.m_21573_().m_26572_() || distSq <= 25)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ===== TARGET FINDING =====

    /**
     * Get the first suitable target within range of the kidnapper.
     *
     * <p>Searches for players, then damsels, then MCA villagers (if MCA is loaded).
     *
     * @param radius The search range in blocks
     * @return The first suitable target found, or null if none found
     */
    @Nullable
    public LivingEntity getClosestSuitableTarget(int radius) {
        // Checks players, then damsels, then MCA villagers. It returns the first suitable one in
        // list order, which is not necessarily the nearest.
        net.minecraft.world.phys.AABB searchBox = host.getBoundingBox().m_82400_(radius);

        // First, check for players in the area
        List<Player> players = host.level().m_45976_(Player.class, searchBox);
        for (Player player : players) {
            if (isSuitableTarget(player)) {
                return player;
            }
        }

        // Then, check for damsels in the area
        List<EntityDamsel> damsels = host.level().m_45976_(EntityDamsel.class, searchBox);
        for (EntityDamsel damsel : damsels) {
            if (!(damsel instanceof EntityKidnapper) && isSuitableTarget(damsel)) {
                return damsel;
            }
        }

        // Then, check for MCA villagers in the area
        if (MCACompat.isMCALoaded()) {
            // MCA villagers are only queried when MCA is loaded, so a world without it never
            // searches for them.
            List<LivingEntity> entities = host.level().m_6443_(
                LivingEntity.class,
                searchBox,
                MCACompat::isMCAVillager
            );

            for (LivingEntity mcaVillager : entities) {
                if (isSuitableTarget(mcaVillager)) {
                    return mcaVillager;
                }
            }
        }

        return null;
    }

    // ===== DISTANCE QUERIES =====

    /**
     * Check if the kidnapper is close to the current target.
     *
     * @return true if within 2 blocks of target
     */
    public boolean isCloseToTarget() {
        if (currentTarget == null) return false;
        // The no-target case returns false here and in isTooFarFromTarget, so a missing target is
        // neither close nor too far.
        return host.distanceTo(currentTarget) <= 2.0F;
    }

    /**
     * Check if the kidnapper is too far from the current target.
     *
     * @param radius The maximum allowed distance
     * @return true if target exists and is farther than radius
     */
    public boolean isTooFarFromTarget(int radius) {
        if (currentTarget == null) return false;
        return host.distanceTo(currentTarget) > radius;
    }

    // ===== STATIC UTILITIES =====

    /**
     * Check if a player has a token item in their inventory.
     */
    public static boolean hasTokenInInventory(Player player) {
        // Checks every inventory slot; one non-empty TOKEN stack anywhere is enough.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == com.renmevio.remake.items.ModItems.TOKEN.get()) {
                return true;
            }
        }
        return false;
    }

    // ===== NBT PERSISTENCE =====

    /**
     * Save target selector data to NBT.
     *
     * <p>Note: currentTarget is not persisted.
     *
     * @param tag The compound tag to save to
     */
    public void saveToNBT(CompoundTag tag) {
        // No target-specific NBT data to persist currently
    }

    /**
     * Load target selector data from NBT.
     *
     * @param tag The compound tag to load from
     */
    public void loadFromNBT(CompoundTag tag) {
        // No target-specific NBT data to load currently
    }
}
