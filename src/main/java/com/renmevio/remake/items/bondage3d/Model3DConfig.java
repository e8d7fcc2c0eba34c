package com.renmevio.remake.items.bondage3d;

import java.util.Set;

/**
 * Configuration for a 3D OBJ model.
 *
 * @param objPath        Path to OBJ file (ResourceLocation string)
 * @param texturePath    Path to texture file (ResourceLocation string)
 * @param posOffsetX     X position offset
 * @param posOffsetY     Y position offset
 * @param posOffsetZ     Z position offset
 * @param scale          Uniform scale factor (1.0 = native size)
 * @param rotOffsetX     X rotation offset
 * @param rotOffsetY     Y rotation offset
 * @param rotOffsetZ     Z rotation offset
 * @param tintMaterials  Material names that support color tinting
 */
public record Model3DConfig(
    String objPath,
    String texturePath,
    float posOffsetX,
    float posOffsetY,
    float posOffsetZ,
    float scale,
    float rotOffsetX,
    float rotOffsetY,
    float rotOffsetZ,
    Set<String> tintMaterials
) {
    /** Constructor without tintable materials */
    public Model3DConfig(String objPath, String texturePath,
                               float posX, float posY, float posZ,
                               float scale,
                               float rotX, float rotY, float rotZ) {
        // An empty immutable set means supportsTinting() returns false for configs built this way.
        this(objPath, texturePath, posX, posY, posZ, scale, rotX, rotY, rotZ, Set.of());
    }

    /** Factory for simple models with minimal configuration */
    public static Model3DConfig simple(String objPath, String texturePath) {
        // Zero offsets, scale 1.0 and zero rotation place the model at native size with no
        // transform.
        return new Model3DConfig(objPath, texturePath, 0, 0, 0, 1.0f, 0, 0, 0, Set.of());
    }

    /** Check if this model supports tinting */
    public boolean supportsTinting() {
        // The canonical constructor accepts null for tintMaterials, so null is checked as well as
        // empty.
        return tintMaterials != null && !tintMaterials.isEmpty();
    }
}
