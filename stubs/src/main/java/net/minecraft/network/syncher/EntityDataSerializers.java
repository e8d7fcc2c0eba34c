// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializers): only what the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

/**
 * The optional-component serializer copies the component here, whereas Minecraft's passes the same
 * component on; none of these serializers read or write bytes.
 */
public class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.simple(v -> v);
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.simple(v -> v);
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.simple(v -> v);
    /** ITEM_STACK */
    public static final EntityDataSerializer<ItemStack> f_135033_ = EntityDataSerializer.simple(ItemStack::m_41777_);
    /** OPTIONAL_COMPONENT */
    public static final EntityDataSerializer<java.util.Optional<net.minecraft.network.chat.Component>> f_135032_ =
        EntityDataSerializer.simple(v -> v.map(net.minecraft.network.chat.Component::m_6881_));
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.simple(v -> v);

    private EntityDataSerializers() {}
}
