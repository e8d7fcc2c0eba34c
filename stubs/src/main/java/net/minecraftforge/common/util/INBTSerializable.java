// Stand-in for Forge 47 (net.minecraftforge.common.util.INBTSerializable): save to / load from a tag.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
