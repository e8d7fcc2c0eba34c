/*
 * Defines a kidnapper NPC built on the damsel entity that hunts targets, captures, holds and sells
 * captives, and forwards most of its behaviour to per-concern components. The constructor builds
 * each component around a host object that wraps this entity. It hands the synced-data accessors
 * to the appearance, captive and serializer components. The job, collar and capture-equipment
 * helpers are created earlier by field initializers. Server ticks drive the alert and captive
 * components, while the damage, death, removal and save/load overrides notify components around
 * the base behaviour. The class itself keeps only stolen items, collar keys, the dialogue cooldown
 * and two behaviour flags, and derives its dialogue personality and mood from theme and AI state.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.IDialogueSpeaker;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAIManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAggressionSystem;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAlertManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperAppearance;
import com.renmevio.remake.entities.kidnapper.components.KidnapperCampManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperCaptiveManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperCellManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperDataSerializer;
import com.renmevio.remake.entities.kidnapper.components.KidnapperSaleManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperStateManager;
import com.renmevio.remake.entities.kidnapper.components.KidnapperTargetSelector;
import com.renmevio.remake.entities.kidnapper.hosts.AIHost;
import com.renmevio.remake.entities.kidnapper.hosts.AggressionHost;
import com.renmevio.remake.entities.kidnapper.hosts.AlertHost;
import com.renmevio.remake.entities.kidnapper.hosts.AppearanceHost;
import com.renmevio.remake.entities.kidnapper.hosts.CampHost;
import com.renmevio.remake.entities.kidnapper.hosts.CaptiveHost;
import com.renmevio.remake.entities.kidnapper.hosts.CellHost;
import com.renmevio.remake.entities.kidnapper.hosts.DataSerializerHost;
import com.renmevio.remake.entities.kidnapper.hosts.SaleHost;
import com.renmevio.remake.entities.kidnapper.hosts.StateHost;
import com.renmevio.remake.entities.kidnapper.hosts.TargetHost;
import com.renmevio.remake.entities.skins.KidnapperSkinManager;
import com.renmevio.remake.items.ItemTaser;
import com.renmevio.remake.items.base.ItemColor;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.tasks.ItemTask;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * EntityKidnapper - NPC that hunts targets, captures them and sells captives.
 *
 * Delegates most of its logic to components, each receiving a Host object.
 *
 * @see KidnapperCaptiveManager, KidnapperAIManager, KidnapperStateManager,
 *      KidnapperCampManager, KidnapperAggressionSystem, KidnapperAlertManager,
 *      KidnapperTargetSelector, KidnapperDataSerializer
 */
