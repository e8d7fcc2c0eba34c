// Stand-in for Forge 47 (net.minecraftforge.common.ForgeSpawnEggItem): a spawn egg whose entity type is a supplier (registry object).
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(null, backgroundColor, highlightColor, props);
        this.typeSupplier = type;
    }

    /** getType(tag): the supplied type (resolved late, once the entity register is filled). */
    @Override
    public EntityType<?> m_43228_(CompoundTag nbt) {
        return typeSupplier.get();
    }
}
