// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Abilities): only what the mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild */
    public boolean f_35937_;
    /** mayBuild */
    public boolean f_35938_ = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    /** addSaveData */
    public void m_35945_(CompoundTag tag) {
        CompoundTag t = new CompoundTag();
        t.m_128379_("invulnerable", f_35934_);
        t.m_128379_("flying", f_35935_);
        t.m_128379_("mayfly", f_35936_);
        t.m_128379_("instabuild", f_35937_);
        t.m_128379_("mayBuild", f_35938_);
        t.m_128350_("flySpeed", flyingSpeed);
        t.m_128350_("walkSpeed", walkingSpeed);
        tag.m_128365_("abilities", t);
    }

    /** loadSaveData */
    public void m_35950_(CompoundTag tag) {
        if (!tag.m_128425_("abilities", 10)) return;
        CompoundTag t = tag.m_128469_("abilities");
        f_35934_ = t.m_128471_("invulnerable");
        f_35935_ = t.m_128471_("flying");
        f_35936_ = t.m_128471_("mayfly");
        f_35937_ = t.m_128471_("instabuild");
        // These keys are checked by name only. Minecraft's loadSaveData also checks the tag type:
        // byte for mayBuild, numeric for the two speeds.
        if (t.m_128441_("mayBuild")) f_35938_ = t.m_128471_("mayBuild");
        if (t.m_128441_("flySpeed")) flyingSpeed = t.m_128457_("flySpeed");
        if (t.m_128441_("walkSpeed")) walkingSpeed = t.m_128457_("walkSpeed");
    }

    /** Plain helper: copy every ability from another set (used when a player is cloned on respawn). */
    public void copyFrom(Abilities other) {
        f_35934_ = other.f_35934_;
        f_35935_ = other.f_35935_;
        f_35936_ = other.f_35936_;
        f_35937_ = other.f_35937_;
        f_35938_ = other.f_35938_;
        flyingSpeed = other.flyingSpeed;
        walkingSpeed = other.walkingSpeed;
    }
}
