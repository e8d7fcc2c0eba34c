// Stand-in for Wildfire's Female Gender Mod (com.wildfire.main.GenderPlayer): only what the mod uses; plain settings held
// per player UUID.
package com.wildfire.main;

import java.util.UUID;

public class GenderPlayer {
    private Gender gender = Gender.MALE;
    private float bustSize = 0.6F;
    private boolean breastPhysics = true;
    private float bounceMultiplier = 0.333F;
    private float floppiness = 0.75F;
    private final Breasts breasts = new Breasts();

    /**
     * The UUID is not kept in this stub, whereas the mod's GenderPlayer stores it.
     */
    public GenderPlayer(UUID uuid) {}

    public Gender getGender() { return gender; }
    public boolean updateGender(Gender value) { boolean c = gender != value; gender = value; return c; }

    public float getBustSize() { return bustSize; }
    public boolean updateBustSize(float value) { boolean c = bustSize != value; bustSize = value; return c; }

    public boolean hasBreastPhysics() { return breastPhysics; }
    public boolean updateBreastPhysics(boolean value) { boolean c = breastPhysics != value; breastPhysics = value; return c; }

    public float getBounceMultiplier() { return bounceMultiplier; }
    public boolean updateBounceMultiplier(float value) { boolean c = bounceMultiplier != value; bounceMultiplier = value; return c; }

    public float getFloppiness() { return floppiness; }
    public boolean updateFloppiness(float value) { boolean c = floppiness != value; floppiness = value; return c; }

    public Breasts getBreasts() { return breasts; }

    public enum Gender { FEMALE, MALE, OTHER }
}