public class EntityKidnapper
    extends EntityDamsel
    implements I_Kidnapper, IDialogueSpeaker {

    /**
     * Priority of captive types. Higher value = higher priority.
     */
    public enum CaptivePriority {
        /**
         * Ranks what a kidnapper is holding by the integer in each constant; only the relative
         * order matters, since comparisons go through isHigherThan and never use the raw numbers
         * elsewhere in this class.
         */
        DAMSEL(1),
        DAMSEL_SHINY(2),
        PLAYER(3);

        private final int priority;

        CaptivePriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Get the priority of a captive entity.
         */
        public static CaptivePriority fromEntity(
            net.minecraft.world.entity.LivingEntity entity
        ) {
            // The checks run from most to least specific: a player is tested first, and
            // EntityDamselShiny is tested before EntityDamsel, so a shiny damsel that is also an
            // EntityDamsel gets DAMSEL_SHINY. Because EntityKidnapper extends EntityDamsel, a
            // kidnapper passed here maps to DAMSEL. Any other living entity also falls through to
            // DAMSEL.
            if (entity instanceof net.minecraft.world.entity.player.Player) {
                return PLAYER;
            }
            if (entity instanceof EntityDamselShiny) {
                return DAMSEL_SHINY;
            }
            if (entity instanceof EntityDamsel) {
                return DAMSEL;
            }
            // Default for unknown entities
            return DAMSEL;
        }

        /**
         * Check if this priority is higher than another.
         */
        public boolean isHigherThan(CaptivePriority other) {
            // Strict comparison: PLAYER (3) is higher than DAMSEL_SHINY (2), but DAMSEL compared
            // with DAMSEL returns false, so equal ranks never count as an upgrade.
            return this.priority > other.priority;
        }
    }

    // =====================================================================
    // SYNCED DATA
    // =====================================================================

    private static final EntityDataAccessor<Boolean> DATA_HAS_CAPTIVE =
        SynchedEntityData.m_135353_(
            EntityKidnapper.class,
            EntityDataSerializers.f_135035_
        );

    /**
     * Each accessor is registered against EntityKidnapper.class and gets its default in m_8097_;
     * the same accessor objects are passed to the components, which read and write through them.
     */
    private static final EntityDataAccessor<Boolean> DATA_KIDNAPPING_MODE =
        SynchedEntityData.m_135353_(
            EntityKidnapper.class,
            EntityDataSerializers.f_135035_
        );

    private static final EntityDataAccessor<String> DATA_KIDNAPPER_VARIANT_ID =
        SynchedEntityData.m_135353_(
            EntityKidnapper.class,
            EntityDataSerializers.f_135030_
        );

    private static final EntityDataAccessor<String> DATA_THEME =
        SynchedEntityData.m_135353_(
            EntityKidnapper.class,
            EntityDataSerializers.f_135030_
        );

    private static final EntityDataAccessor<String> DATA_THEME_COLOR =
        SynchedEntityData.m_135353_(
            EntityKidnapper.class,
            EntityDataSerializers.f_135030_
        );

    // Component references
    private final KidnapperAppearance appearance;
    /**
     * The components are final and created once in the constructor, so every delegating method
     * below can rely on them being non-null after construction.
     */
    private final KidnapperCaptiveManager captiveManager;
    private final KidnapperStateManager stateManager;
    private final KidnapperAggressionSystem aggressionSystem;
    private final KidnapperCampManager campManager;
    private final KidnapperAlertManager alertManager;
    private final KidnapperTargetSelector targetSelector;
    private final KidnapperCellManager cellManager;
    private final KidnapperSaleManager saleManager;
    /**
     * aiManager is the only component that is not final, because it is built on demand in m_8099_
     * rather than in the constructor.
     */
    private KidnapperAIManager aiManager;
    private final KidnapperDataSerializer dataSerializer;

    // Get-out state flag
    private boolean getOutState = false;
    // Dogwalking flag
    private boolean dogwalking = false;

    // Stolen items from robbed players - dropped on death
    private final java.util.List<ItemStack> stolenItems =
        new java.util.ArrayList<>();
    // Collar keys received - may be dropped on death
    private final java.util.List<ItemStack> collarKeys =
        new java.util.ArrayList<>();

    // Job, collar config and capture equipment components
    private final KidnapperJobManager jobManager = new KidnapperJobManager(
        this
    );
    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so these three helpers already exist while the other components are being created.
     */
    private final KidnapperCollarConfig collarConfig =
        new KidnapperCollarConfig(this);
    private final KidnapperCaptureEquipment captureEquipment =
        new KidnapperCaptureEquipment(this);

    /**
     * Builds every component around a dedicated host wrapping this entity; the appearance
     * component also receives the variant, theme and theme-colour accessors, the captive manager
     * receives the has-captive flag and the serializer receives the kidnapping-mode flag.
     */
    public EntityKidnapper(
        EntityType<? extends EntityKidnapper> type,
        Level level
    ) {
        // The superclass constructor runs first, so anything it triggers on this object runs
        // before any component field below has been assigned.
        super(type, level);
        this.appearance = new KidnapperAppearance(
            this,
            new AppearanceHost(this),
            DATA_KIDNAPPER_VARIANT_ID,
            DATA_THEME,
            DATA_THEME_COLOR
        );
        this.stateManager = new KidnapperStateManager(new StateHost(this));
        this.aggressionSystem = new KidnapperAggressionSystem(
            new AggressionHost(this)
        );
        this.campManager = new KidnapperCampManager(new CampHost(this));
        this.alertManager = new KidnapperAlertManager(
            this,
            new AlertHost(this)
        );
        this.targetSelector = new KidnapperTargetSelector(
            this,
            new TargetHost(this)
        );
        this.cellManager = new KidnapperCellManager(new CellHost(this));
        this.saleManager = new KidnapperSaleManager(new SaleHost(this));
        this.captiveManager = new KidnapperCaptiveManager(
            this,
            new CaptiveHost(this),
            DATA_HAS_CAPTIVE
        );
        this.dataSerializer = new KidnapperDataSerializer(
            new DataSerializerHost(this),
            DATA_KIDNAPPING_MODE
        );

        // Enable navigation features
        if (this.m_21573_() instanceof GroundPathNavigation groundNav) {
            // Three navigation switches are turned on only when the navigator is a
            // GroundPathNavigation; any other navigator type is left as it is.
            groundNav.m_26477_(true);
            groundNav.m_148214_(true);
            groundNav.m_7008_(true);
        }

        // This call goes to the navigator returned by m_21573_ regardless of its type, unlike the
        // three switches above.
        this.m_21573_().m_26529_(2.0F);
    }

    /**
     * Starts from the builder that Mob.m_21552_ returns and overrides five attributes on it; any
     * attribute not listed keeps whatever that builder supplies.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0D) // MAX_HEALTH
            .m_22268_(Attributes.f_22279_, 0.27D) // MOVEMENT_SPEED
            .m_22268_(Attributes.f_22278_, 0.7D) // KNOCKBACK_RESISTANCE
            .m_22268_(Attributes.f_22277_, 60.0D) // FOLLOW_RANGE
            .m_22268_(Attributes.f_22281_, 6.0D); // ATTACK_DAMAGE
    }

    /**
     * Registers the five kidnapper accessors with their starting values after the parent's own
     * entries: both flags start false and the three string fields start empty, which the
     * appearance component treats as not yet chosen.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HAS_CAPTIVE, false);
        this.f_19804_.m_135372_(DATA_KIDNAPPING_MODE, false);
        this.f_19804_.m_135372_(DATA_KIDNAPPER_VARIANT_ID, "");
        this.f_19804_.m_135372_(DATA_THEME, "");
        this.f_19804_.m_135372_(DATA_THEME_COLOR, "");
    }

    /**
     * Called when synced data changes.
     * Invalidate cached variant when variant ID is synced.
     */
    @Override
    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
        // The parent's handling runs first so damsel-level reactions to the key still happen
        // before the kidnapper-specific check.
        super.m_7350_(key);

        // Invalidate cached variant when a new variant ID is received
        if (DATA_KIDNAPPER_VARIANT_ID.equals(key)) {
            // Only a change of the variant ID accessor clears the cached variant, so the
            // appearance component does not keep returning a variant resolved from the old ID;
            // theme and colour changes do not touch this cache.
            appearance.invalidateVariantCache();
        }
    }

    // =====================================================================
    // VARIANT SYSTEM - Kidnapper-specific
    // =====================================================================

    /** Dummy — kidnapper uses setKidnapperVariant(). */
    @Override
    public void setVariant(DamselVariant variant) {
        /* not used */
    }

    /** Set a kidnapper variant. */
    public void setKidnapperVariant(KidnapperVariant variant) {
        // Appearance owns the variant; this entity only forwards, so the damsel setVariant above
        // is deliberately a no-op to keep damsel variants from being applied.
        appearance.setKidnapperVariant(variant);
    }

    /** Get the current kidnapper variant, or null if not yet initialized. */
    @javax.annotation.Nullable
    public KidnapperVariant getKidnapperVariant() {
        return appearance.getKidnapperVariant();
    }

    // =====================================================================
    // VARIANT CONFIGURATION - Kidnapper-specific
    // =====================================================================

    public String getKidnapperVariantId() {
        return appearance.getKidnapperVariantId();
    }

    public KidnapperVariant lookupVariantById(String variantId) {
        // Resolves an ID through the shared skin manager; the result for an unknown ID depends on
        // KidnapperSkinManager.getVariant.
        return KidnapperSkinManager.CORE.getVariant(variantId);
    }

    /**
     * Picks a variant for a UUID with an optional gender preference; a null preference leaves the
     * skin manager free to choose any gender.
     */
    public KidnapperVariant computeVariantForEntity(
        java.util.UUID entityUUID
    ) {
        com.renmevio.remake.entities.skins.Gender preferredGender = null;
        // With no level there is no game rule or config check at all, and the preference stays
        // null.
        if (m_9236_() != null) {
            int gameRuleMode = com.renmevio.remake.util.ModGameRules.getSpawnGenderMode(
                m_9236_().m_46469_()
            );
            // The game-rule mode wins over the server config: mode 1 forces female and mode 2
            // forces male, while any other value, for example 0, falls back to the config setting.
            if (gameRuleMode == 1) {
                preferredGender =
                com.renmevio.remake.entities.skins.Gender.FEMALE;
            } else if (gameRuleMode == 2) {
                preferredGender = com.renmevio.remake.entities.skins.Gender.MALE;
            } else {
                // Config FEMALE_ONLY or MALE_ONLY sets the matching gender; any other config value
                // keeps the preference null, meaning no restriction.
                var configMode =
                com.renmevio.remake.core.ModConfig.SERVER.spawnGenderMode.get();
                if (
                configMode ==
                com.renmevio.remake.core.ModConfig.ServerConfig.SpawnGenderMode.FEMALE_ONLY
            ) {
                    preferredGender =
                    com.renmevio.remake.entities.skins.Gender.FEMALE;
                } else if (
                configMode ==
                com.renmevio.remake.core.ModConfig.ServerConfig.SpawnGenderMode.MALE_ONLY
            ) {
                    preferredGender =
                    com.renmevio.remake.entities.skins.Gender.MALE;
                }
            }
        }
        // The UUID is forwarded unchanged together with the chosen preference, so the same UUID
        // and preference are handed to the skin manager each time this runs.
        return KidnapperSkinManager.CORE.getVariantForEntity(
            entityUUID,
            preferredGender
        );
    }

    public String getVariantTextureFolder() {
        return "textures/entity/kidnapper/";
    }

    public String getDefaultVariantId() {
        return "knp_mob_1";
    }

    public void applyVariantName(KidnapperVariant variant) {
        // Variant IDs with the "knp_mob_" prefix, such as the default "knp_mob_1", get a freshly
        // generated random kidnapper name; every other variant uses its own defaultName.
        if (variant.id().startsWith("knp_mob_")) {
            this.setDamselName(
                    com.renmevio.remake.util.NameGenerator.getRandomKidnapperName()
                );
        } else {
            this.setDamselName(variant.defaultName());
        }
    }

    public String getVariantNBTKey() {
        return "KidnapperVariantId";
    }

    // =====================================================================
    // ITEM SELECTION SYSTEM
    // =====================================================================

    public KidnapperItemSelector.SelectionResult selectItemsForKidnapper() {
        return KidnapperItemSelector.selectForKidnapper();
    }

    @Override
    public boolean hasSlimArms() {
        return super.hasSlimArms();
    }

    // =====================================================================
    // KIDNAPPER CONSTANTS
    // =====================================================================

    /** Default skin texture */
    private static final ResourceLocation DEFAULT_KIDNAPPER_TEXTURE =
        ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/entity/kidnapper/knp_mob_1.png"
        );

    /**
     * Chance out of 1.0 checked against a random roll in m_5907_: 0.05 means roughly one token per
     * twenty deaths.
     */
    private static final float TOKEN_DROP_CHANCE = 0.05F;
    /**
     * Multiplier applied to monster damage in m_6469_: 0.5 turns an 8-point hit into 4.
     */
    private static final float MONSTER_DAMAGE_REDUCTION = 0.5F;

    // =====================================================================
    // SKIN MANAGEMENT
    // =====================================================================

    /**
     * Get the entity's skin texture.
     * @return The entity's skin texture ResourceLocation
     */
    @Override
    public ResourceLocation getSkinTexture() {
        return appearance.getSkinTexture();
    }

    /**
     * Initialize appearance when entity is added to world (server side).
     */
    @Override
    public void onAddedToWorld() {
        // The parent's setup runs first so damsel-level state exists before the appearance
        // component initializes.
        super.onAddedToWorld();

        // Server-side only: initialize if needed
        if (!m_9236_().f_46443_) {
            // Appearance is chosen only on the server; clients receive the result through the
            // synced variant, theme and colour accessors rather than choosing their own.
            appearance.initializeAppearance();
        }
    }

    // =====================================================================
    // THEME + COLOR ACCESSORS
    // =====================================================================

    /**
     * Get the kidnapper's appearance theme.
     *
     * @return KidnapperTheme or null if not yet initialized
     */
    @javax.annotation.Nullable
    public KidnapperTheme getTheme() {
        return appearance.getTheme();
    }

    /**
     * Get the kidnapper's theme color.
     *
     * @return ItemColor or null if not yet initialized
     */
    @javax.annotation.Nullable
    public ItemColor getThemeColor() {
        return appearance.getThemeColor();
    }

    /**
     * Get the current item selection.
     */
    @javax.annotation.Nullable
    public KidnapperItemSelector.SelectionResult getItemSelection() {
        return appearance.getItemSelection();
    }

    /**
     * Initialize appearance explicitly (server-side only).
     */
    public void ensureAppearanceInitialized() {
        // Same guarded call as in onAddedToWorld, for callers that need the appearance before that
        // point; repeated calls rely on initializeAppearance handling an already initialized
        // state.
        if (!m_9236_().f_46443_) {
            appearance.initializeAppearance();
        }
    }

    // =====================================================================
    // AI GOALS - Delegates to KidnapperAIManager
    // =====================================================================

    @Override
    protected void m_8099_() {
        // Creating the manager on first call means it exists whenever this method runs, whatever
        // the construction order; later calls reuse the same manager and only re-register goals.
        if (aiManager == null) {
            aiManager = new KidnapperAIManager(this, new AIHost(this));
        }
        aiManager.registerGoals();
    }

    @Override
    public void m_8119_() {
        // Parent tick runs first on both sides; the dialogue work after it happens only on the
        // server.
        super.m_8119_();

        if (!m_9236_().f_46443_) {
            // The cooldown is counted down before the trigger system ticks, so a cooldown reaching
            // zero this tick can already let a trigger fire.
            tickDialogueCooldown();

            com.renmevio.remake.dialogue.KidnapperDialogueTriggerSystem.tick(
                this,
                this.f_19797_
            );
        }
    }

    // ==================== I_Kidnapper Interface ====================
    // Delegates to KidnapperCaptiveManager component

    @Override
    public void addCaptive(
        com.renmevio.remake.state.I_Kidnapped captive
    ) {
        // The I_Kidnapper methods below all forward to the captive manager, which also keeps the
        // synced has-captive flag in step.
        captiveManager.addCaptive(captive);
    }

    @Override
    public void removeCaptive(
        com.renmevio.remake.state.I_Kidnapped captive,
        boolean transportState
    ) {
        captiveManager.removeCaptive(captive, transportState);
    }

    @Override
    public boolean canCapture(
        com.renmevio.remake.state.I_Kidnapped captive
    ) {
        return captiveManager.canCapture(captive);
    }

    @Override
    public boolean canRelease(
        com.renmevio.remake.state.I_Kidnapped captive
    ) {
        return captiveManager.canRelease(captive);
    }

    @Override
    public boolean allowCaptiveTransfer() {
        return captiveManager.allowCaptiveTransfer();
    }

    @Override
    public boolean allowMultipleCaptives() {
        return captiveManager.allowMultipleCaptives();
    }

    @Override
    public void onCaptiveLogout(
        com.renmevio.remake.state.I_Kidnapped captive
    ) {
        captiveManager.onCaptiveLogout(captive);
    }

    @Override
    public void onCaptiveReleased(
        com.renmevio.remake.state.I_Kidnapped captive
    ) {
        captiveManager.onCaptiveReleased(captive);
    }

    @Override
    public void onCaptiveStruggle(
        com.renmevio.remake.state.I_Kidnapped captive
    ) {
        captiveManager.onCaptiveStruggle(captive);
    }

    @Override
    public boolean hasCaptives() {
        return captiveManager.hasCaptives();
    }

    @Override
    public Entity getEntity() {
        return captiveManager.getEntity();
    }

    // ==================== Internal Methods ====================

    // Target selection and validation delegated to KidnapperTargetSelector
    @Override
    @javax.annotation.Nullable
    public net.minecraft.world.entity.LivingEntity m_5448_() {
        // Targets are stored by the target selector instead of the base Mob, so every read and
        // write of the target goes through that component.
        return targetSelector.getTarget();
    }

    public void m_6710_(
        @javax.annotation.Nullable net.minecraft.world.entity.LivingEntity target
    ) {
        // Accepts null to clear the target; the selector decides how a cleared target is handled.
        targetSelector.setTarget(target);
    }

    public boolean isSuitableTarget(
        net.minecraft.world.entity.LivingEntity entity
    ) {
        return targetSelector.isSuitableTarget(entity);
    }

    public boolean isTargetStillValidForChase(
        net.minecraft.world.entity.LivingEntity entity
    ) {
        return targetSelector.isTargetStillValidForChase(entity);
    }

    public boolean isCloseToTarget() {
        return targetSelector.isCloseToTarget();
    }

    public boolean isTooFarFromTarget(int radius) {
        return targetSelector.isTooFarFromTarget(radius);
    }

    // ==================== Utility Methods ====================
    // Target search delegated to KidnapperTargetSelector

    @javax.annotation.Nullable
    public net.minecraft.world.entity.LivingEntity getClosestSuitableTarget(
        int radius
    ) {
        return targetSelector.getClosestSuitableTarget(radius);
    }

    // Kidnapping mode and collar settings, delegated to KidnapperCollarConfig

    public boolean isKidnappingModeEnabled() {
        // Kidnapping-mode, cell and behaviour settings from here on are read through the collar
        // config helper rather than from fields on this entity.
        return collarConfig.isKidnappingModeEnabled();
    }

    public boolean isKidnappingModeReady() {
        return collarConfig.isKidnappingModeReady();
    }

    @javax.annotation.Nullable
    public java.util.UUID getCellIdFromCollar() {
        return collarConfig.getCellId();
    }

    public boolean hasCellAssignedFromCollar() {
        return collarConfig.hasCellAssigned();
    }

    // Check if kidnapper should warn masters
    public boolean shouldWarnMastersFromCollar() {
        return collarConfig.shouldWarnMasters();
    }

    // Check if kidnapper should tie captives to poles
    public boolean shouldTieToPoleFromCollar() {
        return collarConfig.shouldTieToPole();
    }

    // Check if player has any token in inventory (delegates to KidnapperTargetSelector)
    public static boolean hasTokenInInventory(
        net.minecraft.world.entity.player.Player player
    ) {
        return KidnapperTargetSelector.hasTokenInInventory(player);
    }

    // Get the bind item for capture
    public net.minecraft.world.item.ItemStack getBindItem() {
        return captureEquipment.getBindItem();
    }

    // Get the gag item for capture
    public net.minecraft.world.item.ItemStack getGagItem() {
        return captureEquipment.getGagItem();
    }

    // Set up the items held in hands
    public void setUpHeldItems() {
        captureEquipment.setUpHeldItems();
    }

    // Accessory items for capture
    @javax.annotation.Nullable
    public net.minecraft.world.item.ItemStack getMittensItem() {
        return captureEquipment.getMittensItem();
    }

    @javax.annotation.Nullable
    public net.minecraft.world.item.ItemStack getEarplugsItem() {
        return captureEquipment.getEarplugsItem();
    }

    @javax.annotation.Nullable
    public net.minecraft.world.item.ItemStack getBlindfoldItem() {
        return captureEquipment.getBlindfoldItem();
    }

    @javax.annotation.Nullable
    public net.minecraft.world.item.ItemStack getCollarItem() {
        return captureEquipment.getCollarItem();
    }

    // Clear held items from hands
    public void clearHeldItems() {
        captureEquipment.clearHeldItems();
    }

    // Get current captive
    @javax.annotation.Nullable
    public com.renmevio.remake.state.I_Kidnapped getCaptive() {
        return captiveManager.getCaptive();
    }

    /**
     * Transfer all captives to a new captor.
     *
     * @param newCaptor The new captor receiving all captives
     */
    public void transferAllCaptivesTo(
        com.renmevio.remake.state.I_Kidnapper newCaptor
    ) {
        captiveManager.transferAllCaptivesTo(newCaptor);
    }

    // =====================================================================
    // COMBAT SYSTEM
    // =====================================================================

    @Override
    public void putBindOn(ItemStack bind) {
        // The reset, the captive-manager notice and the clearing of hands only happen on the
        // server, but the bind itself is applied on both sides by the parent call below.
        if (!m_9236_().f_46443_) {
            this.getOutState = false;
            // The captive manager is told before the hands are emptied and before the parent
            // applies the bind, so it sees the state just prior to this kidnapper being bound.
            captiveManager.onPutBindOn();

            // Clear items from hands
            this.m_8061_(
                    net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                    net.minecraft.world.item.ItemStack.f_41583_
                );
            this.m_8061_(
                    net.minecraft.world.entity.EquipmentSlot.OFFHAND,
                    net.minecraft.world.item.ItemStack.f_41583_
                );
        }
        // Apply bind on both sides
        super.putBindOn(bind);
    }

    @Override
    public boolean canBeRenmeVio() {
        // A kidnapper waiting on a job or in the middle of a sale cannot be targeted this way even
        // when the parent rules allow it.
        return (
            super.canBeRenmeVio() &&
            !isWaitingForJobToBeCompleted() &&
            !isSellingCaptive()
        );
    }

    /**
     * Both panic and calling for help are turned off for kidnappers regardless of situation.
     */
    public boolean canPanic() {
        return false;
    }

    @Override
    public boolean canCallForHelp() {
        return false;
    }

    // =====================================================================
    // LIFECYCLE
    // =====================================================================

    @Override
    public void m_6667_(
        net.minecraft.world.damagesource.DamageSource damageSource
    ) {
        // On death, let the captive manager handle the captives
        if (!m_9236_().f_46443_) {
            // The captive manager handles captives before the job is cleared and before the parent
            // death logic runs, so captives are dealt with while the kidnapper is still in its
            // pre-death state.
            captiveManager.onDie();
        }

        // Clear current job
        clearCurrentJob();

        // clearCurrentJob above runs on both client and server, unlike the captive handling.
        super.m_6667_(damageSource);
    }

    /**
     * Death loot:
     * 1. Remove tasers from hands before drop
     * 2. 5% chance to drop a token
     * 3. Chance to drop selected items, stolen items and collar keys
     */
    @Override
    protected void m_5907_() {
        // Remove tasers before drop
        net.minecraft.world.item.ItemStack mainHand = this.m_6844_(
            net.minecraft.world.entity.EquipmentSlot.MAINHAND
        );
        // Only taser items are removed from the main and off hands; other held items stay and are
        // handled by the parent drop logic.
        if (
            !mainHand.m_41619_() &&
            mainHand.m_41720_() instanceof ItemTaser
        ) {
            this.m_8061_(
                    net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                    net.minecraft.world.item.ItemStack.f_41583_
                );
        }
        net.minecraft.world.item.ItemStack offHand = this.m_6844_(
            net.minecraft.world.entity.EquipmentSlot.OFFHAND
        );
        if (
            !offHand.m_41619_() &&
            offHand.m_41720_() instanceof ItemTaser
        ) {
            this.m_8061_(
                    net.minecraft.world.entity.EquipmentSlot.OFFHAND,
                    net.minecraft.world.item.ItemStack.f_41583_
                );
        }

        // The parent drop runs after the tasers are gone and before the kidnapper-specific drops
        // below.
        super.m_5907_();

        // 5% chance to drop a token
        if (
            !this.m_9236_().f_46443_ && this.m_217043_().m_188501_() < TOKEN_DROP_CHANCE
        ) {
            // A single token is created and dropped per successful roll, and the drop is logged
            // with the kidnapper's name.
            net.minecraft.world.item.ItemStack token =
                new net.minecraft.world.item.ItemStack(
                    com.renmevio.remake.items.ModItems.TOKEN.get()
                );
            this.m_19983_(token);
            com.renmevio.remake.core.RenmeVioMod.LOGGER.info(
                "[EntityKidnapper] {} dropped a token on death!",
                getDamselName()
            );
        }

        // Drop items from item selection system
        if (!this.m_9236_().f_46443_) {
            KidnapperItemSelector.SelectionResult selection =
                getItemSelection();
            // No selection means no equipment drops at all. Each item is rolled separately at
            // 0.15, so with all five present the chance that none drop is about 0.85 to the fifth,
            // roughly 44 percent.
            if (selection != null) {
                // 15% chance to drop each primary item
                float dropChance = 0.15f;
                // The bind is checked only for being non-empty, while the other four items use the
                // selection's has-checks; copies are dropped so the selection's own stacks stay
                // unchanged.
                if (
                    !selection.bind.m_41619_() &&
                    this.m_217043_().m_188501_() < dropChance
                ) {
                    this.m_19983_(selection.bind.m_41777_());
                }
                if (
                    selection.hasGag() &&
                    this.m_217043_().m_188501_() < dropChance
                ) {
                    this.m_19983_(selection.gag.m_41777_());
                }
                if (
                    selection.hasMittens() &&
                    this.m_217043_().m_188501_() < dropChance
                ) {
                    this.m_19983_(selection.mittens.m_41777_());
                }
                if (
                    selection.hasEarplugs() &&
                    this.m_217043_().m_188501_() < dropChance
                ) {
                    this.m_19983_(selection.earplugs.m_41777_());
                }
                if (
                    selection.hasBlindfold() &&
                    this.m_217043_().m_188501_() < dropChance
                ) {
                    this.m_19983_(selection.blindfold.m_41777_());
                }
            }
        }

        // Drop stolen items from robbery
        if (!this.m_9236_().f_46443_) {
            // Every non-empty stolen stack is dropped with no random roll, unlike the equipment
            // and collar keys.
            for (ItemStack stolen : this.stolenItems) {
                if (!stolen.m_41619_()) {
                    this.m_19983_(stolen);
                }
            }
            if (!this.stolenItems.isEmpty()) {
                com.renmevio.remake.core.RenmeVioMod.LOGGER.info(
                    "[EntityKidnapper] {} dropped {} stolen item(s) on death",
                    getDamselName(),
                    this.stolenItems.size()
                );
            }
            // Clearing after dropping keeps a second call from dropping the same stacks again.
            this.stolenItems.clear();
        }

        // 20% chance to drop each collar key
        if (!this.m_9236_().f_46443_) {
            for (ItemStack key : this.collarKeys) {
                // Each key gets its own 0.20 roll, so with three keys the chance that none drop is
                // 0.8 cubed, about 51 percent.
                if (
                    !key.m_41619_() && this.m_217043_().m_188501_() < 0.20f
                ) {
                    this.m_19983_(key);
                    com.renmevio.remake.core.RenmeVioMod.LOGGER.info(
                        "[EntityKidnapper] {} dropped a collar key on death",
                        getDamselName()
                    );
                }
            }
            // The list is cleared whether or not keys dropped, so keys that failed their roll are
            // gone for good.
            this.collarKeys.clear();
        }
    }

    @Override
    public void m_142687_(
        net.minecraft.world.entity.Entity.RemovalReason reason
    ) {
        // On removal, let the captive manager handle the captives
        if (!m_9236_().f_46443_) {
            // Captive handling happens before the parent removal, while the entity and its level
            // references are still intact.
            captiveManager.onRemove(reason);
        }

        super.m_142687_(reason);
    }

    // Time for capture animations
    public int getCaptureBindTime() {
        // Capture timings are in ticks: 20 ticks is one second at the normal twenty ticks per
        // second.
        return 20; // 1 second
    }

    public int getCaptureGagTime() {
        return 20; // 1 second
    }

    // =====================================================================
    // JOB COMPLETION SYSTEM — delegates to KidnapperJobManager
    // =====================================================================

    public boolean isWaitingForJobToBeCompleted() {
        // Job state lives in the job manager; canBeRenmeVio and the death handler both depend on
        // it.
        return jobManager.isWaitingForJobToBeCompleted();
    }

    @javax.annotation.Nullable
    public ItemTask getCurrentJob() {
        return jobManager.getCurrentJob();
    }

    @javax.annotation.Nullable
    public java.util.UUID getJobWorkerUUID() {
        return jobManager.getJobWorkerUUID();
    }

    public void setJobWorkerUUID(
        @javax.annotation.Nullable java.util.UUID workerUUID
    ) {
        jobManager.setJobWorkerUUID(workerUUID);
    }

    @javax.annotation.Nullable
    public net.minecraft.world.entity.player.Player getJobWorker() {
        return jobManager.getJobWorker();
    }

    public boolean assignJob(ItemTask job) {
        return jobManager.assignJob(job);
    }

    public boolean assignRandomJob() {
        return jobManager.assignRandomJob();
    }

    public void clearCurrentJob() {
        jobManager.clearCurrentJob();
    }

    public boolean isSellingCaptive() {
        // Sale state lives in the sale manager; a sale in progress also blocks canBeRenmeVio.
        return saleManager.isSellingCaptive();
    }

    public boolean startSale() {
        return saleManager.startSale();
    }

    /**
     * This overload passes an explicit price task, while the no-argument form leaves pricing to
     * the sale manager.
     */
    public boolean startSale(ItemTask price) {
        return saleManager.startSale(price);
    }

    @Override
    public void cancelSale() {
        saleManager.cancelSale();
    }

    /** Delegates to captiveManager. */
    public void keepCaptive() {
        // keepCaptive and abandonCaptive are decisions handled entirely by the captive manager.
        captiveManager.keepCaptive();
    }

    /** Delegates to captiveManager. */
    public void abandonCaptive() {
        captiveManager.abandonCaptive();
    }

    // Complete the sale to the given buyer (delegates to saleManager)
    public boolean completeSale(
        com.renmevio.remake.state.I_Kidnapper buyer
    ) {
        return saleManager.completeSale(buyer);
    }

    /**
     * The get-out flag is plain per-instance state with no sync accessor here; putBindOn resets it
     * to false on the server.
     */
    public boolean isGetOutState() {
        return this.getOutState;
    }

    public void setGetOutState(boolean state) {
        this.getOutState = state;
    }

    /**
     * Dogwalking is likewise a plain flag with no sync accessor in this class.
     */
    public boolean isDogwalking() {
        return this.dogwalking;
    }

    public void setDogwalking(boolean dogwalking) {
        this.dogwalking = dogwalking;
    }

    // =====================================================================
    // SAVE / LOAD
    // =====================================================================

    @Override
    public void m_7380_(CompoundTag nbt) {
        // The parent writes its data first, then the serializer adds the component state, then the
        // two item lists are appended.
        super.m_7380_(nbt);

        // Data serialization delegated to dataSerializer
        dataSerializer.saveToNBT(nbt);

        // Save stolen items (from robbery)
        if (!this.stolenItems.isEmpty()) {
            // A list tag is written only when the list has entries, and empty stacks inside it are
            // skipped, so an all-empty list still produces an empty tag.
            ListTag stolenTag = new ListTag();
            for (ItemStack stack : this.stolenItems) {
                if (!stack.m_41619_()) {
                    stolenTag.add(stack.m_41739_(new CompoundTag()));
                }
            }
            // The key names must match those read in m_7378_; renaming one side silently drops
            // saved items.
            nbt.m_128365_("StolenItems", stolenTag);
        }

        // Save collar keys
        if (!this.collarKeys.isEmpty()) {
            ListTag keysTag = new ListTag();
            for (ItemStack key : this.collarKeys) {
                if (!key.m_41619_()) {
                    keysTag.add(key.m_41739_(new CompoundTag()));
                }
            }
            nbt.m_128365_("CollarKeys", keysTag);
        }
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        // Loading mirrors saving: parent data, then the serializer, then the two item lists.
        super.m_7378_(nbt);

        // Data deserialization delegated to dataSerializer
        dataSerializer.loadFromNBT(nbt);

        // Load stolen items (from robbery)
        this.stolenItems.clear();
        // Lists are cleared before reading so reloading into an existing entity replaces, rather
        // than appends to, the held items; a missing or wrongly typed tag just leaves the list
        // empty.
        if (nbt.m_128425_("StolenItems", net.minecraft.nbt.Tag.TAG_LIST)) {
            ListTag stolenTag = nbt.m_128437_(
                "StolenItems",
                net.minecraft.nbt.Tag.TAG_COMPOUND
            );
            // Each entry is rebuilt from its compound tag, and any stack that loads empty is
            // skipped rather than stored.
            for (int i = 0; i < stolenTag.size(); i++) {
                ItemStack stack = ItemStack.m_41712_(
                    stolenTag.m_128728_(i)
                );
                if (!stack.m_41619_()) {
                    this.stolenItems.add(stack);
                }
            }
        }

        // Load collar keys
        this.collarKeys.clear();
        // Collar keys load the same way as stolen items, with the same clearing and empty-stack
        // filtering.
        if (nbt.m_128425_("CollarKeys", net.minecraft.nbt.Tag.TAG_LIST)) {
            ListTag keysTag = nbt.m_128437_(
                "CollarKeys",
                net.minecraft.nbt.Tag.TAG_COMPOUND
            );
            for (int i = 0; i < keysTag.size(); i++) {
                ItemStack key = ItemStack.m_41712_(keysTag.m_128728_(i));
                if (!key.m_41619_()) {
                    this.collarKeys.add(key);
                }
            }
        }
    }

    // =========================================================================
    // ESCAPE HANDLING (delegated to KidnapperAggressionSystem)
    // =========================================================================

    /**
     * Called when a captive escapes.
     */
    public void onCaptiveEscaped(
        @javax.annotation.Nullable Object escaped
    ) {
        // The escaped value is typed as Object and may be null; how it is interpreted is up to the
        // aggression system.
        aggressionSystem.onCaptiveEscaped(escaped);
    }

    @javax.annotation.Nullable
    public net.minecraft.world.entity.LivingEntity getEscapedTarget() {
        return aggressionSystem.getEscapedTarget();
    }

    public void clearEscapedTarget() {
        aggressionSystem.clearEscapedTarget();
    }

    // =========================================================================
    // ATTACKER TRACKING
    // =========================================================================

    /**
     * Get the last entity that attacked this kidnapper.
     */
    @Override
    @javax.annotation.Nullable
    public net.minecraft.world.entity.LivingEntity m_271686_() {
        // The last attacker is served from the aggression system, which m_6469_ updates on every
        // hit from a living entity.
        return aggressionSystem.getLastAttacker();
    }

    /**
     * Sets the last attacker.
     *
     * @param attacker The entity that attacked this kidnapper
     */
    public void setLastAttacker(
        net.minecraft.world.entity.LivingEntity attacker
    ) {
        aggressionSystem.setLastAttacker(attacker);
    }

    /**
     * Checks if the given player is the owner of this kidnapper's collar.
     *
     * @param player The player to check
     * @return true if the player owns this kidnapper via collar
     */
    public boolean isMaster(
        net.minecraft.world.entity.player.Player player
    ) {
        // Without a collar nobody is a master, and a collar whose item is not an ItemCollar also
        // yields false.
        if (!hasCollar()) {
            return false;
        }
        // Ownership is decided by the collar item itself from the current collar stack and the
        // player.
        ItemStack collar = this.getCurrentCollar();
        if (
            collar.m_41720_() instanceof
                com.renmevio.remake.items.base.ItemCollar collarItem
        ) {
            return collarItem.isOwner(collar, player);
        }
        return false;
    }

    // =========================================================================
    // DAMAGE HANDLING
    // =========================================================================

    /**
     * Tracks the attacker, handles attacking players, and halves damage
     * from monsters when the kidnapper has an associated structure.
     */
    @Override
    public boolean m_6469_(
        net.minecraft.world.damagesource.DamageSource source,
        float amount
    ) {
        // Only finalAmount is ever scaled; the original amount is left untouched so the reduction
        // is applied exactly once.
        float finalAmount = amount;

        // Check if damage comes from a living entity
        if (
            source.m_7639_() instanceof
                net.minecraft.world.entity.LivingEntity attacker
        ) {
            // Track attacker
            aggressionSystem.setLastAttacker(
                attacker
            );

            // Server-side: check if attacking prisoner should be punished
            if (
                !m_9236_().f_46443_ &&
                attacker instanceof
                    net.minecraft.server.level.ServerPlayer serverPlayer
            ) {
                // Any player hit on a server triggers the prisoner punishment check first; its
                // boolean result is ignored here, and the PROTECTED check below still runs.
                punishAttackingPrisoner(serverPlayer);

                // Attacking a kidnapper ends PROTECTED status
                if (
                    m_9236_() instanceof
                        net.minecraft.server.level.ServerLevel serverLevelProt
                ) {
                    // Prisoner state is looked up per server level through PrisonerManager.get,
                    // keyed by the player's UUID.
                    final PrisonerManager pm =
                        PrisonerManager.get(
                            serverLevelProt
                        );
                    // Only a player currently in PROTECTED state is affected; players in any other
                    // state keep their state.
                    if (
                        pm.getState(serverPlayer.m_20148_()) ==
                        PrisonerState.PROTECTED
                    ) {
                        // Protection is ended using the level's current time, so the recorded
                        // expiry reflects the moment of the attack.
                        pm.expireProtection(
                            serverPlayer.m_20148_(),
                            serverLevelProt.m_46467_()
                        );
                        RenmeVioMod.LOGGER.debug(
                            "[EntityKidnapper] Expired PROTECTED status for {} (attacked kidnapper)",
                            serverPlayer.m_7755_().getString()
                        );
                    }
                }
            }

            // If we have an associated structure and attacker is monster → reduce damage
            if (
                getAssociatedStructure() != null &&
                attacker instanceof net.minecraft.world.entity.monster.Monster
            ) {
                // The reduction needs both an associated structure and a Monster attacker: a
                // zombie dealing 8 to a kidnapper with a structure lands 4, while the same hit on
                // a kidnapper without one lands 8.
                finalAmount *= MONSTER_DAMAGE_REDUCTION;
            }
        }

        // The possibly reduced amount is what reaches the parent, so armour and other parent
        // handling work on the reduced value.
        return super.m_6469_(source, finalAmount);
    }

    /**
     * Handles an attacking prisoner.
     * Delegates to KidnapperCaptiveManager.
     *
     * @param player The attacking player
     */
    protected boolean punishAttackingPrisoner(
        net.minecraft.server.level.ServerPlayer player
    ) {
        // The captive manager decides whether the attacking player counts as a prisoner and what
        // happens to them.
        return captiveManager.punishAttackingPrisoner(player);
    }

    // =========================================================================
    // SERVER TICK
    // =========================================================================

    @Override
    protected void m_8024_() {
        // The alert system ticks before the captive manager, so captive logic in the same tick
        // already sees any alert changes.
        super.m_8024_();
        this.m_21203_();

        // Tick alert system
        alertManager.tick();

        // Tick captive manager
        captiveManager.tick();
    }

    // =========================================================================
    // DELEGATE ACCESSORS
    // =========================================================================

    /**
     * Get the current state of the Kidnapper AI.
     * Delegates to stateManager.
     */
    public com.renmevio.remake.entities.ai.kidnapper.KidnapperState getCurrentState()
    {
        // AI state is held by the state manager; getSpeakerMood reads it to adjust dialogue mood.
        return stateManager.getCurrentState();
    }

    /**
     * Set the current state of the Kidnapper AI.
     * Delegates to stateManager.
     */
    public void setCurrentState(
        com.renmevio.remake.entities.ai.kidnapper.KidnapperState state
    ) {
        stateManager.setCurrentState(state);
    }

    /**
     * Get the alert target.
     * Delegates to alertManager.
     */
    @javax.annotation.Nullable
    public net.minecraft.world.entity.LivingEntity getAlertTarget() {
        return alertManager.getAlertTarget();
    }

    /**
     * Set the alert target.
     * Delegates to alertManager.
     */
    public void setAlertTarget(
        @javax.annotation.Nullable net.minecraft.world.entity.LivingEntity target
    ) {
        alertManager.setAlertTarget(target);
    }

    /**
     * Get the associated structure UUID.
     * Delegates to campManager.
     */
    @javax.annotation.Nullable
    public java.util.UUID getAssociatedStructure() {
        // A non-null structure ID enables the monster damage reduction in m_6469_.
        return campManager.getAssociatedStructure();
    }

    /**
     * Set the associated structure UUID.
     * Delegates to campManager.
     */
    public void setAssociatedStructure(
        @javax.annotation.Nullable java.util.UUID structureId
    ) {
        campManager.setAssociatedStructure(structureId);
    }

    /**
     * Check if this Kidnapper is configured as a hunter.
     * Delegates to campManager.
     */
    public boolean isHunter() {
        // The hunter flag is stored in the camp manager together with the associated structure.
        return campManager.isHunter();
    }

    /**
     * Set whether this Kidnapper is a hunter.
     * Delegates to campManager.
     */
    public void setHunter(boolean hunter) {
        campManager.setHunter(hunter);
    }

    /**
     * Grant robbed immunity to a player.
     * Delegates to aggressionSystem.
     */
    public void grantRobbedImmunity(java.util.UUID playerUUID) {
        // Robbed immunity is tracked per player UUID in the aggression system; grant, check and
        // clear all act on that store.
        aggressionSystem.grantRobbedImmunity(playerUUID);
    }

    /**
     * Check if a player has robbed immunity.
     * Delegates to aggressionSystem.
     */
    public boolean hasRobbedImmunity(java.util.UUID playerUUID) {
        return aggressionSystem.hasRobbedImmunity(playerUUID);
    }

    /**
     * Clear robbed immunity for a player.
     * Delegates to aggressionSystem.
     */
    public void clearRobbedImmunity(java.util.UUID playerUUID) {
        aggressionSystem.clearRobbedImmunity(playerUUID);
    }

    // =========================================================================
    // ACCESSORS FOR COMPONENTS
    // =========================================================================

    /**
     * Get the aggression system component.
     */
    public KidnapperAggressionSystem getAggressionSystem() {
        // These getters expose the component instances themselves, so callers change the live
        // state shared with this entity.
        return aggressionSystem;
    }

    /**
     * Get the alert manager component.
     */
    public KidnapperAlertManager getAlertManager() {
        return alertManager;
    }

    /**
     * Get the job manager component.
     */
    public KidnapperJobManager getJobManager() {
        return jobManager;
    }

    /**
     * Get the collar config component.
     */
    public KidnapperCollarConfig getCollarConfig() {
        return collarConfig;
    }

    /**
     * Get the appearance component.
     */
    public KidnapperAppearance getAppearanceComponent() {
        return appearance;
    }

    /**
     * Get the captive manager component.
     */
    public KidnapperCaptiveManager getCaptiveManagerComponent() {
        return captiveManager;
    }

    /**
     * Get the state manager component.
     */
    public KidnapperStateManager getStateManagerComponent() {
        return stateManager;
    }

    /**
     * Get the camp manager component.
     */
    public KidnapperCampManager getCampManagerComponent() {
        return campManager;
    }

    /**
     * Check if captive transfer is allowed.
     * Delegates to captiveManager.
     */
    public boolean getAllowCaptiveTransferFlag() {
        // The raw stored flag is read here, while allowCaptiveTransfer above asks the captive
        // manager for its answer through the I_Kidnapper method.
        return captiveManager.getAllowCaptiveTransferFlag();
    }

    /**
     * Set whether captive transfer is allowed.
     * Delegates to captiveManager.
     */
    public void setAllowCaptiveTransferFlag(boolean flag) {
        captiveManager.setAllowCaptiveTransferFlag(flag);
    }

    /**
     * Find the KidnapperWaitForBuyerGoal instance in the goal selector.
     */
    @javax.annotation.Nullable
    public com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForBuyerGoal getWaitForBuyerGoal() {
        // Scans the registered goals and returns the first KidnapperWaitForBuyerGoal found, which
        // is the instance the AI manager registered.
        for (WrappedGoal wrappedGoal : this.f_21345_.m_148105_()) {
            if (
                wrappedGoal.m_26015_() instanceof com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForBuyerGoal
            ) {
                return (com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForBuyerGoal) wrappedGoal.m_26015_();
            }
        }
        // Null when the goal was never registered, for example before m_8099_ has run.
        return null;
    }

    /**
     * Delegates to targetSelector.
     */
    public boolean isTargetBeingPursuedByOther(
        net.minecraft.world.entity.LivingEntity target
    ) {
        // Lets the selector check whether another pursuer already has this target.
        return targetSelector.isTargetBeingPursuedByOther(target);
    }

    // =========================================================================
    // ALERT BROADCAST (delegates to alertManager)
    // =========================================================================

    /**
     * Broadcast an alert about the given escapee.
     * Delegates to alertManager.
     */
    public void broadcastAlert(
        net.minecraft.world.entity.LivingEntity escapee
    ) {
        // Sending and receiving alerts both go through the alert manager; a receiver is told which
        // kidnapper sent the alert.
        alertManager.broadcastAlert(escapee);
    }

    /**
     * Delegates to alertManager.
     */
    public void receiveAlertBroadcast(
        net.minecraft.world.entity.LivingEntity escapee,
        EntityKidnapper source
    ) {
        alertManager.receiveAlertBroadcast(escapee, source);
    }

    // =========================================================================
    // STRUGGLE DETECTION (delegates to captiveManager)
    // =========================================================================

    /**
     * Called when a prisoner struggle is detected.
     * Delegates to captiveManager.
     */
    public void onStruggleDetected(
        net.minecraft.server.level.ServerPlayer prisoner
    ) {
        // The prisoner's position is read at the moment of detection and passed along with the
        // player.
        captiveManager.onStruggleDetected(
            prisoner,
            prisoner.m_20183_()
        );
    }

    /**
     * Set the struggle punishment target.
     * Delegates to captiveManager.
     */
    public void setStrugglePunishmentTarget(
        @javax.annotation.Nullable net.minecraft.world.entity.LivingEntity target
    ) {
        // Null clears the target just as clearStrugglePunishmentTarget does, depending on the
        // captive manager's handling.
        captiveManager.setStrugglePunishmentTarget(target);
    }

    /**
     * Delegates to captiveManager.
     */
    @javax.annotation.Nullable
    public net.minecraft.world.entity.LivingEntity getStrugglePunishmentTarget() {
        return captiveManager.getStrugglePunishmentTarget();
    }

    /**
     * Clear the struggle punishment target.
     * Delegates to captiveManager.
     */
    public void clearStrugglePunishmentTarget() {
        captiveManager.clearStrugglePunishmentTarget();
    }

    // =========================================================================
    // CELL BREACH (delegates to cellManager)
    // =========================================================================

    /**
     * Delegates to cellManager.
     */
    public void onCellBreach(BlockPos breachPos, UUID cellId) {
        // Breach handling needs both the block position and the cell ID; the cell manager decides
        // the response.
        cellManager.onCellBreach(breachPos, cellId);
    }

    // =========================================================================
    // HELPER METHODS FOR CELL (delegates to cellManager)
    // =========================================================================

    @javax.annotation.Nullable
    public com.renmevio.remake.cells.CellDataV2 findCellContainingPrisoner(
        UUID prisonerId
    ) {
        // Returns null when no cell is found for the prisoner, and the caller must handle that.
        return cellManager.findCellContainingPrisoner(prisonerId);
    }

    /**
     * Delegates to cellManager.
     */
    public List<com.renmevio.remake.cells.CellDataV2> getNearbyCellsWithPrisoners() {
        return cellManager.getNearbyCellsWithPrisoners();
    }

    /**
     * Delegates to cellManager.
     */
    public boolean isInsideCell(
        BlockPos pos,
        com.renmevio.remake.cells.CellDataV2 cell
    ) {
        return cellManager.isInsideCell(pos, cell);
    }

    /**
     * Delegates to cellManager.
     */
    public List<BlockPos> getNearbyPatrolMarkers(int radius) {
        return cellManager.getNearbyPatrolMarkers(radius);
    }

    // =========================================================================
    // Display name
    // =========================================================================

    /**
     * Returns the damsel name as a literal component, colored red (0xFF5555).
     */
    @Override
    public net.minecraft.network.chat.Component m_5446_() {
        // The name is built as literal text from the damsel name rather than a translation key,
        // with the style colour set to red.
        return net.minecraft.network.chat.Component.m_237113_(getDamselName()).m_130938_(
                style ->
                    style.m_178520_(
                            0xFF5555
                        )
            );
    }

    // ==================== Leash Pivot ====================

    /**
     * Rope hold position, delegated to captiveManager.
     */
    public net.minecraft.world.phys.Vec3 m_7398_(float partialTick) {
        // Rope hold position comes from the captive manager and uses the partial tick so the
        // position can be interpolated between ticks.
        return captiveManager.getRopeHoldPosition(partialTick);
    }

    // =========================================================================
    // DIALOGUE SYSTEM
    // =========================================================================

    // Dialogue state
    private int dialogueCooldown = 0;

    // =========================================================================
    // IDialogueSpeaker IMPLEMENTATION
    // =========================================================================

    @Override
    public String getDialogueName() {
        // Dialogue shows the same damsel name used for the display name.
        return getDamselName();
    }

    @Override
    public com.renmevio.remake.dialogue.SpeakerType getSpeakerType() {
        return com.renmevio.remake.dialogue.SpeakerType.KIDNAPPER;
    }

    /**
     * Get speaker personality based on theme.
     */
    @Override
    @javax.annotation.Nullable
    public PersonalityType getSpeakerPersonality() {
        // A missing theme, for example before appearance is initialized, falls back to CALM.
        KidnapperTheme theme = getTheme();
        if (theme == null) {
            return PersonalityType.CALM; // Fallback
        }
        // Each theme maps to one personality; the switch expression has no default branch, so
        // every theme value must appear in a case for it to compile.
        return switch (theme) {
            case ROPE, SHIBARI -> PersonalityType.CALM;
            case TAPE, LEATHER, CHAIN -> PersonalityType.FIERCE;
            case MEDICAL, ASYLUM -> PersonalityType.PROUD;
            case LATEX, RIBBON -> PersonalityType.PLAYFUL;
            case BEAM, WRAP -> PersonalityType.CURIOUS;
        };
    }

    @Override
    public int getSpeakerMood() {
        // Mood starts at a neutral 50 and is adjusted by captives and AI state before clamping.
        int mood = 50;

        // Has captives = satisfied
        if (hasCaptives()) {
            // Holding any captive adds 20 on top of the state modifier.
            mood += 20;
        }

        // State-based mood modifiers
        KidnapperState state = getCurrentState();
        if (state != null) {
            // Example: a kidnapper with a captive in CAPTURE state scores 50 + 20 + 15 = 85, while
            // one without captives in PUNISH scores 50 - 10 = 40.
            mood += switch (state) {
                case SELLING -> 10;
                case JOB_WATCH -> 5;
                case GUARD -> 0;
                case PATROL, IDLE, HUNT -> 0; // Neutral states
                case CAPTURE -> 15;
                case PUNISH -> -10;
                case ALERT -> -5;
                case TRANSPORT -> 5;
            };
        }

        // With the current modifiers the result already stays between 40 and 85, so the clamp only
        // enforces the 0 to 100 range.
        return Math.max(0, Math.min(100, mood));
    }

    @Override
    @javax.annotation.Nullable
    public String getTargetRelation(Player player) {
        // Check if player is the captive
        I_Kidnapped captive = getCaptive();
        // Only the current captive from getCaptive is compared, by identity with the player; any
        // other player, or no captive, gets null.
        if (captive != null && captive.asLivingEntity() == player) {
            return "captor";
        }
        return null;
    }

    @Override
    public net.minecraft.world.entity.LivingEntity asEntity() {
        // The speaker is the entity itself.
        return this;
    }

    @Override
    public int getDialogueCooldown() {
        // The cooldown is a plain counter set by the dialogue system and counted down in the
        // server tick.
        return dialogueCooldown;
    }

    @Override
    public void setDialogueCooldown(int ticks) {
        this.dialogueCooldown = ticks;
    }

    /**
     * Decrement dialogue cooldown each tick.
     */
    protected void tickDialogueCooldown() {
        // Stops at zero instead of going negative: a cooldown of 40 reaches zero after 40 server
        // ticks and then stays there.
        if (dialogueCooldown > 0) {
            dialogueCooldown--;
        }
    }

    // =========================================================================
    // STOLEN ITEMS & COLLAR KEYS
    // =========================================================================

    /**
     * Stores a copy of an item stolen from a robbed player.
     * Stolen items are dropped on death.
     */
    public void addStolenItem(ItemStack stack) {
        // Empty stacks are ignored, and a copy is stored so later changes to the caller's stack do
        // not affect what is saved or dropped.
        if (!stack.m_41619_()) {
            this.stolenItems.add(stack.m_41777_());
        }
    }

    /**
     * Stores a copy of a received collar key.
     * Collar keys may be dropped on death.
     */
    public void addCollarKey(ItemStack keyStack) {
        // Empty keys are ignored and copies are stored, the same way as stolen items; on death
        // each stored key then gets its own 20 percent drop roll.
        if (!keyStack.m_41619_()) {
            this.collarKeys.add(keyStack.m_41777_());
        }
    }
}
