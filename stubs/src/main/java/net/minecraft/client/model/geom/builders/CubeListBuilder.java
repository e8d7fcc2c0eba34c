// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.geom.builders.CubeListBuilder): only what the mod uses.
// Cubes are counted, not meshed.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    private int cubes;

    /** create */
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) { return this; }
    /** mirror() */
    public CubeListBuilder m_171480_() { return this; }
    /** addBox(x, y, z, w, h, d) */
    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) { cubes++; return this; }
    /** addBox(x, y, z, w, h, d, deformation) */
    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation deformation) { cubes++; return this; }
}
