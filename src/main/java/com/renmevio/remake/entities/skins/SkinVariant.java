package com.renmevio.remake.entities.skins;

import net.minecraft.resources.ResourceLocation;

/**
 * SkinVariant - Common interface for all skin variants.
 *
 * <p>Defines the common contract for all skin variant records:
 * <ul>
 *   <li>id() - Unique identifier (e.g., "kidnapper_mob_1", "damsel_girl_3")</li>
 *   <li>texture() - Texture resource location</li>
 *   <li>hasSlimArms() - true for slim (Alex-style) arms, false for wide (Steve-style)</li>
 *   <li>gender() - Gender of this character (MALE or FEMALE)</li>
 *   <li>defaultName() - Default display name for entities using this skin</li>
 * </ul>
 *
 * <p><b>Implementing Types:</b></p>
 * <ul>
 *   <li>{@link com.renmevio.remake.entities.DamselVariant} - Damsel skins</li>
 *   <li>{@link com.renmevio.remake.entities.KidnapperVariant} - Kidnapper mob skins</li>
 * </ul>
 *
 * @see com.renmevio.remake.entities.skins.DamselSkinManager
 * @see com.renmevio.remake.entities.skins.KidnapperSkinManager
 */
public interface SkinVariant {

    /**
     * Get the unique identifier for this skin variant.
     *
     * @return The variant ID (e.g., "kidnapper_mob_1")
     */
    String id();

    /**
     * Get the texture resource location.
     *
     * @return The texture ResourceLocation
     */
    ResourceLocation texture();

    /**
     * Whether this variant uses slim (Alex-style) arms.
     *
     * @return true if slim arms, false if wide arms
     */
    boolean hasSlimArms();

    /**
     * Get the gender of this skin variant.
     *
     * @return The gender (MALE or FEMALE)
     */
    Gender gender();

    /**
     * Default display name for entities using this variant.
     *
     * @return The default entity name
     */
    String defaultName();
}
