package com.renmevio.remake.entities;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.IDialogueSpeaker;
import com.renmevio.remake.entities.damsel.components.DamselAIController;
import com.renmevio.remake.entities.damsel.components.DamselAnimationController;
import com.renmevio.remake.entities.damsel.components.DamselAppearance;
import com.renmevio.remake.entities.damsel.components.DamselBondageManager;
import com.renmevio.remake.entities.damsel.components.DamselDataSerializer;
import com.renmevio.remake.entities.damsel.components.DamselDialogueHandler;
import com.renmevio.remake.entities.damsel.components.DamselInventoryManager;
import com.renmevio.remake.entities.damsel.components.DamselPersonalitySystem;
import com.renmevio.remake.entities.damsel.hosts.AIHost;
import com.renmevio.remake.entities.damsel.hosts.AnimationHost;
import com.renmevio.remake.entities.damsel.hosts.BondageHost;
import com.renmevio.remake.entities.damsel.hosts.DialogueHost;
import com.renmevio.remake.entities.damsel.hosts.PersonalityTickContextHost;
import com.renmevio.remake.entities.skins.DamselSkinManager;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.IHasBlindingEffect;
import com.renmevio.remake.items.base.IHasGaggingEffect;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.ModGameRules;
import com.renmevio.remake.util.RestraintUtils;
import com.renmevio.remake.util.RenmeVioSounds;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Damsel NPC entity.
 * Appearance, inventory, bondage, personality, AI, animation, dialogue and
 * persistence are handled by component classes this entity delegates to.
 */
