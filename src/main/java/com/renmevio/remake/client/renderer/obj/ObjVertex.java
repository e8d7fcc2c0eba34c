package com.renmevio.remake.client.renderer.obj;

/**
 * A single vertex from an OBJ model.
 */
public record ObjVertex(
        float x, float y, float z,
        float u, float v,
        float nx, float ny, float nz) {

    /**
     * Create a vertex with only position data.
     */
    public static ObjVertex ofPosition(float x, float y, float z) {
        // Vertices without a normal default to (0, 1, 0), so they are lit as if facing straight
        // up. Their UV defaults to (0, 0).
        return new ObjVertex(x, y, z, 0, 0, 0, 1, 0);
    }

    /**
     * Create a vertex with position and UV data.
     */
    public static ObjVertex ofPositionUV(float x, float y, float z, float u, float v) {
        return new ObjVertex(x, y, z, u, v, 0, 1, 0);
    }
}
