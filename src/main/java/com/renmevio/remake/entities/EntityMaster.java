/*
 * Runs a master NPC that owns at most one pet player, tracked by UUID in a MasterStateManager, and
 * drives it through a goal list, player interaction, damage handling, per-tick upkeep and NBT save
 * and load. State changes go through setMasterState, which pairs the manager update with syncState
 * so the synced copy and tracking clients see the new state. The pet's collar NBT also carries
 * data: putPetCollar writes the pet-play and master UUID tags, the tick copies master data onto
 * the collar, and freePet strips those tags again. Task and engagement fields live on the entity
 * and are used by goals through the public accessors.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.dialogue.SpeakerType;
import com.renmevio.remake.dialogue.conversation.ConversationManager;
import com.renmevio.remake.dialogue.conversation.PetRequestManager;
import com.renmevio.remake.entities.ai.master.MasterBuyPlayerGoal;
import com.renmevio.remake.entities.ai.master.MasterDogwalkGoal;
import com.renmevio.remake.entities.ai.master.MasterFollowPlayerGoal;
import com.renmevio.remake.entities.ai.master.MasterHumanChairGoal;
import com.renmevio.remake.entities.ai.master.MasterHuntMonstersGoal;
import com.renmevio.remake.entities.ai.master.MasterIdleBehaviorGoal;
import com.renmevio.remake.entities.ai.master.MasterInventoryInspectGoal;
import com.renmevio.remake.entities.ai.master.MasterObservePlayerGoal;
import com.renmevio.remake.entities.ai.master.MasterPlaceBlockGoal;
import com.renmevio.remake.entities.ai.master.MasterPunishGoal;
import com.renmevio.remake.entities.ai.master.MasterRandomEventGoal;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.entities.ai.master.MasterTaskAssignGoal;
import com.renmevio.remake.entities.ai.master.MasterTaskWatchGoal;
import com.renmevio.remake.entities.ai.master.PetTask;
import com.renmevio.remake.entities.ai.master.PunishmentType;
import com.renmevio.remake.entities.damsel.components.DamselAIController;
import com.renmevio.remake.entities.master.components.IMasterStateHost;
import com.renmevio.remake.entities.master.components.MasterStateManager;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.MasterSkinManager;
import com.renmevio.remake.items.ItemChokeCollar;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.minigame.ContinuousStruggleMiniGameState;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.master.PacketMasterStateSync;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Master NPC — entity class slim.
 *
 * Delegates to:
 * - MasterSkinManager.CORE for variant management
 * - MasterStateManager + MasterStateHost for state management
 * - MasterXxxGoal classes for AI behaviors
 * - DialogueBridge for dialogue display
 * - MasterRandomEventGoal for random events
 *
 * @see EntityKidnapperElite for base Kidnapper elite functionality
 */
public class EntityMaster extends EntityKidnapperElite {

    // === Constants ===
    public static final double MASTER_MAX_HEALTH = 150.0D;
    /**
     * Base attribute values; createAttributes passes each of these six constants as the base value
     * of one attribute on the builder.
     */
    public static final double MASTER_MOVEMENT_SPEED = 0.3D;
    public static final double MASTER_KNOCKBACK_RESISTANCE = 0.95D;
    public static final double MASTER_FOLLOW_RANGE = 60.0D;
    public static final double MASTER_ATTACK_DAMAGE = 10.0D;
    public static final double MASTER_ARMOR = 10.0D;
    /**
     * Resistance written to the collar both when the collar is put on and each time a struggle is
     * caught, so a caught struggle sets it back to 250.
     */
    public static final int PET_COLLAR_RESISTANCE = 250;
    /**
     * Scale applied to damage from the pet only, so an 8-point hit arrives as 2.
     */
    public static final float SLAVE_DAMAGE_MULTIPLIER = 0.25f;
    /**
     * Healed each server tick while below max health, so a master at zero health would need 150 /
     * 0.025 = 6000 ticks to fill up.
     */
    public static final float REGEN_PER_TICK = 0.025f;
    /**
     * RGB colour shared by the display name and the 'caught you' chat message.
     */
    public static final int MASTER_NAME_COLOR = 0x8B008B;

    /**
     * Gap in level ticks under which getEngagementMultiplier returns 0, blocking a new engagement.
     */
    private static final int MIN_ENGAGEMENT_GAP = 600;
    /**
     * Idle ticks beyond which getEngagementMultiplier returns the boosted factor of 5.
     */
    private static final int MAX_IDLE_BEFORE_BOOST = 1800;

    // === NBT Keys ===
    private static final String NBT_MASTER_STATE = "MasterState";
    /**
     * Several saved fields use literal keys instead, such as TaskStartPosX/Y/Z and
     * PlacedBlockPosX/Y/Z, so loading must use the same literal keys.
     */
    private static final String NBT_PET_UUID = "PetPlayerUUID";
    private static final String NBT_MASTER_VARIANT = "MasterVariantId";
    private static final String NBT_CURRENT_TASK = "CurrentTask";
    private static final String NBT_TASK_START_POS = "TaskStartPos";
    private static final String NBT_REQUESTED_ITEM = "RequestedItem";
    private static final String NBT_PLACED_BLOCK_POS = "PlacedBlockPos";
    private static final String NBT_DOGWALK_MASTER_LEADS = "DogwalkMasterLeads";
    private static final String NBT_LAST_ENGAGEMENT = "LastEngagementTime";
    private static final String NBT_COLD_SHOULDER_UNTIL = "ColdShoulderUntil";

