package com.renmevio.remake.entities;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.dialogue.SpeakerType;
import com.renmevio.remake.entities.ai.guard.GuardFightBackGoal;
import com.renmevio.remake.entities.ai.guard.GuardFollowPrisonerGoal;
import com.renmevio.remake.entities.ai.guard.GuardHuntMonstersGoal;
import com.renmevio.remake.entities.ai.guard.GuardMonitorGoal;
import com.renmevio.remake.entities.ai.guard.GuardWhipGoal;
import com.renmevio.remake.entities.damsel.components.DamselAIController;
import com.renmevio.remake.entities.skins.LaborGuardSkinManager;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.MessageDispatcher;
import com.renmevio.remake.util.RestraintApplicator;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * EntityLaborGuard - Autonomous guard that supervises a single prisoner during
 * labor.
 *
 * <p>
 * Extends EntityDamsel to reuse kidnapping mechanics.
 * </p>
 *
 * <p>
 * Features:
 * </p>
 * <ul>
 * <li>Variant system via LaborGuardSkinManager (guard category)</li>
 * <li>Dialogue lines via DialogueBridge</li>
 * <li>Shared command goals via DamselAIController</li>
 * <li>Prisoner-only interaction (status and camp direction)</li>
 * <li>Escape trigger when guard dies or is captured</li>
 * </ul>
 *
 * @see com.renmevio.remake.prison.LaborRecord
 * @see com.renmevio.remake.prison.PrisonerManager
 */
public class EntityLaborGuard extends EntityDamsel {

    /** Warning radius in blocks */
    public static final double WARNING_RADIUS = 20.0;

    /** Escape countdown duration in ticks (15 seconds) */
    public static final int ESCAPE_COUNTDOWN_TICKS = 300;

    /** Teleport distance in blocks when prisoner is too far */
    public static final double TELEPORT_DISTANCE = 32.0;

    /** Guard name display color (RGB) */
    public static final int GUARD_NAME_COLOR = 0x4682B4;

    // --- Saved fields ---
    @Nullable
    private UUID prisonerUUID; // Current prisoner being supervised

    /**
     * Written to NBT as CampId. While null, showCampDirection says nothing.
     */
    @Nullable
    private UUID campId; // Camp this guard belongs to

    /**
     * Written to NBT as SpawnerMaidId. This class only stores and returns it.
     */
    @Nullable
    private UUID spawnerMaidId; // Maid who spawned this guard

    // --- Goal registration guard ---
    private boolean goalsRegistered = false;

    /**
     * Flag set to prevent double-triggering escape cleanup.
     * Ensures cleanup runs exactly once.
     */
    private boolean escapeTriggered = false;

    /** Anti-spam cooldown for prisoner right-click interaction. */
    private long lastInteractTick = -100;

    /**
     * Flag indicating the guard needs a whip.
     */
    private boolean needsWhip = false;

