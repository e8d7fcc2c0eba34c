package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.entities.DamselVariant;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.skins.DamselSkinManager;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.util.NameGenerator;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Appearance component for EntityDamsel.
 *
 * Handles all appearance-related data: variants, names, textures, genders.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Variant management (skins) - delegates to DamselSkinManager.CORE</li>
 *   <li>Custom name management (displayed in Minecraft style)</li>
 *   <li>Gender and arm type (slim/wide PlayerAnimator)</li>
 *   <li>NBT persistence for appearance data</li>
 * </ul>
 *
 * @see EntityDamsel
 * @see DamselVariant
 * @see DamselSkinManager
 */
public class DamselAppearance {

    private final EntityDamsel entity;

    /** Cached variant for rendering (volatile ensures visibility on entity render threads) */
    @Nullable
    private volatile DamselVariant variant;

    /** Fallback texture when no variant ID is set */
    private static final ResourceLocation DEFAULT_DAMSEL_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("renmevio", "textures/entity/damsel/dam_mob_1.png");

    // ================================================================
    // CONSTRUCTOR
    // ================================================================

    /**
     * @param entity The EntityDamsel this component manages
     */
    public DamselAppearance(EntityDamsel entity) {
        this.entity = entity;
    }

    // ================================================================
    // VARIANT MANAGEMENT
    // ================================================================

    /**
     * Get the variant definition for this entity.
     * Variant from the stored variant ID first, then UUID-based fallback.
     *
     * @return The variant definition, or null if not loaded
     */
    @Nullable
    public DamselVariant getVariant() {
        // 1. Explicit variant from the stored variant ID
        if (variant == null && !getVariantId().isEmpty()) {
            // If this lookup gives null, the UUID fallback below is used and cached too. Resolving
            // the ID again then needs invalidateVariantCache().
            variant = DamselSkinManager.CORE.getVariant(getVariantId());
        }

        // 2. Fallback: deterministic variant from UUID
        if (variant == null) {
            variant = DamselSkinManager.CORE.getVariantForEntity(entity.m_20148_());
        }

        // The cached result can come from the UUID while the stored variant ID stays empty.
        return variant;
    }

    /**
     * Set the variant for this entity.
     *
     * @param variant The variant to use
     */
    public void setVariant(DamselVariant variant) {
        // Both the cache and the synced ID are set, so getVariant() returns this object without a
        // lookup. The name is replaced as well, even if one was set earlier.
        this.variant = variant;
        entity.m_20088_().m_135381_(EntityDamsel.DATA_VARIANT_ID, variant.id());
        // Update derived properties from variant
        setSlimArms(variant.hasSlimArms());
        setGender(variant.gender());

        // Update displayed name to match variant (Minecraft-style when named)
        applyVariantName(variant);
    }

    /**
     * Apply variant name to entity (Minecraft-style).
     * Generic/default variants get a random name, named variants use their name.
     *
     * @param variant The variant to apply
     */
    protected void applyVariantName(DamselVariant variant) {
        // IDs starting with dam_mob_ get a fresh random name on every call, so applying the same
        // generic variant twice gives two different names.
        if (variant.id().startsWith("dam_mob_")) {
            // Generic variant - use random name
            setDamselName(NameGenerator.getRandomDamselName());
        } else {
            // Named variant - use variant's default name
            setDamselName(variant.defaultName());
        }
    }