    // === Synced Entity Data ===
    private static final EntityDataAccessor<String> DATA_MASTER_STATE =
        SynchedEntityData.m_135353_(EntityMaster.class, EntityDataSerializers.f_135030_);
    /**
     * Mirror of 'state is DISTRACTED', written by syncState next to the state name so either value
     * can be read without parsing the other.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISTRACTED =
        SynchedEntityData.m_135353_(EntityMaster.class, EntityDataSerializers.f_135035_);

    // === State Manager ===
    private final MasterStateManager stateManager;

    // === Selling ===
    @Nullable private EntityKidnapper sellingKidnapper;

    // === AI Goal references ===
    @Nullable private MasterPlaceBlockGoal placeBlockGoal;
    /**
     * Goal references are kept so the entity can push settings into them (dogwalk mode) and
     * restore saved data (placed block position) after loading.
     */
    @Nullable private MasterDogwalkGoal dogwalkGoal;
    /**
     * Own copy of the dogwalk mode, saved to NBT and forwarded to dogwalkGoal by setDogwalkMode.
     */
    private boolean dogwalkMasterLeads = false;
    @Nullable private MasterTaskAssignGoal taskAssignGoal;
    @Nullable private MasterTaskWatchGoal taskWatchGoal;

    // === Pending punishment ===
    @Nullable private PunishmentType pendingForcedPunishment = null;
    /**
     * One-shot flag set by triggerPunishmentForAttack and cleared by consumeAttackPunishment, so
     * each pet attack is seen by exactly one reader.
     */
    private boolean pendingAttackPunishment = false;

    // === Task state ===
    @Nullable private PetTask currentTask = null;
    /**
     * Task fields are reset together by clearActiveTask, so a finished task never leaves a stale
     * start position or requested item behind.
     */
    @Nullable private Vec3 taskStartPosition = null;
    @Nullable private Item requestedItem = null;

    // === Engagement state ===
    private long lastEngagementTime = 0;
    /**
     * Absolute level tick until which the pet is ignored; 0 means no cold shoulder has been
     * started.
     */
    private long coldShoulderUntil = 0;

    /**
     * The state manager gets a host bound to this entity, so its timers read this level's time and
     * its callbacks log with this master's name.
     */
    public EntityMaster(EntityType<? extends EntityMaster> type, Level level) {
        super(type, level);
        this.stateManager = new MasterStateManager(new MasterStateHost());
    }

    // ========================================================================
    // Attributes
    // ========================================================================