public class EntityDamsel extends PathfinderMob
    implements I_Kidnapped, ISkinnedEntity, MenuProvider, IAnimatedPlayer, IDialogueSpeaker {

    // ========== ENTITY DATA ACCESSORS ==========

    public static final EntityDataAccessor<String> DATA_DAMSEL_NAME =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<String> DATA_VARIANT_ID =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<ItemStack> DATA_BIND =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);
    public static final EntityDataAccessor<ItemStack> DATA_GAG =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);
    public static final EntityDataAccessor<ItemStack> DATA_BLINDFOLD =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);
    public static final EntityDataAccessor<ItemStack> DATA_EARPLUGS =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);
    public static final EntityDataAccessor<ItemStack> DATA_COLLAR =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);
    public static final EntityDataAccessor<ItemStack> DATA_CLOTHES =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);
    public static final EntityDataAccessor<ItemStack> DATA_MITTENS =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);
    public static final EntityDataAccessor<Boolean> DATA_SLIM_ARMS =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<String> DATA_GENDER =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<String> DATA_PERSONALITY_TYPE =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<String> DATA_ACTIVE_COMMAND =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<Boolean> DATA_SITTING =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> DATA_KNEELING =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> DATA_STRUGGLING =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<ItemStack> DATA_MAIN_HAND =
        SynchedEntityData.m_135353_(EntityDamsel.class, EntityDataSerializers.f_135033_);

    // ========== COMPONENT REFERENCES ==========

    private final DamselAppearance appearance;
    private final DamselInventoryManager inventoryManager;
    private final DamselBondageManager bondageManager;
    /**
     * Field initializers run after super() returns, so this tracker is also null during the super
     * constructor.
     */
    private final DamselRewardTracker rewardTracker = new DamselRewardTracker(this);

    // Built in the constructor body, after super() has returned
    private DamselPersonalitySystem personalitySystem;
    /**
     * Stays null while the super constructor runs, which is why m_8099_ checks it before
     * registering goals.
     */
    private DamselAIController aiController;
    private DamselAnimationController animationController;
    private DamselDialogueHandler dialogueHandler;
    private DamselDataSerializer serializer;

    // ========== CONSTRUCTOR ==========

    public EntityDamsel(EntityType<? extends EntityDamsel> type, Level level) {
        super(type, level);

        this.m_21553_(false);

        // Initialize components
        this.appearance = new DamselAppearance(this);
        this.inventoryManager = new DamselInventoryManager(this);
        this.bondageManager = new DamselBondageManager(this,
            new BondageHost(this));

        this.personalitySystem = new DamselPersonalitySystem(this,
            new PersonalityTickContextHost(this));
        this.aiController = new DamselAIController(this,
            new AIHost(this));
        this.animationController = new DamselAnimationController(
            new AnimationHost(this));
        this.dialogueHandler = new DamselDialogueHandler(
            new DialogueHost(this));
        // Every component exists from here on; the m_8099_ call below depends on aiController
        // being set.
        this.serializer = new DamselDataSerializer(this);

        // Register AI goals now that the AI controller exists, unless a subclass's override
        // already registered its own from the super constructor
        if (this.f_21345_.m_148105_().isEmpty()) this.m_8099_();

        // Only ground navigation gets these options; any other navigation type is left as the
        // super class built it.
        if (this.m_21573_() instanceof GroundPathNavigation groundNav) {
            groundNav.m_26477_(true);
            groundNav.m_148214_(true);
        }

        // Set pathfinding costs to 0 for special blocks
        this.m_21441_(BlockPathTypes.POWDER_SNOW, 0.0F);
        // A zero cost lets paths cross these blocks like open ground; a negative value would
        // instead mark them impassable.
        this.m_21441_(BlockPathTypes.LEAVES, 0.0F);
        this.m_21441_(BlockPathTypes.DANGER_POWDER_SNOW, 0.0F);
    }

    /**
     * Server-side spawn setup once the entity joins the world:
     * assigns a variant if none is set and initializes the personality if missing.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Runs only on the server and only while the variant ID is empty, so an entity that
        // already has a variant keeps it.
        if (!this.m_9236_().f_46443_ && this.appearance.getVariantId().isEmpty()) {
            // Determine gender: GameRule override > Server config override
            Gender preferredGender = null;

            // Check GameRule first
            int gameRuleMode = ModGameRules.getSpawnGenderMode(this.m_9236_().m_46469_());
            // Game rule values other than 1 and 2 defer to the server config below.
            if (gameRuleMode == 1) { // female only
                preferredGender = Gender.FEMALE;
            } else if (gameRuleMode == 2) { // male only
                preferredGender = Gender.MALE;
            } else {
                // Fallback to server config
                ModConfig.ServerConfig.SpawnGenderMode configMode = ModConfig.SERVER.spawnGenderMode.get();
                // Any config mode other than the two single-gender modes leaves preferredGender
                // null.
                if (configMode == ModConfig.ServerConfig.SpawnGenderMode.FEMALE_ONLY) {
                    preferredGender = Gender.FEMALE;
                } else if (configMode == ModConfig.ServerConfig.SpawnGenderMode.MALE_ONLY) {
                    preferredGender = Gender.MALE;
                }
                // null = no gender preference
            }

            // Select a variant for this entity based on UUID + gender
            DamselVariant variant = DamselSkinManager.CORE.getVariantForEntity(
                this.m_20148_(), preferredGender);
            this.setVariant(variant);
            RenmeVioMod.LOGGER.debug("[EntityDamsel] Spawned with variant: {}", variant.id());
        }

        // Initialize personality if none exists yet
        if (!this.m_9236_().f_46443_ && this.personalitySystem.getPersonalityState() == null) {
            // getPersonalityState() can also create the personality lazily; this call just does it
            // at spawn.
            this.personalitySystem.initializePersonality();
        }
    }

    // ========= DATA SYNCHRONIZATION =========

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Clients show these defaults until the server syncs real values; an empty variant ID
        // means no variant is assigned yet.
        this.f_19804_.m_135372_(DATA_DAMSEL_NAME, "");
        this.f_19804_.m_135372_(DATA_VARIANT_ID, "");
        this.f_19804_.m_135372_(DATA_BIND, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_GAG, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_BLINDFOLD, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_EARPLUGS, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_COLLAR, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_CLOTHES, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_MITTENS, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_SLIM_ARMS, false); // Default: wide arms
        this.f_19804_.m_135372_(DATA_GENDER, Gender.FEMALE.m_7912_()); // Default: female
        // Placeholder strings until the personality system writes the real type and command.
        this.f_19804_.m_135372_(DATA_PERSONALITY_TYPE, "UNKNOWN");
        this.f_19804_.m_135372_(DATA_ACTIVE_COMMAND, "NONE");
        this.f_19804_.m_135372_(DATA_SITTING, false);
        this.f_19804_.m_135372_(DATA_KNEELING, false);
        this.f_19804_.m_135372_(DATA_STRUGGLING, false);
        this.f_19804_.m_135372_(DATA_MAIN_HAND, ItemStack.f_41583_);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Vanilla handling runs first; only a DATA_VARIANT_ID change drops the cached variant, and
        // other keys are ignored.
        super.m_7350_(key);
        // Invalidate variant cache when variant ID changes (e.g. data sync from server).
        if (DATA_VARIANT_ID.equals(key)) {
            this.appearance.invalidateVariantCache();
        }
    }

    // ========== AI GOALS ==========

    /**
     * Register AI goals via DamselAIController.
     * Called from constructor (registerGoals call at constructor end).
     */
    protected void m_8099_() {
        // Also invoked from the super constructor before the AI controller exists;
        // goals are registered once the constructor calls this again.
        if (this.aiController == null) {
            // Without this guard the early call from the super constructor would dereference a
            // null controller.
            return;
        }
        // Goals and targets are passed together so the controller fills both selectors in one
        // call.
        this.aiController.registerGoals(this.f_21345_, this.f_21346_);
    }

    // ========= ATTRIBUTES =========

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0D)
            .m_22268_(Attributes.f_22279_, 0.25D)  // Normal walking speed
            .m_22268_(Attributes.f_22278_, 0.7D)   // 70% knockback resistance
            .m_22268_(Attributes.f_22277_, 60.0D); // Follow range
    }

    // ========= BEHAVIOR =========

    /**
     * Prevent despawning - NPCs are persistent world entities.
     */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Always reports this NPC as persistence-required.
     */
    public boolean m_21532_() {
        return true;
    }

    @Override
    public void m_8119_() {
        // Animation bookkeeping before the vanilla tick
        this.animationController.tickAnimationBeforeSuperTick();

        // Animation bookkeeping must run before the vanilla tick and dog-pose smoothing after it.
        super.m_8119_();

        // Smooth rotation transition for DOG pose entity rotation
        this.animationController.tickDogPoseRotationSmoothing();

        // Stop here if the animation controller asks to skip the rest of the tick
        if (this.animationController.tickAnimationStack()) {
            // An early return skips captor restore, AI and every personality step below for this
            // tick only.
            return;
        }

        // Restore captor from the UUID loaded from NBT
        this.bondageManager.restoreCaptorFromUUID();

        // ========== CALL FOR HELP ==========
        this.aiController.tickCallForHelp();

        // ========== LEASH/DRAG LOGIC ==========
        this.aiController.tickLeashTraction();

        // ========== PERSONALITY SYSTEM ==========
        this.personalitySystem.tickPersonality();

        // ========== IDLE DIALOGUE ==========
        this.personalitySystem.tickIdleDialogue();

        // ========== APPROACH DETECTION ==========
        // Check if players are close and trigger appropriate reactions
        this.personalitySystem.tickApproachDetection();

        // ========== ENVIRONMENT DIALOGUE ==========
        // Trigger contextual dialogue based on in-game situations
        this.personalitySystem.tickEnvironmentDialogue();
    }

    // ========== CALL FOR HELP ==========

    public boolean canCallForHelp() {
        return true;
    }

    // ========= APPEARANCE =========

    /**
     * Get the current variant assigned to this damsel.
     * Returns null if no variant is assigned yet.
     */
    @Nullable
    public DamselVariant getVariant() {
        return appearance.getVariant();
    }

    /**
     * Set the variant for this damsel.
     * Called during spawn to assign a variant.
     *
     * @param variant The variant to assign
     */
    public void setVariant(DamselVariant variant) {
        appearance.setVariant(variant);
    }

    /**
     * Get the current variant ID (empty if not set).
     */
    public String getVariantId() {
        return appearance.getVariantId();
    }

    /**
     * Get whether this entity should use slim (Alex) arms.
     */
    public boolean hasSlimArms() {
        return appearance.hasSlimArms();
    }

    /**
     * Set whether this entity should use slim (Alex) arms.
     */
    public void setSlimArms(boolean slimArms) {
        this.f_19804_.m_135381_(DATA_SLIM_ARMS, slimArms);
    }

    /**
     * Set the gender of this entity.
     *
     * @param gender MALE or FEMALE
     */
    public void setGender(Gender gender) {
        appearance.setGender(gender);
    }

    /**
     * Get current gender of this entity.
     *
     * @return MALE or FEMALE
     */
    public Gender getGender() {
        return appearance.getGender();
    }

    /**
     * Get the ResourceLocation for this entity's skin texture (ISkinnedEntity interface).
     *
     * @return ResourceLocation of the appropriate skin for rendering
     */
    @Override
    public ResourceLocation getSkinTexture() {
        return appearance.getSkinTexture();
    }

    // ========== NAME SYSTEM ==========

    public String getDamselName() {
        return appearance.getDamselName();
    }

    public void setDamselName(String name) {
        appearance.setDamselName(name);
    }

    // ========== BONDAGE STATE QUERIES ==========

    @Override
    public boolean isRenmeVio() {
        return bondageManager.isRenmeVio();
    }

    @Override
    public boolean isGagged() {
        return bondageManager.isGagged();
    }

    @Override
    public boolean isBlindfolded() {
        return bondageManager.isBlindfolded();
    }

    @Override
    public boolean hasEarplugs() {
        return bondageManager.hasEarplugs();
    }

    @Override
    public boolean hasCollar() {
        return bondageManager.hasCollar();
    }

    /**
     * Check if a player owns this collar.
     * Supports multiple owners.
     */
    public boolean isCollarOwner(Player player) {
        return bondageManager.isCollarOwner(player);
    }

    @Override
    public boolean hasClothes() {
        return bondageManager.hasClothes();
    }

    @Override
    public boolean hasMittens() {
        return bondageManager.hasMittens();
    }

    /**
     * Check if entity is both bound and gagged.
     */
    @Override
    public boolean isBoundAndGagged() {
        return bondageManager.isBoundAndGagged();
    }

    // ========== POSITION STATE ==========

    /**
     * Check if damsel is sitting (synced for animation).
     *
     * @return true if sitting pose should be applied
     */
    public boolean isSitting() {
        return this.f_19804_.m_135370_(DATA_SITTING);
    }

    /**
     * Set sitting state (synced to clients for animation).
     *
     * @param sitting true for sitting pose, false for standing
     */
    public void setSitting(boolean sitting) {
        // Setting sitting to false leaves kneeling untouched; only a true value clears the other
        // pose.
        this.f_19804_.m_135381_(DATA_SITTING, sitting);
        // Mutual exclusion: sitting and kneeling cannot be active simultaneously
        if (sitting) {
            this.f_19804_.m_135381_(DATA_KNEELING, false);
        }
    }

    /**
     * Check if damsel is kneeling (synced for animation).
     *
     * @return true if kneeling pose should be applied
     */
    public boolean isKneeling() {
        return this.f_19804_.m_135370_(DATA_KNEELING);
    }

    /**
     * Set kneeling state (synced to clients for animation).
     *
     * @param kneeling true for kneeling pose, false for standing
     */
    public void setKneeling(boolean kneeling) {
        // Setting kneeling to false leaves sitting untouched; only a true value clears the other
        // pose.
        this.f_19804_.m_135381_(DATA_KNEELING, kneeling);
        // Mutual exclusion: sitting and kneeling cannot be active simultaneously
        if (kneeling) {
            this.f_19804_.m_135381_(DATA_SITTING, false);
        }
    }

    /**
     * Check if captive is in any pose (sitting, kneeling, or bound dog pose).
     */
    public boolean isInPose() {
        // Dog pose comes from the bind, so this is true for a dog-pose bind even when neither flag
        // is set.
        return this.isSitting() || this.isKneeling() || this.isDogPose();
    }

    /**
     * Check if captive is tied in dog pose (quadrupedal).
     * Detected via the bind's pose type being DOG.
     */
    public boolean isDogPose() {
        ItemStack bind = this.getCurrentBind();
        // An empty bind or one that is not an ItemBind never counts as dog pose.
        if (bind.m_41720_() instanceof ItemBind itemBind) {
            return itemBind.getPoseType() == PoseType.DOG;
        }
        return false;
    }

    /**
     * Check if damsel is struggling while tied (synced for animation).
     *
     * @return true if struggling
     */
    public boolean isStruggling() {
        return this.f_19804_.m_135370_(DATA_STRUGGLING);
    }

    public void setStruggling(boolean struggling) {
        this.f_19804_.m_135381_(DATA_STRUGGLING, struggling);
    }

    // ========== BONDAGE ITEM GETTERS ==========

    @Override
    public ItemStack getCurrentBind() {
        return bondageManager.getCurrentBind();
    }

    @Override
    public ItemStack getCurrentGag() {
        return bondageManager.getCurrentGag();
    }

    @Override
    public ItemStack getCurrentBlindfold() {
        return bondageManager.getCurrentBlindfold();
    }

    @Override
    public ItemStack getCurrentEarplugs() {
        return bondageManager.getCurrentEarplugs();
    }

    @Override
    public ItemStack getCurrentCollar() {
        return bondageManager.getCurrentCollar();
    }

    @Override
    public ItemStack getCurrentClothes() {
        return bondageManager.getCurrentClothes();
    }

    @Override
    public ItemStack getCurrentMittens() {
        return bondageManager.getCurrentMittens();
    }

    // ========== PUT BONDAGE ON ==========

    @Override
    public void putBindOn(ItemStack bind) {
        bondageManager.putBindOn(bind);
    }

    @Override
    public void putGagOn(ItemStack gag) {
        bondageManager.putGagOn(gag);
    }

    @Override
    public void putBlindfoldOn(ItemStack blindfold) {
        bondageManager.putBlindfoldOn(blindfold);
    }

    @Override
    public void putEarplugsOn(ItemStack earplugs) {
        bondageManager.putEarplugsOn(earplugs);
    }

    @Override
    public void putCollarOn(ItemStack collar) {
        bondageManager.putCollarOn(collar);
    }

    @Override
    public void putClothesOn(ItemStack clothes) {
        bondageManager.putClothesOn(clothes);
    }

    @Override
    public void putMittensOn(ItemStack mittens) {
        bondageManager.putMittensOn(mittens);
    }

    // ========== TAKE BONDAGE OFF ==========

    @Override
    public ItemStack takeBindOff() {
        ItemStack current = getCurrentBind();
        // Returns EMPTY both when nothing is worn and when the bind is locked, so callers cannot
        // tell those cases apart.
        if (current.m_41619_()) return ItemStack.f_41583_;

        // Check if locked
        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) return ItemStack.f_41583_; // Can't remove locked item
        }

        // Clear the bind
        f_19804_.m_135381_(DATA_BIND, ItemStack.f_41583_);

        // Call onUnequipped for effect cleanup
        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, this);
        }

        // Remove bondage speed penalty from attribute modifier
        RestraintUtils.removeBindSpeedReduction(this);

        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} untied", getDamselName());
        return current;
    }

    @Override
    public ItemStack takeGagOff() {
        ItemStack current = getCurrentGag();
        // Same contract as takeBindOff: EMPTY for nothing worn or locked.
        if (current.m_41619_()) return ItemStack.f_41583_;

        // Check if locked
        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) return ItemStack.f_41583_;
        }

        f_19804_.m_135381_(DATA_GAG, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, this);
        }

        return current;
    }

    @Override
    public ItemStack takeBlindfoldOff() {
        ItemStack current = getCurrentBlindfold();
        if (current.m_41619_()) return ItemStack.f_41583_;

        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) return ItemStack.f_41583_;
        }

        f_19804_.m_135381_(DATA_BLINDFOLD, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, this);
        }

        return current;
    }

    @Override
    public ItemStack takeEarplugsOff() {
        ItemStack current = getCurrentEarplugs();
        if (current.m_41619_()) return ItemStack.f_41583_;

        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) return ItemStack.f_41583_;
        }

        f_19804_.m_135381_(DATA_EARPLUGS, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, this);
        }

        return current;
    }

    @Override
    public ItemStack takeCollarOff() {
        // The no-argument form always respects the lock.
        return takeCollarOff(false);
    }

    @Override
    public ItemStack takeCollarOff(boolean force) {
        ItemStack current = getCurrentCollar();
        if (current.m_41619_()) return ItemStack.f_41583_;

        // Skip lock check if forced
        if (!force && current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) return ItemStack.f_41583_;
        }

        f_19804_.m_135381_(DATA_COLLAR, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, this);
        }

        // The unlock sound plays on every successful removal, forced or not.
        RenmeVioSounds.playUnlockSound(this);

        return current;
    }

    @Override
    public ItemStack takeClothesOff() {
        ItemStack current = getCurrentClothes();
        // Clothes have no lock check and can always be removed.
        if (current.m_41619_()) return ItemStack.f_41583_;

        f_19804_.m_135381_(DATA_CLOTHES, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, this);
        }

        return current;
    }

    @Override
    public ItemStack takeMittensOff() {
        ItemStack current = getCurrentMittens();
        if (current.m_41619_()) return ItemStack.f_41583_;

        if (current.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(current)) return ItemStack.f_41583_;
        }

        f_19804_.m_135381_(DATA_MITTENS, ItemStack.f_41583_);

        if (current.m_41720_() instanceof IBondageItem bondageItem) {
            bondageItem.onUnequipped(current, this);
        }

        return current;
    }

    // ========== I_Kidnapped IMPLEMENTATION ==========

    @Override
    public String getNameFromCollar() {
        ItemStack collar = getCurrentCollar();
        if (collar.m_41619_()) {
            return getDamselName(); // Fallback to entity name
        }

        // Use the collar's custom name if it was renamed
        if (collar.m_41788_()) {
            return collar.m_41786_().getString();
        }

        return getDamselName();
    }

    @Override
    public boolean isCaptive() {
        // NPC is only "captive" while leashed
        return this.m_21523_();
    }

    @Override
    public boolean isEnslavable() {
        // NPC is enslavable if tied up and not already leashed
        if (this.m_21523_()) return false; // Already captured
        // A leashed NPC is never enslavable, even when tied.
        return isRenmeVio();
    }

    /**
     * Check if a player can leash this NPC.
     * Requires: not already leashed, and tied up or the player owns the collar.
     */
    public boolean m_6573_(net.minecraft.world.entity.player.Player player) {
        // Rules: never while leashed; any player once tied; otherwise only a listed collar owner.
        if (this.m_21523_()) return false; // Already leashed
        if (isRenmeVio()) return true;

        // Collar owners may also leash
        if (hasCollar()) {
            ItemStack collar = getCurrentCollar();
            // A collar that is not an ItemCollar grants no leash rights.
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                UUID playerUUID = player.m_20148_();
                if (collarItem.getOwners(collar).contains(playerUUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public I_Kidnapper getCaptor() {
        return bondageManager.getCaptor();
    }

    @Override
    public boolean getCapturedBy(I_Kidnapper newCaptor) {
        return bondageManager.getCapturedBy(newCaptor);
    }

    public boolean forceCapturedBy(I_Kidnapper newCaptor) {
        return bondageManager.forceCapturedBy(newCaptor);
    }

    @Override
    public void free() {
        bondageManager.free();
    }

    @Override
    public void free(boolean transportState) {
        bondageManager.free(transportState);
    }

    // ========== I_Kidnapped HELPERS ==========

    @Override
    public UUID getKidnappedUniqueId() {
        return bondageManager.getKidnappedUniqueId();
    }

    @Override
    public String getKidnappedName() {
        return bondageManager.getKidnappedName();
    }

    @Override
    public LivingEntity asLivingEntity() {
        return bondageManager.asLivingEntity();
    }

    @Override
    public void kidnappedDropItem(ItemStack stack) {
        bondageManager.kidnappedDropItem(stack);
    }

    // ========== I_Kidnapped CAPABILITY METHODS ==========

    @Override
    public boolean canBeRenmeVio() {
        return bondageManager.canBeRenmeVio();
    }

    @Override
    public boolean isTiedToPole() {
        return bondageManager.isTiedToPole();
    }

    @Override
    public boolean tieToClosestPole(int searchRadius) {
        return bondageManager.tieToClosestPole(searchRadius);
    }

    @Override
    public boolean isForSell() {
        return bondageManager.isForSell();
    }

    @Override
    @Nullable
    public ItemTask getSalePrice() {
        return bondageManager.getSalePrice();
    }

    @Override
    public void putForSale(ItemTask price) {
        bondageManager.putForSale(price);
    }

    @Override
    public void cancelSale() {
        bondageManager.cancelSale();
    }

    @Override
    public boolean canBeKidnappedByEvents() {
        return bondageManager.canBeKidnappedByEvents();
    }

    @Override
    public boolean hasLockedCollar() {
        return bondageManager.hasLockedCollar();
    }

    @Override
    public boolean hasNamedCollar() {
        return bondageManager.hasNamedCollar();
    }

    @Override
    public boolean hasClothesWithSmallArms() {
        return bondageManager.hasClothesWithSmallArms();
    }

    @Override
    public boolean hasGaggingEffect() {
        ItemStack gag = getCurrentGag();
        if (gag.m_41619_()) return false;
        // A worn gag without IHasGaggingEffect is still a gag for isGagged(), but returns false
        // here.
        return gag.m_41720_() instanceof IHasGaggingEffect;
    }

    @Override
    public boolean hasBlindingEffect() {
        ItemStack blindfold = getCurrentBlindfold();
        if (blindfold.m_41619_()) return false;
        // A worn blindfold without IHasBlindingEffect returns false here.
        return blindfold.m_41720_() instanceof IHasBlindingEffect;
    }

    @Override
    public boolean hasKnives() {
        return false;
    }

    @Override
    public ItemStack replaceBind(ItemStack newBind) {
        ItemStack oldBind = takeBindOff();
        // putBindOn is skipped when both the removed stack and the new stack are empty, or when a
        // locked bind stayed on.
        if (!isRenmeVio() && (!oldBind.m_41619_() || !newBind.m_41619_())) {
            putBindOn(newBind);
        }
        return oldBind;
    }

    @Override
    public ItemStack replaceBind(ItemStack newBind, boolean force) {
        // When force=true, bypass lock check but still fire effect cleanup
        ItemStack oldBind = force ? getCurrentBind() : takeBindOff();
        // putBindOn is skipped when both the removed stack and the new stack are empty, or when a
        // locked bind stayed on without force.
        if ((force || !isRenmeVio()) && (!oldBind.m_41619_() || !newBind.m_41619_())) {
            if (force && !oldBind.m_41619_()) {
                // Manual removal bypass: clear DataManager + fire effect cleanup
                f_19804_.m_135381_(DATA_BIND, ItemStack.f_41583_);
                if (oldBind.m_41720_() instanceof IBondageItem bondageItem) {
                    bondageItem.onUnequipped(oldBind, this);
                }
            }
            putBindOn(newBind);
        }
        return oldBind;
    }

    @Override
    public ItemStack replaceGag(ItemStack newGag) { return replaceGag(newGag, false); }

    @Override
    public ItemStack replaceGag(ItemStack newGag, boolean force) {
        // When force=true, bypass lock check
        ItemStack oldGag = force ? getCurrentGag() : takeGagOff();
        if ((force || !isGagged()) && (!oldGag.m_41619_() || !newGag.m_41619_())) {
            // The forced path only clears the synced slot; no onUnequipped callback runs here.
            if (force && !oldGag.m_41619_()) {
                // Manual removal bypass: clear DataManager
                f_19804_.m_135381_(DATA_GAG, ItemStack.f_41583_);
            }
            putGagOn(newGag);
        }
        return oldGag;
    }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold) { return replaceBlindfold(newBlindfold, false); }

    @Override
    public ItemStack replaceBlindfold(ItemStack newBlindfold, boolean force) {
        // When force=true, bypass lock check
        ItemStack oldBlindfold = force ? getCurrentBlindfold() : takeBlindfoldOff();
        if ((force || !isBlindfolded()) && (!oldBlindfold.m_41619_() || !newBlindfold.m_41619_())) {
            if (force && !oldBlindfold.m_41619_()) {
                f_19804_.m_135381_(DATA_BLINDFOLD, ItemStack.f_41583_);
            }
            putBlindfoldOn(newBlindfold);
        }
        return oldBlindfold;
    }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs) { return replaceEarplugs(newEarplugs, false); }

    @Override
    public ItemStack replaceEarplugs(ItemStack newEarplugs, boolean force) {
        // When force=true, bypass lock check
        ItemStack oldEarplugs = force ? getCurrentEarplugs() : takeEarplugsOff();
        if ((force || !hasEarplugs()) && (!oldEarplugs.m_41619_() || !newEarplugs.m_41619_())) {
            if (force && !oldEarplugs.m_41619_()) {
                f_19804_.m_135381_(DATA_EARPLUGS, ItemStack.f_41583_);
            }
            putEarplugsOn(newEarplugs);
        }
        return oldEarplugs;
    }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar) { return replaceCollar(newCollar, false); }

    @Override
    public ItemStack replaceCollar(ItemStack newCollar, boolean force) {
        // takeCollarOff(force) already handles the lock bypass, the onUnequipped callback and the
        // unlock sound.
        ItemStack oldCollar = takeCollarOff(force);
        if (!hasCollar() && (!oldCollar.m_41619_() || !newCollar.m_41619_())) {
            putCollarOn(newCollar);
        }
        return oldCollar;
    }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes) { return replaceClothes(newClothes, false); }

    @Override
    public ItemStack replaceClothes(ItemStack newClothes, boolean force) {
        ItemStack oldClothes = takeClothesOff();
        if (!oldClothes.m_41619_() || !newClothes.m_41619_()) {
            putClothesOn(newClothes);
        }
        return oldClothes;
    }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens) { return replaceMittens(newMittens, false); }

    @Override
    public ItemStack replaceMittens(ItemStack newMittens, boolean force) {
        // When force=true, bypass lock check
        ItemStack oldMittens = force ? getCurrentMittens() : takeMittensOff();
        if ((force || !hasMittens()) && (!oldMittens.m_41619_() || !newMittens.m_41619_())) {
            if (force && !oldMittens.m_41619_()) {
                f_19804_.m_135381_(DATA_MITTENS, ItemStack.f_41583_);
            }
            putMittensOn(newMittens);
        }
        return oldMittens;
    }

    @Override
    public void applyBondage(ItemStack bind, ItemStack gag, ItemStack blindfold, ItemStack earplugs, ItemStack collar, ItemStack clothes) {
        // Empty stacks skip their slot and leave whatever is already worn. Mittens are not part of
        // this call.
        if (!bind.m_41619_()) {
            putBindOn(bind);
        }
        if (!gag.m_41619_()) {
            putGagOn(gag);
        }
        if (!blindfold.m_41619_()) {
            putBlindfoldOn(blindfold);
        }
        if (!earplugs.m_41619_()) {
            putEarplugsOn(earplugs);
        }
        if (!collar.m_41619_()) {
            putCollarOn(collar);
        }
        if (!clothes.m_41619_()) {
            this.putClothesOn(clothes);
        }
        RenmeVioMod.LOGGER.info("[EntityDamsel] {} fully restrained", getDamselName());
    }

    @Override
    public void untie(boolean drop) {
        // Dropping goes through the take-off methods, so locked items stay on; the non-drop branch
        // clears every slot, locked or not, without onUnequipped callbacks.
        if (drop) {
            dropBondageItems(true);
        } else {
            // Clear synced bondage items
            f_19804_.m_135381_(DATA_BIND, ItemStack.f_41583_);
            f_19804_.m_135381_(DATA_GAG, ItemStack.f_41583_);
            f_19804_.m_135381_(DATA_BLINDFOLD, ItemStack.f_41583_);
            f_19804_.m_135381_(DATA_EARPLUGS, ItemStack.f_41583_);
            f_19804_.m_135381_(DATA_COLLAR, ItemStack.f_41583_);
            f_19804_.m_135381_(DATA_CLOTHES, ItemStack.f_41583_);
            f_19804_.m_135381_(DATA_MITTENS, ItemStack.f_41583_);
        }

        // Remove bondage speed penalty from attribute modifier
        RestraintUtils.removeBindSpeedReduction(this);

        RenmeVioMod.LOGGER.info("[EntityDamsel] {} freed from restraints", getDamselName());
    }

    @Override
    public void dropBondageItems(boolean drop) {
        // Every slot flag is true.
        dropBondageItems(drop, true, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind) {
        // Overload that delegates to full 7-param version with the rest true
        dropBondageItems(drop, dropBind, true, true, true, true, true);
    }

    @Override
    public void dropBondageItems(boolean drop, boolean dropBind, boolean dropGag,
                                  boolean dropBlindfold, boolean dropEarplugs,
                                  boolean dropCollar, boolean dropClothes) {
        // With drop false nothing is removed, whatever the slot flags say.
        if (!drop) return;

        if (dropBind) {
            // Locked items come back EMPTY from the take-off methods, so they stay equipped and
            // are not dropped.
            ItemStack bind = takeBindOff();
            if (!bind.m_41619_()) kidnappedDropItem(bind);
        }
        if (dropGag) {
            ItemStack gag = takeGagOff();
            if (!gag.m_41619_()) kidnappedDropItem(gag);
        }
        if (dropBlindfold) {
            ItemStack blindfold = takeBlindfoldOff();
            if (!blindfold.m_41619_()) kidnappedDropItem(blindfold);
        }
        if (dropEarplugs) {
            ItemStack earplugs = takeEarplugsOff();
            if (!earplugs.m_41619_()) kidnappedDropItem(earplugs);
        }
        if (dropCollar) {
            ItemStack collar = takeCollarOff();
            if (!collar.m_41619_()) kidnappedDropItem(collar);
        }
        if (dropClothes) {
            ItemStack clothes = takeClothesOff();
            if (!clothes.m_41619_()) kidnappedDropItem(clothes);
        }

        // Mittens are always dropped
        {
            // Runs regardless of every slot flag; locked mittens still stay on.
            ItemStack mittens = takeMittensOff();
            if (!mittens.m_41619_()) kidnappedDropItem(mittens);
        }
    }

    @Override
    public void dropClothes() {
        ItemStack clothes = takeClothesOff();
        if (!clothes.m_41619_()) kidnappedDropItem(clothes);
    }

    @Override
    public int getBondageItemsWhichCanBeRemovedCount() {
        int count = 0;
        // A locked collar also makes the bind count as not removable. Mittens are never counted,
        // and a locked gag, blindfold or earplugs still counts. Example: bind, gag and a locked
        // collar give 1.
        if (!getCurrentBind().m_41619_() && !hasLockedCollar()) count++;
        if (!getCurrentGag().m_41619_()) count++;
        if (!getCurrentBlindfold().m_41619_()) count++;
        if (!getCurrentEarplugs().m_41619_()) count++;
        if (!getCurrentCollar().m_41619_() && !hasLockedCollar()) count++;
        if (!getCurrentClothes().m_41619_()) count++;
        return count;
    }

    @Override
    public boolean canTakeOffClothes(net.minecraft.world.entity.player.Player player) {
        // Damsels always allow clothes changes
        return true;
    }

    // ========== ADDITIONAL I_Kidnapped METHODS ==========

    @Override
    public boolean canChangeClothes(net.minecraft.world.entity.player.Player player) {
        return true; // Damsels always allow clothes changes
    }

    @Override
    public boolean canChangeClothes() {
        return true;
    }

    @Override
    public void tighten(net.minecraft.world.entity.player.Player tightener) {
        // Sound feedback only
        if (!isRenmeVio()) return;
        // Tightening only plays a sound; no restraint state changes.
        RenmeVioSounds.playSound(this, net.minecraft.sounds.SoundEvents.f_12315_, 1.0F);
        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} tightened by {}", getDamselName(), tightener.m_7755_().getString());
    }

    @Override
    public void applyChloroform(int duration) {
        RestraintUtils.applyChloroformEffects(this, duration);
    }

    @Override
    public void shockKidnapped() { shockKidnapped("", 1.0f); }

    @Override
    public void shockKidnapped(String messageAddon, float damage) {
        RenmeVioSounds.playSound(this, net.minecraft.sounds.SoundEvents.f_12089_, 0.5F);
        // This damage goes through the m_6469_ override below, so an active bondage service can
        // cancel the shock.
        this.m_6469_(this.m_269291_().m_269425_(), damage);
        RenmeVioMod.LOGGER.debug("[EntityDamsel] {} shocked ({} damage)", getDamselName(), damage);
    }

    @Override
    public void takeBondageItemBy(com.renmevio.remake.state.I_Kidnapped taker, int slotIndex) {
        ItemStack taken = ItemStack.f_41583_;
        // Indexes 0 to 5 map to bind, gag, blindfold, earplugs, collar and clothes; any other
        // index, mittens included, does nothing.
        switch (slotIndex) {
            case 0 -> taken = takeBindOff();
            case 1 -> taken = takeGagOff();
            case 2 -> taken = takeBlindfoldOff();
            case 3 -> taken = takeEarplugsOff();
            case 4 -> taken = takeCollarOff();
            case 5 -> taken = takeClothesOff();
        }
        if (!taken.m_41619_()) {
            // The taken item is dropped through the taker, not this entity.
            taker.kidnappedDropItem(taken);
            RenmeVioMod.LOGGER.debug("[EntityDamsel] {} item taken by {}", getDamselName(), taker.getKidnappedName());
        }
    }

    @Override
    public void transferCaptivityTo(I_Kidnapper newCaptor) {
        // Only a leashed NPC with a current captor can be transferred.
        if (!isCaptive()) return;
        I_Kidnapper currentCaptor = getCaptor();
        if (currentCaptor == null) return;
        if (!currentCaptor.allowCaptiveTransfer()) {
            RenmeVioMod.LOGGER.warn("[EntityDamsel] {} transfer blocked by current captor", getDamselName());
            return;
        }
        // The old captor is released before the new one takes over.
        free(false);
        getCapturedBy(newCaptor);
        RenmeVioMod.LOGGER.info("[EntityDamsel] {} transferred to new captor", getDamselName());
    }

    // ========== IKidnapped INTERFACE METHODS ==========

    @Override
    public Entity getTransport() {
        return null;
    }

    /**
     * IKidnapped: Teleport to a position (server side only).
     */
    @Override
    public void teleportToPosition(Position position) {
        if (position == null || this.m_9236_().f_46443_) return;
        TeleportHelper.teleportEntity(this, position);
    }

    /**
     * Respawn at the collar's cell instead of dying, if the collar is linked to a cell.
     *
     * @return true if the damsel was respawned at the cell, false for a normal death
     */
    @Override
    public boolean onDeathKidnapped(Level world) {
        // Client side always reports a normal death.
        if (world.f_46443_) return false;

        ItemStack collar = getCurrentCollar();
        if (collar.m_41619_()) return false;

        if (collar.m_41720_() instanceof ItemCollar itemCollar) {
            UUID cellId = itemCollar.getCellId(collar);
            // A collar not linked to a cell means a normal death.
            if (cellId == null) return false;

            if (m_9236_() instanceof ServerLevel serverLevel) {
                CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
                CellDataV2 cell = registry.getCell(cellId);
                // A cell ID that is no longer in the registry also means a normal death.
                if (cell == null) return false;

                // Position one block above the cell spawn point, in this level's dimension
                Position cellPosition = new Position(cell.getSpawnPoint().m_7494_(), serverLevel.m_46472_());

                // Release from captor before respawning
                if (isCaptive()) {
                    // Captivity is released before the teleport, so the NPC does not arrive still
                    // tied to its captor.
                    free(false);
                }

                // Unlock all items
                unlockAllItems();

                // Heal and teleport
                this.m_21153_(this.m_21233_());
                teleportToPosition(cellPosition);

                RenmeVioMod.LOGGER.info("[EntityDamsel] {} respawned at cell instead of dying", m_7755_().getString());
                return true;
            }
        }

        return false;
    }

    /**
     * Unlock all locked bondage items (except clothes and mittens).
     */
    private void unlockAllItems() {
        // Clothes and mittens are left out, so their lock state is never changed here.
        java.util.function.Supplier<ItemStack>[] getters = new java.util.function.Supplier[]{
            this::getCurrentBind,
            this::getCurrentGag,
            this::getCurrentBlindfold,
            this::getCurrentEarplugs,
            this::getCurrentCollar
        };
        for (var getter : getters) {
            ItemStack stack = getter.get();
            if (!stack.m_41619_() && stack.m_41720_() instanceof ILockable lockable) {
                if (lockable.isLocked(stack)) {
                    // Only the lock flag changes; the items stay equipped.
                    lockable.setLocked(stack, false);
                }
            }
        }
    }

    // ========== EQUIPMENT ==========

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventoryManager.getItemBySlot(slot);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.m_181122_(stack);
        inventoryManager.setItemSlot(slot, stack);
    }

    public Iterable<ItemStack> m_6168_() {
        return inventoryManager.getArmorSlots();
    }

    public ItemStack m_21205_() {
        return inventoryManager.getMainHandItem();
    }

    public void setMainHandItem(ItemStack stack) {
        inventoryManager.setMainHandItem(stack);
    }

    // ========== COMPONENT ACCESSORS ==========

    public DamselAppearance getAppearance() {
        return appearance;
    }

    public DamselInventoryManager getInventoryManager() {
        return inventoryManager;
    }

    public DamselBondageManager getBondageManager() {
        return bondageManager;
    }

    public DamselPersonalitySystem getPersonalitySystem() {
        return personalitySystem;
    }

    public DamselRewardTracker getRewardTracker() {
        return rewardTracker;
    }

    /**
     * Check if this entity is currently in a training session.
     *
     * @return Always false
     */
    public boolean isInTrainingSession() {
        return false;
    }

    // ========== DATA PERSISTENCE ==========

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Component data is written into the same tag, after the vanilla fields.
        serializer.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Mirrors m_7380_: vanilla fields are read first, then the component data from the same
        // tag.
        serializer.load(tag);
    }

    // ========== BONDAGE SERVICE SUPPORT ==========

    /**
     * Check if bondage service is enabled for this damsel.
     */
    public boolean isBondageServiceEnabled() {
        return bondageManager.isBondageServiceEnabled();
    }

    /**
     * Get the customizable bondage service message.
     */
    public String getBondageServiceMessage() {
        return bondageManager.getBondageServiceMessage();
    }

    /**
     * Lets the bondage service handle damage first; if it does, the damage is cancelled.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Skip bondage service checks on client side
        if (!this.m_9236_().f_46443_) {
            // A service that handles the damage cancels it entirely; returning false means no
            // damage was taken.
            if (bondageManager.handleDamageWithService(source, amount)) {
                return false;
            }
        }

        // Client-side calls always reach the vanilla damage handling.
        return super.m_6469_(source, amount);
    }

    /**
     * Display name in light purple when bondage service is active.
     * Normal display name otherwise.
     */
    @Override
    public net.minecraft.network.chat.Component m_5446_()
    {
        if (bondageManager.isBondageServiceEnabled())
        {
            // While the service is on, the damsel name is shown in light purple instead of the
            // usual display name.
            return net.minecraft.network.chat.Component
                .m_237113_(getDamselName())
                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
        }

        return super.m_5446_();
    }

    // ========== DIALOGUE SYSTEM INTEGRATION ==========

    /**
     * Leash attachment offset.
     */
    protected Vec3 m_7939_() {
        // The z offset grows with entity width; a width of 0.6 gives 0.12.
        return new Vec3(0, 1.3, this.m_20205_() * 0.2);
    }

    /**
     * Show a dialogue message to a player.
     *
     * @param player The target player
     * @param message The message to show
     */
    public void talkTo(Player player, String message) {
        com.renmevio.remake.dialogue.EntityDialogueManager.talkTo(this, player, message);
    }

    /**
     * Show a dialogue line from a category.
     *
     * @param player The player who triggered the dialogue
     * @param category The dialogue category
     */
    public void talkTo(Player player, com.renmevio.remake.dialogue.EntityDialogueManager.DialogueCategory category) {
        com.renmevio.remake.dialogue.EntityDialogueManager.talkTo(this, player, category);
    }

    /**
     * Show an action message to a player.
     *
     * @param player The player to send the action to
     * @param action The action to show
     */
    public void actionTo(Player player, String action) {
        com.renmevio.remake.dialogue.EntityDialogueManager.actionTo(this, player, action);
    }

    /**
     * Show an action message from a category.
     *
     * @param player The player who triggered the action
     * @param category The dialogue category
     */
    public void actionTo(Player player, com.renmevio.remake.dialogue.EntityDialogueManager.DialogueCategory category) {
        com.renmevio.remake.dialogue.EntityDialogueManager.actionTo(this, player, category);
    }

    /**
     * Talk to all nearby players with the same message.
     *
     * @param message The message to show
     * @param radius Search radius in blocks
     */
    public void talkToPlayersInRadius(String message, int radius) {
        com.renmevio.remake.dialogue.EntityDialogueManager.talkToNearby(this, message, radius);
    }

    /**
     * Talk to all nearby players with a dialogue line from a category.
     *
     * @param category The dialogue category
     * @param radius Search radius in blocks
     */
    public void talkToPlayersInRadius(com.renmevio.remake.dialogue.EntityDialogueManager.DialogueCategory category, int radius) {
        com.renmevio.remake.dialogue.EntityDialogueManager.talkToNearby(this, category, radius);
    }

    /**
     * Talk to nearby players with a cooldown to prevent spam.
     *
     * @param category The dialogue category to display
     * @param radius Search radius in blocks
     * @return true if dialogue was sent, false if still on cooldown
     */
    public boolean talkToPlayersInRadiusWithCooldown(com.renmevio.remake.dialogue.EntityDialogueManager.DialogueCategory category, int radius) {
        return dialogueHandler.talkToPlayersInRadiusWithCooldown(category, radius);
    }

    /**
     * Show the same action message to all nearby players.
     *
     * @param action The action to show
     * @param radius Search radius in blocks
     */
    public void actionToPlayersInRadius(String action, int radius) {
        com.renmevio.remake.dialogue.EntityDialogueManager.actionToNearby(this, action, radius);
    }

    /**
     * Show an action message from a category to all nearby players.
     *
     * @param category The dialogue category
     * @param radius Search radius in blocks
     */
    public void actionToPlayersInRadius(com.renmevio.remake.dialogue.EntityDialogueManager.DialogueCategory category, int radius) {
        com.renmevio.remake.dialogue.EntityDialogueManager.actionToNearby(this, category, radius);
    }

    // ========== REWARD SYSTEM (delegated to DamselRewardTracker) ==========

    public void setSavior(@Nullable Player player) {
        rewardTracker.setSavior(player);
    }

    /**
     * Check if an entity is the savior.
     */
    public boolean isSavior(Entity entity) {
        return rewardTracker.isSavior(entity);
    }

    @Nullable
    public UUID getSaviorUUID() {
        return rewardTracker.getSaviorUUID();
    }

    public void setTiedBy(@Nullable Player player) {
        rewardTracker.setTiedBy(player);
    }

    @Nullable
    public UUID getTiedByUUID() {
        return rewardTracker.getTiedByUUID();
    }

    public boolean hasGivenReward() {
        return rewardTracker.hasGivenReward();
    }

    /**
     * Reset reward state.
     */
    public void resetRewardState() {
        rewardTracker.reset();
    }

    /**
     * Give reward to the savior.
     */
    public void rewardSavior(Player savior) {
        rewardTracker.rewardSavior(savior);
    }

    // ========== PERSONALITY SYSTEM (delegated to DamselPersonalitySystem) ==========

    /**
     * Get personality state.
     * Lazily initializes it on the server if missing.
     */
    @Nullable
    public PersonalityState getPersonalityState() {
        // On the server this getter can create the personality as a side effect; on the client it
        // returns null until data is present.
        if (this.personalitySystem.getPersonalityState() == null && !this.m_9236_().f_46443_) {
            this.personalitySystem.initializePersonality();
        }
        return this.personalitySystem.getPersonalityState();
    }

    public PersonalityType getPersonalityType() {
        return this.personalitySystem.getPersonalityType();
    }

    public void setPersonalityType(PersonalityType newType) {
        this.personalitySystem.setPersonalityType(newType);
    }

    // ========== NPC COMMAND SYSTEM (delegated to DamselPersonalitySystem) ==========

    public NpcCommand getActiveCommand() {
        return this.personalitySystem.getActiveCommand();
    }

    public long getLastWhipTime() {
        return this.personalitySystem.getLastWhipTime();
    }

    public void setLastWhipTime(long time) {
        this.personalitySystem.setLastWhipTime(time);
    }

    /**
     * Check if this Damsel has a shock collar equipped.
     */
    public boolean hasShockCollar() {
        ItemStack collar = getCurrentCollar();
        if (collar.m_41619_()) return false;
        return collar.m_41720_() instanceof com.renmevio.remake.items.ItemShockCollar;
    }

    /**
     * Give a command to this Damsel (requires collar).
     *
     * @param commander The player giving the command
     * @param command The command type
     * @param targetPos Optional target position
     * @return true if command was successfully given
     */
    public boolean giveCommand(Player commander, NpcCommand command, @Nullable BlockPos targetPos) {
        // Must have collar to receive commands
        if (!hasCollar()) {
            // Without a collar no one can give commands, owners included.
            return false;
        }

        // Check ownership - only owner can give commands
        ItemStack collar = getCurrentCollar();
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            // Only listed collar owners pass; a rejection line is spoken only when the NPC is not
            // gagged.
            if (!collarItem.getOwners(collar).contains(commander.m_20148_())) {
                // Not the owner - reject
                if (!isGagged()) {
                    com.renmevio.remake.dialogue.EntityDialogueManager.talkByDialogueId(this, commander, "command.reject.not_master");
                }
                return false;
            }
        } else {
            // Not an ItemCollar - reject
            return false;
        }

        // Reads the state directly, without the lazy initialization of getPersonalityState(), so a
        // missing personality rejects the command.
        if (personalitySystem.getPersonalityState() != null) {
            // Check personality compatibility
            if (!personalitySystem.getPersonalityState().willObeyCommand(commander, command)) {
                return false;
            }

            // The command is stored with the commander's UUID, then synced so clients see the
            // change.
            personalitySystem.getPersonalityState().setActiveCommand(command, commander.m_20148_(), targetPos);
            personalitySystem.syncPersonalityData();
            return true;
        }
        return false;
    }

    /**
     * Give a command with a secondary target.
     */
    public boolean giveCommandWithTwoTargets(Player commander, NpcCommand command, @Nullable BlockPos targetPos, @Nullable BlockPos targetPos2) {
        boolean success = giveCommand(commander, command, targetPos);
        // The second target is only applied after the primary command was accepted.
        if (success && targetPos2 != null && personalitySystem.getPersonalityState() != null) {
            personalitySystem.getPersonalityState().setCommandTarget2(targetPos2);
            personalitySystem.syncPersonalityData();
        }
        return success;
    }

    /**
     * Cancel current command.
     */
    public void cancelCommand() {
        // Without a personality state there is no command to clear and nothing is synced.
        if (personalitySystem.getPersonalityState() != null) {
            personalitySystem.getPersonalityState().clearCommand();
            personalitySystem.syncPersonalityData();
        }
    }

    // ========== NPC INVENTORY (delegated to DamselInventoryManager) ==========

    public NonNullList<ItemStack> getNpcInventory() {
        return inventoryManager.getNpcInventory();
    }

    public int getNpcInventorySize() {
        return inventoryManager.getNpcInventorySize();
    }

    public void setNpcInventorySize(int newSize) {
        inventoryManager.setNpcInventorySize(newSize);
    }

    // ========== HUNGER/FEEDING (delegated to DamselInventoryManager) ==========

    public boolean hasEdibleInInventory() {
        return inventoryManager.hasEdibleInInventory();
    }

    public boolean tryEatFromInventory() {
        return inventoryManager.tryEatFromInventory(personalitySystem.getPersonalityState());
    }

    public boolean tryEatFromChest(BlockPos chestPos) {
        return inventoryManager.tryEatFromChest(chestPos, personalitySystem.getPersonalityState());
    }

    public boolean feedByPlayer(Player player, ItemStack foodStack) {
        return inventoryManager.feedByPlayer(player, foodStack, personalitySystem.getPersonalityState());
    }

    @Override
    protected net.minecraft.world.InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Right-click with edible in hand feeds the damsel (collar owner only)
        ItemStack heldItem = player.m_21120_(hand);

        // Any edible item takes this branch first, so a feed attempt never reaches the
        // conversation or leash handling below.
        if (heldItem.m_41720_().m_41472_()) {
            // Must have a collar equipped to feed
            if (!hasCollar()) {
                // Feedback is sent only to a server player; on the client the same checks still
                // return FAIL.
                if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237113_("This NPC needs a collar before you can feed them.")
                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
                }
                return net.minecraft.world.InteractionResult.FAIL;
            }

            // Must be the collar owner
            ItemStack collar = getCurrentCollar();
            // A collar that is not an ItemCollar falls through to the checks below.
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                if (!collarItem.isOwner(collar, player)) {
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        sp.m_5661_(net.minecraft.network.chat.Component.m_237113_("You don't own this NPC's collar.")
                            .m_130940_(net.minecraft.ChatFormatting.RED), true);
                    }
                    return net.minecraft.world.InteractionResult.FAIL;
                }

                // Owner with collar feeding with edible
                if (feedByPlayer(player, heldItem)) {
                    return net.minecraft.world.InteractionResult.SUCCESS;
                } else {
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        sp.m_5661_(net.minecraft.network.chat.Component.m_237113_("This NPC can't eat that right now.")
                            .m_130940_(net.minecraft.ChatFormatting.RED), true);
                    }
                    return net.minecraft.world.InteractionResult.FAIL;
                }
            }
        }

        // Sneak + empty hand on a collared NPC opens a conversation (collar owner, server side)
        if (!this.m_9236_().m_5776_() && player.m_6144_() && heldItem.m_41619_() && hasCollar())
        {
            // Only a collar owner can open a conversation this way.
            ItemStack collar = getCurrentCollar();
            if (collar.m_41720_() instanceof ItemCollar collarItem
                && collarItem.isOwner(collar, player))
            {
                if (player instanceof net.minecraft.server.level.ServerPlayer sp)
                {
                    // If the conversation does not open, the click falls through to the leash
                    // check.
                    if (com.renmevio.remake.dialogue.conversation.ConversationManager.openConversation(this, sp))
                    {
                        return net.minecraft.world.InteractionResult.SUCCESS;
                    }
                }
            }
        }

        // Leash holder right-clicking releases the leash and clears the captor
        if (!this.m_9236_().m_5776_() && this.m_21523_() && this.m_21524_() == player) {
            // Drop the lead item unless the player is in creative mode
            this.m_21455_(true, !player.m_150110_().f_35937_);
            // The leash is dropped first, then the captor drops this captive and the stored captor
            // is cleared.
            I_Kidnapper currentCaptor = this.bondageManager.getCaptor();
            if (currentCaptor != null) {
                currentCaptor.removeCaptive(this.bondageManager, false);
                this.bondageManager.clearCaptor();
            }
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    // ========== MENU PROVIDER ==========

    @Nullable
    public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(
        int containerId, Inventory playerInventory, Player player) {
        return inventoryManager.createMenu(containerId, playerInventory, player);
    }

    // ========== RENDERER SUPPORT ==========

    /**
     * Get the animation stack for this entity.
     */
    @Override
    public AnimationStack getAnimationStack() {
        return this.animationController.getAnimationStack();
    }

    // ========== CLEANUP ==========

    @Override
    public void m_6667_(DamageSource damageSource) {
        // Registry cleanup runs only on the server and before the vanilla death handling.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            UUID uuid = this.m_20148_();

            // Release from prison cell
            CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);
            // Removes this UUID from every cell, not just the one the collar links to.
            cellRegistry.releasePrisonerFromAllCells(uuid);

            // Unregister from PrisonerManager
            PrisonerManager prisoners = PrisonerManager.get(serverLevel);
            PrisonerState state = prisoners.getState(uuid);
            // Only imprisoned or working prisoners are marked as escaped; any other state is left
            // in the manager as is.
            if (state == PrisonerState.IMPRISONED || state == PrisonerState.WORKING) {
                PrisonerService.get().escape(serverLevel, uuid, "player_death");
            }

            RenmeVioMod.LOGGER.debug("[EntityDamsel] {} died, cleaned up registries", getDamselName());
        }

        super.m_6667_(damageSource);
    }

    // ========== ANIMATION CONTROL (player-animation-lib integration) ==========

    /**
     * Get the animation applier for this entity.
     *
     * @return The animation applier from the animation controller
     */
    @Override
    public AnimationApplier playerAnimator_getAnimation() {
        return this.animationController.playerAnimator_getAnimation();
    }

    /**
     * Get a specific animation by ID.
     *
     * @param id The animation resource location
     * @return The animation for the given ID, or null if none
     */
    @Nullable
    public IAnimation playerAnimator_getAnimation(ResourceLocation id) {
        return this.animationController.playerAnimator_getAnimation(id);
    }

    /**
     * Set a specific animation by ID.
     *
     * @param id The animation resource location
     * @param animation The animation to set, or null to clear
     * @return The previous animation for the given ID, or null if none
     */
    @Nullable
    public IAnimation playerAnimator_setAnimation(ResourceLocation id, @Nullable IAnimation animation) {
        return this.animationController.playerAnimator_setAnimation(id, animation);
    }
    // ========== IDialogueSpeaker ==========

    @Override
    public String getDialogueName() {
        return getDamselName();
    }

    @Override
    public net.minecraft.world.entity.LivingEntity asEntity() {
        return this;
    }

    @Override
    public boolean isDialogueGagged() {
        return isGagged();
    }

    @Override
    public com.renmevio.remake.dialogue.SpeakerType getSpeakerType() {
        return com.renmevio.remake.dialogue.SpeakerType.DAMSEL;
    }

    @Override
    @Nullable
    public PersonalityType getSpeakerPersonality() {
        // A null check on the system itself, since it is unset while the super constructor runs.
        if (personalitySystem != null && personalitySystem.getPersonalityState() != null) {
            return personalitySystem.getPersonalityState().getPersonality();
        }
        return null;
    }

    @Override
    public int getSpeakerMood() {
        if (personalitySystem != null && personalitySystem.getPersonalityState() != null) {
            // The cast truncates the mood; 72.9 becomes 72.
            return (int) personalitySystem.getPersonalityState().getMood();
        }
        // 50 is returned whenever no personality exists.
        return 50;
    }

    @Override
    @Nullable
    public String getTargetRelation(Player player) {
        // Collar owners are addressed as master
        if (hasCollar()) {
            ItemStack collar = getCurrentCollar();
            if (collar.m_41720_() instanceof ItemCollar collarItem
                    && collarItem.isOwner(collar, player)) {
                // Any player who is not a listed owner gets null, even when the NPC has a collar.
                return "master";
            }
        }
        return null;
    }
}
