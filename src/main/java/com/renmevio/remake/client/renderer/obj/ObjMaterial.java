package com.renmevio.remake.client.renderer.obj;

import javax.annotation.Nullable;

/**
 * One material of an OBJ model's MTL library: the diffuse colour (Kd) and the diffuse texture
 * (map_Kd, as written in the .mtl, relative to the OBJ folder unless it names a namespace).
 */
public record ObjMaterial(String name, float r, float g, float b, @Nullable String texturePath) {

    /** White, untextured: used for faces with no or an unknown usemtl. */
    public static final String DEFAULT_NAME = "__default";

    public static ObjMaterial defaultMaterial(String name) {
        return new ObjMaterial(name, 1.0f, 1.0f, 1.0f, null);
    }

    public boolean hasTexture() {
        return this.texturePath != null && !this.texturePath.isEmpty();
    }
}