    public static AttributeSupplier.Builder createAttributes() {
        // Plain Mob builder with six base values overridden by the constants above; no attribute
        // from the elite parent class is added here.
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, MASTER_MAX_HEALTH)
            .m_22268_(Attributes.f_22279_, MASTER_MOVEMENT_SPEED)
            .m_22268_(Attributes.f_22278_, MASTER_KNOCKBACK_RESISTANCE)
            .m_22268_(Attributes.f_22277_, MASTER_FOLLOW_RANGE)
            .m_22268_(Attributes.f_22281_, MASTER_ATTACK_DAMAGE)
            .m_22268_(Attributes.f_22284_, MASTER_ARMOR);
    }

    // ========================================================================
    // Synced Data
    // ========================================================================

    @Override
    protected void m_8097_() {
        // Runs the parent first so its keys exist, then seeds the state name with IDLE and the
        // distracted flag with false, so getMasterState parses to a valid state before any sync.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MASTER_STATE, MasterState.IDLE.name());
        this.f_19804_.m_135372_(DATA_DISTRACTED, false);
    }

    /**
     * Pushes the manager's current state into the synced data and, on a ServerLevel, also sends a
     * packet with the entity id, the state ordinal, the pet UUID and the remaining distraction
     * ticks to players tracking this entity.
     */
    private void syncState() {
        this.f_19804_.m_135381_(DATA_MASTER_STATE, stateManager.getCurrentState().name());
        this.f_19804_.m_135381_(DATA_DISTRACTED, stateManager.getCurrentState() == MasterState.DISTRACTED);
        // Synced data is written on either side, but the packet is only built when the level is a
        // ServerLevel.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            PacketMasterStateSync syncPacket = new PacketMasterStateSync(
                this.m_19879_(),
                stateManager.getCurrentState().ordinal(),
                stateManager.getPetPlayerUUID(),
                stateManager.getRemainingDistractionTicks()
            );
            ModNetwork.sendToTracking(syncPacket, this);
        }
    }

    // ========================================================================
    // Accessors
    // ========================================================================

    public MasterState getMasterState() {
        // Reads the synced string rather than the manager, so it gives the same answer wherever
        // the synced data has arrived; an unknown name falls back to IDLE instead of throwing.
        try {
            return MasterState.valueOf(this.f_19804_.m_135370_(DATA_MASTER_STATE));
        } catch (IllegalArgumentException e) {
            return MasterState.IDLE;
        }
    }

    public boolean isDistracted() {
        return this.f_19804_.m_135370_(DATA_DISTRACTED);
    }

    /**
     * A non-null kidnapper switches the manager straight to PURCHASING; passing null only clears
     * the reference and leaves the state as it was.
     */
    public void setSellingKidnapper(@Nullable EntityKidnapper kidnapper) {
        this.sellingKidnapper = kidnapper;
        if (kidnapper != null) {
            stateManager.setCurrentState(MasterState.PURCHASING);
            RenmeVioMod.LOGGER.info("[EntityMaster] {} set to purchase from {}",
                this.getDamselName(), kidnapper.getDamselName());
        }
    }

    @Nullable
    public EntityKidnapper getSellingKidnapper() {
        return sellingKidnapper;
    }

    public boolean hasSellingKidnapper() {
        // A stored kidnapper only counts while m_6084_() still holds for it, so a stale reference
        // reads as no seller.
        return sellingKidnapper != null && sellingKidnapper.m_6084_();
    }

    public void clearSellingKidnapper() {
        this.sellingKidnapper = null;
    }

    // ========================================================================
    // AI — via MasterXxxGoal classes
    // ========================================================================

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals conflict; several goals share a number and then run side by
        // side only if their own flags allow it.
        this.f_21345_.m_25352_(0, new FloatGoal(this));

        // Priority 1: Hunt monsters
        this.f_21345_.m_25352_(1, new MasterHuntMonstersGoal(this));

        // Priority 1: Buy a player
        this.f_21345_.m_25352_(1, new MasterBuyPlayerGoal(this));

        // Priority 2: Punish
        this.f_21345_.m_25352_(2, new MasterPunishGoal(this));

        // Priority 2: Place block
        this.placeBlockGoal = new MasterPlaceBlockGoal(this);
        this.f_21345_.m_25352_(2, this.placeBlockGoal);

        // Priority 3: Dogwalk
        this.dogwalkGoal = new MasterDogwalkGoal(this);
        this.f_21345_.m_25352_(3, this.dogwalkGoal);

        // Priority 3: Human chair
        this.f_21345_.m_25352_(3, new MasterHumanChairGoal(this));

        // Priority 4: Inventory inspect
        this.f_21345_.m_25352_(4, new MasterInventoryInspectGoal(this));

        // Priority 5: Observe player
        this.f_21345_.m_25352_(5, new MasterObservePlayerGoal(this));

        // Priority 6: Task assignment
        this.taskAssignGoal = new MasterTaskAssignGoal(this);
        this.f_21345_.m_25352_(6, this.taskAssignGoal);

        // Priority 6: Task watching
        this.taskWatchGoal = new MasterTaskWatchGoal(this);
        this.f_21345_.m_25352_(6, this.taskWatchGoal);

        // Priority 6: Random events
        this.f_21345_.m_25352_(6, new MasterRandomEventGoal(this));

        // Priority 7: Idle behavior
        this.f_21345_.m_25352_(7, new MasterIdleBehaviorGoal(this));

        // Priority 8: Follow pet player
        this.f_21345_.m_25352_(8, new MasterFollowPlayerGoal(this));

        // Priority 9: Kidnapper commands
        DamselAIController.registerCommandGoals(this.f_21345_, this, 9);

        // Generic looking goals sit after every master goal, so they only act when nothing above
        // them claims control.
        this.f_21345_.m_25352_(10, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(11, new RandomLookAroundGoal(this));
    }

    // ========================================================================
    // Variant system (via MasterSkinManager.CORE)
    // ========================================================================

    @Override
    public KidnapperVariant lookupVariantById(String variantId) {
        // Variants come from the master skin registry rather than the kidnapper one, so ids are
        // looked up among master skins only.
        return MasterSkinManager.CORE.getVariant(variantId);
    }

    @Override
    public KidnapperVariant computeVariantForEntity(UUID entityUUID) {
        // Stays null, meaning no gender preference, when the level is missing or neither the game
        // rule nor the config picks a gender.
        Gender preferredGender = null;
        if (this.m_9236_() != null) {
            // The game rule overrides the config: mode 1 picks FEMALE, mode 2 picks MALE, and any
            // other value defers to the server config.
            int gameRuleMode = ModGameRules.getSpawnGenderMode(this.m_9236_().m_46469_());
            if (gameRuleMode == 1) {
                preferredGender = Gender.FEMALE;
            } else if (gameRuleMode == 2) {
                preferredGender = Gender.MALE;
            } else {
                // Fallback to config
                var configMode = ModConfig.SERVER.spawnGenderMode.get();
                if (configMode == ModConfig.ServerConfig.SpawnGenderMode.FEMALE_ONLY) {
                    preferredGender = Gender.FEMALE;
                } else if (configMode == ModConfig.ServerConfig.SpawnGenderMode.MALE_ONLY) {
                    preferredGender = Gender.MALE;
                }
            }
        }
        // The choice is made from the entity UUID and the preference, so the same UUID and
        // preference give the skin manager the same input each time.
        return MasterSkinManager.CORE.getVariantForEntity(entityUUID, preferredGender);
    }

    @Override
    public String getVariantTextureFolder() {
        return "textures/entity/master/";
    }

    @Override
    public String getDefaultVariantId() {
        return "amy";
    }

    @Override
    public String getVariantNBTKey() {
        return NBT_MASTER_VARIANT;
    }

    // ========================================================================
    // Interaction
    // ========================================================================

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The isRenmeVio case bypasses all master handling and uses the parent's interaction.
        if (this.isRenmeVio()) return super.m_6071_(player, hand);

        ItemStack heldItem = player.m_21120_(hand);
        // When m_5776_() is true the method returns SUCCESS straight away; all the branching below
        // runs only on the other side.
        if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer serverPlayer) {
            // Branch order matters: cold shoulder first, then item hand-in, then SPEAK completion,
            // then empty-hand talk; anything unhandled falls through to the parent.
            boolean isPet = isPetPlayer(player);

            if (isPet) {
                // While the cold shoulder lasts every interaction from the pet is passed on
                // unhandled, including hand-ins and SPEAK completion.
                if (isGivingColdShoulder()) return InteractionResult.PASS;

                if (!heldItem.m_41619_() && (currentTask == PetTask.FETCH_ITEM || currentTask == PetTask.DEMAND)) {
                    // A wrong item makes handleFetchItemGive reply and return false; the hand is
                    // not empty, so control falls to the parent interaction below.
                    if (handleFetchItemGive(heldItem.m_41720_())) {
                        heldItem.m_41774_(1);
                        return InteractionResult.SUCCESS;
                    }
                }

                // For SPEAK any right-click by the pet completes the task, whatever it holds.
                if (currentTask == PetTask.SPEAK) {
                    DialogueBridge.talkTo(this, player, "petplay.task_complete");
                    clearActiveTask();
                    setMasterState(MasterState.FOLLOWING);
                    return InteractionResult.SUCCESS;
                }

                // Empty-handed pet: m_6144_() true opens the request menu, otherwise the pet just
                // gets a greeting.
                if (heldItem.m_41619_()) {
                    if (player.m_6144_()) {
                        PetRequestManager.openRequestMenu(this, serverPlayer);
                        return InteractionResult.SUCCESS;
                    }
                    DialogueBridge.talkTo(this, player, "petplay.pet_greeting");
                    return InteractionResult.SUCCESS;
                }
            }

            // A stranger with an empty hand gets a greeting unless m_6144_() is true; then a
            // conversation is tried, and if none opens the parent interaction runs.
            if (!isPet && heldItem.m_41619_()) {
                if (!player.m_6144_()) {
                    DialogueBridge.talkTo(this, player, "idle.stranger_greeting");
                    return InteractionResult.SUCCESS;
                }
                if (ConversationManager.openConversation(this, serverPlayer)) {
                    return InteractionResult.SUCCESS;
                }
            }

            return super.m_6071_(player, hand);
        }

        // Players that are not ServerPlayer instances get PASS.
        return InteractionResult.PASS;
    }

    // ========================================================================
    // Display & Dialogue
    // ========================================================================

    @Override
    public Component m_5446_() {
        // Name shown in the master colour, built from getDamselName each time it is asked for.
        return Component.m_237113_(getDamselName()).m_130948_(Style.f_131099_.m_178520_(MASTER_NAME_COLOR));
    }

    @Override
    public SpeakerType getSpeakerType() {
        return SpeakerType.MASTER;
    }

    @Override
    @Nullable
    public String getTargetRelation(Player player) {
        // Only the current pet gets a relation tag; everyone else, and everyone when there is no
        // pet, gets null.
        if (stateManager.getPetPlayerUUID() != null && stateManager.getPetPlayerUUID().equals(player.m_20148_())) {
            return "pet";
        }
        return null;
    }

    @Override
    public int getSpeakerMood() {
        // Starts at 50 and shifts by state, then clamps to 0..100; PUNISH gives 20, DISTRACTED 70,
        // FOLLOWING 65, OBSERVING 60, other states 50.
        int mood = 50;
        MasterState state = stateManager.getCurrentState();
        switch (state) {
            case DISTRACTED -> mood += 20;
            case PUNISH -> mood -= 30;
            case OBSERVING -> mood += 10;
            case FOLLOWING -> mood += 15;
            default -> {}
        }
        return Math.max(0, Math.min(100, mood));
    }

    // ========================================================================
    // Tick
    // ========================================================================

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Everything below is skipped when the level's f_46443_ flag is set.
        if (!this.m_9236_().f_46443_) {
            // The manager reports whether the distraction timer changed the state; only then is a
            // sync sent, avoiding a packet every tick.
            if (stateManager.tickDistraction()) {
                syncState();
            }

            if (this.m_21223_() < this.m_21233_()) {
                this.m_5634_(REGEN_PER_TICK);
            }

            tickStruggleDetection();

            // Sync data to collar every 20 ticks
            if (this.f_19797_ % 20 == 0) {
                ServerPlayer pet = getPetPlayer();
                if (pet != null && hasPetCollar(pet)) {
                    syncDataToCollar(pet);
                }
            }

            // Cleanup expired temp items every 100 ticks
            if (this.f_19797_ % 100 == 0) {
                ServerPlayer pet = getPetPlayer();
                if (pet != null) {
                    MasterRandomEventGoal.cleanupExpiredTempItems(pet, this.m_9236_().m_46467_());
                }
            }
        }
    }

    /**
     * Fires only when the pet has a struggle session with a held direction of 0 or more, is
     * online, the manager reports watching, and m_142582_ passes for the pet.
     */
    private void tickStruggleDetection() {
        UUID petUUID = stateManager.getPetPlayerUUID();
        if (petUUID == null) return;

        ContinuousStruggleMiniGameState session =
            MiniGameSessionManager.getInstance().getContinuousStruggleSession(petUUID);

        if (session != null && session.getHeldDirection() >= 0) {
            ServerPlayer pet = getPetPlayer();
            if (pet != null && stateManager.isWatching() && this.m_142582_(pet)) {
                onStruggleDetected(session);
            }
        }
    }

    /**
     * Re-fetches the pet for its name and message; the order is reset the collar and end the
     * session, tell the manager, then sync the resulting state.
     */
    private void onStruggleDetected(ContinuousStruggleMiniGameState session) {
        ServerPlayer pet = getPetPlayer();
        if (pet == null) return;

        RenmeVioMod.LOGGER.info("[EntityMaster] {} detected {} struggling!",
            this.getDamselName(), pet.m_7755_().getString());

        resetCollarResistance(pet);
        stateManager.onStruggleAttempt();
        syncState();

        pet.m_213846_(Component.m_237113_(
            this.getDamselName() + " caught you trying to escape!"
        ).m_130948_(Style.f_131099_.m_178520_(MASTER_NAME_COLOR)));
    }

    /**
     * Restores the collar's resistance to PET_COLLAR_RESISTANCE and ends the struggle session;
     * with an empty collar slot it returns before ending the session.
     */
    private void resetCollarResistance(ServerPlayer pet) {
        ItemStack collarStack = BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.COLLAR);
        if (collarStack.m_41619_()) return;

        if (collarStack.m_41720_() instanceof ItemCollar collar) {
            collar.setCurrentResistance(collarStack, PET_COLLAR_RESISTANCE);
            RenmeVioMod.LOGGER.debug("[EntityMaster] Reset collar resistance for {}", pet.m_7755_().getString());
        }

        // Ending the session also stops detection on later ticks until the pet starts a new one.
        MiniGameSessionManager.getInstance().endContinuousStruggleSession(pet.m_20148_(), false);
    }

    // ========================================================================
    // Combat
    // ========================================================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The damage multiplier is applied before anything else, so the zero check and the parent
        // hurt both see the reduced amount.
        boolean attackedByPet = false;
        ServerPlayer petAttacker = null;

        if (source.m_7639_() instanceof Player player) {
            // Compared against the manager's UUID, so an attacker who is not the pet, or any
            // player while there is no pet, keeps full damage.
            if (player.m_20148_().equals(stateManager.getPetPlayerUUID())) {
                attackedByPet = true;

                if (player instanceof ServerPlayer sp) {
                    petAttacker = sp;
                }

                amount *= SLAVE_DAMAGE_MULTIPLIER;
                // Dividing back by the multiplier shows the original amount: a logged 2.0 came
                // from 8.0.
                RenmeVioMod.LOGGER.debug("[EntityMaster] Reduced slave damage: {} -> {}",
                    amount / SLAVE_DAMAGE_MULTIPLIER, amount);
            }
        }

        // Any positive hit ends a distraction and breaks HUMAN_CHAIR or DOGWALK back to FOLLOWING
        // before punishment is considered.
        if (amount > 0) {
            stateManager.interruptDistraction();
            interruptIfVulnerable();
            syncState();
        }

        // On attack from pet: force PUNISH
        if (attackedByPet && petAttacker != null && amount > 0) {
            // Runs after interruptIfVulnerable, so a pet hit during HUMAN_CHAIR ends in PUNISH,
            // not FOLLOWING.
            triggerPunishmentForAttack(petAttacker);
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Trigger punishment in response to pet attacking the master.
     * Flags the attack punishment and switches to PUNISH state.
     */
    private void triggerPunishmentForAttack(ServerPlayer pet) {
        // Already punishing
        if (stateManager.getCurrentState() == MasterState.PUNISH) return;

        // The early return above keeps repeated hits during PUNISH from repeating the dialogue or
        // re-setting the flag.
        RenmeVioMod.LOGGER.info("[EntityMaster] {} attacked by pet {} - triggering attack punishment",
            this.getDamselName(), pet.m_7755_().getString());

        DialogueBridge.talkTo(this, pet, "punishment.attacked");
        // Set flag so goals can pick up the attack punishment context
        this.pendingAttackPunishment = true;
        setMasterState(MasterState.PUNISH);
    }

    /**
     * Only HUMAN_CHAIR and DOGWALK count as interruptible; other states ignore damage here.
     */
    private void interruptIfVulnerable() {
        MasterState current = stateManager.getCurrentState();
        if (current == MasterState.HUMAN_CHAIR || current == MasterState.DOGWALK) {
            RenmeVioMod.LOGGER.info("[EntityMaster] {} interrupted {} due to taking damage",
                this.getDamselName(), current);
            setMasterState(MasterState.FOLLOWING);
        }
    }

    /**
     * Zero or negative damage is ignored, and only HUMAN_CHAIR reacts; the master gets up and
     * returns to FOLLOWING.
     */
    public void onPetHurt(DamageSource source, float amount) {
        if (amount <= 0) return;

        MasterState current = stateManager.getCurrentState();
        if (current == MasterState.HUMAN_CHAIR) {
            RenmeVioMod.LOGGER.info("[EntityMaster] {} getting up - pet was hurt", this.getDamselName());
            ServerPlayer pet = getPetPlayer();
            if (pet != null) {
                DialogueBridge.talkTo(this, pet, "petplay.human_chair_end");
            }
            setMasterState(MasterState.FOLLOWING);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The pet is freed before the parent handling runs, and only if the pet is online when the
        // master dies.
        ServerPlayer pet = getPetPlayer();
        if (pet != null) {
            freePet(pet);
        }
        super.m_6667_(source);
    }

    // ========================================================================
    // Pet player management
    // ========================================================================

    @Nullable
    public ServerPlayer getPetPlayer() {
        // Resolves the stored UUID through the server's player list, so it returns null both for
        // an offline pet and outside a ServerLevel.
        UUID petUUID = stateManager.getPetPlayerUUID();
        if (petUUID == null) return null;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_7654_().m_6846_().m_11259_(petUUID);
        }
        return null;
    }

    /**
     * Replaces any earlier pet without cleanup, starts in FOLLOWING with a fresh distraction
     * timer, and syncs right away.
     */
    public void setPetPlayer(ServerPlayer player) {
        stateManager.setPetPlayerUUID(player.m_20148_());
        stateManager.setCurrentState(MasterState.FOLLOWING);
        stateManager.initializeDistractionTimer();
        syncState();
    }

    public boolean hasPet() {
        return stateManager.hasPet();
    }

    public boolean isPetPlayer(Player player) {
        if (player == null) return false;
        UUID petUUID = stateManager.getPetPlayerUUID();
        return petUUID != null && petUUID.equals(player.m_20148_());
    }

    // ========================================================================
    // Accessors for Goals
    // ========================================================================

    @Nullable public MasterPlaceBlockGoal getPlaceBlockGoal() { return placeBlockGoal; }
    @Nullable public MasterDogwalkGoal getDogwalkGoal() { return dogwalkGoal; }

    /**
     * Stored on the entity as well as pushed to the goal, so the mode is kept even while the goal
     * reference is null.
     */
    public void setDogwalkMode(boolean masterLeads) {
        this.dogwalkMasterLeads = masterLeads;
        if (dogwalkGoal != null) dogwalkGoal.setMasterLeads(masterLeads);
    }

    public boolean isDogwalkMasterLeads() { return dogwalkMasterLeads; }

    // ========================================================================
    // Task Assignment
    // ========================================================================

    public boolean hasActiveTask() { return currentTask != null; }
    @Nullable public PetTask getCurrentTask() { return currentTask; }

    /**
     * Only the task is set; start position and requested item are set separately by their own
     * setters.
     */
    public void setActiveTask(PetTask task) {
        this.currentTask = task;
        RenmeVioMod.LOGGER.debug("[EntityMaster] {} set active task: {}", getDamselName(), task);
    }

    public void clearActiveTask() {
        RenmeVioMod.LOGGER.debug("[EntityMaster] {} cleared task: {}", getDamselName(), currentTask);
        this.currentTask = null;
        this.taskStartPosition = null;
        this.requestedItem = null;
    }

    @Nullable public Vec3 getTaskStartPosition() { return taskStartPosition; }
    public void setTaskStartPosition(Vec3 position) { this.taskStartPosition = position; }
    @Nullable public Item getRequestedItem() { return requestedItem; }
    public void setRequestedItem(Item item) { this.requestedItem = item; }
    @Nullable public MasterTaskAssignGoal getTaskAssignGoal() { return taskAssignGoal; }

    /**
     * Accepts only during FETCH_ITEM or DEMAND with a requested item set; items are compared by
     * identity, so any stack of the requested Item matches regardless of its NBT.
     */
    public boolean handleFetchItemGive(Item item) {
        if (currentTask != PetTask.FETCH_ITEM && currentTask != PetTask.DEMAND) return false;
        if (requestedItem == null) return false;

        // A match completes the task even if the pet is offline; only the dialogue and log need
        // the pet.
        if (item == requestedItem) {
            ServerPlayer pet = getPetPlayer();
            if (pet != null) {
                String successDialogue = currentTask == PetTask.DEMAND
                    ? "petplay.demand_success" : "petplay.fetch_success";
                DialogueBridge.talkTo(this, pet, successDialogue);
                RenmeVioMod.LOGGER.info("[EntityMaster] {} received requested item from {}",
                    this.getDamselName(), pet.m_7755_().getString());
            }
            clearActiveTask();
            setMasterState(MasterState.FOLLOWING);
            return true;
        } else {
            ServerPlayer pet = getPetPlayer();
            if (pet != null) {
                DialogueBridge.talkTo(this, pet, "petplay.fetch_wrong");
            }
            return false;
        }
    }

    // ========================================================================
    // Leash Management
    // ========================================================================

    public void attachLeashToPet() {
        // Does nothing for an offline pet or a player object without the leash mixin interface.
        ServerPlayer pet = getPetPlayer();
        if (pet == null) return;
        if (pet instanceof IPlayerLeashAccess access) {
            access.renmevio$attachLeash(this);
            RenmeVioMod.LOGGER.debug("[EntityMaster] {} attached leash to {}", getDamselName(), pet.m_7755_().getString());
        }
    }

    public void detachLeashFromPet() {
        ServerPlayer pet = getPetPlayer();
        if (pet == null) return;
        if (pet instanceof IPlayerLeashAccess access) {
            // Only acts when the pet is leashed.
            if (access.renmevio$isLeashed()) {
                access.renmevio$detachLeash();
                RenmeVioMod.LOGGER.debug("[EntityMaster] {} detached leash from {}", getDamselName(), pet.m_7755_().getString());
            }
        }
    }

    public boolean isPetLeashed() {
        ServerPlayer pet = getPetPlayer();
        if (pet == null) return false;
        if (pet instanceof IPlayerLeashAccess access) {
            // Requires this master to be the holder; a pet leashed to another holder reads as
            // false.
            return access.renmevio$isLeashed() && access.renmevio$getLeashHolder() == this;
        }
        return false;
    }

    // ========================================================================
    // Engagement & Cold Shoulder
    // ========================================================================

    public void markEngagement() { this.lastEngagementTime = this.m_9236_().m_46467_(); }

    /**
     * Returns 0 below 600 idle ticks, 5 above 1800, otherwise 1; with the last engagement at tick
     * 1000, tick 1500 gives 0, tick 2000 gives 1 and tick 3000 gives 5.
     */
    public float getEngagementMultiplier() {
        long idle = this.m_9236_().m_46467_() - lastEngagementTime;
        if (idle < MIN_ENGAGEMENT_GAP) return 0.0f;
        if (idle > MAX_IDLE_BEFORE_BOOST) return 5.0f;
        return 1.0f;
    }

    public boolean isGivingColdShoulder() {
        // With coldShoulderUntil 1200 the pet is ignored through tick 1199 and heard again at
        // 1200.
        return coldShoulderUntil > 0 && this.m_9236_().m_46467_() < coldShoulderUntil;
    }

    public void startColdShoulder(int durationTicks) {
        // Counts from the current level tick and replaces any running cold shoulder instead of
        // extending it.
        this.coldShoulderUntil = this.m_9236_().m_46467_() + durationTicks;
    }

    // ========================================================================
    // Pet Collar
    // ========================================================================

    /**
     * Place a choke collar around the player's neck.
     */
    public void putPetCollar(ServerPlayer player) {
        // Players with no kidnapped state are skipped entirely, so no collar is made.
        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        ItemStack chokeCollar = new ItemStack((ItemLike) ModItems.CHOKE_COLLAR.get());

        // All pet-play settings are applied only when the registered item is an ItemChokeCollar;
        // otherwise a plain stack is still put on.
        if (chokeCollar.m_41720_() instanceof ItemChokeCollar collar) {
            collar.setCurrentResistance(chokeCollar, PET_COLLAR_RESISTANCE);
            collar.setLocked(chokeCollar, true);
            collar.setLockable(chokeCollar, false);
            collar.setCanBeStruggledOut(chokeCollar, true);
            collar.addOwner(chokeCollar, this.m_20148_(), this.getDamselName());
            // These two tags are what hasPetCollar and getMasterUUID read later, and what freePet
            // removes.
            chokeCollar.m_41784_().m_128379_("petPlayMode", true);
            chokeCollar.m_41784_().m_128362_("masterUUID", this.m_20148_());
        }

        // Replaces whatever collar the player wore.
        state.replaceCollar(chokeCollar, true);
        RenmeVioMod.LOGGER.info("[EntityMaster] {} put choke collar on {}",
            this.getDamselName(), player.m_7755_().getString());
    }

    /**
     * Free a pet from their collar and state.
     */
    public void freePet(ServerPlayer player) {
        RenmeVioMod.LOGGER.info("[EntityMaster] {} freed pet {}",
            this.getDamselName(), player.m_7755_().getString());

        // The pet link is cleared and synced first, so later calls during this method already see
        // no pet.
        stateManager.clearPet();
        syncState();

        // Cleanup temp items
        MasterRandomEventGoal.cleanupExpiredTempItems(player, Long.MAX_VALUE);

        // Remove petPlayMode from collar and unlock
        ItemStack collarStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        // The collar stays on; only the pet-play tags are removed and the lock settings flipped
        // back.
        if (!collarStack.m_41619_()) {
            CompoundTag tag = collarStack.m_41783_();
            if (tag != null) {
                tag.m_128473_("petPlayMode");
                tag.m_128473_("masterUUID");
            }
            if (collarStack.m_41720_() instanceof ItemCollar collar) {
                collar.setLocked(collarStack, false);
                collar.setLockable(collarStack, true);
            }
        }

        player.m_213846_(Component.m_237113_(
            "You are free! Your master " + this.getDamselName() + " is gone."
        ).m_130948_(Style.f_131099_.m_178520_(0x00FF00)));
    }

    /**
     * Static so it works from any player without a master instance; a collar without the
     * petPlayMode tag does not count.
     */
    public static boolean hasPetCollar(Player player) {
        ItemStack collarStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        if (collarStack.m_41619_()) return false;
        CompoundTag tag = collarStack.m_41783_();
        return tag != null && tag.m_128471_("petPlayMode");
    }

    /**
     * Writes with the create-if-missing tag getter, so the tags are written even on a collar that
     * had no tag yet.
     */
    private void syncDataToCollar(ServerPlayer pet) {
        ItemStack collarStack = BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.COLLAR);
        if (collarStack.m_41619_()) return;

        CompoundTag tag = collarStack.m_41784_();
        tag.m_128359_("masterVariantId", this.getKidnapperVariantId());
        tag.m_128359_("masterState", this.getStateManager().serializeState());
        tag.m_128359_("masterName", this.getDamselName());
        tag.m_128379_("masterDataValid", true);
    }

    @Nullable
    public static UUID getMasterUUID(Player player) {
        // Reads the UUID written by putPetCollar; an empty slot, a missing tag or a missing key
        // all give null.
        ItemStack collarStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        if (collarStack.m_41619_()) return null;
        CompoundTag tag = collarStack.m_41783_();
        if (tag != null && tag.m_128403_("masterUUID")) return tag.m_128342_("masterUUID");
        return null;
    }

    // ========================================================================
    // State Manager Access
    // ========================================================================

    public MasterStateManager getStateManager() { return stateManager; }

    /**
     * Preferred way to change state: a direct stateManager change leaves the synced data and
     * tracking clients behind until the next syncState.
     */
    public void setMasterState(MasterState state) {
        stateManager.setCurrentState(state);
        syncState();
    }

    // ========================================================================
    // Pending Punishment
    // ========================================================================

    /**
     * Consume the pending forced punishment type.
     */
    @Nullable
    public PunishmentType consumeForcedPunishment() {
        // Read-and-clear: a second call right after the first returns null.
        PunishmentType type = pendingForcedPunishment;
        pendingForcedPunishment = null;
        return type;
    }

    /**
     * Consume the pending attack punishment flag, set when the pet attacked the master.
     */
    public boolean consumeAttackPunishment() {
        // Read-and-clear: the first caller after an attack gets true, later callers false until
        // the pet attacks again.
        boolean pending = pendingAttackPunishment;
        pendingAttackPunishment = false;
        return pending;
    }

    // ========================================================================
    // NBT
    // ========================================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        // Optional values are written only when present, and the load side checks each key, so a
        // missing key leaves the field at its current value.
        super.m_7380_(tag);

        tag.m_128359_(NBT_MASTER_STATE, stateManager.serializeState());
        String petUUID = stateManager.serializePetUUID();
        if (petUUID != null) tag.m_128359_(NBT_PET_UUID, petUUID);

        if (currentTask != null) tag.m_128359_(NBT_CURRENT_TASK, currentTask.name());
        if (taskStartPosition != null) {
            tag.m_128347_("TaskStartPosX", taskStartPosition.f_82479_);
            tag.m_128347_("TaskStartPosY", taskStartPosition.f_82480_);
            tag.m_128347_("TaskStartPosZ", taskStartPosition.f_82481_);
        }
        if (requestedItem != null) {
            // Items are stored by registry name, so the value survives reloads that change
            // in-memory item objects.
            tag.m_128359_(NBT_REQUESTED_ITEM, ForgeRegistries.ITEMS.getKey(requestedItem).toString());
        }
        tag.m_128379_(NBT_DOGWALK_MASTER_LEADS, dogwalkMasterLeads);
        tag.m_128356_(NBT_LAST_ENGAGEMENT, lastEngagementTime);
        tag.m_128356_(NBT_COLD_SHOULDER_UNTIL, coldShoulderUntil);

        // The placed block position is saved only while the goal exists and holds one.
        if (placeBlockGoal != null) {
            BlockPos placedPos = placeBlockGoal.getPlacedBlockPos();
            if (placedPos != null) {
                tag.m_128405_("PlacedBlockPosX", placedPos.m_123341_());
                tag.m_128405_("PlacedBlockPosY", placedPos.m_123342_());
                tag.m_128405_("PlacedBlockPosZ", placedPos.m_123343_());
            }
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // Each key is guarded, so saves without master fields load with the constructor defaults.
        if (tag.m_128441_(NBT_MASTER_STATE)) stateManager.deserializeState(tag.m_128461_(NBT_MASTER_STATE));
        if (tag.m_128441_(NBT_PET_UUID)) stateManager.deserializePetUUID(tag.m_128461_(NBT_PET_UUID));

        if (tag.m_128441_(NBT_CURRENT_TASK)) {
            // An unknown task name becomes no task instead of failing the whole load.
            try { currentTask = PetTask.valueOf(tag.m_128461_(NBT_CURRENT_TASK)); }
            catch (IllegalArgumentException e) { currentTask = null; }
        }
        if (tag.m_128441_("TaskStartPosX")) {
            taskStartPosition = new Vec3(tag.m_128459_("TaskStartPosX"), tag.m_128459_("TaskStartPosY"), tag.m_128459_("TaskStartPosZ"));
        }
        if (tag.m_128441_(NBT_REQUESTED_ITEM)) {
            requestedItem = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(tag.m_128461_(NBT_REQUESTED_ITEM)));
        }
        if (tag.m_128441_(NBT_DOGWALK_MASTER_LEADS)) dogwalkMasterLeads = tag.m_128471_(NBT_DOGWALK_MASTER_LEADS);
        if (tag.m_128441_(NBT_LAST_ENGAGEMENT)) lastEngagementTime = tag.m_128454_(NBT_LAST_ENGAGEMENT);
        if (tag.m_128441_(NBT_COLD_SHOULDER_UNTIL)) coldShoulderUntil = tag.m_128454_(NBT_COLD_SHOULDER_UNTIL);

        // After restoring the position the goal cleans up the orphaned block, so it is applied
        // only when the goal already exists.
        if (tag.m_128441_("PlacedBlockPosX") && placeBlockGoal != null) {
            BlockPos placedPos = new BlockPos(tag.m_128451_("PlacedBlockPosX"), tag.m_128451_("PlacedBlockPosY"), tag.m_128451_("PlacedBlockPosZ"));
            placeBlockGoal.setPlacedBlockPos(placedPos);
            placeBlockGoal.cleanupOrphanedBlock();
        }
    }

    // ========================================================================
    // Cleanup on removal
    // ========================================================================

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Cleanup runs only when the level's f_46443_ flag is unset, and always before the parent
        // removal.
        if (!this.m_9236_().f_46443_) {
            // A master removed mid-chair would otherwise leave the pet posed, so the chair bind
            // and two effects are taken off here.
            if (stateManager.getCurrentState() == MasterState.HUMAN_CHAIR) {
                ServerPlayer pet = getPetPlayer();
                if (pet != null) {
                    PlayerBindState bindState = PlayerBindState.getInstance(pet);
                    if (bindState != null && bindState.isRenmeVio()) {
                        ItemStack bind = bindState.getCurrentBind();
                        if (!bind.m_41619_()) {
                            CompoundTag tag = bind.m_41783_();
                            // Only a bind tagged humanChairMode is removed, leaving any other bind
                            // the pet wears in place.
                            if (tag != null && tag.m_128471_("humanChairMode")) {
                                bindState.takeBindOff();
                            }
                        }
                    }
                    pet.m_21195_(MobEffects.f_19597_);
                    pet.m_21195_(MobEffects.f_19603_);
                    RenmeVioMod.LOGGER.info("[EntityMaster] {} cleanup: removed human chair pose from pet", this.getDamselName());
                }
            }
            detachLeashFromPet();
            // Leash detach runs for every removal reason; the session end needs only the UUID, so
            // it works for an offline pet too.
            UUID petUUID = stateManager.getPetPlayerUUID();
            if (petUUID != null) {
                MiniGameSessionManager.getInstance().endContinuousStruggleSession(petUUID, false);
                RenmeVioMod.LOGGER.info("[EntityMaster] {} cleanup: detached leash and ended struggle session for pet {}",
                    this.getDamselName(), petUUID.toString().substring(0, 8));
            }
        }
        super.m_142687_(reason);
    }

    // ========================================================================
    // MasterStateHost — single-instance lightweight implementation
    // ========================================================================

    /**
     * Inner class to implement IMasterStateHost.
     */
    private class MasterStateHost implements IMasterStateHost {

        /**
         * Bridges the manager back to this entity, so the manager needs no direct entity
         * reference.
         */
        @Override
        public String getDamselName() {
            return EntityMaster.this.getDamselName();
        }

        @Override
        public long getCurrentTick() {
            // Same level time used by markEngagement and the cold shoulder, so all timers share
            // one clock.
            return EntityMaster.this.m_9236_().m_46467_();
        }

        @Override
        public void onDistracted() {
            RenmeVioMod.LOGGER.debug("[EntityMaster] {} became distracted", getDamselName());
        }

        @Override
        public void onDistractionEnd() {
            RenmeVioMod.LOGGER.debug("[EntityMaster] {} is no longer distracted", getDamselName());
        }

        @Override
        public void onStruggleDetected() {
            // Actual resistance reset is done in resetCollarResistance()
        }
    }

    // ========================================================================
    // Sitting pose & human chair (keeps vanilla turning and pushing out of the way)
    // ========================================================================

    @Override
    protected float m_5632_(float yRot, float animStep) {
        // Returns animStep without calling the parent, so the parent's turning logic is skipped
        // while sitting.
        if (this.isSitting()) {
            // Lock body rotation to the current facing while sitting
            this.f_20883_ = this.m_146908_();
            this.f_20884_ = this.f_19859_;
            return animStep;
        }
        return super.m_5632_(yRot, animStep);
    }

    @Override
    public boolean m_6094_() {
        // Uses the synced state so the check gives the same answer wherever the synced data has
        // arrived; in HUMAN_CHAIR it returns false instead of the parent's answer.
        if (this.getMasterState() == MasterState.HUMAN_CHAIR) return false;
        return super.m_6094_();
    }

    @Override
    protected void m_6138_() {
        // Skips the parent while in HUMAN_CHAIR.
        if (this.getMasterState() == MasterState.HUMAN_CHAIR) return;
        super.m_6138_();
    }
}
