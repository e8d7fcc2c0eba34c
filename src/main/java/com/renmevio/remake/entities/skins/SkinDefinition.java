package com.renmevio.remake.entities.skins;

import com.google.gson.JsonObject;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.DamselVariant;
import com.renmevio.remake.entities.KidnapperVariant;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * SkinDefinition - Definition of a single skin variant loaded from JSON.
 *
 * <p>This is an immutable record parsed from datapack JSON files.</p>
 *
 * <p><b>JSON Format:</b></p>
 * <pre>
 * {
 *   "id": "kidnapper_mob_1",
 *   "hasSlimArms": false,
 *   "defaultName": "Bob",
 *   "gender": "male"
 * }
 * </pre>
 *
 * <p>The texture path is automatically derived from the entity type and ID:</p>
 * <ul>
 *   <li>kidnapper → renmevio:textures/entity/kidnapper/{id}.png</li>
 *   <li>damsel → renmevio:textures/entity/damsel/{id}.png</li>
 * </ul>
 *
 * @param id           Unique variant identifier (e.g., "kidnapper_mob_1")
 * @param hasSlimArms  Whether this skin uses slim (Alex) arms
 * @param defaultName  Default display name for entities
 * @param texture      Computed ResourceLocation for the texture
 * @param gender       Gender of this character (MALE or FEMALE)
 */
public record SkinDefinition(
    String id,
    boolean hasSlimArms,
    String defaultName,
    ResourceLocation texture,
    Gender gender
) {

    /**
     * Parse a SkinDefinition from JSON.
     *
     * @param json       The JSON object containing skin definition
     * @param entityType The entity type folder name (e.g., "kidnapper", "damsel")
     * @return SkinDefinition parsed from JSON
     */
    public static SkinDefinition fromJson(JsonObject json, String entityType) {
        // The id is read with no fallback, unlike the three fields below it, and it also becomes
        // the texture file name. Anything thrown while parsing is caught per file by SkinLoader,
        // which logs it and skips the skin.
        String id = GsonHelper.m_13906_(json, "id");
        boolean hasSlimArms = GsonHelper.m_13855_(json, "hasSlimArms", false);
        String defaultName = GsonHelper.m_13851_(json, "defaultName", "NPC");
        // A definition without a gender key counts as female.
        String genderStr = GsonHelper.m_13851_(json, "gender", "female");
        Gender gender = Gender.fromName(genderStr);

        // Map entity type to texture path
        String texturePath = mapEntityTypeToTexturePath(entityType);
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/entity/" + texturePath + "/" + id + ".png"
        );

        RenmeVioMod.LOGGER.debug("[SkinDefinition] Parsed {} skin: {} (slimArms={}, name={}, gender={})",
            entityType, id, hasSlimArms, defaultName, gender);

        return new SkinDefinition(id, hasSlimArms, defaultName, texture, gender);
    }

    /**
     * Map entity type to texture subdirectory path.
     * Some entity types use different folder names.
     */
    private static String mapEntityTypeToTexturePath(String entityType) {
        // Types not listed use their own name as the folder. A new type whose folder equals its
        // name therefore needs no case here.
        return switch (entityType) {
            case "damsel" -> "damsel";
            case "damsel_shiny" -> "damsel/shiny";
            case "kidnapper" -> "kidnapper";
            case "kidnapper_elite" -> "kidnapper/elite";
            case "kidnapper_archer" -> "kidnapper/archer";
            case "kidnapper_merchant" -> "kidnapper/merchant";
            case "master" -> "master";
            case "maid" -> "kidnapper/maid";
            case "slave_trader" -> "kidnapper/trader";
            case "labor_guard" -> "guard";
            default -> entityType;
        };
    }

    /**
     * Convert to KidnapperVariant (for kidnapper entities).
     *
     * @return KidnapperVariant with same data
     */
    public KidnapperVariant toKidnapperVariant() {
        // Both converters carry identical fields. Which variant type is produced depends on the
        // converter given to the manager, not on the definition.
        return new KidnapperVariant(id, texture, hasSlimArms, defaultName, gender);
    }

    /**
     * Convert to DamselVariant (for damsel entities).
     *
     * @return DamselVariant with same data
     */
    public DamselVariant toDamselVariant() {
        return new DamselVariant(id, texture, hasSlimArms, defaultName, gender);
    }
}
