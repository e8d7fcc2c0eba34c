package com.renmevio.remake.entities;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.SpeakerType;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperArcherRangedGoal;
import com.renmevio.remake.entities.skins.ArcherKidnapperSkinManager;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.util.ModGameRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Kidnapper Archer - Ranged Bondage Specialist
 *
 * <p>Uses a bow and shoots rope arrows at its targets.
 *
 */
public class EntityKidnapperArcher
    extends EntityKidnapper
    implements RangedAttackMob {

    // === STATS ===
    public static final double ARCHER_MAX_HEALTH = 15.0D;
    /**
     * These stats are read only by createAttributes below.
     */
    public static final double ARCHER_MOVEMENT_SPEED = 0.30D;
    public static final double ARCHER_KNOCKBACK_RESISTANCE = 0.3D;
    public static final double ARCHER_FOLLOW_RANGE = 40.0D;
    public static final double ARCHER_ATTACK_DAMAGE = 4.0D;

    // === PROPERTIES ===
    public static final int ARCHER_CAPTURE_TIME_TICKS = 25;
    /**
     * RGB color for the display name override below.
     */
    public static final int ARCHER_NAME_COLOR = 0xff5555;

    // === RANGED COMBAT PARAMETERS ===
    public static final float ARROW_VELOCITY = 1.6F;
    /**
     * Passed as the spread value of every shot, so arrows are not perfectly aimed.
     */
    public static final float ARROW_INACCURACY = 2.0F;

    // === SYNCED DATA ===
    /** Whether the archer is currently aiming (drawing bow) */
    private static final EntityDataAccessor<Boolean> DATA_AIMING =
        SynchedEntityData.m_135353_(
            EntityKidnapperArcher.class,
            EntityDataSerializers.f_135035_
        );
    /**
     * Synced flag written only through setInRangedMode and read only through isInRangedMode in
     * this class.
     */
    private static final EntityDataAccessor<Boolean> DATA_IN_RANGED_MODE =
        SynchedEntityData.m_135353_(
            EntityKidnapperArcher.class,
            EntityDataSerializers.f_135035_
        );

    // === STATE ===
    private int aimingTicks = 0;

    /**
     * Maximum total bind chance (percentage).
     */
    public static final int ARCHER_MAX_BIND_CHANCE = 100;

    /**
     * Tracks how many times the archer has hit each target.
     * Key: target entity UUID, Value: hit count.
     * Used to calculate progressive bind chance: base + (hitCount * increase)
     */
    private final Map<UUID, Integer> targetHitCounts =
        new HashMap<>();

    /**
     * The bow is not given here; onAddedToWorld gives it once the entity is in a level.
     */
    public EntityKidnapperArcher(EntityType<? extends EntityKidnapperArcher> type, Level level) {
      super(type, level);
      // Note: Bow is added via onAddedToWorld()

      m_21559_(false);
    }

    /**
     * Registers the archer stats on top of the Mob defaults. Health 15 and attack 4 are lower than
     * the elite's 40 and 8.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, ARCHER_MAX_HEALTH)
            .m_22268_(Attributes.f_22279_, ARCHER_MOVEMENT_SPEED)
            .m_22268_(Attributes.f_22278_, ARCHER_KNOCKBACK_RESISTANCE)
            .m_22268_(Attributes.f_22277_, ARCHER_FOLLOW_RANGE)
            .m_22268_(Attributes.f_22281_, ARCHER_ATTACK_DAMAGE);
    }

    /**
     * Runs the parent's setup first, then gives both synced flags a starting value of false, so a
     * fresh archer is neither aiming nor in ranged mode.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_AIMING, false);
        this.f_19804_.m_135372_(DATA_IN_RANGED_MODE, false);
    }

    // === VARIANT MANAGEMENT TEMPLATE METHODS ===

    /** {@inheritDoc} Archer kidnapper skin lookup. */
    @Override
    public KidnapperVariant lookupVariantById(String variantId) {
        // Looks up only in the archer skin set, so variant ids from other kidnapper kinds are not
        // resolved here.
        return ArcherKidnapperSkinManager.CORE.getVariant(
            variantId
        );
    }

    /** {@inheritDoc} Archer kidnapper stable random selection. */
    @Override
    public KidnapperVariant computeVariantForEntity(
        UUID entityUUID
    ) {
        // Check spawn gender mode (server config or gamerule)
        Gender preferredGender = null;
        // Without a level the gamerule and config are skipped and no gender is preferred.
        if (this.m_9236_() != null) {
            int gameRuleMode = ModGameRules.getSpawnGenderMode(
                this.m_9236_().m_46469_()
            );
            // Gamerule 1 means female and 2 means male. Any other value falls through to the
            // server config.
            if (gameRuleMode == 1) {
                preferredGender = Gender.FEMALE;
            } else if (
                gameRuleMode == 2
            ) {
                preferredGender = Gender.MALE;
            } else {
                // Check server config
                ModConfig.ServerConfig.SpawnGenderMode configMode =
                    ModConfig.SERVER.spawnGenderMode.get();
                // Config values other than FEMALE_ONLY and MALE_ONLY leave preferredGender null,
                // meaning no preference.
                if (
                    configMode ==
                    ModConfig.ServerConfig.SpawnGenderMode.FEMALE_ONLY
                ) {
                    preferredGender =
                        Gender.FEMALE;
                } else if (
                    configMode ==
                    ModConfig.ServerConfig.SpawnGenderMode.MALE_ONLY
                ) {
                    preferredGender =
                        Gender.MALE;
                }
            }
        }

        // Selection is keyed on the entity UUID, with the preferred gender passed on as a filter.
        return ArcherKidnapperSkinManager.CORE.getVariantForEntity(
            entityUUID,
            preferredGender
        );
    }

    /** {@inheritDoc} */
    @Override
    public String getVariantTextureFolder() {
        return "textures/entity/kidnapper/archer/";
    }

    /** {@inheritDoc} */
    @Override
    public String getDefaultVariantId() {
        return "bowy";
    }

    /** {@inheritDoc} */
    @Override
    public void applyVariantName(KidnapperVariant variant) {
        setDamselName(variant.defaultName());
    }

    /** {@inheritDoc} */
    @Override
    public String getVariantNBTKey() {
        return "ArcherVariantName";
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();

        // Ranged attack goal
        this.f_21345_.m_25352_(1, new KidnapperArcherRangedGoal(this));

        RenmeVioMod.LOGGER.debug(
            "[EntityKidnapperArcher] Registered ranged attack goal"
        );
    }

    /**
     * Initialize bow after entity is added to world.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        // Server-side only: give bow if main hand is empty
        if (!this.m_9236_().f_46443_ && this.m_21205_().m_41619_()) {
            this.m_21008_(
                InteractionHand.MAIN_HAND,
                new ItemStack(Items.f_42411_)
            );
            RenmeVioMod.LOGGER.debug(
                "[EntityKidnapperArcher] Gave bow to {}",
                this.getDamselName()
            );
        }
    }

    // === RANGED ATTACK (RangedAttackMob interface) ===

    @Override
    public void m_6504_(LivingEntity target, float velocity) {
        // Create rope arrow
        EntityRopeArrow arrow = new EntityRopeArrow(this.m_9236_(), this);

        // Calculate trajectory
        double dx = target.m_20185_() - this.m_20185_();
        // Aim at one third of the target's height
        double dy = target.m_20227_(0.33) - arrow.m_20186_();
        // The horizontal offsets are taken from the archer's position, while dy is taken from the
        // arrow's own height.
        double dz = target.m_20189_() - this.m_20189_();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

        // Shoot arrow with arc
        arrow.m_6686_(dx, dy + horizontalDist * 0.2D, dz, ARROW_VELOCITY, ARROW_INACCURACY);

        // Play shoot sound
        this.m_9236_().m_6263_(
                null,
                this.m_20185_(),
                this.m_20186_(),
                this.m_20189_(),
                SoundEvents.f_11687_,
                this.m_5720_(),
                1.0F,
                1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F)
            );

        // Spawn arrow in world
        this.m_9236_().m_7967_(arrow);

        RenmeVioMod.LOGGER.debug(
            "[EntityKidnapperArcher] {} shot arrow at {}",
            this.getDamselName(),
            target.m_7755_().getString()
        );
    }

    // === AIMING STATE MANAGEMENT ===

    /**
     * Set the aiming state (drawing bow).
     *
     * @param aiming Whether the archer is aiming
     */
    public void setAiming(boolean aiming) {
        // The counter is reset on both start and stop. Calling setAiming(true) while already
        // aiming restarts the count from 0.
        if (aiming) {
            // Start drawing animation tracking
            this.aimingTicks = 0;
            // Trigger vanilla use item state for LivingEntity
            this.m_6672_(InteractionHand.MAIN_HAND);
        } else {
            // Reset aiming state
            this.aimingTicks = 0;
            // Stop using item
            this.m_5810_();
        }
        // The flag is written last, after the use state is changed.
        this.f_19804_.m_135381_(DATA_AIMING, aiming);
    }

    /**
     * Check if the archer is currently aiming.
     */
    public boolean isAiming() {
        return this.f_19804_.m_135370_(DATA_AIMING);
    }

    /**
     * Set whether the archer is in ranged combat mode.
     */
    public void setInRangedMode(boolean inRangedMode) {
        this.f_19804_.m_135381_(DATA_IN_RANGED_MODE, inRangedMode);
    }

    /**
     * Check if the archer is in ranged combat mode.
     */
    public boolean isInRangedMode() {
        return this.f_19804_.m_135370_(DATA_IN_RANGED_MODE);
    }

    /**
     * Get the current aiming duration in ticks.
     */
    public int getAimingTicks() {
        return this.aimingTicks;
    }

    /**
     * Tick update to track aiming duration.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // aimingTicks is a plain field and is not synced. Each side counts on its own while the
        // synced aiming flag is true, and it resets only where setAiming is called.
        if (isAiming()) {
            // Track how long we've been aiming
            this.aimingTicks++;
        }
    }

    /**
     * Verify if the entity is currently using an item (vanilla check).
     * We override this to return true if we are setting "Aiming", so the renderer draws the bow.
     */
    @Override
    public boolean m_6117_() {
        // We override this so the renderer draws the bow (BOW pose)
        // Return true if aiming OR if standard flag is true
        return isAiming() || super.m_6117_();
    }

    /**
     * Verify which hand is being used (vanilla check).
     *
     */
    @Override
    public InteractionHand m_7655_() {
        // When not aiming, the parent's hand choice is used unchanged.
        if (isAiming()) {
            // While aiming, the bow is in the main hand
            return InteractionHand.MAIN_HAND;
        }
        return super.m_7655_();
    }

    /**
     * Get the use animation for the held item.
     *
     */
    public UseAnim getItemUseAnimation() {
        // Return BOW animation if we are aiming and holding a Bow
        if (isAiming() && this.m_21205_().m_41720_() instanceof BowItem) {
            return UseAnim.BOW;
        }
        return UseAnim.NONE;
    }

    // === BIND CHANCE PROGRESSION ===

    /**
     * Calculate the bind chance for this archer's next shot at the given target.
     *
     * <p>Progressive difficulty: {@code base + (hitCount * increase)}, capped at 100%.
     *
     * @param targetUUID The UUID of the target entity
     * @return Bind chance percentage (0-100)
     */
    public int getBindChanceForTarget(UUID targetUUID) {
        // An unknown target counts as 0 hits, so the first shot uses the base chance alone.
        int hitCount = this.targetHitCounts.getOrDefault(targetUUID, 0);
        int baseChance = ModConfig.SERVER.archerArrowBindChanceBase.get();
        int perHitChance = ModConfig.SERVER.archerArrowBindChancePerHit.get();

        // Example: base 20, per hit 15, 3 hits gives 65. After 6 hits the value is 110, which is
        // capped to 100. Only the upper bound is clamped.
        int chance = baseChance + (hitCount * perHitChance);
        return Math.min(chance, ARCHER_MAX_BIND_CHANCE);
    }

    /**
     * Record a successful hit on a target for bind chance progression.
     *
     * @param targetUUID The UUID of the target that was hit
     */
    public void recordHitOnTarget(UUID targetUUID) {
        // Entries stay in the map until clearHitsForTarget or clearAllHitCounts removes them, so
        // each new target adds one entry.
        int currentHits = this.targetHitCounts.getOrDefault(targetUUID, 0);
        this.targetHitCounts.put(targetUUID, currentHits + 1);
        RenmeVioMod.LOGGER.debug(
            "[EntityKidnapperArcher] {} hit target, new hit count: {}",
            this.getDamselName(),
            currentHits + 1
        );
    }

    /**
     * Clear hit count data for a target.
     *
     * @param targetUUID The UUID of the target to clear
     */
    public void clearHitsForTarget(UUID targetUUID) {
        this.targetHitCounts.remove(targetUUID);
    }

    /**
     * Clear all hit count data.
     */
    public void clearAllHitCounts() {
        this.targetHitCounts.clear();
    }

    // === CUSTOM NAME COLOR ===

    @Override
    public Component m_5446_() {
        // The name shows the damsel name, colored with ARCHER_NAME_COLOR.
        return Component.m_237113_(this.getDamselName()).m_130948_(
                Style.f_131099_.m_178520_(ARCHER_NAME_COLOR)
            );
    }

    // === VARIANT NAME UPDATE ===

    @Override
    public void setVariant(
        DamselVariant variant
    ) {
        // No visual variants for archer kidnapper
    }

    // === ABSTRACT METHOD IMPLEMENTATIONS ===

    @Override
    public int getCaptureBindTime() {
        // Binding and gagging both take 25 ticks for the archer.
        return ARCHER_CAPTURE_TIME_TICKS;
    }

    @Override
    public int getCaptureGagTime() {
        return ARCHER_CAPTURE_TIME_TICKS;
    }

    // === ITEM SELECTION ===

    @Override
    public KidnapperItemSelector.SelectionResult selectItemsForKidnapper() {
        return KidnapperItemSelector.selectForArcherKidnapper();
    }

    // === INVENTORY MANAGEMENT ===

    /**
     * Check if this archer holds a bow in its main hand.
     *
     * @return true if a bow is held
     */
    public boolean canUseBow() {
        ItemStack mainHand = this.m_21205_();
        return mainHand.m_41720_() instanceof BowItem;
    }

    // === RESTORE HELD ITEMS ===

    @Override
    public void clearHeldItems() {
        // Restore bow after capture phase
        ItemStack bow = new ItemStack(Items.f_42411_);
        // Unlike onAddedToWorld, this always replaces the main hand with a new bow, whatever it
        // held before. The off hand is emptied.
        this.m_8061_(EquipmentSlot.MAINHAND, bow);
        this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        RenmeVioMod.LOGGER.debug(
            "[EntityKidnapperArcher] {} restored bow after capture phase",
            this.getDamselName()
        );
    }

    // ========================================================================
    // DIALOGUE SYSTEM
    // ========================================================================

    @Override
    public SpeakerType getSpeakerType() {
        return SpeakerType.KIDNAPPER_ARCHER;
    }

    @Override
    public int getSpeakerMood() {
        // Aiming mode = slightly more aggressive
        return isAiming() ? 60 : 55;
    }
}
