// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializers): only what the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.simple(v -> v);
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.simple(v -> v);
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.simple(v -> v);
    /** ITEM_STACK */
    public static final EntityDataSerializer<ItemStack> f_135033_ = EntityDataSerializer.simple(ItemStack::m_41777_);
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.simple(v -> v);

    private EntityDataSerializers() {}
}
