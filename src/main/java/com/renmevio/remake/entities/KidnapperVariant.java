package com.renmevio.remake.entities;

import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.SkinVariant;

import net.minecraft.resources.ResourceLocation;

/**
 * Kidnapper Variant Definition
 *
 * Represents a kidnapper entity skin with texture and gender metadata.
 *
 * Usage:
 * - Get texture: variant.texture()
 * - Check slim arms: variant.hasSlimArms()
 * - Get default name: variant.defaultName()
 * - Get gender: variant.gender()
 */
public record KidnapperVariant(
    String id,
    ResourceLocation texture,
    boolean hasSlimArms,
    String defaultName,
    Gender gender)
    implements SkinVariant {
    // Helper factory - creates variant with auto-generated texture path
    public static KidnapperVariant create(
        String textureName,
        boolean hasSlimArms
    ) {
        // Uses "Kidnapper" as the display name. Through the next overload it also always gets
        // FEMALE gender.
        return create(textureName, hasSlimArms, "Kidnapper");
    }

    public static KidnapperVariant create(
        String textureName,
        boolean hasSlimArms,
        String displayName
    ) {
        // The texture name doubles as the id. For example, "k1" gives id "k1" and texture
        // renmevio:textures/entity/kidnapper/k1.png.
        return new KidnapperVariant(
            textureName,
            ResourceLocation.fromNamespaceAndPath(
                "renmevio",
                "textures/entity/kidnapper/" + textureName + ".png"
            ),
            hasSlimArms,
            displayName,
            Gender.FEMALE // Default gender
        );
    }

    // Helper factory for textures in a subfolder: kidnapper/<subfolder>/<texture>.png
    public static KidnapperVariant createWithSubfolder(
        String textureName,
        String subfolder,
        boolean hasSlimArms,
        String displayName,
        Gender gender
    ) {
        // The id is only the texture name, without the subfolder. ("a", "elite") gives id "a" and
        // renmevio:textures/entity/kidnapper/elite/a.png, so equal names in different subfolders
        // share an id.
        return new KidnapperVariant(
            textureName,
            ResourceLocation.fromNamespaceAndPath(
                "renmevio",
                "textures/entity/kidnapper/" +
                    subfolder +
                    "/" +
                    textureName +
                    ".png"
            ),
            hasSlimArms,
            displayName,
            gender
        );
    }

    @Override
    public String toString() {
        // The texture is left out of this string.
        return (
            "KidnapperVariant{" +
                "id='" +
                id +
                '\'' +
                ", slim=" +
                hasSlimArms +
                ", name='" +
                defaultName +
                '\'' +
                ", gender=" +
                gender +
                '}'
        );
    }
}
