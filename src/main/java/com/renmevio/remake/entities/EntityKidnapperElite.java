/*
 * Defines the elite kidnapper by overriding EntityKidnapper hooks with fixed values: attribute
 * stats, capture times, name colour, item selection and dialogue settings. Choosing a skin variant
 * takes two steps: computeVariantForEntity first works out a preferred gender from the
 * spawn-gender gamerule, falls back to the server config, and then asks
 * EliteKidnapperSkinManager.CORE for a variant keyed by the entity UUID. lookupVariantById
 * resolves a stored variant id through the same manager.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.dialogue.SpeakerType;
import com.renmevio.remake.entities.skins.EliteKidnapperSkinManager;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.util.ModGameRules;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Kidnapper Elite - Elite Bondage Specialist
 *
 * <p>High stats and fast capture times.
 *
 */
public class EntityKidnapperElite extends EntityKidnapper {

    // === STATS ===
    public static final double ELITE_MAX_HEALTH = 40.0D;
    public static final double ELITE_MOVEMENT_SPEED = 0.35D;
    public static final double ELITE_KNOCKBACK_RESISTANCE = 0.9D;
    public static final double ELITE_FOLLOW_RANGE = 60.0D;
    public static final double ELITE_ATTACK_DAMAGE = 8.0D;

    // === PROPERTIES ===
    public static final int ELITE_CAPTURE_TIME_TICKS = 10;
    public static final int ELITE_NAME_COLOR = 0xaa0000; // Dark red

    public EntityKidnapperElite(
        EntityType<? extends EntityKidnapperElite> type,
        Level level
    ) {
      super(type, level);
    }

    /**
     * Starts from the builder returned by Mob.m_21552_() and sets one base value per m_22268_ call
     * from the ELITE_* constants, so changing a constant changes the registered stat.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, ELITE_MAX_HEALTH)
            .m_22268_(Attributes.f_22279_, ELITE_MOVEMENT_SPEED)
            .m_22268_(Attributes.f_22278_, ELITE_KNOCKBACK_RESISTANCE)
            .m_22268_(Attributes.f_22277_, ELITE_FOLLOW_RANGE)
            .m_22268_(Attributes.f_22281_, ELITE_ATTACK_DAMAGE);
    }

    // Note: Uses base class m_8099_()

    // === VARIANT MANAGEMENT TEMPLATE METHODS ===

    /** {@inheritDoc} Elite kidnapper skin lookup. */
    @Override
    public KidnapperVariant lookupVariantById(String variantId) {
        // Delegates to the same manager used by computeVariantForEntity, so ids saved under
        // getVariantNBTKey resolve against the elite skin set.
        return EliteKidnapperSkinManager.CORE.getVariant(
            variantId
        );
    }

    /** {@inheritDoc} Elite kidnapper stable random selection. */
    @Override
    public KidnapperVariant computeVariantForEntity(
        UUID entityUUID
    ) {
        // Check spawn gender mode (server config or gamerule)
        Gender preferredGender = null;
        // When the level is null, preferredGender stays null and the skin manager receives no
        // gender preference.
        if (this.m_9236_() != null) {
            int gameRuleMode = ModGameRules.getSpawnGenderMode(
                this.m_9236_().m_46469_()
            );
            // Gamerule values 1 and 2 override the config. For example, gamerule 2 with config
            // FEMALE_ONLY yields MALE, while gamerule 0 with FEMALE_ONLY reaches the config branch
            // and yields FEMALE.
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
                // Config modes other than FEMALE_ONLY and MALE_ONLY leave preferredGender null.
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

        // The UUID and the resolved preference are the only inputs passed, so repeated calls with
        // the same UUID and settings hand the manager identical arguments.
        return EliteKidnapperSkinManager.CORE.getVariantForEntity(
            entityUUID,
            preferredGender
        );
    }

    /** {@inheritDoc} */
    @Override
    public String getVariantTextureFolder() {
        return "textures/entity/kidnapper/elite/";
    }

    /** {@inheritDoc} */
    @Override
    public String getDefaultVariantId() {
        return "suki";
    }

    /** {@inheritDoc} */
    @Override
    public void applyVariantName(KidnapperVariant variant) {
        setDamselName(variant.defaultName());
    }

    /** {@inheritDoc} */
    @Override
    public String getVariantNBTKey() {
        // Distinct from the archer's "ArcherVariantName", so each kidnapper type stores its
        // variant under its own key.
        return "EliteVariantName";
    }

    // === ABSTRACT METHOD IMPLEMENTATIONS ===

    @Override
    public int getCaptureBindTime() {
        // Bind and gag both use ELITE_CAPTURE_TIME_TICKS (10), compared with 25 for the archer, so
        // changing the constant changes both phases together.
        return ELITE_CAPTURE_TIME_TICKS;
    }

    @Override
    public int getCaptureGagTime() {
        return ELITE_CAPTURE_TIME_TICKS;
    }

    // === CUSTOM NAME COLOR ===

    @Override
    public Component m_5446_() {
        // The name is rebuilt from getDamselName() on every call, so it follows name changes made
        // by applyVariantName, and is coloured with ELITE_NAME_COLOR.
        return Component.m_237113_(this.getDamselName()).m_130948_(
                Style.f_131099_.m_178520_(ELITE_NAME_COLOR)
            );
    }

    // === VARIANT NAME UPDATE ===

    @Override
    public void setVariant(
        DamselVariant variant
    ) {
        // No visual variants for elite kidnapper
    }

    // === ITEM SELECTION ===

    @Override
    public KidnapperItemSelector.SelectionResult selectItemsForKidnapper() {
        // Item choice is delegated entirely to KidnapperItemSelector's elite-specific selection.
        return KidnapperItemSelector.selectForEliteKidnapper();
    }

    // ========================================================================
    // DIALOGUE SYSTEM
    // ========================================================================

    @Override
    public SpeakerType getSpeakerType() {
        return SpeakerType.KIDNAPPER_ELITE;
    }

    /**
     * The mood is a constant 70 regardless of state, unlike the archer, whose mood switches
     * between 55 and 60 depending on isAiming().
     */
    @Override
    public int getSpeakerMood() {
        // Elite = highly professional, slightly aggressive
        return 70;
    }
}
