// Stand-in for Wildfire's Female Gender Mod (com.wildfire.main.Breasts): only what the mod uses.
package com.wildfire.main;

public class Breasts {
    private float xOffset;
    private float yOffset;
    private float zOffset;
    private float cleavage;
    private boolean uniboob = true;

    public float getXOffset() { return xOffset; }
    public float getYOffset() { return yOffset; }
    public float getZOffset() { return zOffset; }
    public float getCleavage() { return cleavage; }
    public boolean isUniboob() { return uniboob; }

    public boolean updateXOffset(float value) { boolean c = xOffset != value; xOffset = value; return c; }
    public boolean updateYOffset(float value) { boolean c = yOffset != value; yOffset = value; return c; }
    public boolean updateZOffset(float value) { boolean c = zOffset != value; zOffset = value; return c; }
    public boolean updateCleavage(float value) { boolean c = cleavage != value; cleavage = value; return c; }
    public boolean updateUniboob(boolean value) { boolean c = uniboob != value; uniboob = value; return c; }
}
