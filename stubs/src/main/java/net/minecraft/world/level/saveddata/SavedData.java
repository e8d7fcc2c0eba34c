// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.saveddata.SavedData): only what the mod uses.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {

    public SavedData() {}

    /** save(tag) */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty() */
    public void m_77762_() { m_77760_(true); }

    public void setDirty() { m_77762_(); }

    /** setDirty(value) */
    public void m_77760_(boolean dirty) {}
}