    public EntityLaborGuard(EntityType<? extends EntityLaborGuard> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 0.5D);
    }

    /**
     * Register goals.
     * Idempotent: second call is no-op.
     */
    @Override
    protected void m_8099_() // registerGoals
    {
        // Idempotency check (prevents duplicate registration)
        if (goalsRegistered) {
            // Without this flag, a second call would add every goal again at the same priorities.
            return;
        }

        // Safety check
        if (this.f_21345_ == null) {
            // Returns without setting goalsRegistered, so a later call can still register the
            // goals.
            return;
        }

        // Always active: basic survival
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Lower numbers win. Hunting monsters and fighting back take over from following the
        // prisoner, and monitoring (6) runs only when nothing above it does.
        this.f_21345_.m_25352_(1, new GuardHuntMonstersGoal(this)); // Priority 1: hunt monsters
        this.f_21345_.m_25352_(2, new GuardFightBackGoal(this)); // Priority 2: fight back
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.2D, false)); // Melee attack

        this.f_21345_.m_25352_(4, new GuardFollowPrisonerGoal(this));
        this.f_21345_.m_25352_(5, new GuardWhipGoal(this)); // Priority 5: whip
        this.f_21345_.m_25352_(6, new GuardMonitorGoal(this)); // Fallback: monitor prisoner

        // Shared low-priority goals
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        // Register command goals (shared via DamselAIController)
        DamselAIController.registerCommandGoals(this.f_21345_, this, 7);

        // Set only after every goal is added. An early return above leaves the entity free to
        // register on a later call.
        goalsRegistered = true;
    }

    // ==================== Skin ====================

    /**
     * Get texture path for this guard.
     * Variant skin resolution.
     */
    @Override
    public ResourceLocation getSkinTexture() {
        // 1. If server assigned a specific variant, use it directly
        String variantId = getVariantId();
        // An empty id means the server assigned no variant. The id goes straight into the texture
        // path, so it must match a file under textures/entity/guard.
        if (!variantId.isEmpty()) {
            return ResourceLocation.fromNamespaceAndPath(
                    "renmevio",
                    "textures/entity/guard/" + variantId + ".png");
        }

        // 2. Fallback: derive variant from entity UUID
        DamselVariant fallback = LaborGuardSkinManager.CORE.getVariantForEntity(this.m_20148_());
        // Null when the skin manager has no variant for this UUID. The fixed texture below is used
        // then.
        if (fallback != null) {
            return fallback.texture();
        }

        // 3. Ultimate fallback
        return ResourceLocation.fromNamespaceAndPath(
                "renmevio",
                "textures/entity/guard/feifei.png");
    }

    /**
     * Ensure variant and name are set on the server when entity is added to world.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        // Ensure guard always has a valid variant
        if (!this.m_9236_().f_46443_) {
            // Also replaces a stored id that the skin manager no longer resolves. This runs only
            // on the server, and clients read the variant id afterwards.
            if (getVariantId().isEmpty() || LaborGuardSkinManager.CORE.getVariant(getVariantId()) == null) {
                DamselVariant v = LaborGuardSkinManager.CORE.getVariantForEntity(this.m_20148_());
                // If no variant is found, the stored id is left as it is and getSkinTexture falls
                // back on the client.
                if (v != null) {
                    setVariant(v);
                }
            }
            // Set default name if empty
            if (getDamselName().isEmpty()) {
                // This name is what m_5446_ shows, so a guard is never displayed with an empty
                // name.
                setDamselName("Guard");
            }
        }
    }

    /**
     * Override display name to use damsel name with color.
     */
    @Override
    public Component m_5446_() // getDisplayName
    {
        // Rebuilt on each call, so a later setDamselName shows up at once.
        return Component.m_237113_(getDamselName())
                .m_130948_(Style.f_131099_.m_178520_(GUARD_NAME_COLOR));
    }

    // ==================== Dialogue ====================

    @Override
    public SpeakerType getSpeakerType() {
        return SpeakerType.GUARD;
    }

    @Override
    @Nullable
    public PersonalityType getSpeakerPersonality() {
        return PersonalityType.FIERCE;
    }

    @Override
    public int getSpeakerMood() {
        // Guards are professional, neutral-to-serious demeanor
        return 50;
    }

    /**
     * Return "prisoner" relation if the player is this guard's assigned prisoner.
     */
    @Override
    @Nullable
    public String getTargetRelation(Player player) {
        // Only the assigned prisoner gets a relation. Everyone else, and everyone while
        // unassigned, gets null.
        if (this.prisonerUUID != null && player.m_20148_().equals(this.prisonerUUID)) {
            return "prisoner";
        }
        return null;
    }

    // ==================== Tick ====================

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            return;
        }

        // Tied guard triggers the prisoner's escape
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Any tied guard is discarded here. escapeTriggered stops a second pass once cleanup
            // has run.
            if (this.isRenmeVio() && !this.escapeTriggered) {
                triggerEscapeOnIncapacitated(serverLevel);
                return; // Don't do other processing
            }

            // Orphan/duplicate guard cleanup: discard if the labor record has no guard or another guard
            if (this.prisonerUUID != null && this.f_19797_ % 100 == 0) {
                PrisonerManager pm = PrisonerManager.get(serverLevel);
                LaborRecord record = pm.getLaborRecord(this.prisonerUUID);
                UUID assignedGuard = record.getGuardId();
                if (assignedGuard == null) {
                    RenmeVioMod.LOGGER.info("[EntityLaborGuard] Orphan guard detected (guardId=null), discarding self {}",
                            this.m_20148_().toString().substring(0, 8));
                    // This removal must not free the prisoner, because the record names no guard.
                    // m_142687_ skips cleanup for DISCARDED.
                    this.m_146870_();
                    return;
                }
                // Another guard owns the record. This one leaves so that only one guard acts on
                // the prisoner.
                if (!assignedGuard.equals(this.m_20148_())) {
                    RenmeVioMod.LOGGER.warn("[EntityLaborGuard] Duplicate guard detected, discarding self (assigned={}, self={})",
                            assignedGuard.toString().substring(0, 8),
                            this.m_20148_().toString().substring(0, 8));
                    this.m_146870_();
                    return;
                }
            }
        }
    }

    // ==================== Combat ====================

    /**
     * Handle damage reception.
     * - Monster damage: 50% reduction
     * - Prisoner attack: punished, no damage
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_) {
            // Monsters deal less damage to guards
            if (source.m_7639_() instanceof Monster) {
                // Halved before the base handler applies it. For example, 8 damage from a monster
                // becomes 4.
                amount *= 0.5f;
            }

            // Prisoner attacking guard = punished
            if (source.m_7639_() instanceof ServerPlayer attacker) {
                // Only the assigned prisoner is punished. Other players deal full damage.
                if (this.prisonerUUID != null && attacker.m_20148_().equals(this.prisonerUUID)) {
                    punishPrisonerAttack(attacker);
                    // The hit is cancelled, but the punishment still fires on every attack
                    // attempt.
                    return false; // No damage to guard
                }
            }
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Punish prisoner for attacking guard.
     * Applies a shock and tightens the bind.
     */
    private void punishPrisonerAttack(ServerPlayer prisoner) {
        // A prisoner with no kidnapped state gets only the chat message below.
        I_Kidnapped kidnapped = KidnappedHelper.getKidnappedState(prisoner);
        if (kidnapped != null) {
            kidnapped.shockKidnapped("Don't touch your guard!", 2.0F);
            RestraintApplicator.tightenBind(kidnapped, prisoner);
        }

        prisoner.m_213846_(
                Component.m_237113_("Attacking your guard is punished!")
                        .m_130940_(ChatFormatting.DARK_RED));
    }

    // ==================== Interaction ====================

    /**
     * Right-click interaction - MAIN_HAND ONLY, prisoner-only.
     * Responds with task description, progress, and camp direction.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) // mobInteract
    {
        // 1. MAIN_HAND ONLY - Prevent double-fire
        if (hand != InteractionHand.MAIN_HAND) {
            // The off-hand call goes straight to super, so one click does not run the prisoner
            // logic twice.
            return super.m_6071_(player, hand);
        }

        // 2. Server side only for logic
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // 3. Prisoner-only check
            if (this.prisonerUUID != null && player.m_20148_().equals(this.prisonerUUID)) {
                // 3.5 Anti-spam: skip if interacted less than 5 ticks ago
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    long currentTick = this.f_19797_;
                    // lastInteractTick starts at -100, so the first click always passes. Clicks
                    // within 5 ticks still return SUCCESS so they are consumed silently.
                    if (currentTick - lastInteractTick < 5) {
                        return InteractionResult.SUCCESS;
                    }
                    lastInteractTick = currentTick;

                    PrisonerManager pm = PrisonerManager.get(serverLevel);
                    LaborRecord record = pm.getLaborRecord(prisonerUUID);
                    LaborTask task = record.getTask();
                    LaborRecord.WorkPhase phase = record.getPhase();

                    if (phase == LaborRecord.WorkPhase.WORKING) {
                        // Active progress tracking
                        if (task != null) {
                            // Progress is refreshed before it is read. Progress 12 against quota
                            // 40 prints "12/40" followed by the task's own percentage.
                            task.checkProgress(serverPlayer, serverLevel);
                            int progress = task.getProgress();
                            int quota = task.getQuota();
                            int pct = task.getProgressPercent();
                            guardSay(serverPlayer,
                                    "Task: " + task.getDescription() + " \u2014 " + progress + "/" + quota + " ("
                                            + pct + "%)");
                        } else {
                            guardSay(serverPlayer, "Get to work!");
                        }
                        showCampDirection(serverPlayer, serverLevel);
                        return InteractionResult.SUCCESS;
                    }

                    // Only this phase uses a dialogue key. The WORKING lines above are raw
                    // strings.
                    if (phase == LaborRecord.WorkPhase.PENDING_RETURN) {
                        guardSay(serverPlayer, "guard.labor.pending_return",
                                "Walk back to camp. Follow me.");
                        showCampDirection(serverPlayer, serverLevel);
                        return InteractionResult.SUCCESS;
                    }

                    // Fallback: any other phase
                    guardSay(serverPlayer, "Follow me.");
                    // Any other phase gets a plain line with no camp direction.
                    return InteractionResult.SUCCESS;
                }
            }
        }

        // Non-prisoners, the client side and unassigned guards all fall through to the default
        // interaction.
        return super.m_6071_(player, hand);
    }

    /**
     * Guard speaks to prisoner: localized dialogue with fallback text.
     */
    public void guardSay(ServerPlayer prisoner, String dialogueKey, String fallback) {
        String text = DialogueBridge.getDialogue(this, prisoner, dialogueKey);
        // A null result means there is no dialogue for the key, so the fallback text is spoken.
        if (text == null) text = fallback;
        MessageDispatcher.talkTo(this, prisoner, text);
    }

    /** Guard speaks to prisoner: raw string. */
    public void guardSay(ServerPlayer prisoner, String message) {
        MessageDispatcher.talkTo(this, prisoner, message);
    }

    /**
     * Show relative direction to camp and approximate distance.
     */
    private void showCampDirection(ServerPlayer player, ServerLevel serverLevel) {
        if (this.campId == null)
            return;

        CellRegistryV2 campReg = CellRegistryV2.get(serverLevel);
        List<CellDataV2> campCells = campReg.getCellsByCamp(this.campId);
        if (campCells.isEmpty())
            return;

        // The first cell's core position stands for the whole camp. With several cells, the
        // registry's order decides which one is used.
        BlockPos campCenter = campCells.get(0).getCorePos();
        String direction = getCardinalDirection(player.m_20183_(), campCenter);
        // Square root of the squared distance, truncated. A squared distance of 1000 gives 31.6,
        // which is shown as 31.
        int dist = (int) Math.sqrt(player.m_20183_().m_123331_(campCenter));
        guardSay(player, "Camp is " + dist + " blocks to the " + direction + ".");
    }

    /** Cardinal direction from one position to another, with a 2-block dead zone per axis. */
    private static String getCardinalDirection(BlockPos from, BlockPos to) {
        // Negative Z is north and positive X is east. dx=10, dz=-1 gives "east". dx=3, dz=-3 gives
        // "north-east". Both axes within 2 gives "nearby".
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();

        String ns = "";
        String ew = "";

        // Axes within 2 blocks are ignored; if both are, return "nearby"
        if (Math.abs(dz) > 2) {
            ns = (dz < 0) ? "north" : "south";
        }
        if (Math.abs(dx) > 2) {
            ew = (dx > 0) ? "east" : "west";
        }

        if (!ns.isEmpty() && !ew.isEmpty()) {
            return ns + "-" + ew;
        }
        if (!ns.isEmpty())
            return ns;
        if (!ew.isEmpty())
            return ew;
        return "nearby";
    }

    // ==================== Escape Trigger ====================

    /**
     * Perform cleanup when guard is eliminated.
     * Simplified model: guard death = escape.
     *
     * @param reason Description of why cleanup was triggered
     */
    private void performPrisonerCleanup(String reason) {
        // Death, removal and capture can all reach this method. The flag makes cleanup run at most
        // once.
        if (this.escapeTriggered)
            return;
        if (this.m_9236_().f_46443_)
            return;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Returns before the flag is set, so an unassigned guard can still run cleanup later.
            if (this.prisonerUUID == null)
                return;

            // Set before the escape is performed, so any nested call during the escape returns at
            // once.
            this.escapeTriggered = true;

            RenmeVioMod.LOGGER.info(
                    "[EntityLaborGuard] Guard {} - triggering escape for prisoner {}",
                    reason, this.prisonerUUID.toString().substring(0, 8));

            PrisonerManager pm = PrisonerManager.get(serverLevel);
            // The guard id is cleared before the escape, so the record no longer names this guard.
            LaborRecord record = pm.getLaborRecord(this.prisonerUUID);

            // Reset guard assignment
            record.setGuardId(null);

            // Perform escape via PrisonerService
            PrisonerService.get().escape(serverLevel, this.prisonerUUID, reason);

            // Notify prisoner if online
            ServerPlayer prisoner = serverLevel.m_7654_().m_6846_()
                    .m_11259_(this.prisonerUUID);
            // An offline prisoner gets no message, but the escape is still performed.
            if (prisoner != null) {
                prisoner.m_213846_(
                        Component.m_237113_("Your guard has been eliminated! You are free!")
                                .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
            }
        }
    }

    /**
     * Handle guard death - trigger escape for prisoner.
     * Simplified model: guard death = escape.
     */
    @Override
    public void m_6667_(DamageSource source) // die
    {
        // Cleanup runs before super. A later removal after death finds escapeTriggered set and
        // does nothing.
        performPrisonerCleanup("guard eliminated");
        super.m_6667_(source);
    }

    /**
     * Handle guard removal when killed - trigger escape for prisoner.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only KILLED frees the prisoner. Unloads and dimension changes keep the guard, and
        // discards come from the orphan or duplicate check, or follow a capture that already ran
        // cleanup.
        if (reason == RemovalReason.KILLED) {
            performPrisonerCleanup("guard removed (" + reason.name() + ")");
        }
        super.m_142687_(reason);
    }

    /**
     * Trigger escape when guard is captured.
     * Simplified model: capture = escape.
     */
    private void triggerEscapeOnIncapacitated(ServerLevel serverLevel) {
        // Cleanup comes first, then the guard is discarded. The discard does not repeat the
        // cleanup.
        performPrisonerCleanup("guard captured");

        // Despawn guard since it's no longer useful
        this.m_146870_();
    }

    // ==================== Getters/Setters ====================

    /** Returns the UUID of the prisoner this guard is supervising, or null if unassigned. */
    @Nullable
    public UUID getPrisonerUUID() {
        return this.prisonerUUID;
    }

    /** Sets the UUID of the prisoner this guard supervises. Pass null to unassign. */
    public void setPrisonerUUID(@Nullable UUID prisonerUUID) {
        this.prisonerUUID = prisonerUUID;
    }

    /** Returns the UUID of the camp this guard belongs to, or null if unassigned. */
    @Nullable
    public UUID getCampId() {
        return this.campId;
    }

    /** Sets the camp this guard belongs to. Pass null to unassign. */
    public void setCampId(@Nullable UUID campId) {
        this.campId = campId;
    }

    /** Returns the UUID of the maid who spawned this guard, or null if unknown. */
    @Nullable
    public UUID getSpawnerMaidId() {
        return this.spawnerMaidId;
    }

    /** Sets the UUID of the maid who spawned this guard. */
    public void setSpawnerMaidId(@Nullable UUID spawnerMaidId) {
        this.spawnerMaidId = spawnerMaidId;
    }

    /** @return true if the guard is flagged as needing a whip */
    public boolean needsWhip() { return needsWhip; }

    /** Set whip need flag */
    public void setNeedsWhip(boolean value) { this.needsWhip = value; }

    /** Returns the prisoner ServerPlayer if online, otherwise null. */
    @Nullable
    public ServerPlayer getPrisoner() {
        if (this.prisonerUUID == null)
            return null;
        // Returns null on the client side.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_7654_().m_6846_().m_11259_(this.prisonerUUID);
        }
        return null;
    }

    // ==================== NBT ====================

    @Override
    public void m_7380_(CompoundTag compound) // addAdditionalSaveData
    {
        // Null fields are left out. escapeTriggered, needsWhip and lastInteractTick are never
        // saved, so they reset after a reload.
        super.m_7380_(compound);
        if (this.prisonerUUID != null) {
            compound.m_128362_("PrisonerUUID", this.prisonerUUID);
        }
        if (this.campId != null) {
            compound.m_128362_("CampId", this.campId);
        }
        if (this.spawnerMaidId != null) {
            compound.m_128362_("SpawnerMaidId", this.spawnerMaidId);
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) // readAdditionalSaveData
    {
        super.m_7378_(compound);
        // A missing key leaves the field unchanged rather than setting it to null.
        if (compound.m_128441_("PrisonerUUID")) {
            this.prisonerUUID = compound.m_128342_("PrisonerUUID");
        }
        if (compound.m_128441_("CampId")) {
            this.campId = compound.m_128342_("CampId");
        }
        if (compound.m_128441_("SpawnerMaidId")) {
            this.spawnerMaidId = compound.m_128342_("SpawnerMaidId");
        }
    }

    // ==================== Despawn ====================

    @Override
    public boolean m_6785_(double distanceSq) {
        // Returns false at every distance.
        return false;
    }

    @Override
    public boolean m_21532_() {
        return true;
    }
}
