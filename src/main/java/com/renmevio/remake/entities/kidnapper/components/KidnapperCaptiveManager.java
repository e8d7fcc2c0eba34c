package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.RestraintApplicator;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Manages captive capture, release, and lifecycle for EntityKidnapper.
 *
 * Domain: capture/release cycle, kidnapper collar rules,
 * captive lifecycle (death, bind-on, logout, released), ropeHoldPosition, strugglePunishmentTarget,
 * captive NBT persistence, abandon, struggle detection + punishment.
 */
public class KidnapperCaptiveManager {

    /**
     * Retry limit for resolving a saved captive UUID. tick() calls restoreCaptiveFromUUID() once
     * per call while a UUID is pending, so at one call per game tick and the usual 20 ticks per
     * second, 600 attempts is about 30 seconds.
     */
    private static final int MAX_PENDING_CAPTIVE_RETRY_TICKS = 600;

    private final ICaptiveHost host;
    private final EntityKidnapper entity;
    /**
     * Synced flag that mirrors "currentCaptive != null". Every place that sets or clears
     * currentCaptive writes this flag in the same step, and new code that changes the reference
     * must do the same.
     */
    private final EntityDataAccessor<Boolean> dataHasCaptive;

    /**
     * This kidnapper holds at most one captive; null means none.
     */
    @Nullable
    private I_Kidnapped currentCaptive;
    /**
     * UUID read from NBT and waiting to be matched to a loaded entity. It is cleared on success,
     * on giving up, and whenever the found entity turns out to be unusable.
     */
    @Nullable
    private UUID pendingCaptiveUUID;
    /**
     * Counts failed lookups only. It is reset to 0 every time pendingCaptiveUUID is cleared.
     */
    private int pendingCaptiveRetryTicks = 0;
    private boolean allowCaptiveTransferFlag = false;
    /**
     * Set once a struggle has been punished. While it is non-null, onStruggleDetected ignores
     * every further struggle until the target is cleared.
     */
    @Nullable
    private LivingEntity strugglePunishmentTarget;

    /**
     * Distances in blocks. Hearing needs no line of sight; vision covers a longer range but does
     * need it.
     */
    private static final double STRUGGLE_HEARING_RANGE = 6.0;
    private static final double STRUGGLE_VISION_RANGE = 15.0;

    public KidnapperCaptiveManager(
        EntityKidnapper entity,
        ICaptiveHost host,
        EntityDataAccessor<Boolean> dataHasCaptive
    ) {
        this.entity = entity;
        this.host = host;
        this.dataHasCaptive = dataHasCaptive;
    }

    // ================================================================
    // CAPTIVE CAPTURE/RELEASE
    // ================================================================