    /**
     * Get the variant ID string.
     *
     * @return Variant ID, or empty string if unknown
     */
    public String getVariantId() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_VARIANT_ID);
    }

    /**
     * Clear the cached variant.
     */
    public void invalidateVariantCache() {
        // The next getVariant() call resolves again from the stored ID or the UUID.
        this.variant = null;
    }

    // ================================================================
    // ARM TYPE (PlayerAnimator integration)
    // ================================================================

    /**
     * Check if entity has slim arms (Alex model).
     *
     * @return true if slim arms
     */
    public boolean hasSlimArms() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_SLIM_ARMS);
    }

    /**
     * Set slim arms state.
     * Used by setVariant() and when loading from NBT.
     *
     * @param slim true for slim arms
     */
    protected void setSlimArms(boolean slim) {
        entity.m_20088_().m_135381_(EntityDamsel.DATA_SLIM_ARMS, slim);
    }

    // ================================================================
    // GENDER
    // ================================================================

    /**
     * Set the gender.
     *
     * @param gender The gender
     */
    public void setGender(com.renmevio.remake.entities.skins.Gender gender) {
        // Stored as a string in the same form that getGender() parses back with fromName.
        entity.m_20088_().m_135381_(EntityDamsel.DATA_GENDER, gender.m_7912_());
    }

    /**
     * Get the current gender.
     *
     * @return The gender
     */
    public com.renmevio.remake.entities.skins.Gender getGender() {
        return com.renmevio.remake.entities.skins.Gender.fromName(
            entity.m_20088_().m_135370_(EntityDamsel.DATA_GENDER)
        );
    }

    // ================================================================
    // TEXTURE
    // ================================================================

    /**
     * Get the skin texture ResourceLocation.
     * Uses the variant ID if set, otherwise the default texture.
     *
     * @return The skin texture location
     */
    public ResourceLocation getSkinTexture() {
        String variantId = getVariantId();
        // Example: ID dam_mob_2 maps to renmevio:textures/entity/damsel/dam_mob_2.png. With an empty
        // ID this returns the default texture even when getVariant() picked a variant from the
        // UUID.
        if (!variantId.isEmpty()) {
            return ResourceLocation.fromNamespaceAndPath(
                "renmevio",
                "textures/entity/damsel/" + variantId + ".png"
            );
        }
        // Fallback when no variant ID is set
        return DEFAULT_DAMSEL_TEXTURE;
    }

    // ================================================================
    // CUSTOM NAME
    // ================================================================

    /**
     * Get the damsel's custom name (Minecraft-style when named).
     *
     * @return The custom name, or empty string if unnamed
     */
    public String getDamselName() {
        return entity.m_20088_().m_135370_(EntityDamsel.DATA_DAMSEL_NAME);
    }

    /**
     * Set the damsel's custom name.
     * Displayed above head in Minecraft style when set.
     *
     * @param name The name to set
     */
    public void setDamselName(String name) {
        // The name is written in three places on every call, empty names included.
        entity.m_20088_().m_135381_(EntityDamsel.DATA_DAMSEL_NAME, name);
        entity.m_6593_(Component.m_237113_(name));
        entity.m_20340_(true);
    }

    // ================================================================
    // NBT PERSISTENCE
    // ================================================================

    /**
     * Save appearance data to NBT.
     *
     * @param tag The compound tag to save to
     */
    public void saveToTag(CompoundTag tag) {
        String variantId = entity.m_20088_().m_135370_(EntityDamsel.DATA_VARIANT_ID);
        // An empty ID writes no key, and loadFromTag then leaves the ID as it was.
        if (!variantId.isEmpty()) {
            tag.m_128359_("Variant", variantId);
        }
        String name = getDamselName();
        if (!name.isEmpty()) {
            tag.m_128359_("DamselName", name);
        }
        // Arm type and gender are always written, unlike the variant and name keys.
        tag.m_128379_("SlimArms", hasSlimArms());
        tag.m_128359_("Gender", getGender().m_7912_());
    }

    /**
     * Load appearance data from NBT.
     *
     * @param tag The compound tag to read from
     */
    public void loadFromTag(CompoundTag tag) {
        // Only the raw ID is restored. Arms, gender and name come from their own keys rather than
        // from the variant, and no random name is made.
        if (tag.m_128441_("Variant")) {
            String variantId = tag.m_128461_("Variant");
            // Set variant ID directly in entity data
            entity.m_20088_().m_135381_(EntityDamsel.DATA_VARIANT_ID, variantId);
            // Clear cache to force reload from variant ID
            this.variant = null;
        }
        // Goes through setDamselName so the displayed name is refreshed as well.
        if (tag.m_128441_("DamselName")) {
            setDamselName(tag.m_128461_("DamselName"));
        }
        if (tag.m_128441_("SlimArms")) {
            setSlimArms(tag.m_128471_("SlimArms"));
        }
        // Restore gender
        if (tag.m_128441_("Gender")) {
            String genderName = tag.m_128461_("Gender");
            setGender(com.renmevio.remake.entities.skins.Gender.fromName(genderName));
        }
    }
}
