// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.DefaultAttributes): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Attribute suppliers per entity type. Forge's EntityAttributeCreationEvent results (and vanilla types) are put
 * here with {@link #put}; LivingEntity reads them when it is constructed.
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = java.util.Collections.synchronizedMap(new HashMap<>());

    private DefaultAttributes() {}

    /** getSupplier (null when the type has none registered) */
    @Nullable
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        synchronized (SUPPLIERS) { return SUPPLIERS.get(type); }
    }

    /** Plain helper: register the default attributes of an entity type. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        synchronized (SUPPLIERS) { SUPPLIERS.put(type, supplier); }
    }
}