    /**
     * Adds a captive. Rejected if a different captive is already held.
     *
     * @param captive The captive to add
     */
    public void addCaptive(I_Kidnapped captive) {
        if (captive == null) return;

        // Adding the same captive again passes this check and re-runs the setup below. A different
        // captive is rejected and the current one is left untouched.
        if (currentCaptive != null && currentCaptive != captive) {
            RenmeVioMod.LOGGER.warn(
                "[KidnapperCaptiveManager] {} tried to capture {} but already has captive {} - rejecting",
                host.getDamselName(), captive.getKidnappedName(), currentCaptive.getKidnappedName());
            return;
        }

        LivingEntity captiveEntity = captive.asLivingEntity();
        // Only Mob captives get this entity passed to them; players and other living entities skip
        // this step.
        if (captiveEntity instanceof Mob) {
            ((Mob) captiveEntity).m_21463_(entity, true);
        }

        currentCaptive = captive;
        host.setEntityData(dataHasCaptive, true);

        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} captured {}",
            host.getDamselName(), captive.getKidnappedName());
    }

    /**
     * Removes a captive.
     *
     * @param captive The captive to remove
     * @param transportState true if entity is being transported, false if truly dying
     */
    public void removeCaptive(I_Kidnapped captive, boolean transportState) {
        // A captive that is not the one currently held is ignored, so a stale release can never
        // clear a different captive.
        if (captive == null || captive != currentCaptive) return;

        LivingEntity captiveEntity = captive.asLivingEntity();
        if (captiveEntity instanceof Mob && ((Mob) captiveEntity).m_21523_()) {
            ((Mob) captiveEntity).m_21455_(false, false);
        }

        // Read the name before the reference is cleared, for the log line below.
        String captiveName = currentCaptive.getKidnappedName();
        currentCaptive = null;
        host.setEntityData(dataHasCaptive, false);

        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} released captive {}",
            host.getDamselName(), captiveName);
    }

    /**
     * Check if this kidnapper can capture the target.
     * <p>
     * Considers:
     * - Prison state (non-targetable prisoners can't be captured)
     * - Collar ownership (can't steal from other kidnappers)
     *
     * @param target The kidnappable target to check
     * @return true if target can be captured by this kidnapper
     */
    public boolean canCapture(I_Kidnapped target) {
        if (target == null) return false;

        // Check prison state
        if (host.level() instanceof ServerLevel serverLevel) {
            PrisonerManager pm = PrisonerManager.get(serverLevel);
            // Runs only on a ServerLevel; on any other level the prison check is skipped entirely.
            PrisonerState state = pm.getState(target.asLivingEntity().m_20148_());
            if (!state.isTargetable()) {
                RenmeVioMod.LOGGER.debug(
                    "[KidnapperCaptiveManager] {} can't capture {} - not targetable (state={})",
                    host.getDamselName(), target.getKidnappedName(), state);
                return false;
            }
        }

        // Can't capture someone with a collar belonging to another kidnapper
        if (target.hasCollar()) {
            ItemStack collarStack = target.getCurrentCollar();
            // Collars that are not ItemCollar never block capture.
            if (collarStack.m_41720_() instanceof ItemCollar) {
                ItemCollar collar = (ItemCollar) collarStack.m_41720_();
                // A collar whose owner list is empty also blocks capture, because contains() is
                // then false.
                if (!collar.getOwners(collarStack).contains(host.getUUID())) {
                    RenmeVioMod.LOGGER.debug(
                        "[KidnapperCaptiveManager] {} can't capture {} - collar owned by someone else",
                        host.getDamselName(), target.getKidnappedName());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Check if the specified captive can be released.
     *
     * @param captive The captive to check
     * @return true if this captive can be released
     */
    public boolean canRelease(I_Kidnapped captive) {
        return captive != null && captive == currentCaptive;
    }

    /**
     * Check if captive transfer is allowed.
     *
     * @return true if transfer is allowed (flag set OR host is tied up)
     */
    public boolean allowCaptiveTransfer() {
        // A tied-up host always allows transfer, whatever the flag says.
        return allowCaptiveTransferFlag || host.isRenmeVio();
    }

    public boolean getAllowCaptiveTransferFlag() {
        return allowCaptiveTransferFlag;
    }

    public void setAllowCaptiveTransferFlag(boolean flag) {
        this.allowCaptiveTransferFlag = flag;
    }

    public boolean allowMultipleCaptives() {
        // Always false: this manager keeps a single currentCaptive.
        return false;
    }

    /**
     * Handle when a captive logs out.
     *
     * @param captive The captive who logged out
     */
    public void onCaptiveLogout(I_Kidnapped captive) {
        // Reference comparison, so only the held captive is released.
        if (captive == currentCaptive) {
            RenmeVioMod.LOGGER.info(
                "[KidnapperCaptiveManager] {} captive {} logged out - releasing",
                host.getDamselName(), captive.getKidnappedName());
            removeCaptive(captive, false);
        }
    }

    /**
     * Called when a captive has been released.
     * Alerts the host and resets it to IDLE.
     *
     * @param releasedCaptive The captive that was released
     */
    public void onCaptiveReleased(I_Kidnapped releasedCaptive) {
        if (releasedCaptive != currentCaptive) return;

        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} captive {} was released",
            host.getDamselName(), releasedCaptive.getKidnappedName());

        // Punish the host for losing their captive
        LivingEntity escapedEntity = releasedCaptive.asLivingEntity();
        // Aggression and the alert both use the captive entity while the reference is still set.
        // The reference is cleared only afterwards.
        host.getAggressionSystem().onCaptiveEscaped(escapedEntity);
        host.broadcastAlert(escapedEntity);

        // Clear captive reference
        currentCaptive = null;
        host.setEntityData(dataHasCaptive, false);
        // Unlike removeCaptive, this path also resets the host's state to IDLE.
        host.setCurrentState(KidnapperState.IDLE);
    }

    /**
     * Called when a captive struggles. Currently does nothing.
     *
     * @param captive The captive who is struggling
     */
    public void onCaptiveStruggle(I_Kidnapped captive) {
    }

    /**
     * Check if this kidnapper has captives.
     *
     * @return true if currentCaptive is not null
     */
    public boolean hasCaptives() {
        return currentCaptive != null;
    }

    // ================================================================
    // I_Kidnapper INTERFACE SUPPORT
    // ================================================================

    public LivingEntity getEntity() { return entity; }

    /**
     * Get captive as I_Kidnapped interface (not LivingEntity).
     *
     * @return current captive, or null if none
     */
    @Nullable
    public I_Kidnapped getCaptive() {
        return currentCaptive;
    }

    /**
     * Transfer all captives to another captor.
     * <p>
     * Kidnappers have a single captive.
     * <p>
     * Also updates the PrisonerRecord captor in PrisonerManager.
     *
     * @param target New captor
     */
    public void transferAllCaptivesTo(I_Kidnapper target) {
        if (!hasCaptives() || target == null) return;

        // Update PrisonerManager captor ID to reflect the new captor
        if (host.level() instanceof ServerLevel serverLevel && target.getEntity() != null) {
            PrisonerManager pm = PrisonerManager.get(serverLevel);
            UUID captiveUUID = currentCaptive.asLivingEntity().m_20148_();
            PrisonerRecord record = pm.getRecord(captiveUUID);
            record.setCaptorId(target.getEntity().m_20148_());
        }

        // Set flag to bypass allowCaptiveTransfer() check
        // This flag will be reset after transfer completes
        allowCaptiveTransferFlag = true;

        currentCaptive.transferCaptivityTo(target);

        allowCaptiveTransferFlag = false;
    }

    // ================================================================
    // NBT RESTORATION SUPPORT
    // ================================================================

    /**
     * Restore captive from UUID during world reload.
     * <p>
     * Called from tick() with retry logic when world is ready.
     * This allows the kidnapper to re-establish captor-captive relationship.
     */
    public void restoreCaptiveFromUUID() {
        if (pendingCaptiveUUID == null) return;

        if (!(host.level() instanceof ServerLevel serverLevel)) return;

        // Returns null while the captive is not loaded yet, which is the normal case just after a
        // world load.
        Entity foundEntity = serverLevel.m_8791_(pendingCaptiveUUID);

        if (foundEntity == null) {
            pendingCaptiveRetryTicks++;
            // Give up on the 600th failed lookup. Example: failures 1 to 599 return and wait, and
            // failure 600 clears the pending UUID.
            if (pendingCaptiveRetryTicks >= MAX_PENDING_CAPTIVE_RETRY_TICKS) {
                RenmeVioMod.LOGGER.warn(
                    "[KidnapperCaptiveManager] {} giving up on captive UUID {} after {} ticks",
                    host.getDamselName(), pendingCaptiveUUID, pendingCaptiveRetryTicks);
                pendingCaptiveUUID = null;
                pendingCaptiveRetryTicks = 0;
                return;
            }
            // Progress is logged on failures 100, 200, 300, 400 and 500. Failure 600 hits the
            // give-up branch first.
            if (pendingCaptiveRetryTicks % 100 == 0) {
                RenmeVioMod.LOGGER.debug(
                    "[KidnapperCaptiveManager] {} waiting for captive UUID {} ({}/{})",
                    host.getDamselName(), pendingCaptiveUUID, pendingCaptiveRetryTicks, MAX_PENDING_CAPTIVE_RETRY_TICKS);
            }
            return;
        }

        // A wrong entity type or a missing kidnapped state is final: the pending UUID is dropped
        // without retrying.
        if (!(foundEntity instanceof LivingEntity livingEntity)) {
            RenmeVioMod.LOGGER.warn(
                "[KidnapperCaptiveManager] {} found captive entity {} but it's not LivingEntity",
                host.getDamselName(), foundEntity.m_7755_().getString());
            pendingCaptiveUUID = null;
            pendingCaptiveRetryTicks = 0;
            return;
        }

        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(livingEntity);
        if (kidnappedState == null) {
            RenmeVioMod.LOGGER.warn(
                "[KidnapperCaptiveManager] {} found captive {} but it doesn't have I_Kidnapped state",
                host.getDamselName(), livingEntity.m_7755_().getString());
            pendingCaptiveUUID = null;
            pendingCaptiveRetryTicks = 0;
            return;
        }

        I_Kidnapper captor = kidnappedState.getCaptor();
        // Null when the captive has no captor or the captor has no entity. Either case fails the
        // ownership test below.
        UUID captorUUID = (captor != null && captor.getEntity() != null) ? captor.getEntity().m_20148_() : null;
        // Re-attach only if the captive side still names this host as its captor. Its own saved
        // state decides, and any mismatch drops the pending UUID.
        if (kidnappedState.isCaptive() && captorUUID != null && captorUUID.equals(host.getUUID())) {
            // Set directly rather than through addCaptive, so the Mob setup and the capture log
            // are not repeated here.
            currentCaptive = kidnappedState;
            host.setEntityData(dataHasCaptive, true);
            pendingCaptiveUUID = null;
            pendingCaptiveRetryTicks = 0;

            RenmeVioMod.LOGGER.info(
                "[KidnapperCaptiveManager] {} restored captive {} from UUID",
                host.getDamselName(), kidnappedState.getKidnappedName());
        } else {
            RenmeVioMod.LOGGER.warn(
                "[KidnapperCaptiveManager] {} found captive {} but it's not captured by us (captive={}, captor={})",
                host.getDamselName(), livingEntity.m_7755_().getString(),
                kidnappedState.isCaptive(), captorUUID);
            pendingCaptiveUUID = null;
            pendingCaptiveRetryTicks = 0;
        }
    }

    // ================================================================
    // TICK
    // ================================================================

    /**
     * Called during entity tick to handle captive management.
     * Validates captive still exists and handles pending UUID resolution.
     */
    public void tick() {
        // Validate current captive still exists and is alive
        if (currentCaptive != null) {
            LivingEntity captiveEntity = currentCaptive.asLivingEntity();
            // A dead or removed captive is dropped without going through removeCaptive. The host's
            // state goes back to IDLE.
            if (captiveEntity == null || !captiveEntity.m_6084_()) {
                RenmeVioMod.LOGGER.info(
                    "[KidnapperCaptiveManager] {} captive died or was removed - clearing reference",
                    host.getDamselName());
                currentCaptive = null;
                host.setEntityData(dataHasCaptive, false);
                host.setCurrentState(KidnapperState.IDLE);
            }
        }

        // Resolve pending captive UUID (from NBT restoration)
        if (pendingCaptiveUUID != null && currentCaptive == null) {
            restoreCaptiveFromUUID();
        }
    }

    // ================================================================
    // CAPTIVE EVENT HANDLERS
    // ================================================================

    /**
     * Handles the kidnapper being tied up (bind applied).
     * <p>
     * Marks an imprisoned captive as escaped, then frees the captive.
     */
    public void onPutBindOn() {
        if (!hasCaptives()) return;

        I_Kidnapped captive = currentCaptive;
        if (captive == null) return;

        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} got tied up - releasing captive {}",
            host.getDamselName(), captive.getKidnappedName());

        // Route imprisoned captives through PrisonerService.escape()
        if (host.level() instanceof ServerLevel serverLevel) {
            UUID captiveUUID = captive.asLivingEntity().m_20148_();
            PrisonerManager pm = PrisonerManager.get(serverLevel);
            PrisonerRecord record = pm.getPrisoner(captiveUUID);
            // Only captives with an imprisoned record go through escape(). Every captive is freed
            // afterwards either way.
            if (record != null && record.isImprisoned()) {
                PrisonerService.get().escape(serverLevel, captiveUUID, "kidnapper tied up");
            }
        }

        captive.free();
    }

    /**
     * Frees the captive when the host dies.
     * <p>
     * Marks an imprisoned captive as escaped, then frees the captive.
     */
    public void onDie() {
        if (!hasCaptives()) return;

        I_Kidnapped captive = currentCaptive;
        if (captive == null) return;

        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} died - releasing captive {}",
            host.getDamselName(), captive.getKidnappedName());

        // Route imprisoned captives through PrisonerService.escape()
        if (host.level() instanceof ServerLevel serverLevel) {
            UUID captiveUUID = captive.asLivingEntity().m_20148_();
            PrisonerManager pm = PrisonerManager.get(serverLevel);
            PrisonerRecord record = pm.getPrisoner(captiveUUID);
            if (record != null && record.isImprisoned()) {
                PrisonerService.get().escape(serverLevel, captiveUUID, "kidnapper died");
            }
        }

        captive.free();
    }

    /**
     * Handles captive data on removal.
     *
     * @param reason The removal reason
     */
    public void onRemove(Entity.RemovalReason reason) {
        if (!hasCaptives()) return;

        // Only UNLOADED_TO_CHUNK counts as transport. Every removal reason still releases the
        // captive below.
        boolean transportState = reason == Entity.RemovalReason.UNLOADED_TO_CHUNK;
        RenmeVioMod.LOGGER.debug(
            "[KidnapperCaptiveManager] {} removed (reason={}), transport={}",
            host.getDamselName(), reason, transportState);
        removeCaptive(currentCaptive, transportState);
    }

    // ================================================================
    // INTERACTION RESPONSES
    // ================================================================

    /**
     * The kidnapper keeps the captive for themselves.
     * Only logs; the captive relationship is left unchanged.
     */
    public void keepCaptive() {
        if (!hasCaptives()) {
            RenmeVioMod.LOGGER.warn(
                "[KidnapperCaptiveManager] {} tried to keep captive but has none",
                host.getDamselName());
            return;
        }

        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} keeping captive {} for themselves",
            host.getDamselName(), currentCaptive.getKidnappedName());
    }

    /**
     * Abandons the captive: drops them near the kidnapper and frees them.
     * <p>
     * Config options:
     * - abandonKeepsBinds: if true, captive keeps their restraints
     * - abandonKeepsBlindfold: if true, captive gets the kidnapper's blindfold if not blindfolded
     */
    public void abandonCaptive() {
        if (!hasCaptives()) {
            RenmeVioMod.LOGGER.warn(
                "[KidnapperCaptiveManager] {} tried to abandon captive but has none",
                host.getDamselName());
            return;
        }

        // Keep the entity before freeing, because the teleport and the UUID lookup below still
        // need it after free().
        LivingEntity captiveEntity = currentCaptive.asLivingEntity();
        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} abandoning captive {}",
            host.getDamselName(), currentCaptive.getKidnappedName());

        // Put a blindfold on if config allows and captive has none
        if (ModConfig.SERVER.abandonKeepsBlindfold.get()) {
            ItemStack blindfold = getBlindfoldItem();
            // Skipped when there is no blindfold, when the stack is empty, or when the captive is
            // already blindfolded. The captive gets a copy, so the kidnapper's stack is not
            // consumed.
            if (blindfold != null && !blindfold.m_41619_() && !currentCaptive.isBlindfolded()) {
                currentCaptive.putBlindfoldOn(blindfold.m_41777_());
            }
        }

        // Find a random safe position near the kidnapper
        // The captive will be "dropped" there (teleported)
        BlockPos safePos = findRandomSafePosition();
        if (safePos != null) {
            // +0.5 centres the captive on the block in X and Z.
            captiveEntity.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(),
                    safePos.m_123343_() + 0.5);
        }

        boolean keepBinds = ModConfig.SERVER.abandonKeepsBinds.get();

        // Without keepBinds the restraints are removed first with untie(true), then free(true).
        // With keepBinds only free(false) runs.
        if (!keepBinds) {
            // Free captive normally (removes everything)
            currentCaptive.untie(true);
            currentCaptive.free(true);
        } else {
            // Just free from captivity but keep restraints
            currentCaptive.free(false);
        }

        // Route imprisoned captives through PrisonerService.escape()
        if (host.level() instanceof ServerLevel serverLevel) {
            // Here the escape is recorded after the captive is freed, while onDie and onPutBindOn
            // record it before freeing.
            UUID captiveUUID = captiveEntity.m_20148_();
            PrisonerManager pm = PrisonerManager.get(serverLevel);
            PrisonerRecord record = pm.getPrisoner(captiveUUID);
            if (record != null && record.isImprisoned()) {
                PrisonerService.get().escape(serverLevel, captiveUUID, "abandoned by kidnapper");
            }
        }

        // Trigger get-out state (kidnapper leaves)
        host.setGetOutState(true);
    }

    /**
     * Get the blindfold item from entity's equipment.
     * Used when abandoning to put a blindfold on the captive.
     *
     * @return The blindfold ItemStack, or null
     */
    @Nullable
    private ItemStack getBlindfoldItem() {
        return this.entity.getBlindfoldItem();
    }

    /**
     * Find a random safe position near the kidnapper for abandoning captive.
     *
     * @return A position with solid ground below, or the kidnapper's own position if none found
     */
    @Nullable
    private BlockPos findRandomSafePosition() {
        // A new Random is created on every call.
        Random random = new Random();
        // Try a few random positions nearby
        for (int i = 0; i < 10; i++) {
            int offsetX = random.nextInt(21) - 10; // -10 to +10
            int offsetZ = random.nextInt(21) - 10;
            BlockPos testPos = host.blockPosition().m_7918_(offsetX, 0, offsetZ);

            // Check if the block below is solid ground
            if (host.level().m_8055_(testPos.m_7495_()).m_280296_()) {
                return testPos;
            }
        }
        // Fallback to the host's own position, so this method never returns null.
        return host.blockPosition();
    }

    // ================================================================
    // STRUGGLE PUNISHMENT
    // ================================================================

    /**
     * Handles struggle detection from world event.
     *
     * @param source The prisoner struggling
     * @param strugglePos Position where struggle occurred
     */
    public void onStruggleDetected(LivingEntity source, BlockPos strugglePos) {
        // Only detect in GUARD state and not already punishing
        if (host.getCurrentState() != KidnapperState.GUARD || strugglePunishmentTarget != null) {
            return;
        }

        // Measured from the host to the struggling entity; strugglePos plays no part in it.
        double distance = host.distanceTo(source);

        // Check if struggle is detectable (by hearing or vision)
        boolean canHear = distance <= STRUGGLE_HEARING_RANGE;
        // Line of sight is only tested within the 15-block range.
        boolean canSee = distance <= STRUGGLE_VISION_RANGE && host.hasLineOfSight(source);

        if (!canHear && !canSee) {
            return;
        }

        I_Kidnapped sourceState = KidnappedHelper.getKidnappedState(source);
        if (sourceState == null || !sourceState.isCaptive()) {
            return;
        }

        // Check if in our cell (we only punish our own prisoners)
        CellDataV2 cell = host.findCellContainingPrisoner(source.m_20148_());
        // Only prisoners in a cell the host can find are punished.
        if (cell == null) return;

        // Within 6 blocks the struggle counts as heard, even when it is also seen.
        String detectionMethod = canHear ? "heard" : "saw";
        RenmeVioMod.LOGGER.info(
            "[KidnapperCaptiveManager] {} {} struggle from prisoner {} (distance: {})",
            host.getDamselName(), detectionMethod, source.m_7755_().getString(), String.format("%.1f", distance));

        // Shock the struggler
        sourceState.shockKidnapped(" Stop struggling!", 2.0f);

        // Tighten binds
        tightenBinds(source);

        // Mark as punishment target so we don't repeat
        strugglePunishmentTarget = source;
    }

    /**
     * Punishes a prisoner who attacked the kidnapper.
     *
     * @param player The attacking prisoner
     * @return true if the player was punished
     */
    public boolean punishAttackingPrisoner(Player player) {
        if (player == null) return false;

        I_Kidnapped playerState = KidnappedHelper.getKidnappedState(player);
        if (playerState == null) return false;

        // Check if player is a prisoner
        // - captive (currently captured)
        // - or IMPRISONED/WORKING in PrisonerManager
        if (!playerState.isCaptive()) {
            // Off a server level, a non-captive player is never punished.
            if (!(host.level() instanceof ServerLevel)) return false;
            PrisonerManager pm =
                PrisonerManager.get((ServerLevel) host.level());
            PrisonerState state =
                pm.getState(player.m_20148_());
            if (state != PrisonerState.IMPRISONED &&
                state != PrisonerState.WORKING) {
                return false;
            }
        }

        // Only punish prisoners held in a cell we know of
        // (a cell found by the host, or one of our camp's cells)
        boolean shouldPunish = false;
        // The host's own cell lookup is tried first. The camp's cells are searched only if it
        // finds nothing.
        CellDataV2 cell = host.findCellContainingPrisoner(player.m_20148_());
        if (cell != null) {
            shouldPunish = true;
        } else if (host.level() instanceof ServerLevel serverLevel) {
            UUID campId = this.entity.getAssociatedStructure();
            // Without an associated structure, only the host lookup can lead to punishment.
            if (campId != null) {
                CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);
                List<CellDataV2> campCells = cellRegistry.getCellsByCamp(campId);
                for (CellDataV2 campCell : campCells) {
                    if (campCell.hasPrisoner(player.m_20148_())) {
                        shouldPunish = true;
                        break;
                    }
                }
            }
        }

        if (shouldPunish) {
            RenmeVioMod.LOGGER.info(
                "[KidnapperCaptiveManager] {} punishing attacking prisoner {}",
                host.getDamselName(), player.m_7755_().getString());

            // Shock the attacking prisoner
            playerState.shockKidnapped(" How DARE you!", 4.0f);

            // Tighten their binds
            tightenBinds(player);

            // Gag if not gagged
            RestraintApplicator.applyGagIfMissing(
                player, this.entity.getGagItem()
            );

            // Blindfold if not blindfolded
            RestraintApplicator.applyBlindfoldIfMissing(
                player, this.entity.getBlindfoldItem()
            );

            // Warn others with dialogue
            host.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.PUNISH, 20);

            return true;
        }

        return false;
    }

    /**
     * Tightens binds on target.
     */
    private void tightenBinds(LivingEntity target) {
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(target);
        // An entity without a kidnapped state is left as it is.
        if (targetState != null) {
            RestraintApplicator.tightenBind(targetState, target);
        }
    }

    public void setStrugglePunishmentTarget(LivingEntity target) {
        // Overwrites any current target, which also re-enables or suppresses struggle detection.
        this.strugglePunishmentTarget = target;
    }

    @Nullable
    public LivingEntity getStrugglePunishmentTarget() {
        return strugglePunishmentTarget;
    }

    public void clearStrugglePunishmentTarget() {
        this.strugglePunishmentTarget = null;
    }

    // ================================================================
    // ROPE HELPERS
    // ================================================================

    /**
     * Get the hand position for rope attachment rendering.
     *
     * @param partialTicks Interpolation factor for smooth rendering
     * @return World position of the rope anchor point on the kidnapper
     */
    public Vec3 getRopeHoldPosition(float partialTicks) {
        // Interpolate position for smooth rendering
        double x = this.entity.f_19854_ + (this.entity.m_20185_() - this.entity.f_19854_) * partialTicks;
        double y = this.entity.f_19855_ + (this.entity.m_20186_() - this.entity.f_19855_) * partialTicks;
        double z = this.entity.f_19856_ + (this.entity.m_20189_() - this.entity.f_19856_) * partialTicks;

        // Get body yaw for calculating hand position offset
        float bodyYaw = this.entity.f_20884_ + (this.entity.f_20883_ - this.entity.f_20884_) * partialTicks;
        double yawRad = Math.toRadians(bodyYaw);

        // Offset to the side where the rope is held and slightly forward
        // This approximates the hand position without accessing the renderer
        double handOffsetX = 0.4; // 0.4 blocks to the side
        double handOffsetY = 1.3; // Chest height
        double handOffsetZ = 0.2; // Slightly forward

        // Rotate offset by body yaw
        double rotatedX = -Math.sin(yawRad) * handOffsetZ + Math.cos(yawRad) * handOffsetX;
        double rotatedZ = Math.cos(yawRad) * handOffsetZ + Math.sin(yawRad) * handOffsetX;

        // The height offset is not rotated and is always 1.3 above the entity's Y.
        return new Vec3(x + rotatedX, y + handOffsetY, z + rotatedZ);
    }

    // ================================================================
    // NBT PERSISTENCE HELPERS
    // ================================================================

    /**
     * Saves captive UUID to NBT for persistence across server restarts.
     *
     * @param tag The NBT compound to write to
     */
    public void saveToNBT(CompoundTag tag) {
        // With no captive and no pending UUID, no key is written, and a later load leaves the
        // pending UUID as it was.
        if (currentCaptive != null) {
            tag.m_128362_("CaptiveUUID", currentCaptive.getKidnappedUniqueId());
        } else if (pendingCaptiveUUID != null) {
            tag.m_128362_("CaptiveUUID", pendingCaptiveUUID);
        }
    }

    /**
     * Loads captive UUID from NBT for deferred restoration.
     * The actual captive restoration happens in tick() when the level is ready.
     *
     * @param tag The NBT compound to read from
     */
    public void loadFromNBT(CompoundTag tag) {
        // When both keys are present, "CaptiveUUID" wins. Loading only sets the pending UUID;
        // tick() resolves it later.
        if (tag.m_128441_("CaptiveUUID")) {
            pendingCaptiveUUID = tag.m_128342_("CaptiveUUID");
        } else if (tag.m_128441_("SlaveUUID")) {
            // Backward compat: older saves use the "SlaveUUID" key
            pendingCaptiveUUID = tag.m_128342_("SlaveUUID");
        }
    }
}
