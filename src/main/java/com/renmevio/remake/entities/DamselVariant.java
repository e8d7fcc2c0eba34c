package com.renmevio.remake.entities;

import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.SkinVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin variant for damsels.
 * Variants created through the factory methods are female (Gender.FEMALE).
 */
public record DamselVariant(
    String id,
    ResourceLocation texture,
    boolean hasSlimArms,
    String defaultName,
    Gender gender
) implements SkinVariant {

    /**
     * Create a female variant with texture path: textures/entity/damsel/{id}.png
     */
    public static DamselVariant create(String textureName, boolean hasSlimArms) {
        return create(textureName, hasSlimArms, "Damsel");
    }

    /**
     * Create a female variant with custom default name.
     */
    public static DamselVariant create(String textureName, boolean hasSlimArms, String displayName) {
        // The id is the texture name itself, and every variant built here is female whatever the
        // texture. Any other gender needs the record constructor.
        return new DamselVariant(
            textureName,
            ResourceLocation.fromNamespaceAndPath("renmevio", "textures/entity/damsel/" + textureName + ".png"),
            hasSlimArms,
            displayName,
            Gender.FEMALE
        );
    }

    @Override
    public String toString() {
        return "DamselVariant{id='" + id + "', slim=" + hasSlimArms + ", name='" + defaultName + "', gender=" + gender + "}";
    }
}
